package com.cyvavik.umovandroid.action;

import android.view.View;

import com.cyvavik.umovandroid.type.ActionMessageType;

/**
 * A message that an action hands to ActionExecuter through its result: a simple dialog, a
 * confirmation or a toast, with the callback that continues the chain when it is dismissed.
 */
public class ActionMessage {

	/**
	 * Called when the message is dismissed; the value is true for the positive (or only) button
	 * and false for the negative one.
	 */
	public interface ActionMessageCallback {
		void onMessageDismissed(boolean value);
	}

	private final String title;
	private final String text;
	private final ActionMessageType messageType;
	private final ActionMessageCallback callback;
	/**
	 * The flags stay false and the custom labels null until set, so by default a message is not
	 * cancelable and runs its callback through the action's executor.
	 */
	private boolean cancelable;
	private boolean executeOnCurrentThread;
	private boolean generateConfirmationCancelCode;
	private boolean showBlueGreenModeDialog;
	private String customYesButton;
	private String customNoButton;
	private String customNeutralButton;
	/**
	 * The click listener of the message text stays null unless set.
	 */
	private View.OnClickListener messageTextViewClickListener;

	public ActionMessage(String title, String text) {
		// A simple message with a null callback.
		this(title, text, ActionMessageType.SIMPLE, null);
	}

	/**
	 * The given type with a null callback.
	 */
	public ActionMessage(String title, String text, ActionMessageType messageType) {
		this(title, text, messageType, null);
	}

	/**
	 * A simple message that continues through the callback.
	 */
	public ActionMessage(String title, String text, ActionMessageCallback callback) {
		this(title, text, ActionMessageType.SIMPLE, callback);
	}

	/**
	 * Every constructor ends here; title, text, type and callback are fixed from here on, while
	 * the other fields can still be set.
	 */
	public ActionMessage(String title, String text, ActionMessageType messageType, ActionMessageCallback callback) {
		this.title = title;
		this.text = text;
		this.messageType = messageType;
		this.callback = callback;
	}

	/**
	 * generateConfirmationCancelCode makes a confirmation ask the user to type a generated code
	 * before yes is accepted; executeOnCurrentThread runs the dismiss callback on the thread that
	 * dismissed the message instead of through the action's safe executor.
	 */
	public ActionMessage(String title, String text, ActionMessageType messageType, ActionMessageCallback callback,
			boolean generateConfirmationCancelCode, boolean executeOnCurrentThread) {
		this(title, text, messageType, callback);
		this.generateConfirmationCancelCode = generateConfirmationCancelCode;
		this.executeOnCurrentThread = executeOnCurrentThread;
	}

	public ActionMessageCallback getCallback() {
		return callback;
	}

	public String getCustomNeutralButton() {
		return customNeutralButton;
	}

	public String getCustomNoButton() {
		return customNoButton;
	}

	public String getCustomYesButton() {
		return customYesButton;
	}

	public View.OnClickListener getMessageTextViewClickListener() {
		return messageTextViewClickListener;
	}

	public ActionMessageType getMessageType() {
		return messageType;
	}

	public String getText() {
		return text;
	}

	public String getTitle() {
		return title;
	}

	public boolean isCancelable() {
		return cancelable;
	}

	public boolean isExecuteOnCurrentThread() {
		return executeOnCurrentThread;
	}

	public boolean isGenerateConfirmationCancelCode() {
		return generateConfirmationCancelCode;
	}

	public boolean isShowBlueGreenModeDialog() {
		return showBlueGreenModeDialog;
	}

	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	public void setCustomNeutralButton(String customNeutralButton) {
		this.customNeutralButton = customNeutralButton;
	}

	public void setCustomNoButton(String customNoButton) {
		this.customNoButton = customNoButton;
	}

	public void setCustomYesButton(String customYesButton) {
		this.customYesButton = customYesButton;
	}

	public void setMessageTextViewClickListener(View.OnClickListener messageTextViewClickListener) {
		this.messageTextViewClickListener = messageTextViewClickListener;
	}

	/**
	 * Only stored here; ActionMessage itself does nothing else with it.
	 */
	public void setShowBlueGreenModeDialog(boolean showBlueGreenModeDialog) {
		this.showBlueGreenModeDialog = showBlueGreenModeDialog;
	}
}
