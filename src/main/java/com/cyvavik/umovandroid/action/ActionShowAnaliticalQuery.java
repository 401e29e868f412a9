package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.model.Location;
import com.cyvavik.umovandroid.model.SyncResult;
import com.cyvavik.umovandroid.sync.ForegroundSyncController;
import com.cyvavik.umovandroid.sync.SyncListener;
import com.cyvavik.umovandroid.sync.historical.HistoricalRecord;

/**
 * Analytical query: an online query (stat 10) asks the server for the executions of the location,
 * or of the agent when the location has no description, and the sync shows its answer, a list of
 * executions or a form.
 */
public class ActionShowAnaliticalQuery extends ActionBehavior implements SyncListener {

	private static final int ONLINE_QUERY = 10;

	private final Location location;

	public ActionShowAnaliticalQuery(Activity activity, Location location) {
		super(activity, true);
		this.location = location;
	}

	@Override
	public void run() {
		// The sync takes this action as its listener and sends the query getDataOnlineQuery
		// builds.
		new ForegroundSyncController(getActivity(), getProcessingDialog(), ONLINE_QUERY, this).sync();
	}

	/**
	 * The query is sent as the record "CONSULTAANALITICA=description^*".
	 */
	@Override
	public String getDataOnlineQuery() {
		HistoricalRecord record = new HistoricalRecord();
		// Protocol characters in the description are escaped and the text URL-encoded, so the
		// description cannot break the record.
		record.addFieldWithEscapeOfProtocolCharactersAndUrlEncode(location.getDescription());
		return "CONSULTAANALITICA=" + record.toString() + "^*";
	}

	@Override
	public void onSyncBegin() {
	}

	/**
	 * The sync shows the answer itself, so nothing is done here.
	 */
	@Override
	public void onSyncEnd(boolean success, SyncResult syncResult, boolean afterMessage) {
	}

	@Override
	public ActionBehavior getActionBehavior() {
		return null;
	}
}
