package com.cyvavik.umovandroid.type;

/**
 * How an action message is shown to the user: a simple dialog, a dialog asking for confirmation
 * or a toast.
 */
public enum ActionMessageType {
	SIMPLE,
	CONFIRMATION,
	TOAST
}
