package com.cyvavik.umovandroid.action;

import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;

import com.cyvavik.umovandroid.adapter.SimpleOptionAdapter;
import com.cyvavik.umovandroid.sync.SyncController;
import com.cyvavik.umovandroid.type.ActionMessageType;

/**
 * What an action leaves for ActionExecuter once it has run: the next action of the chain, a
 * message or list to show, an activity to start, a sync to run, and the undo, finish and
 * clear-stack requests.
 */
public class ActionResult {

	/**
	 * Every field starts empty: no next action, message, list, intent or sync, all flags false and
	 * request code 0. An action sets only what it needs.
	 */
	private LinkedAction nextAction;
	private ActionMessage message;
	private ActionList list;
	private Intent intent;
	private boolean startActivityForResult;
	private int requestCode;
	private SyncController sync;
	private boolean undo;
	private boolean finishActivity;
	private boolean clearActionStack;

	public Intent getIntent() {
		return intent;
	}

	public ActionList getList() {
		return list;
	}

	public ActionMessage getMessage() {
		return message;
	}

	public LinkedAction getNextAction() {
		return nextAction;
	}

	/**
	 * 0 when never set.
	 */
	public int getRequestCode() {
		return requestCode;
	}

	public SyncController getSync() {
		return sync;
	}

	public boolean isStartActivityForResult() {
		return startActivityForResult;
	}

	public boolean mustClearActionStack() {
		return clearActionStack;
	}

	public boolean mustFinishActivity() {
		return finishActivity;
	}

	public boolean mustUndo() {
		return undo;
	}

	/**
	 * Shows the adapter's rows in a dialog; the adapter handles the selection itself.
	 */
	public void setBaseAdapter(BaseAdapter baseAdapter, String title, boolean cancelable) {
		// The list is a single slot; setBaseAdapter, setSimpleOptionAdapter and setList each
		// replace whatever was set before.
		this.list = new ActionList(baseAdapter, title, cancelable);
	}

	public void setClearActionStack(boolean clearActionStack) {
		this.clearActionStack = clearActionStack;
	}

	public void setFinishActivity(boolean finishActivity) {
		this.finishActivity = finishActivity;
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
	}

	public void setList(ActionList list) {
		this.list = list;
	}

	/**
	 * Every setMessage overload replaces the previous message, so only the last one set is kept.
	 */
	public void setMessage(ActionMessage message) {
		this.message = message;
	}

	/**
	 * A simple message without title that only closes when dismissed.
	 */
	public void setMessage(String text) {
		this.message = new ActionMessage(null, text);
	}

	public void setMessage(String title, String text) {
		this.message = new ActionMessage(title, text);
	}

	/**
	 * A simple message whose text view reacts to clicks, and which may be closed without the ok
	 * button when cancelable.
	 */
	public void setMessage(String title, String text, boolean cancelable, View.OnClickListener messageTextViewClickListener) {
		this.message = new ActionMessage(title, text);
		this.message.setCancelable(cancelable);
		this.message.setMessageTextViewClickListener(messageTextViewClickListener);
	}

	public void setMessage(String text, ActionMessage.ActionMessageCallback callback) {
		this.message = new ActionMessage(null, text, callback);
	}

	public void setMessage(String text, ActionMessage.ActionMessageCallback callback, boolean showAsToast) {
		// showAsToast picks TOAST instead of SIMPLE; the title is always null.
		this.message = new ActionMessage(null, text, showAsToast ? ActionMessageType.TOAST : ActionMessageType.SIMPLE, callback);
	}

	public void setNextAction(LinkedAction nextAction) {
		this.nextAction = nextAction;
	}

	public void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}

	/**
	 * Shows the options in a dialog; each option runs its own action when picked.
	 */
	public void setSimpleOptionAdapter(SimpleOptionAdapter simpleOptionAdapter, String title, boolean cancelable) {
		this.list = new ActionList(simpleOptionAdapter, title, cancelable);
	}

	public void setStartActivityForResult(boolean startActivityForResult) {
		this.startActivityForResult = startActivityForResult;
	}

	public void setSync(SyncController sync) {
		this.sync = sync;
	}

	public void setUndo(boolean undo) {
		this.undo = undo;
	}
}
