/*
 * Controls one MMAPI Player held in a static field, so each createPlayer call replaces the player
 * that every MusicPlayer instance uses. createPlayer loads a resource stream, sets the loop count
 * and returns null if that fails; play realizes the player, sets its volume from
 * RacingGameCanvas.voice and starts it; stop halts and rewinds it; release frees it and clears the
 * field.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class MusicPlayer {
	private static Player player;

	public static boolean musicEnabled = true;

	public VolumeControl volumeControl;

	private MusicPlayer() {
	}

	public static MusicPlayer createPlayer(final String path, final String type, final int loopCount) { // 参数2是传递的音乐的类型
		player = null;
		MusicPlayer mp = null;
		try {
			player = Manager.createPlayer("0".getClass().getResourceAsStream(path), type);
			player.setLoopCount(loopCount);
			mp = new MusicPlayer();
		} catch (Exception localException) {
		}
		return mp;
	}

	public void setVolume(final int volume) {
		try {
			volumeControl = (VolumeControl) player.getControl("VolumeControl");
			volumeControl.setLevel(volume);
		} catch (Exception e0) {
			e0.printStackTrace();
		}
	}

	public void play() {
		try {
			player.realize();
			// Maps voice to a level in steps of 25, so 0 gives 25 and 3 gives 100.
			setVolume((RacingGameCanvas.voice + 1) * 25);
			player.start();
		} catch (Exception e0) {
		}
	}

	public void stop() {
		try {
			// State 400 is Player.STARTED; MMAPI clamps a negative media time to zero, which
			// rewinds the track.
			if (player.getState() == 400) {
				player.stop();
				player.setMediaTime(-1L);
			}
		} catch (MediaException e0) {
		}
	}

	public void release() {
		if (null != player) {
			try {
				if (player.getState() == 400) {
					player.stop();
				}
				// Deallocate frees media resources before close ends the player for good.
				player.deallocate();
				player.close();
				player = null;
			} catch (Exception e0) {
				e0.printStackTrace();
			}
		}
	}
}
