import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ActivationTest {

    @Test
    public void onlyAPaidActivationIsStoredAndThenThePromptStaysAway() throws Exception {
        GameHarness.start(false);
        GameHarness.toTitle(GameHarness.SOFT1);

        // A new game resets progress, then asks; unpaid, the confirm stores nothing and goes on.
        PlayerState.money = 1;
        // MusicPlayer holds the title's Player privately, so it is read by reflection before
        // leaving the title.
        Field player = MusicPlayer.class.getDeclaredField("player");
        player.setAccessible(true);
        Player titleMusic = (Player) player.get(null);
        GameHarness.toHub();
        // Money was set to 1 just before, so 5000 shows the new game reset it.
        assertEquals(5000, PlayerState.money);
        // The title's playing music is released for the hub's own.
        assertEquals(Player.CLOSED, titleMusic.getState());
        assertNull(RecordStorage.loadRecord());

        toTitleFromHub();
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitFor("the prompt again", () -> GameHarness.current() instanceof PurchaseCanvas);
        // The charge succeeds only from here on, so the first confirm ran unpaid.
        BillingService.setPaid(true);
        GameHarness.canvas().purchaseCanvas.keyPressed(GameHarness.SOFT1);
        GameHarness.waitFor("the hub", () -> RacingGameCanvas.currentBattle == 1);
        assertNotNull(RecordStorage.loadRecord());

        // Activated, a new game goes straight to the hub.
        GameHarness.waitFor("the hub's menu", () -> GameHarness.canvas().spriteX == 205);
        // spriteX 205 means the hub's menu is in place, as waitForHub checks, before its keys are
        // sent.
        toTitleFromHub();
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitFor("the hub", () -> RacingGameCanvas.currentBattle == 1);
        // With the activation stored, no prompt is made.
        assertNull(GameHarness.canvas().purchaseCanvas);
        assertTrue(GameHarness.current() == GameHarness.canvas());
        GameHarness.assertNothingMissing();
    }

    /** The hub's system menu: its second item, confirmed, returns to the title. */
    private static void toTitleFromHub() {
        GameHarness.press(GameHarness.SOFT2);
        GameHarness.press(GameHarness.DOWN);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.press(GameHarness.LEFT);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.waitFor("the title menu", () -> RacingGameCanvas.currentBattle == 0
                && GameHarness.current() == GameHarness.canvas() && GameHarness.canvas().menuCursor == 34);
    }
}
