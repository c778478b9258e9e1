import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class StartAndExitTest {

    @Test
    public void startsAtTheSoundPromptAndTheTitlesExitEndsTheMidlet() throws Exception {
        GameHarness.start(false);
        // Kept before the exit so the test can wait on the thread after the canvas stops.
        Thread gameThread = RacingGameCanvas.gameRunning;
        GameHarness.toTitle();
        assertFalse(MusicPlayer.musicEnabled);
        // The six items wrap: left from the first is the last, exit.
        GameHarness.press(GameHarness.LEFT);
        assertEquals(5, GameHarness.canvas().menuSelection);
        assertNotNull(MIDletBridge.getMIDletContext(MainMIDlet.instance));
        GameHarness.press(GameHarness.FIRE);
        // Waits at most five seconds; the next assert tells whether the thread ended.
        gameThread.join(5000);
        assertFalse(gameThread.isAlive());
        assertFalse(GameHarness.canvas().running);
        // The MIDlet is destroyed: the host holds no context for it any more.
        assertNull(MIDletBridge.getMIDletContext(MainMIDlet.instance));
        GameHarness.assertNothingMissing();
    }
}
