package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.model.SyncResult;
import com.cyvavik.umovandroid.sync.SyncListener;
import com.cyvavik.umovandroid.view.ActivityGuidesNew;

/**
 * Routes entry of the side menu: a sync brings the agent's routes (guides), which the routes screen
 * then lists for the agent to choose one.
 */
public class ActionSyncGuide extends ActionSync {

	public ActionSyncGuide(Activity activity, boolean appInForeground) {
		super(activity, false, 2, true, appInForeground);
	}

	@Override
	protected SyncListener getSyncListener() {
		// A new listener for each call; it answers no online query and adds no behavior, so the
		// sync only brings the routes.
		return new SyncListener() {

			@Override
			public void onSyncBegin() {
			}

			@Override
			public void onSyncEnd(final boolean success, final SyncResult syncResult, boolean afterMessage) {
				// The result is set inside runAndCheckResult, since this runs from the sync's
				// callback.
				runAndCheckResult(new Runnable() {
					@Override
					public void run() {
						// A failed sync has shown why; the routes screen needs the routes it brings.
						if (success && syncResult.isStatusOk())
							getResult().setIntent(new Intent(getActivity(), ActivityGuidesNew.class));
					}
				});
			}

			@Override
			public ActionBehavior getActionBehavior() {
				return null;
			}

			@Override
			public String getDataOnlineQuery() {
				return null;
			}
		};
	}
}
