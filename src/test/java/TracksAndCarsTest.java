/*
 * Loads and releases the scenery and map of stages 0 to 7 and the sprites hero_0 to hero_5. Each
 * map's length must lie strictly between 150 and 10090.
 */
import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class TracksAndCarsTest {

    @Test
    public void everyTracksSceneryAndMapAndEveryCarLoad() throws Exception {
        GameHarness.start(false);
        for (int stage = 0; stage < 8; stage++) {
            RodScene.loadTheme(stage);
            assertTrue(RodScene.mapLength > 150 && RodScene.mapLength < 10240 - 150);
            RodScene.releaseResources();
        }
        for (int car = 0; car < 6; car++) {
            new AnimatedSprite("hero_" + car).release();
        }
        GameHarness.assertNothingMissing();
    }
}
