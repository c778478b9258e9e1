/*
 * Shows a loading screen: a black 240x320 field, a centred logo and a spinner cut from a sprite
 * sheet. A background thread advances the spinner every 50 ms while animating is set.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LoadingCanvas extends Canvas implements Runnable {
    public static Image logoImage;
    public static Image spinnerImage;
    public static int frameIndex;
    public static int[] spinnerFrames = {0, 1, 2, 3, 4, 5, 6, 7};
    public String assetPrefix = "";
    public static boolean animating;
    public static Graphics loadingGraphics;

    /**
     * The images and the thread are created only while logoImage is still null, so later instances
     * share them and the loop keeps repainting the first instance.
     */
    public LoadingCanvas() {
        setFullScreenMode(true);
        if (logoImage == null) {
            assetPrefix = "/RAC_UI_";
            assetPrefix = "";
            logoImage =
                    GameUtil.loadImage(new StringBuffer().append(assetPrefix).append("/Ui_Load_0.png")
                            .toString());
            spinnerImage =
                    GameUtil.loadImage(new StringBuffer().append(assetPrefix).append("/Ui_Load_1.png")
                            .toString());
            new Thread(this).start();
        }
    }

    public void startAnimation() {
        animating = true;
    }

    public void stopAnimation() {
        animating = false;
    }

    public void run() {
        while (true) {
            if (animating) {
                // Stepped in one write, so a paint never reads an index past the array.
                frameIndex = (frameIndex + 1) % spinnerFrames.length;
                repaint();
            }
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
            }
        }
    }

    public static void drawLoadingScreen(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.drawImage(logoImage, 120, 140, 17);
        // The spinner sheet is four 25 px cells wide, so frame 5 comes from column 1, row 1, at
        // source (25, 25).
        GameUtil.drawClippedImage(110, 160, 25, 25, spinnerFrames[frameIndex] % 4 * 25,
                spinnerFrames[frameIndex] / 4 * 25, spinnerImage, graphics);
    }

    public void paint(Graphics graphics) {
        drawLoadingScreen(graphics);
    }
}
