/*
 * Checks single rules on one race shared by every test, by setting the static state of racers,
 * pickups and the player directly and then calling one update method. The race is started once for
 * the class and paused before each test. After each test it is resumed if still paused, so the
 * next test's pause finds a running game. A test that breaks state others use puts it back, as the
 * wrecked rival is returned to the road.
 */
import javax.microedition.lcdui.Graphics;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The race's rules, tried on a quick race that the pause menu holds still, and kept on its first
 * lap so that it outlasts the tests.
 */
public class RaceRulesTest {

    @BeforeClass
    public static void race() throws Exception {
        GameHarness.start(true);
        GameHarness.toTitle();
        GameHarness.toQuickRace();
    }

    @Before
    public void pause() {
        GameHarness.pause();
        PlayerState.lapCount = 1;
    }

    @After
    public void resume() {
        // Some tests resume the game themselves and leave it running; resuming again would not be
        // needed.
        if (RacingGameCanvas.pauseMenuOpen) {
            GameHarness.resume();
        }
    }

    @Test
    public void rivalsDriveAreRankedAgainstThePlayerAndFinishLaps() {
        int[] before = new int[3];
        for (int i = 0; i < 3; i++) {
            // Progress counts whole laps, so a rival that crossed the line still shows a gain.
            before[i] = progress(RacingGameCanvas.racers[i]);
        }
        GameHarness.resume();
        GameHarness.sleep(1500);
        GameHarness.pause();
        // Places run from 1 to 4, so index 0 is unused. The player and three rivals must fill all
        // four slots, which rules out shared places.
        boolean[] places = new boolean[5];
        places[PlayerState.place] = true;
        for (int i = 0; i < 3; i++) {
            assertTrue(progress(RacingGameCanvas.racers[i]) > before[i]);
            places[RacingGameCanvas.racers[i].place] = true;
        }
        assertTrue(places[1] && places[2] && places[3] && places[4]);

        // A lap ends where the player's does, and a racer a lap up leads.
        Enemy racer = RacingGameCanvas.racers[2];
        int lap = racer.lap;
        // Set 76 short of the map's end, with power at baseOffset, so one update carries the racer
        // over the line: its lap rises by one and its progress wraps to 0.
        racer.y = RodScene.mapLength - 76;
        racer.power = racer.baseOffset;
        racer.update();
        assertEquals(lap + 1, racer.lap);
        assertEquals(0, racer.progress);
        PlayerState.lapCount = 1;
        // A rival on lap 2 against the player's lap 1 must rank first, whatever its distance.
        racer.lap = 2;
        GameHarness.canvas().sortRacers();
        assertEquals(1, racer.place);
    }

    @Test
    public void aCollisionCutsTheRivalsSpeedAndHpUntilItIsWrecked() {
        Enemy racer = RacingGameCanvas.racers[1];
        clearTheRoad();
        racer.active = true;
        // Placed on the player's own distance and x, so the render and combat update that follow
        // register a collision. From hp 50 and power 150 the hit leaves hp 40 and power 30, a
        // fifth.
        racer.y = PlayerState.distance;
        racer.x = PlayerState.heroX;
        racer.power = 150;
        racer.hp = 50;
        racer.render();
        CombatUpdater.updateCombat();
        assertEquals(40, racer.hp);
        assertEquals(30, racer.power);

        racer.hp = 10;
        // Knockback is zeroed before the second hit.
        racer.knockbackX = 0;
        racer.render();
        CombatUpdater.updateCombat();
        assertEquals(0, racer.hp);
        // Bounded at 100 frames; the loop stops as soon as the wreck starts dying.
        for (int frame = 0; frame < 100 && !racer.dying; frame++) {
            CombatUpdater.updateCombat();
        }
        assertTrue(racer.dying);
        assertTrue(racer.anim.currentAction == 1 || racer.anim.currentAction == 2);
        // Back on the road for the other tests.
        racer.setStartPosition(PlayerState.distance + 200);
    }

    @Test
    public void eachKindOfPickupGivesWhatCombatUpdaterSays() {
        clearTheRoad();
        // Without the second companion, a coin is worth 10 to 150.
        ShopItem.items[1].owned = false;

        PlayerState.money = 1000;
        pickUp(0);
        assertTrue(Effects.bonusScore >= 10 && Effects.bonusScore <= 150);
        assertEquals(1000 + Effects.bonusScore, PlayerState.money);
        // The pickup is placed again at once.
        assertTrue(RacingGameCanvas.rivals[0].active);
        // The second companion adds 20 to every coin.
        ShopItem.items[1].owned = true;
        pickUp(0);
        // With the companion the lowest coin of 10 becomes 30.
        assertTrue(Effects.bonusScore >= 30);
        ShopItem.items[1].owned = false;

        PlayerState.nitro = 10;
        pickUp(1);
        // A nitro pickup adds 30 (10 becomes 40), and the next one stops at nitroCapacity.
        assertEquals(40, PlayerState.nitro);
        PlayerState.nitro = PlayerState.nitroCapacity - 5;
        pickUp(1);
        assertEquals(PlayerState.nitroCapacity, PlayerState.nitro);

        PlayerState.health = 100;
        pickUp(2);
        // A repair adds 20 (100 becomes 120), and the next one stops at maxHealth.
        assertEquals(120, PlayerState.health);
        PlayerState.health = PlayerState.maxHealth - 5;
        pickUp(2);
        assertEquals(PlayerState.maxHealth, PlayerState.health);
    }

