/*
 * Runs the first step of SMS two-step login, after checking that workspace and user are filled and
 * that the certificates for pinning load. The auth service is asked to send a code only on a first
 * login or after a manual logout. Otherwise the action moves on to a sync login or straight to the
 * post-login action, depending on whether the login service requires an online login. A successful
 * request opens the verification input screen through an intent that carries the Login and the
 * response's email-sending flag.
 */
package com.cyvavik.umovandroid.action.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.model.Login;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.AuthService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.LoginService;
import com.cyvavik.umovandroid.service.SettingsPropertiesService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.sslpinning.SSLPinningService;
import com.cyvavik.umovandroid.type.LoginType;
import com.cyvavik.umovandroid.util.AppRuntime;
import com.cyvavik.umovandroid.view.ActivityTwoPhasesSMSAuthenticationVerificationInput;

import me.zenromex.auth.client.model.LoginResponse;

public class ActionDoLoginWithSMSAuthenticationStep1 extends LinkedAction {

	private final Login login;

	public ActionDoLoginWithSMSAuthenticationStep1(Activity activity, Login login) {
		super(activity);
		this.login = login;
	}

	/**
	 * Sets an intent rather than a next action, with the Login and the send-by-email flag from the
	 * auth response as extras.
	 */
	private void goToNextStep(boolean sendTypeByEmail) {
		Intent intent = new Intent(getActivity(), ActivityTwoPhasesSMSAuthenticationVerificationInput.class);
		intent.putExtra(ActivityTwoPhasesSMSAuthenticationVerificationInput.ID_EXTRA_LOGIN_DATA, login);
		intent.putExtra(ActivityTwoPhasesSMSAuthenticationVerificationInput.ID_EXTRA_SEND_TYPE_BY_EMAIL, sendTypeByEmail);
		getResult().setIntent(intent);
	}

	private boolean isWorkspaceFilled() {
		return (!TextUtils.isEmpty(login.getWorkspace()) && !TextUtils.isEmpty(login.getUser()));
	}

	private void requestSMS() {
		LoginResponse response = new AuthService(getActivity()).executeSMSAuthenticationFirstStep(login.getWorkspace(), login.getUser());

		if (response.isSuccess()) {
			goToNextStep(response.isTypeSendingEmail());
		} else {
			// When pinning verification is on and the failure message contains the certificate
			// marker, the stored public keys are cleared and a localized certificate error
			// replaces the server message. Every failed request ends in undo.
			if (new SettingsPropertiesService(getActivity()).getSettingsProperties().isVerifySSLPinning() && response.getMessage().contains("invalid.ssl.certificate")) {
				new AppRuntime(getActivity()).setPublicKeysInSharedPreferences(null);
				getResult().setMessage(getActivity().getString(R.string.certificateErrorMessage));
			} else {
				getResult().setMessage(response.getMessage());
			}

			getResult().setUndo(true);
		}

	}

	@Override
	public void doAction() {

		if (isWorkspaceFilled()) {

			boolean loadedCertificates = new SSLPinningService(getActivity()).loadCertificates();

			if (loadedCertificates) {
				LoginService loginService = new LoginService(getActivity());

				// Keeps a type set earlier, such as the SMS-NFC type set by the NFC login, and
				// gives plain SMS only to a null type.
				if (login.getLoginType() == null) login.setLoginType(LoginType.USER_WORKSPACE_SMS);

				if (loginService.isFirstLogin() || loginService.wasUserManuallyLoggedOut()) {
					requestSMS ();
				} else {
					if (loginService.mustDoOnlineLogin(login, new SystemParametersService(getActivity()))) {
						getResult().setNextAction(new ActionDoLoginWithSync(getActivity(), login));
					} else {
						getResult().setNextAction(new ActionAfterLoginSuccessful(getActivity(), new AgentService(getActivity()).getCurrentAgent(), false, login));
					}
				}
			} else {
				getResult().setMessage(getActivity().getString(R.string.loadCertificatesError));
			}

		} else {
			getResult().setMessage(LanguageService.getValue(getActivity(), "message.allFieldsMustBeFilled"));
			getResult().setUndo(true);
		}

	}

	@Override
	public void saveStateForRestore() {}

	@Override
	public void undoAction() {}

}
