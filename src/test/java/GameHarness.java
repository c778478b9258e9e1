import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

/**
 * Starts the game once per JVM in MicroEmulator without a window, on the class loader the tests
 * share, and plays it through the canvas's own key handlers.
 */
public class GameHarness {

    // The device's key codes: the canvas takes -6 as its rightSoftKey and -7 as its leftSoftKey.
    public static final int SOFT1 = -6;
    public static final int SOFT2 = -7;
    public static final int UP = -1;
    public static final int DOWN = -2;
    public static final int LEFT = -3;
    public static final int RIGHT = -4;
    public static final int FIRE = -5;
    /** The 0 key, which no screen reads: it only closes a message box. */
    public static final int KEY0 = 48;

    private static final ByteArrayOutputStream output = new ByteArrayOutputStream();

    /**
     * Starts the MIDlet and waits for the sound prompt. A saved game stands for a returning
     * player: the first load creates the record, so the hub's next load finds it.
     */
    public static void start(boolean savedGame) throws Exception {
        // Everything printed is kept for assertNothingMissing and still passed to stderr for the
        // test log.
        PrintStream tee = new PrintStream(output, true, "UTF-8") {
            public void write(byte[] b, int off, int len) {
                super.write(b, off, len);
                System.err.write(b, off, len);
            }
        };
        System.setOut(tee);
        // The system class loader, so the game's static fields are the same ones the tests read.
        Headless.main(new String[]{"--usesystemclassloader", "--resizableDevice", "240", "320", "MainMIDlet"});
        waitFor("the sound prompt", () -> MainMIDlet.gameCanvas != null && MainMIDlet.gameCanvas.hasPlayedSound);
        if (savedGame) {
            SaveStore.loadRecord();
        }
    }

    /** Answers the sound prompt with no music and waits for the title menu. */
    public static void toTitle() {
        toTitle(SOFT2);
    }

    /** Answers the sound prompt with the given soft key, SOFT1 for music, and waits for the title. */
    public static void toTitle(int soundKey) {
        press(soundKey);
        waitFor("the title menu", () -> RacingGameCanvas.currentBattle == 0 && current() == canvas()
                && canvas().menuCursor == 34);
    }

    /** From the title: new game, the activation prompt confirmed, then the hub. */
    public static void toHub() {
        press(FIRE);
        waitFor("the activation prompt", () -> current() instanceof PurchaseCanvas);
        // Sent to the prompt's own handler, since the prompt, not the game canvas, is on display.
        canvas().purchaseCanvas.keyPressed(SOFT1);
        waitForHub();
    }

    /** The hub's menu, once any messages from the last race are shown. */
    public static void waitForHub() {
        // The messages must all be empty strings: String.join writes a null entry as "null", which
        // never matches.
        waitFor("the hub", () -> RacingGameCanvas.currentBattle == 1 && canvas().spriteX == 205
                && String.join("", canvas().messageQueue).isEmpty());
    }

    /** From the hub's first item: the world map's first region, then its first track. */
    public static void toFirstTrack() {
        press(FIRE);
        waitFor("the world map", () -> RacingGameCanvas.currentBattle == 6 && canvas().spriteX == 180);
        press(FIRE);
        waitFor("the track list", () -> RacingGameCanvas.currentBattle == 7 && canvas().spriteX == 185);
    }

    /** From the title: a quick race in the first car, up to the end of the countdown. */
    public static void toQuickRace() {
        press(RIGHT);
        press(FIRE);
        waitFor("the car select", () -> RacingGameCanvas.currentBattle == 3 && canvas().carX == 173);
        press(FIRE);
        waitForRace();
    }

    public static void waitForRace() {
        // racers[0] set means the rivals exist for toLastMetres to move.
        waitFor("the race", () -> RacingGameCanvas.phase == 3 && RacingGameCanvas.racers[0] != null);
    }

    /** Opens the pause menu; the race stands still until resume. */
    public static void pause() {
        press(SOFT2);
        waitFor("the pause menu", () -> RacingGameCanvas.pauseMenuOpen);
    }

    public static void resume() {
        press(SOFT2);
        waitFor("the race again", () -> !RacingGameCanvas.pauseMenuOpen);
    }

    /** The saved game as the record store holds it. */
    public static byte[] storedRecord() throws Exception {
        // With false the store must already exist, and openRecordStore throws otherwise. Record 1
        // is the first one added.
        RecordStore store = RecordStore.openRecordStore("FS-MJ", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        return record;
    }

    /** Puts the three rivals a lap behind and the player just short of the finish line. */
    public static void toLastMetres() {
        for (int i = 0; i < 3; i++) {
            // Only the three rivals in racers 0 to 2 are moved back to the start of lap 1.
            RacingGameCanvas.racers[i].lap = 1;
            RacingGameCanvas.racers[i].y = 0;
        }
        PlayerState.lapCount = 3;
        // 80 short of mapLength, while a lap ends past mapLength - 75: 5 units from the line.
        PlayerState.setDistance(RodScene.mapLength - 80);
    }

    public static int[] clock() {
        return new int[]{PlayerState.minutes, PlayerState.seconds, PlayerState.milliseconds};
    }

    public static RacingGameCanvas canvas() {
        return MainMIDlet.gameCanvas;
    }

    public static Displayable current() {
        return MainMIDlet.display.getCurrent();
    }

    /** A key held until the screen's loop takes it, or for a second where the loop only reads it. */
    public static void press(int keyCode) {
        // Called on the test's thread; the game loop reads the held flag on its own thread.
        canvas().keyPressed(keyCode);
        long end = System.currentTimeMillis() + 1000;
        // Held at least 100 ms so a polling loop sees it, and released early once the loop clears
        // it.
        sleep(100);
        while (held(keyCode) && System.currentTimeMillis() < end) {
            sleep(20);
        }
        canvas().keyReleased(keyCode);
        // A gap after the release keeps the next press apart from this one.
        sleep(150);
    }

    /** Presses again while a message box that opened in the meantime swallows the press. */
    public static void pressUntil(int keyCode, String what, Condition condition) {
        // At most five presses, then waitFor's own time limit applies.
        for (int i = 0; i < 5 && !condition.holds(); i++) {
            press(keyCode);
        }
        waitFor(what, condition);
    }

    private static boolean held(int keyCode) {
        switch (keyCode) {
            case SOFT1: return RacingGameCanvas.rightSoftKey > 0;
            case SOFT2: return RacingGameCanvas.leftSoftKey > 0;
            case UP: return RacingGameCanvas.upKey > 0;
            case DOWN: return RacingGameCanvas.downKey > 0;
            case LEFT: return RacingGameCanvas.leftKey > 0;
            case RIGHT: return RacingGameCanvas.rightKey > 0;
            // FIRE and every other key, KEY0 too, are read from fireKey.
            default: return RacingGameCanvas.fireKey > 0;
        }
    }

    public static void waitFor(String what, Condition condition) {
        // After thirty seconds the test fails, naming what it waited for.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    /** Nothing the game printed tells of a resource it could not load. */
    public static void assertNothingMissing() throws Exception {
        String printed = output.toString("UTF-8");
        assertFalse(printed.contains("Load Error"));
        assertFalse(printed.contains("could not be found"));
        assertFalse(printed.contains("读取失败"));
        assertFalse(printed.contains("读取出错"));
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Turned unchecked so callers need not declare the interrupt.
            throw new RuntimeException(e);
        }
    }

    public interface Condition {
        boolean holds();
    }
}
