package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.type.ActionMessageType;
import com.cyvavik.umovandroid.util.AppRuntime;

/**
 * Asks for the support password and, once it is typed correctly, switches the BlueGreen mode on
 * or off.
 */
public class ActionConfirmPasswordToTurnOnBlueGreenMode extends LinkedAction {

	private final AppRuntime appRuntime;

	public ActionConfirmPasswordToTurnOnBlueGreenMode(Activity activity) {
		super(activity, false);
		appRuntime = new AppRuntime(activity);
	}

	@Override
	public void doAction() {
		// Read once, before the dialog opens, so the prompt, the toggle and the toast all use the
		// mode as it was when asked.
		final boolean blueGreenModeOn = appRuntime.isBlueGreenModeOn();

		String text = blueGreenModeOn ? "Digite a senha para desativar o modo BlueGreen" : "Digite a senha para ativar o modo BlueGreen";

		// The password dialog runs the callback only when the typed password is right.
		ActionMessage actionMessage = new ActionMessage(null, text, ActionMessageType.SIMPLE, new ActionMessage.ActionMessageCallback() {
			@Override
			public void onMessageDismissed(boolean value) {
				// Toggles from the captured value, not from a fresh read.
				appRuntime.setBlueGreenMode(!blueGreenModeOn);

				getResult().setMessage(new ActionMessage(null,
						blueGreenModeOn ? "Modo BlueGreen desativado" : "Modo BlueGreen ativado", ActionMessageType.TOAST));
			}
		});
		// This flag makes the message show as the password dialog.
		actionMessage.setShowBlueGreenModeDialog(true);

		getResult().setMessage(actionMessage);
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}
}
