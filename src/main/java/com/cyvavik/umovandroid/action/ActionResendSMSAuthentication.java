/*
 * Requests a new SMS or email authentication token for the stored login and shows the outcome.
 * doAction first posts UI changes that clear and lock the token input and show progress. It then
 * calls the first authentication step on the calling thread. showMessageAndRestoretUI waits two
 * seconds, then posts the restored resend button and a toast. The confirm button is disabled here
 * and is not enabled again by this class.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.model.Login;
import com.cyvavik.umovandroid.service.AuthService;

import me.zenromex.auth.client.model.LoginResponse;

public class ActionResendSMSAuthentication extends LinkedAction {

    private ProgressBar resendSMSProgressBar;
    private Button resendSMSButton;
    private AuthService authService;
    private Login login;
    private EditText token;
    private Button confirmToken;

    public ActionResendSMSAuthentication(Activity activity, Login login, Button resendSMSButton, ProgressBar resendSMSProgressBar, Button confirmToken, EditText token) {
        super(activity, false);
        this.confirmToken = confirmToken;
        this.token = token;
        this.authService = new AuthService(getActivity());
        this.login = login;
        this.resendSMSButton = resendSMSButton;
        this.resendSMSProgressBar = resendSMSProgressBar;
    }

    @Override
    public void undoAction() {

    }

    @Override
    public void doAction() {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clears the previously typed token and blocks confirmation while a new one is
                // requested.
                token.setText("");
                confirmToken.setEnabled(false);
                resendSMSButton.setText(R.string.pleaseWait);
                resendSMSButton.setEnabled(false);
                resendSMSProgressBar.setVisibility(View.VISIBLE);
            }
        });

        // Synchronous call with the login's workspace and user; its response decides the toast
        // text and the button label.
        LoginResponse loginResponse = authService.executeSMSAuthenticationFirstStep(this.login.getWorkspace(), this.login.getUser());

        if (loginResponse.isSuccess()) {

            // On success, the response type picks the email or the SMS confirmation text; on
            // failure, the response's own message is shown.
            if (loginResponse.isTypeSendingEmail()) {

                showMessageAndRestoretUI(getActivity().getString(R.string.resendEmailRequestSuccessMessage), loginResponse);

            } else {

                showMessageAndRestoretUI(getActivity().getString(R.string.resendSMSRequestSuccessMessage), loginResponse);

            }

        } else {

            showMessageAndRestoretUI(loginResponse.getMessage(), loginResponse);

        }
    }

    @Override
    public void saveStateForRestore() {
    }

    /**
     * Sleeps 2000 ms on the calling thread before restoring, so the progress bar stays visible for
     * at least that long. An interruption is ignored.
     */
    private void showMessageAndRestoretUI(final String message, final LoginResponse loginResponse) {

        try {
            Thread.sleep(2000);
        } catch (Exception e) {
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The label is chosen from the response type, so after an email response the
                // button offers to resend an email.
                if (loginResponse.isTypeSendingEmail()) {

                    resendSMSButton.setText(R.string.resendEmail);

                } else {

                    resendSMSButton.setText(R.string.resendSMS);

                }
                resendSMSButton.setEnabled(true);
                resendSMSProgressBar.setVisibility(View.GONE);

                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        });

    }
}
