package com.cyvavik.umovandroid.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Brings a database from one schema version to another by running the UpgradeScripts step of
 * every version in between, in ascending order.
 */
public class DataBaseUpdater {

	private final Context context;

	public DataBaseUpdater(Context context) {
		this.context = context;
	}

	/**
	 * Runs the steps oldVersion + 1 to currentVersion; going from 415 to 420 runs 416, 417, 418,
	 * 419 and 420. Versions without a step change nothing. A failing step throws, and
	 * SQLiteOpenHelper then rolls back the whole upgrade.
	 */
	public void upgradeToVersion(SQLiteDatabase database, int oldVersion, int currentVersion) {
		// One UpgradeScripts object serves every step of the run.
		UpgradeScripts upgradeScripts = new UpgradeScripts();
		// When oldVersion is not below currentVersion the loop runs no step, so going down a
		// version changes nothing here.
		for (int version = oldVersion + 1; version <= currentVersion; version++) {
			upgradeScripts.upgradeDBToVersion(database, version);
		}
	}
}
