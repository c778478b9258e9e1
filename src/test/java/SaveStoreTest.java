/*
 * Checks that one save and one fresh load bring back every kind of progress. Values are set in the
 * player, shop, upgrades, the item grid and the season tables, and then saved. Each part is reset
 * to its defaults and the record is loaded again. It also checks the first visit: loading with no
 * record present sets attractMode, and a later load clears it.
 */
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SaveStoreTest {

    @Test
    public void theWholeProgressSurvivesASaveAndAFreshLoad() throws Exception {
        GameHarness.start(false);
        // The first load finds no record, creates it and marks the first visit.
        SaveStore.loadRecord();
        assertTrue(RacingGameCanvas.attractMode);

        PlayerState.money = 12345;
        PlayerState.rank = 7;
        PlayerState.activeCar = 2;
        PlayerState.companion = 1;
        ShopItem.items[1].owned = true;
        UpgradeLevel.levels[3].unlocked = true;
        UpgradeLevel.levels[3].owned = true;
        ItemTable.grid[2][4][3].unlocked = true;
        ItemTable.grid[2][4][3].owned = true;
        // The equipped mark moves from slot 0 to slot 3 of the same row, to check that both flags
        // are stored.
        ItemTable.grid[2][4][0].equipped = false;
        ItemTable.grid[2][4][3].equipped = true;
        SeasonProgress.unlockedTracks[5] = 0;
        SeasonProgress.bestPlaces[5] = 2;
        SeasonProgress.bestTimes[5] = new int[]{1, 2, 3};
        SaveStore.saveRecord();

        // Each part goes back to its defaults here, so the values checked below can only come from
        // the record.
        PlayerState.reset();
        UpgradeLevel.initLevels();
        ItemTable.initTable();
        ShopItem.initItems();
        SeasonProgress.init();
        SaveStore.loadRecord();

        assertFalse(RacingGameCanvas.attractMode);
        assertEquals(12345, PlayerState.money);
        assertEquals(7, PlayerState.rank);
        assertEquals(2, PlayerState.activeCar);
        assertEquals(1, PlayerState.companion);
        assertTrue(ShopItem.items[1].owned);
        assertTrue(UpgradeLevel.levels[3].unlocked);
        assertTrue(UpgradeLevel.levels[3].owned);
        assertTrue(ItemTable.grid[2][4][3].unlocked);
        assertTrue(ItemTable.grid[2][4][3].owned);
        assertTrue(ItemTable.grid[2][4][3].equipped);
        assertFalse(ItemTable.grid[2][4][0].equipped);
        assertEquals(0, SeasonProgress.unlockedTracks[5]);
        // Index 6 was never set, so its defaults of 1, 4 and 9999 show that loading index 5 does
        // not spill into the next entry.
        assertEquals(1, SeasonProgress.unlockedTracks[6]);
        assertEquals(2, SeasonProgress.bestPlaces[5]);
        assertEquals(4, SeasonProgress.bestPlaces[6]);
        assertArrayEquals(new int[]{1, 2, 3}, SeasonProgress.bestTimes[5]);
        assertEquals(9999, SeasonProgress.bestTimes[6][0]);
    }
}
