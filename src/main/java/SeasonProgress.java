/**
 * Per-track progress of a career over the eight tracks.
 */
public class SeasonProgress {

    /** 1 for a locked track, 0 for an open one. */
    public static int[] unlockedTracks = new int[8];

    /** Best place, 1 to 4; a track never raced holds 4. */
    public static int[] bestPlaces = new int[8];

    /** Best time in the race clock's three parts, most significant first; 9999 in [0] is no record. */
    public static int[][] bestTimes = new int[8][3];

    public static void init() {
        for (int i = 0; i < 8; i++) {
            // Only the first track is open at the start.
            unlockedTracks[i] = i == 0 ? 0 : 1;
            // 4 is the lowest place, so any finish matches or improves it.
            bestPlaces[i] = 4;
            bestTimes[i][0] = 9999;
            bestTimes[i][1] = 0;
            bestTimes[i][2] = 0;
        }
    }
}
