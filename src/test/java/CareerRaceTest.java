/*
 * Plays a returning player's career from the hub in one run. A companion is refused until it is
 * owned, and once taken adds to acceleration and handling. A race quit from the pause menu records
 * nothing. A first-place finish records the track's time and place, unlocks the next track and a
 * part, and saves. A later, slower win leaves the best time whole.
 */
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CareerRaceTest {

    @Test
    public void aCareerRaceRecordsTheTracksBestsAndUnlocksAndASlowerOneLeavesThem() throws Exception {
        GameHarness.start(true);
        GameHarness.toTitle();
        GameHarness.toHub();
        RacingGameCanvas canvas = GameHarness.canvas();

        // Only an owned companion can be taken.
        GameHarness.press(GameHarness.DOWN);
        GameHarness.press(GameHarness.DOWN);
        GameHarness.press(GameHarness.FIRE);
        // Screen 9 is the companions screen; the spriteX value tells the wait that the screen has
        // settled before keys are pressed.
        GameHarness.waitFor("the companions", () -> RacingGameCanvas.currentBattle == 9 && canvas.spriteX == 120);
        GameHarness.press(GameHarness.RIGHT);
        // FIRE on a companion not owned opens a message box that KEY0 closes, so the screen stays
        // at 9.
        GameHarness.press(GameHarness.FIRE);
        GameHarness.press(GameHarness.KEY0);
        assertEquals(9, RacingGameCanvas.currentBattle);
        // Marking the third entry owned lets the next RIGHT and FIRE take companion 2 and go back
        // to the hub.
        ShopItem.items[2].owned = true;
        GameHarness.press(GameHarness.RIGHT);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitForHub();
        assertEquals(2, PlayerState.companion);

        GameHarness.press(GameHarness.UP);
        GameHarness.press(GameHarness.UP);
        GameHarness.toFirstTrack();
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitForRace();
        // Her bonus: acceleration and turning.
        assertEquals(canvas.sumStat(1, true) + 2, PlayerState.acceleration);
        assertEquals(canvas.sumStat(2, true) + 30, PlayerState.handling);

        // Quit from the pause menu while leading, the race records nothing.
        GameHarness.pause();
        // Set while the race stands still; the wait then needs the player in first place before
        // quitting.
        PlayerState.lapCount = 2;
        GameHarness.resume();
        GameHarness.waitFor("the lead", () -> PlayerState.place == 1);
        GameHarness.pause();
        // Four steps down reach the quit item, and its confirmation takes LEFT then FIRE.
        for (int i = 0; i < 4; i++) {
            GameHarness.press(GameHarness.DOWN);
        }
        GameHarness.press(GameHarness.FIRE);
        GameHarness.press(GameHarness.LEFT);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitForHub();
        // These are the values SeasonProgress.init gives: no place, no time, and the second track
        // locked.
        assertEquals(4, SeasonProgress.bestPlaces[0]);
        assertEquals(9999, SeasonProgress.bestTimes[0][0]);
        assertEquals(1, SeasonProgress.unlockedTracks[1]);

        GameHarness.toFirstTrack();
        byte[] before = GameHarness.storedRecord();
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitForRace();
        GameHarness.pause();
        GameHarness.toLastMetres();
        PlayerState.minutes = 1;
        PlayerState.seconds = 30;
        // The clock is set while paused and runs on after resuming until the player crosses the
        // line.
        PlayerState.milliseconds = 500;
        GameHarness.resume();
        GameHarness.waitFor("the finish", () -> RacingGameCanvas.raceFinished);
        GameHarness.waitFor("the tally", () -> PlayerState.money > 5000);
        // Read after the tally, so the record must equal the clock as it stopped.
        int[] time = GameHarness.clock();
        assertArrayEquals(time, SeasonProgress.bestTimes[0]);
        assertEquals(1, SeasonProgress.bestPlaces[0]);
        assertEquals(0, SeasonProgress.unlockedTracks[1]);
        assertTrue(ItemTable.grid[3][1][1].unlocked);
        assertEquals("日本赛道已解锁", canvas.messageQueue[0]);

        // Saved, and the hub shows what was unlocked.
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitForHub();
        // The store no longer matches the copy taken before the win, so the result was written.
        assertFalse(java.util.Arrays.equals(before, GameHarness.storedRecord()));
        assertArrayEquals(time, SeasonProgress.bestTimes[0]);
        assertEquals(0, SeasonProgress.unlockedTracks[1]);

        // A slower race whose lower parts are smaller leaves the whole record as it was.
        SeasonProgress.bestTimes[0][2] = 999;
        // This copy, with its last part raised to 999, is what the record must still equal; the
        // race below is ten seconds slower with 0 milliseconds, so only its last part is smaller.
        int[] best = SeasonProgress.bestTimes[0].clone();
        GameHarness.toFirstTrack();
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitForRace();
        GameHarness.pause();
        GameHarness.toLastMetres();
        PlayerState.minutes = best[0];
        PlayerState.seconds = best[1] + 10;
        PlayerState.milliseconds = 0;
        GameHarness.resume();
        GameHarness.waitFor("the finish", () -> RacingGameCanvas.raceFinished);
        // Phase 5 follows the finish, and the record is checked only once it is reached.
        GameHarness.waitFor("the result", () -> RacingGameCanvas.phase == 5);
        assertArrayEquals(best, SeasonProgress.bestTimes[0]);
        GameHarness.assertNothingMissing();
    }
}
