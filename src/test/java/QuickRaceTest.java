/*
 * Plays one quick race from the title using only the keys a player would press. It checks the car
 * choice, that the race clock runs during the race and stops at the finish, and that a win pays
 * out. It then checks that returning to the title leaves the stored record byte for byte as it
 * was. The harness moves the car to the last metres while the game is paused, so the laps and the
 * finish come quickly.
 */
import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class QuickRaceTest {

    @Test
    public void aQuickRaceRunsItsLapsAndReturnsToTheTitleUnsaved() throws Exception {
        GameHarness.start(true);
        GameHarness.toTitle();
        // Taken before the race so the last check can show that a quick race stores nothing.
        byte[] saved = GameHarness.storedRecord();

        // Quick race, the third car.
        GameHarness.press(GameHarness.RIGHT);
        GameHarness.press(GameHarness.FIRE);
        // State 3 alone is not enough: the car must also have reached x 173, so the next presses
        // reach a settled screen.
        GameHarness.waitFor("the car select", () -> RacingGameCanvas.currentBattle == 3 && GameHarness.canvas().carX == 173);
        GameHarness.press(GameHarness.RIGHT);
        GameHarness.press(GameHarness.RIGHT);
        GameHarness.waitFor("the car driven in", () -> GameHarness.canvas().carX == 173);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitForRace();
        // Two presses of right from the first car give index 2, the third car.
        assertEquals(2, PlayerState.activeCar);
        assertEquals(0, PlayerState.stageIndex);

        // The race clock runs while the race does.
        int[] start = GameHarness.clock();
        GameHarness.sleep(700);
        // The start time goes into the failure message.
        assertTrue(Arrays.toString(start), later(GameHarness.clock(), start));

        GameHarness.pause();
        GameHarness.toLastMetres();
        // Read while paused, so the prize is measured from the money held just before the finish.
        int money = PlayerState.money;
        GameHarness.resume();
        GameHarness.waitFor("the finish", () -> RacingGameCanvas.raceFinished);
        assertEquals(4, PlayerState.lapCount);
        assertEquals(1, PlayerState.place);
        int[] finish = GameHarness.clock();
        GameHarness.sleep(500);
        // An unchanged clock half a second after the finish shows it stopped there.
        assertArrayEquals(finish, GameHarness.clock());

        // The tally adds at least the winner's 1500 to the money.
        GameHarness.waitFor("the tally", () -> PlayerState.money >= money + 1500);
        // Under the tally the car drives itself back to the middle, whatever key is held.
        PlayerState.heroX = 200;
        // Right is held on purpose, to show the steering back ignores it.
        RacingGameCanvas.rightKey = 1;
        GameHarness.waitFor("the car steering itself", () -> PlayerState.heroX < 135);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitFor("the title", () -> RacingGameCanvas.currentBattle == 0 && GameHarness.canvas().menuCursor == 34);
        assertArrayEquals(saved, GameHarness.storedRecord());
        GameHarness.assertNothingMissing();
    }

    /**
     * Reads each clock as minutes, seconds and thousandths, so {1, 2, 3} counts as (1 * 60 + 2) *
     * 1000 + 3 = 62003.
     */
    private static boolean later(int[] a, int[] b) {
        return ((a[0] * 60 + a[1]) * 1000 + a[2]) > ((b[0] * 60 + b[1]) * 1000 + b[2]);
    }
}
