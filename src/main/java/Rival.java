import javax.microedition.lcdui.Image;

/**
 * A pickup on the track: kind 0 money, 1 nitro, 2 repair. It lies still at its track distance
 * and lane and is drawn in the road's perspective as the player comes up to it.
 */
public class Rival {

    private static Image[] images;

    public int kind = 0;
    public int state = 0;
    /** Its lane, on heroX's scale. */
    public int offset = 0;
    /** The player's distance past which CombatUpdater places an inactive pickup. */
    public int triggerDistance = 0;
    /** Frames an uncollected pickup stays before CombatUpdater places it again. */
    public int lifetime = 0;
    public boolean active = false;
    public int[] pos = new int[2];
    public int hitW = 0;
    public int hitH = 0;
    /** Along the track, as PlayerState.distance. */
    private int distance = 0;

    public static final void init() {
        images = GameUtil.loadImages("/DaoJu_", 3);
    }

    public static final void release() {
        images = null;
    }

    public final void setTargetDistance(int distance) {
        triggerDistance = distance;
        active = false;
    }

    public final void placeAt(int distance) {
        this.distance = distance;
        active = true;
    }

    public final void update() {
        if (!active) {
            return;
        }
        // Distance ahead of the player, negative once it is passed.
        int ahead = RodScene.aheadOf(distance, 0);
        int row = RodScene.rowAt(ahead);
        // The time runs down only while active, and placeAt leaves it as it is. The removal test
        // reads (row < 0 && ahead < 0) || lifetime < 0, because && binds tighter.
        lifetime--;
        // Gone once passed or once its time is up; no hit box stays behind.
        if (row < 0 && ahead < 0 || lifetime < 0) {
            active = false;
        }
        if (!active || row < 0) {
            pos[1] = -100;
            hitW = 0;
            hitH = 0;
            return;
        }
        int x = RodScene.screenX(row, offset);
        int y = RodScene.horizonY + 1 + row;
        // The hit box is the image itself, its bottom on the road row, as anchor 33 (HCENTER |
        // BOTTOM) draws it.
        hitW = images[kind].getWidth();
        hitH = images[kind].getHeight();
        pos[0] = x - (hitW >> 1);
        pos[1] = y - hitH;
        RacingGameCanvas.backBuffer.drawImage(images[kind], x, y, 33);
    }
}
