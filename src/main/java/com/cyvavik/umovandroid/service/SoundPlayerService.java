package com.cyvavik.umovandroid.service;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays one of the app's sounds (a raw resource) once.
 */
public class SoundPlayerService extends Service {

	private final int soundResourceId;

	public SoundPlayerService(Context context, int soundResourceId) {
		super(context);
		this.soundResourceId = soundResourceId;
	}

	/**
	 * The player is released when the sound ends.
	 */
	public void playSound() {
		// Each call builds its own player, so calls that overlap play their sounds over each
		// other.
		MediaPlayer mediaPlayer = MediaPlayer.create(getContext(), soundResourceId);
		if (mediaPlayer == null) {
			// create gives null when the sound cannot be prepared; the call then does nothing and
			// raises no error.
			return;
		}
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				// Releasing here frees the player's native resources once the sound ends.
				player.release();
			}
		});
		mediaPlayer.start();
	}
}
