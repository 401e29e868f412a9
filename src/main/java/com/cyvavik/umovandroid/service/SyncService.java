/*
 * Stores the time of the latest call as one string in a private preferences file, replacing the
 * value kept before.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvavik.umovandroid.lib.util.DateFormatter;

import java.util.Date;

/**
 * Remembers when the last sync was tried.
 */
public class SyncService {

	private static final String PREFERENCES = "uMovSync";
	private static final String LAST_SYNC_DATE_TIME = "lastSyncDateTime";

	public void saveLastSyncDateTime(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		// apply writes to disk in the background, so the method returns before the save ends.
		sharedPreferences.edit()
				.putString(LAST_SYNC_DATE_TIME, new DateFormatter().convertDateAndTimeToStringInternalFormat(new Date()))
				.apply();
	}
}
