/*
 * Walks a fresh game's garage from the hub. A car not yet earned is refused. An earned car is
 * bought only once the money covers it, and it is sold back for half its price unless it is the
 * last car. In the tuning screen, parts are refused, bought, equipped and swapped. A fresh table
 * and load then confirm the equipped part was saved, and the game thread stays alive throughout.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GarageTest {

    @Test
    public void carsAreEarnedBoughtSoldAndTunedWithTheirMoneyChecks() throws Exception {
        GameHarness.start(false);
        GameHarness.toTitle();
        GameHarness.toHub();
        final RacingGameCanvas canvas = GameHarness.canvas();
        // Held so the test can show that no refusal stops the game.
        Thread gameThread = RacingGameCanvas.gameRunning;

        GameHarness.press(GameHarness.DOWN);
        GameHarness.press(GameHarness.FIRE);
        // Screen 8 is the garage, and carX 173 marks a car that has fully driven in.
        GameHarness.waitFor("the garage", () -> RacingGameCanvas.currentBattle == 8 && canvas.carX == 173);

        // A car not yet earned drives in under its lock and refuses.
        GameHarness.pressUntil(GameHarness.RIGHT, "the second car", () -> canvas.selectedCar == 1);
        // pressUntil repeats RIGHT in case a message box swallows a press; this wait lets the car
        // finish driving in before FIRE.
        GameHarness.waitFor("the car driven in", () -> canvas.carX == 173);
        // FIRE on the locked car opens a message that KEY0 closes, and the game stays in the
        // garage.
        GameHarness.press(GameHarness.FIRE);
        GameHarness.press(GameHarness.KEY0);
        assertTrue(gameThread.isAlive());
        assertEquals(8, RacingGameCanvas.currentBattle);

        // Earned, it is bought only with the money for it.
        UpgradeLevel.levels[1].unlocked = true;
        // With only the starting 5000, the purchase is refused, and the car and the money stay as
        // they were.
        GameHarness.press(GameHarness.FIRE);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.press(GameHarness.KEY0);
        assertFalse(UpgradeLevel.levels[1].owned);
        assertEquals(5000, PlayerState.money);
        // 20000 leaves 5000 after the purchase, so the car costs 15000.
        PlayerState.money = 20000;
        GameHarness.press(GameHarness.FIRE);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.press(GameHarness.KEY0);
        assertTrue(UpgradeLevel.levels[1].owned);
        assertEquals(5000, PlayerState.money);

        // Sold for half its price, while another car is left.
        GameHarness.press(GameHarness.FIRE);
        // The menu's second item, confirmed with LEFT then FIRE, sells the car: 5000 plus half of
        // 15000 gives 12500.
        GameHarness.press(GameHarness.DOWN);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.press(GameHarness.LEFT);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.press(GameHarness.KEY0);
        assertFalse(UpgradeLevel.levels[1].owned);
        assertEquals(12500, PlayerState.money);
        // The last car is never sold.
        GameHarness.press(GameHarness.LEFT);
        GameHarness.waitFor("the first car", () -> canvas.selectedCar == 0 && canvas.carX == 173);
        // The first car is now the only one owned, so the same sell steps leave it owned and the
        // money at 12500.
        GameHarness.press(GameHarness.FIRE);
        GameHarness.press(GameHarness.DOWN);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.press(GameHarness.KEY0);
        assertTrue(UpgradeLevel.levels[0].owned);
        assertEquals(12500, PlayerState.money);

        // Tuning: a locked part refuses, an unlocked one is bought and equipped, a bought one equips.
        GameHarness.press(GameHarness.FIRE);
        // Two steps down from the car's menu open the tuning screen, screen 10 with carX 120.
        GameHarness.press(GameHarness.DOWN);
        GameHarness.press(GameHarness.DOWN);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitFor("the tuning", () -> RacingGameCanvas.currentBattle == 10 && canvas.carX == 120);
        GameHarness.press(GameHarness.DOWN);
        // The cursor is on row 1, matching index 1 of grid[0][0], which is checked below.
        assertEquals(1, canvas.posNum);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.press(GameHarness.KEY0);
        // Not yet unlocked, the part is refused and stays unowned.
        assertFalse(ItemTable.grid[0][0][1].owned);
        // Once unlocked, buying the part with LEFT then FIRE costs 1000, taking the money from
        // 12500 to 11500, and equips it in place of part 0.
        canvas.unlockPart(0, 1);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.press(GameHarness.LEFT);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.press(GameHarness.KEY0);
        assertTrue(ItemTable.grid[0][0][1].owned);
        assertTrue(ItemTable.grid[0][0][1].equipped);
        assertFalse(ItemTable.grid[0][0][0].equipped);
        assertEquals(11500, PlayerState.money);
        // Part 0 is already owned, so FIRE equips it at no charge and unequips part 1.
        GameHarness.press(GameHarness.UP);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.press(GameHarness.KEY0);
        assertTrue(ItemTable.grid[0][0][0].equipped);
        assertFalse(ItemTable.grid[0][0][1].equipped);
        // Part 1 is equipped again, so it is the one the save holds; SOFT2 then leaves for the
        // garage.
        GameHarness.press(GameHarness.DOWN);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.press(GameHarness.KEY0);
        GameHarness.press(GameHarness.SOFT2);
        GameHarness.waitFor("the garage again", () -> RacingGameCanvas.currentBattle == 8);

        // The equipped part survives the save and a fresh load.
        ItemTable.initTable();
        // initTable resets the table first, so the ownership and equipped flags asserted next come
        // from the loaded record.
        SaveStore.loadRecord();
        assertTrue(ItemTable.grid[0][0][1].equipped);
        assertTrue(ItemTable.grid[0][0][1].owned);
        assertFalse(ItemTable.grid[0][0][0].equipped);
        assertEquals(11500, PlayerState.money);
        // The thread is still alive after every refusal above.
        assertTrue(gameThread.isAlive());
        GameHarness.assertNothingMissing();
    }
}
