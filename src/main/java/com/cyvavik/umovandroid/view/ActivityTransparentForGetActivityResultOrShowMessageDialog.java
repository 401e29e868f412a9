/*
 * A transparent activity that reads an integer moment code from its intent and, on each resume,
 * shows a fake-GPS message when the code equals the FAKE_GPS_VALIDATION key. Confirming the
 * message opens the system developer settings and finishes this activity.
 */
package com.cyvavik.umovandroid.view;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MaterialDesignShowMessageService;
import com.cyvavik.umovandroid.type.UseActivityTransparentAtTheMoment;

public class ActivityTransparentForGetActivityResultOrShowMessageDialog extends AppCompatActivity {

	public static String USE_ACTIVITY_AT_THE_MOMENT = "USE_ACTIVITY_AT_THE_MOMENT";

	private int isMoment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_transparent);

		// Defaults to 0 when the intent carries no code.
		isMoment = getIntent().getIntExtra(USE_ACTIVITY_AT_THE_MOMENT, 0);


	}

	@Override
	protected void onResume() {
		super.onResume();

		// Checked on every resume, so the message can appear again when the user comes back.
		if (UseActivityTransparentAtTheMoment.FAKE_GPS_VALIDATION.getKey() == isMoment) {

			showMessageDialogAtValidationFakeGps();
		}
	}

	private void showMessageDialogAtValidationFakeGps() {
		MaterialDesignShowMessageService.getInstance().showSimpleMessage(this, null, LanguageService.getValue(this, "gps.message.fakeGps"), getCallback(), false, null);
	}

	private Runnable getCallback() {
		return new Runnable() {
			@Override
			public void run() {
				goToApplicationDevelopmentSettings();
				finish();
			}
		};
	}

	private void goToApplicationDevelopmentSettings() {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
		// NO_HISTORY keeps the settings screen off the back stack once the user leaves it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivityForResult(intent, 0);
	}
}
