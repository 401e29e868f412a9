/*
 * Requests password recovery for a workspace and user through AuthService and reacts according to
 * how the reset is delivered. For SMS it opens the SMS reset screen on success, or shows the
 * message and undoes on failure. For any other type it shows the server message in a dialog whose
 * OK returns to the login screen only when the status is HTTP OK.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.service.AuthService;
import com.cyvavik.umovandroid.service.MaterialDesignShowMessageService;
import com.cyvavik.umovandroid.view.ActivityResetPasswordUsingSMS;

import me.zenromex.auth.client.model.PasswordRecoverResponse;
import me.zenromex.auth.client.types.HttpStatus;
import me.zenromex.auth.client.types.PasswordResetFormType;

public class ActionForgotMyPassword extends LinkedAction {

    private String username;
    private String workspace;
    private AuthService authService;

    public ActionForgotMyPassword(Activity activity, String workspace , String username) {
        super(activity, true);
        this.workspace = workspace;
        this.username = username;
        this.authService = new AuthService(activity);
    }

    @Override
    public void undoAction() {
    }

    @Override
    public void saveStateForRestore() {
    }

    private Runnable getOnClicOkBackToLoginScreen(){
        return new Runnable(){

            @Override
            public void run() {
                final ActionBack actionBackToLoginScreen = new ActionBack(getActivity());
                actionBackToLoginScreen.execute();
            }
        };
    }

    /**
     * Null-safe check of the response status; comparing the intValue of both codes compares
     * numbers, not boxed object references.
     */
    private boolean isPasswordRecoverResponseOk(PasswordRecoverResponse passwordRecoverResponse) {
        return passwordRecoverResponse != null && passwordRecoverResponse.getStatus() != null &&
                HttpStatus.OK.getStatusCode().intValue() == passwordRecoverResponse.getStatus().intValue();
    }

    private void showMessageDialogWithPasswordResponse(PasswordRecoverResponse passwordRecoverResponse) {
        if (passwordRecoverResponse != null) {
            // A response that is not OK gets no runnable, so this dialog triggers no back
            // navigation.
            final Runnable onclickOK = isPasswordRecoverResponseOk(passwordRecoverResponse) ? getOnClicOkBackToLoginScreen() : null;
            MaterialDesignShowMessageService.getInstance().showSimpleMessage(getActivity(), "", passwordRecoverResponse.getMessage(), onclickOK, false, null);
        }
    }

    private void showSMSVerificationCodeInputScreen(PasswordRecoverResponse passwordRecoverResponse) {
        if (passwordRecoverResponse.isSuccess()) {
            Intent intent = new Intent(getActivity(), ActivityResetPasswordUsingSMS.class);
            // The extra keys carry the reset screen's fully qualified class name as a prefix.
            intent.putExtra("com.cyvavik.umovandroid.view.ActivityResetPasswordUsingSMS.workspace", workspace);
            intent.putExtra("com.cyvavik.umovandroid.view.ActivityResetPasswordUsingSMS.user", username);
            getResult().setIntent(intent);
            // The current screen is finished so that the reset screen replaces it.
            getResult().setFinishActivity(true);
        } else {
            getResult().setMessage(passwordRecoverResponse.getMessage());
            // On failure the server message is shown and the result is flagged for undo.
            getResult().setUndo(true);
        }
    }


    @Override
    public void doAction() {
        final PasswordRecoverResponse passwordRecoverResponse = authService.forgotPassword(this.workspace, this.username);

        if(passwordRecoverResponse.getSendType()==PasswordResetFormType.SMS ){
            showSMSVerificationCodeInputScreen(passwordRecoverResponse);
        }else{
            showMessageDialogWithPasswordResponse(passwordRecoverResponse);
        }

    }
}
