import javax.microedition.lcdui.Graphics;

/**
 * Short-lived race effects, stepped and drawn once a race frame: type 0 wheel sparks or smoke, 1
 * a collision, 2 money picked up (bonusScore), 3 the drift bonus.
 */
public class Effects {

    /** The money the last pickup gave. */
    public static int bonusScore = 0;

    /** Frames that each type lives. */
    private static final int[] lifetimes = {6, 5, 20, 20};

    /**
     * Five parallel arrays of twelve slots, read at the same index; init must run before
     * spawnEffect or update.
     */
    private static int[] effectX;
    private static int[] effectY;
    private static int[] effectType;
    private static int[] effectValue;
    /** Frames left; 0 marks a free slot. */
    private static int[] framesLeft;

    public static final void init() {
        effectX = new int[12];
        effectY = new int[12];
        effectType = new int[12];
        effectValue = new int[12];
        framesLeft = new int[12];
    }

    public static final void release() {
        effectX = null;
        effectY = null;
        effectType = null;
        effectValue = null;
        framesLeft = null;
    }

    /**
     * Takes the first free slot; with all twelve in use the effect is dropped.
     */
    public static final void spawnEffect(int x, int y, int type) {
        for (int i = 0; i < 12; i++) {
            if (framesLeft[i] == 0) {
                effectX[i] = x;
                effectY[i] = y;
                effectType[i] = type;
                // The amount shown: the pickup's money, or the drift's share of driftScore.
                effectValue[i] = type == 2 ? bonusScore : Hud.driftPoints >> 3;
                // The type indexes lifetimes, so it must be 0 to 3.
                framesLeft[i] = lifetimes[type];
                return;
            }
        }
    }

    public static final void update() {
        Graphics g = RacingGameCanvas.backBuffer;
        for (int i = 0; i < 12; i++) {
            if (framesLeft[i] == 0) {
                continue;
            }
            // Frames since the effect spawned, 0 on its first draw: a collision (5 frames) has age
            // 0 to 4, so its rays grow from 4 to 16 pixels.
            int age = lifetimes[effectType[i]] - framesLeft[i];
            switch (effectType[i]) {
                case 0:
                    // a puff that grows as it fades
                    g.setColor(12632256);
                    // Age 3 gives an 8-pixel circle whose box starts at x - 3, y - 3.
                    g.fillArc(effectX[i] - age, effectY[i] - age, (age << 1) + 2, (age << 1) + 2, 0, 360);
                    break;
                case 1:
                    // a burst of four rays that spread out
                    g.setColor(16776960);
                    int ray = 4 + age * 3;
                    g.drawLine(effectX[i] - ray, effectY[i], effectX[i] + ray, effectY[i]);
                    g.drawLine(effectX[i], effectY[i] - ray, effectX[i], effectY[i] + ray);
                    g.drawLine(effectX[i] - ray, effectY[i] - ray, effectX[i] + ray, effectY[i] + ray);
                    g.drawLine(effectX[i] - ray, effectY[i] + ray, effectX[i] + ray, effectY[i] - ray);
                    break;
                default:
                    // the amount rises two pixels a frame
                    Hud.drawImageDigits(effectValue[i], effectX[i], effectY[i] - (age << 1), 2);
                    break;
            }
            // The count drops after drawing, so an effect shows for exactly its lifetime and its
            // slot is free once the count reaches 0.
            framesLeft[i]--;
        }
    }
}
