package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.model.sync.SyncOptions;

/**
 * Options of the first sync of an agent.
 */
public class SyncOptionsService extends Service {

	public SyncOptionsService(Context context) {
		super(context);
	}

	/**
	 * A new agent asks the server for the build's default route, so the first sync brings its
	 * tasks.
	 */
	public SyncOptions createSyncOptionForReceiveDefaultRoute() {
		SyncOptions syncOptions = new SyncOptions();
		// Route id 0 (no default, or a value that is not a number) is set as it is.
		syncOptions.setRouteId(new SettingsPropertiesService(getContext()).getDefaultRouteId());
		return syncOptions;
	}
}
