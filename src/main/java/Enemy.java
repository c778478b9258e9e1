/**
 * A rival car. Its speed builds toward its strength, it drives along the track in the player's
 * distance units, returns to its lane after a knock, and is drawn in the road's perspective
 * relative to the player, with its hit box where it is drawn.
 */
public class Enemy {

    /** The racers that the race updates, and that CombatUpdater checks. */
    public static int enemyCount = 5;

    public AnimatedSprite anim;
    public boolean active = false;
    /** Set once the wreck has played out. */
    public boolean dying = false;
    /** 0 until the first update puts the car on its start, then 1. */
    public int mode = 0;
    public int lap = 1;
    /** 1 to 4, as sortRacers ranks the racers; 0 for a car outside the ranking. */
    public int place = 0;
    /** Its lane, on heroX's scale. */
    public int startX = 0;
    /** How fast its speed builds, in quarters a frame like the player's acceleration. */
    public int speed = 0;
    /** Its strength: the speed it builds toward. */
    public int baseOffset = 0;
    /** Its speed now, on the scale of PlayerState.speed. */
    public int power = 0;
    /** Distance into the current lap, as PlayerState.distance. */
    public int progress = 0;
    /** Across the track, on heroX's scale. */
    public int x = 0;
    /** Along the track, as PlayerState.distance. */
    public int y = 0;
    public int knockbackX = 0;
    public int hp = 50;
    public int[] pos = new int[2];
    public int hitW = 0;
    public int hitH = 0;
    /** Where the car was last drawn; the wreck plays from there. */
    public int spriteX = 0;
    public int spriteY = 0;
    /** 64ths of a distance unit, as PlayerState.distanceFraction. */
    private int fraction = 0;

    /**
     * The six cars are the player's six.
     */
    public final void setCarType(int type) {
        anim = new AnimatedSprite("hero_" + type);
    }

    public final void setStartPosition(int distance) {
        y = distance;
        progress = distance;
        fraction = 0;
        power = 0;
        knockbackX = 0;
        hp = 50;
        dying = false;
        anim.setAction(0);
    }

    public final void reset() {
        anim.release();
        anim = null;
        active = false;
    }

    public final void update() {
        if (mode == 0) {
            x = startX;
            mode = 1;
            return;
        }
        // A car parked on the track joins the race once it comes into sight.
        if (!active) {
            // A negative row means the car's distance is out of view.
            active = RodScene.rowAt(RodScene.aheadOf(y, fraction)) >= 0;
            return;
        }
        // A wreck stands still: no speed, knockback or drift back to its lane.
        if (hp <= 0) {
            return;
        }
        // The speed-up reads as (speed + (frameCounter & 3)) >> 2, so speed 5 adds 1, 1, 1, 2 over
        // four frames, 5 in all. The slow-down (excess + 3) >> 2 rounds up but never takes more
        // than the excess, so power never drops below baseOffset.
        if (power < baseOffset) {
            // The frame's low bits spread the quarters over four frames.
            power += speed + (RacingGameCanvas.frameCounter & 3) >> 2;
        } else if (power > baseOffset) {
            // A bump's extra speed wears off by a quarter a frame.
            power -= power - baseOffset + 3 >> 2;
        }
        // The player's distance grows by its speed twice a frame, in updatePhysics and then in
        // updateFall or Hud.updateDrift; a racer at the same speed keeps pace.
        fraction += power << 1;
        // Power doubled in 64ths: power 32 adds 64, one whole unit a frame. Only the remainder
        // under a unit is kept.
        y += fraction >> 6;
        fraction &= 63;
        // A lap ends where the player's does.
        if (y > RodScene.mapLength - 75) {
            // y starts again from 0 and the fraction carries over, so only lap tells one lap from
            // the next.
            lap++;
            y = 0;
        }
        progress = y;
        x += knockbackX;
        if (knockbackX > 0) {
            knockbackX--;
        } else if (knockbackX < 0) {
            knockbackX++;
        }
        // The knock's push comes first, then the car drifts one step a frame back to its lane.
        if (x < startX) {
            x++;
        } else if (x > startX) {
            x--;
        }
    }

    public final void render() {
        // A wreck is drawn by CombatUpdater.
        if (!active || hp <= 0) {
            return;
        }
        int row = RodScene.rowAt(RodScene.aheadOf(y, fraction));
        if (row < 0) {
            // Off the road: no hit box where the car was last drawn.
            pos[1] = -100;
            hitW = 0;
            hitH = 0;
            return;
        }
        spriteX = RodScene.screenX(row, x);
        spriteY = RodScene.horizonY + 1 + row;
        // The straight pose, turned the way a knock pushes it.
        anim.setAction(0);
        // The frame is set after setAction, which resets it to 0 whenever the action changes.
        anim.currentFrame = knockbackX > 0 ? 10 : knockbackX < 0 ? 6 : 8;
        anim.draw(RacingGameCanvas.backBuffer, spriteX, spriteY, 0);
        // The player's hit box, 34 by 22, shrunk with the road toward the horizon.
        int playerRowWidth = RodScene.columnHeights[PlayerState.heroY - RodScene.horizonY - 1];
        // A row whose road is half as wide as the player's row gives a 17 by 11 box.
        hitW = 34 * RodScene.columnHeights[row] / playerRowWidth;
        hitH = 22 * RodScene.columnHeights[row] / playerRowWidth;
        pos[0] = spriteX - (hitW >> 1);
        pos[1] = spriteY - (hitH >> 1);
        // Only ranked cars get a mark. Anchor 33 is HCENTER | BOTTOM, which puts the mark just
        // above the hit box.
        if (place > 0) {
            RacingGameCanvas.backBuffer.drawImage(Hud.marksImages[place], spriteX, pos[1] - 2, 33);
        }
    }
}
