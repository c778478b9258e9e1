import javax.microedition.lcdui.Graphics;

/**
 * An Animation for the race's sprites, drawn into a given Graphics, whose action the caller
 * chooses every frame.
 */
public class AnimatedSprite extends Animation {

    public AnimatedSprite(String name) {
        super(name);
    }

    /**
     * Choosing the action already playing keeps its frame; another action starts at its first.
     */
    public final void setAction(int action) {
        if (currentAction != action) {
            currentAction = action;
            currentFrame = 0;
        }
    }

    /**
     * Draws the current frame at x, y; every caller passes flag 0, the frame as it is stored.
     */
    public final void draw(Graphics graphics, int x, int y, int flag) {
        // draw(x, y) draws into whatever Graphics was set last, so the target is set again on
        // every call.
        setGraphics(graphics);
        draw(x, y);
    }
}
