/*
 * Requests password recovery for a workspace and username through AuthService and shows the
 * returned message in a simple Material Design dialog.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.service.AuthService;
import com.cyvavik.umovandroid.service.MaterialDesignShowMessageService;

import me.zenromex.auth.client.model.PasswordRecoverResponse;

public class ActionRecoveryPasswordByEmail extends LinkedAction {
	
	private AuthService authService;
	
	private String workspace;
	
	private String username;
	
	public ActionRecoveryPasswordByEmail(Activity activity, String workspace, String username) {
		super(activity, true);
		this.workspace = workspace;
		this.username = username;
		this.authService = new AuthService(activity);
	}

	@Override
	public void doAction() {
		// The request runs synchronously inside doAction, before the dialog is shown.
		PasswordRecoverResponse passwordRecoverResponse = authService.forgotPassword(workspace, username);
		showMessageDialogWithPasswordResponse(passwordRecoverResponse);
	}
	
	private void showMessageDialogWithPasswordResponse(PasswordRecoverResponse passwordResponse){
		// Only the response message is shown; no title text or follow-up action is supplied.
		MaterialDesignShowMessageService.getInstance().
		showSimpleMessage(getActivity(), "", passwordResponse.getMessage(), null, false, null);
	}

	/**
	 * Neither undo nor state saving does anything.
	 */
	@Override
	public void undoAction() {
	}

	@Override
	public void saveStateForRestore() {
	}


}
