/*
 * Checks that leaving the activation prompt by its second soft key ends the game: the game thread
 * started with it finishes within ten seconds, and the canvas stops running.
 */
import org.junit.Test;

import static org.junit.Assert.assertFalse;

public class ActivationExitTest {

    @Test
    public void theActivationPromptsExitEndsTheGame() throws Exception {
        GameHarness.start(false);
        Thread gameThread = RacingGameCanvas.gameRunning;
        GameHarness.toTitle();
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitFor("the activation prompt", () -> GameHarness.current() instanceof PurchaseCanvas);
        GameHarness.canvas().purchaseCanvas.keyPressed(GameHarness.SOFT2);
        gameThread.join(10000);
        assertFalse(gameThread.isAlive());
        assertFalse(GameHarness.canvas().running);
    }
}
