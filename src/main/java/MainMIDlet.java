import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The game's start: makes the game canvas, whose thread runs every screen.
 */
public class MainMIDlet extends MIDlet {

    public static MainMIDlet instance;
    public static Display display;
    public static RacingGameCanvas gameCanvas;

    public MainMIDlet() {
        // Set before the canvas is made: its loading screen already reaches the display.
        instance = this;
        display = Display.getDisplay(this);
    }

    protected void startApp() {
        // startApp runs again after a pause, and the canvas is made only once.
        if (gameCanvas == null) {
            gameCanvas = new RacingGameCanvas();
        }
        display.setCurrent(gameCanvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public void quit() {
        destroyApp(true);
        // notifyDestroyed does not call destroyApp, so it is called first.
        notifyDestroyed();
    }
}
