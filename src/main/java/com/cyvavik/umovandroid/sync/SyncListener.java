package com.cyvavik.umovandroid.sync;

import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.model.SyncResult;

/**
 * Told by a SyncController when a sync begins and ends. It also hands the controller the data of
 * an online query and the behavior whose activity is finished when the sync ends.
 */
public interface SyncListener {

	/**
	 * Told when a sync starts; onSyncEnd tells how that sync ended.
	 */
	void onSyncBegin();

	/**
	 * @param success whether the server answered and the data was taken in
	 * @param syncResult the result the server sent
	 * @param afterMessage true when the call comes after the sync message was shown
	 */
	void onSyncEnd(boolean success, SyncResult syncResult, boolean afterMessage);

	/**
	 * The behavior whose activity is finished when the sync ends.
	 */
	ActionBehavior getActionBehavior();

	String getDataOnlineQuery();
}
