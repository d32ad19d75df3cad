/*
 * Wraps one MMAPI Player built from a resource: MIDI when fileType is 1, WAV otherwise. play
 * rewinds it and starts it on a new thread, whose run sets endless looping the first time looping
 * is asked for and then starts the player. halt stops the player and releases its resources. When
 * player is null, play and halt do nothing.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class SoundPlayer extends Thread {
	public Player player;
	public boolean looping = false;
	/**
	 * Cleared once the loop count has been set, so later plays never set it again.
	 */
	public boolean loopPending = true;
	Thread t;

	public SoundPlayer(String filePath, int fileType) {
		this.player = loadPlayer(filePath, fileType);
	}

	private Player loadPlayer(String filePath, int fileType) {
		Player player = null;
		try {
			InputStream is = getClass().getResourceAsStream(filePath);
			if (fileType == 1)
				player = Manager.createPlayer(is, "audio/midi");
			else
				player = Manager.createPlayer(is, "audio/x-wav");
			player.realize();
		} catch (MediaException e) {
		}
		catch (IOException e) {
		}
		return player;
	}

	private void startPlayback(boolean looping)
    {
		if (this.player == null)
        {
			return;
		}
		try {
			if ((looping) && (this.loopPending)) {
				this.player.setLoopCount(-1);
				this.loopPending = false;
			}
			this.player.start();
		} catch (MediaException e) {
		}
	}

	public void run() {
		startPlayback(this.looping);
	}

	public void play(boolean looping) {
		if (this.player == null) {
			return;
		}
		try {
			this.player.setMediaTime(0L);
		} catch (Exception e) {
		}
		this.looping = looping;
		(this.t = new Thread(this)).start();
	}

	public void halt() {
		if (this.player == null)
        {
			return;
		}
		try {
			this.player.stop();
			this.player.deallocate();
		} catch (MediaException e) {
		}
	}
}
