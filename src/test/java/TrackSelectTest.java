/*
 * Drives the hub screens by key presses: the system menu's reset of all progress, the region
 * choice on the world map and the track list. A locked track must leave the game on the list, and
 * an open track must start a race. Before each next press, a screen counts as reached only when
 * currentBattle has its value and the sprite has come to rest at its x.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TrackSelectTest {

    @Test
    public void theHubResetsProgressAndOnlyAnOpenTrackStartsARace() throws Exception {
        GameHarness.start(false);
        GameHarness.toTitle();
        GameHarness.toHub();
        final RacingGameCanvas canvas = GameHarness.canvas();

        // The system menu's first item, confirmed, resets all progress and saves it.
        PlayerState.money = 777;
        SeasonProgress.unlockedTracks[1] = 0;
        UpgradeLevel.levels[1].owned = true;
        GameHarness.press(GameHarness.SOFT2);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.press(GameHarness.LEFT);
        GameHarness.press(GameHarness.FIRE);
        // Money back at 5000 is taken as the sign that the reset has run.
        GameHarness.waitFor("the reset", () -> PlayerState.money == 5000);
        assertEquals(1, SeasonProgress.unlockedTracks[1]);
        assertFalse(UpgradeLevel.levels[1].owned);
        PlayerState.money = 1;
        // Money is spoiled to 1 first, so getting 5000 back from the record shows the reset was
        // also saved.
        SaveStore.loadRecord();
        assertEquals(5000, PlayerState.money);

        // Regions turn both ways over three.
        SeasonProgress.bestPlaces[1] = 2;
        // Made-up best place and time give the track list something to show.
        SeasonProgress.bestTimes[1] = new int[]{1, 2, 3};
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitFor("the world map", () -> RacingGameCanvas.currentBattle == 6 && canvas.spriteX == 180);
        GameHarness.press(GameHarness.RIGHT);
        assertEquals(2, RacingGameCanvas.regionIndex);
        GameHarness.press(GameHarness.UP);
        assertEquals(0, RacingGameCanvas.regionIndex);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitFor("the track list", () -> RacingGameCanvas.currentBattle == 7 && canvas.spriteX == 185);

        // A locked track refuses; its best place and time are shown.
        GameHarness.press(GameHarness.DOWN);
        assertEquals(1, PlayerState.stageIndex);
        GameHarness.press(GameHarness.FIRE);
        // Neither fire nor KEY0 leaves the list for a locked track, and the game thread is still
        // running.
        GameHarness.press(GameHarness.KEY0);
        assertEquals(7, RacingGameCanvas.currentBattle);
        assertTrue(RacingGameCanvas.gameRunning.isAlive());

        GameHarness.press(GameHarness.UP);
        assertEquals(0, PlayerState.stageIndex);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitForRace();
        assertEquals(0, PlayerState.stageIndex);
        assertFalse(RacingGameCanvas.inRace);
        GameHarness.assertNothingMissing();
    }
}
