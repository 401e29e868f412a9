package com.cyvavik.umovandroid.expressions;

import android.content.Context;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.service.SoundPlayerService;

/**
 * Classe que representa a implementacao de um media player. Atualmente apenas
 * toca o som de um beep.
 */
public class MediaPlayerImpl {

	/**
	 * Used only to build the sound player for each beep.
	 */
	private Context context;

	public MediaPlayerImpl(Context context) {
		super();

		this.context = context;
	}

	/**
	 * Toca um alerta sonoro (beep).
	 */
	public void playAlertSound() {
		// A new player is created on every call.
		SoundPlayerService soundPlayer = new SoundPlayerService(context,
				R.raw.beep);
		soundPlayer.playSound();
	}

}
