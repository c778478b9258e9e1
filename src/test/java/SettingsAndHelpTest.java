import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SettingsAndHelpTest {

    @Test
    public void settingsSetTheMusicAndHelpPagesReturnToTheTitle() throws Exception {
        GameHarness.start(false);
        GameHarness.toTitle();
        RacingGameCanvas canvas = GameHarness.canvas();

        // The host's MIDI player ignores its volume, so a player that keeps the level stands in.
        final int[] level = {-1};
        final VolumeControl volume = (VolumeControl) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{VolumeControl.class}, (proxy, method, args) -> {
                    if (method.getName().equals("setLevel")) {
                        level[0] = ((Integer) args[0]).intValue();
                    }
                    // A proxy that returns null for an int method throws on unboxing, so int
                    // methods answer 0.
                    return method.getReturnType() == int.class ? (Object) Integer.valueOf(0) : null;
                });
        // getControl hands back the recording volume control, whatever control is asked for.
        Player player = (Player) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{Player.class},
                (proxy, method, args) -> method.getName().equals("getControl") ? volume
                        : method.getReturnType() == int.class ? (Object) Integer.valueOf(0) : null);
        // The player field is private and static, hence reflection and a null target.
        Field field = MusicPlayer.class.getDeclaredField("player");
        field.setAccessible(true);
        field.set(null, player);

        // Settings: up to sound on, right twice to volume 2, confirm plays at (2 + 1) * 25.
        GameHarness.press(GameHarness.RIGHT);
        GameHarness.press(GameHarness.RIGHT);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.press(GameHarness.UP);
        GameHarness.press(GameHarness.RIGHT);
        GameHarness.press(GameHarness.RIGHT);
        GameHarness.press(GameHarness.FIRE);
        assertTrue(MusicPlayer.musicEnabled);
        assertEquals(2, RacingGameCanvas.voice);
        assertEquals(75, level[0]);

        // Back leaves the music as it was, though sound off is chosen.
        GameHarness.press(GameHarness.FIRE);
        GameHarness.press(GameHarness.DOWN);
        GameHarness.press(GameHarness.SOFT2);
        assertTrue(MusicPlayer.musicEnabled);

        // Help pages turn with up and down; back returns to the title, where right turns the menu.
        GameHarness.press(GameHarness.RIGHT);
        assertEquals(3, canvas.menuSelection);
        GameHarness.press(GameHarness.FIRE);
        GameHarness.press(GameHarness.DOWN);
        GameHarness.press(GameHarness.UP);
        // Right on a help page leaves the title's selection at 3.
        GameHarness.press(GameHarness.RIGHT);
        assertEquals(3, canvas.menuSelection);
        GameHarness.press(GameHarness.SOFT2);
        // Back at the title, right moves on to 4, showing the help page is gone.
        GameHarness.press(GameHarness.RIGHT);
        assertEquals(4, canvas.menuSelection);
        assertEquals(0, RacingGameCanvas.currentBattle);
        GameHarness.assertNothingMissing();
    }
}
