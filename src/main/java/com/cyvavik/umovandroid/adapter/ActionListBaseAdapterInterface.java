package com.cyvavik.umovandroid.adapter;

import android.app.Dialog;

/**
 * An adapter shown in an action list dialog that closes the dialog itself once an entry is
 * chosen; ActionExecuter hands it the dialog.
 */
public interface ActionListBaseAdapterInterface {

	/**
	 * The adapter keeps this dialog so it can dismiss it when an entry is picked.
	 */
	void setDialogContainer(Dialog dialog);
}
