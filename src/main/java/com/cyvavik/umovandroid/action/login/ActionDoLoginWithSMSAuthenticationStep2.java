package com.cyvavik.umovandroid.action.login;

import android.app.Activity;
import android.text.TextUtils;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.model.Login;
import com.cyvavik.umovandroid.service.AuthService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.sslpinning.SSLPinningService;

import me.zenromex.auth.client.model.LoginResponse;

/**
 * Second step of the login by SMS or e-mail code: the code typed by the agent is checked by the
 * auth server, and its answer goes on through the usual login flow (first sync, then the tasks).
 */
public class ActionDoLoginWithSMSAuthenticationStep2 extends LinkedAction {

	private final String token;
	private final Login login;

	public ActionDoLoginWithSMSAuthenticationStep2(Activity activity, String token, Login login) {
		super(activity);
		this.token = token;
		this.login = login;
	}

	@Override
	public void doAction() {
		// An empty or null code never reaches the auth server. The message is shown and this
		// action is undone.
		if (TextUtils.isEmpty(token)) {
			getResult().setMessage(LanguageService.getValue(getActivity(), "message.allFieldsMustBeFilled"));
			getResult().setUndo(true);
		} else {
			// Certificates must load before any call to the auth server. If they fail, only the
			// error is shown and no undo is asked.
			boolean loadedCertificates = new SSLPinningService(getActivity()).loadCertificates();

			if (loadedCertificates) {
				// A login confirmed by a code is always done online, with the first sync.
				login.setForceOnlineLogin(true);

				LoginResponse response = new AuthService(getActivity()).executeSMSAuthenticationSecondStep(login.getWorkspace(), login.getUser(), token);

				// The server's response is passed on unchecked. ActionDoLoginWithAuthResponse
				// handles it.
				getResult().setNextAction(new ActionDoLoginWithAuthResponse(getActivity(), login, response));
			} else {
				getResult().setMessage(getActivity().getString(R.string.loadCertificatesError));
			}
		}
	}

	@Override
	public void saveStateForRestore() {}

	@Override
	public void undoAction() {}

}