    @Test
    public void anEffectIsDrawnForItsLifetimeAndThenExpires() {
        Effects.bonusScore = 7;
        Effects.spawnEffect(200, 100, 2);
        // The amount rises two pixels a frame for twenty frames.
        for (int frame = 0; frame < 20; frame++) {
            // Clearing the region to opaque black each frame leaves only this frame's drawing. The
            // checked pixel moves from y 100 up to y 62 over frames 0 to 19, inside the cleared
            // 150..239 by 40..119 block.
            blank();
            Effects.update();
            assertTrue("frame " + frame, pixel(199, 100 - 2 * frame) != 0xFF000000);
        }
        blank();
        Effects.update();
        // On the twenty-first update nothing is drawn at y 60, so the effect has expired.
        assertEquals(0xFF000000, pixel(199, 60));
    }

    @Test
    public void fireStartsADriftThatLeftAndRightKeepBalancedAndItEndsWithItsBonus() {
        // Slow or at the road's edge, fire does not drift.
        startDrift(30, 150);
        assertFalse(PlayerState.drifting);
        startDrift(120, 90);
        assertFalse(PlayerState.drifting);
        startDrift(120, 150);
        assertTrue(PlayerState.drifting);

        // Any tile value but the straight 0 used below keeps the road curving, so the drift can go
        // on.
        RodScene.tileValue = 15;
        int score = PlayerState.driftScore;
        for (int frame = 0; frame < 60; frame++) {
            // Counter-steers each frame against the sign of the sway, which keeps it from running
            // over.
            RacingGameCanvas.leftKey = Hud.swayOffset > 0 ? 1 : 0;
            RacingGameCanvas.rightKey = Hud.swayOffset > 0 ? 0 : 1;
            Hud.updateDrift();
            assertTrue(PlayerState.drifting);
        }
        RacingGameCanvas.leftKey = 0;
        RacingGameCanvas.rightKey = 0;
        // The drift ends where the road runs straight, and its bonus counts.
        RodScene.tileValue = 0;
        Hud.updateDrift();
        assertFalse(PlayerState.drifting);
        assertTrue(PlayerState.driftScore > score);
        assertTrue(PlayerState.boosting);
        // Ends the boost the drift bonus started, so it does not carry into the later tests.
        PlayerState.endBoost();

        // Left alone, the car sways over and the drift ends with nothing.
        startDrift(120, 150);
        RodScene.tileValue = 15;
        score = PlayerState.driftScore;
        // Bounded at 100 frames, in case the sway never ends the drift.
        for (int frame = 0; frame < 100 && PlayerState.drifting; frame++) {
            Hud.updateDrift();
        }
        assertFalse(PlayerState.drifting);
        assertEquals(score, PlayerState.driftScore);
    }

    @Test
    public void upStartsTheNitroAndSpendsIt() {
        // Clears a boost left by an earlier test, so the wait below can only be met by the boost
        // that UP starts.
        if (PlayerState.boosting) {
            PlayerState.endBoost();
        }
        PlayerState.drifting = false;
        PlayerState.nitro = PlayerState.nitroCapacity;
        GameHarness.resume();
        GameHarness.press(GameHarness.UP);
        GameHarness.waitFor("the nitro", () -> PlayerState.boosting);
        GameHarness.waitFor("nitro spent", () -> PlayerState.nitro < PlayerState.nitroCapacity);
    }

    private static int progress(Enemy racer) {
        // Laps are added so the value keeps growing across the line. With mapLength 5000, lap 2
        // and progress 300 give 5300.
        return (racer.lap - 1) * RodScene.mapLength + racer.progress;
    }

    /** No racer is drawn near the player and no pickup is out. */
    private static void clearTheRoad() {
        for (int i = 0; i < 5; i++) {
            // Covers all five racers: each is moved 400 ahead of the player and off screen at
            // pos[1] -100.
            RacingGameCanvas.racers[i].pos[1] = -100;
            RacingGameCanvas.racers[i].y = PlayerState.distance + 400;
        }
        for (int i = 0; i < 3; i++) {
            // Sends the pickups to the map's end, out of the player's reach.
            RacingGameCanvas.rivals[i].setTargetDistance(RodScene.mapLength);
        }
    }

    /** A pickup of the kind, placed where the player is, is driven over. */
    private static void pickUp(int kind) {
        Rival pickup = RacingGameCanvas.rivals[0];
        // Placed on the player's distance and x with a lifetime of 100. The pickup's update comes
        // before the combat update, so the touch is seen in the same call.
        pickup.placeAt(PlayerState.distance);
        pickup.kind = kind;
        pickup.lifetime = 100;
        pickup.offset = PlayerState.heroX;
        pickup.update();
        CombatUpdater.updateCombat();
    }

    private static void startDrift(int heroX, int speed) {
        PlayerState.drifting = false;
        PlayerState.heroX = heroX;
        PlayerState.speed = speed;
        // Keeps speedQuarters at four times speed, so 150 becomes 600 and the two fields agree.
        PlayerState.speedQuarters = speed << 2;
        RacingGameCanvas.fireKey = 1;
        RacingGameCanvas.downKey = 0;
        PlayerState.updatePhysics();
        // Fire is held for a single physics update and then released, so a press is not repeated
        // in later tests.
        RacingGameCanvas.fireKey = 0;
    }

    private static void blank() {
        Graphics g = RacingGameCanvas.backBuffer;
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(150, 40, 90, 80);
    }

    private static int pixel(int x, int y) {
        int[] rgb = new int[1];
        // Reads one ARGB pixel from the image the back buffer draws into.
        RacingGameCanvas.backImage.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }
}
