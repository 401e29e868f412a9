/*
 * Authenticates a user by workspace, user and password, either online through the auth service or
 * offline against the stored agent's password. If the login service requires an online login,
 * authentication goes online with the force-online flag set. Otherwise the authentication type in
 * the system parameters picks offline checking, or online authentication with or without that
 * flag. Online authentication passes the Login and the auth response to the auth-response action,
 * while offline success goes to the post-login action, sometimes after asking the user whether to
 * sync first.
 */
package com.cyvavik.umovandroid.action.login;

import android.app.Activity;
import android.text.TextUtils;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionMessage;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.Login;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.AuthService;
import com.cyvavik.umovandroid.service.DataService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.LoginService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.sslpinning.SSLPinningService;
import com.cyvavik.umovandroid.type.ActionMessageType;
import com.cyvavik.umovandroid.type.LoginType;

import me.zenromex.auth.client.model.LoginResponse;

public class ActionDoLoginWithUserAndPasswordAuthentication extends LinkedAction {

   private final Login login;
   /**
    * Built once in the constructor and reused across the online, offline and configuration paths,
    * including inside the confirmation callback.
    */
   private final AuthService authService;
   private final SystemParametersService systemParametersService;
   private final AgentService agentService;

   public ActionDoLoginWithUserAndPasswordAuthentication(Activity activity, Login login) {
      super(activity);
      this.login = login;

      systemParametersService = new SystemParametersService(getActivity());
      authService = new AuthService(getActivity());
      agentService = new AgentService(getActivity());
   }

   private boolean allFieldsAreFilled() {
      return (!TextUtils.isEmpty(login.getWorkspace()) && !TextUtils.isEmpty(login.getUser()) && !TextUtils.isEmpty(login.getPassword()));
   }

   private void continueFlow(Agent agent) {
      getResult().setNextAction(new ActionAfterLoginSuccessful(getActivity(), agent, false, login));
   }

   /**
    * doSync becomes the Login's force-online flag before the auth call, so the auth-response
    * action receives it on the Login. When the pinning certificates fail to load, no auth call is
    * made and the result carries only an error message.
    */
   private void doOnlineAuthentication(boolean doSync) {
      boolean loadedCertificates = new SSLPinningService(getActivity()).loadCertificates();

      if (loadedCertificates) {
         login.setForceOnlineLogin(doSync);

         LoginResponse userPasswordResponse = authService.loginUmovme(login.getWorkspace(), login.getUser(), login.getPassword());

         getResult().setNextAction(new ActionDoLoginWithAuthResponse(getActivity(), login, userPasswordResponse));

      } else {
         getResult().setMessage(getActivity().getString(R.string.loadCertificatesError));
      }

   }

   private boolean isCorrectPassword(Agent currentAgent) {
      if (!currentAgent.getPassword().equals(login.getPassword())) {
         return false;
      }
      return true;
   }

   @Override
   public void doAction() {
      if (allFieldsAreFilled()) {
         LoginService loginService = new LoginService(getActivity());

         if (login.getLoginType() == null) login.setLoginType(LoginType.USER_WORKSPACE_PASSWORD);

         if (loginService.mustDoOnlineLogin(login, systemParametersService)) {
            doOnlineAuthentication(true);
         } else {
            executeAuthenticationTypeByConfig();
         }

      } else {
         getResult().setMessage(LanguageService.getValue(getActivity(), "message.allFieldsMustBeFilled"));
         getResult().setUndo(true);
      }
   }

   /**
    * A password that does not match the stored agent's password does not fail here; it falls back
    * to online authentication with sync forced.
    */
   public void doOfflineAuthentication() {
      Agent currentAgent = agentService.getCurrentAgent();
      if (isCorrectPassword(currentAgent)) {
         // When the agent service's environment check is true, the sync suggestion is skipped and
         // login continues at once.
         if (agentService.isPlimorLogisticaEnvironment()) {
            continueFlow(currentAgent);
         } else {
            // When the data service's check is OK, its message is shown as a confirmation.
            // Confirming authenticates online with sync, and declining continues offline with the
            // same agent.
            DataResult<Void> validate = new DataService(getActivity()).mustShowSuggestionToSyncOnLogin();
            if (validate.isOk()) {
               ActionMessage message = new ActionMessage(null, validate.getMessage(), ActionMessageType.CONFIRMATION, new ActionMessage.ActionMessageCallback() {
                  @Override
                  public void onMessageDismissed(boolean confirmed) {
                     if (confirmed) {
                        doOnlineAuthentication(true);
                     } else {
                        continueFlow(currentAgent);
                     }
                  }
               });
               getResult().setMessage(message);
            } else {
               continueFlow(currentAgent);
            }
         }
      } else {
         doOnlineAuthentication(true);
      }
   }


   public void executeAuthenticationTypeByConfig()  {
      SystemParameters systemParameters = systemParametersService.getSystemParameters();

      // routingFormTypeUnspecified leads to offline checking, routingFormTypeFirst to online
      // authentication without forced sync, and routingFormTypeSecond to online authentication
      // with it.
      if (systemParameters.getAuthenticationTypes() == SystemParameters.routingFormTypeUnspecified) {
         doOfflineAuthentication();
      } else if (systemParameters.getAuthenticationTypes() == SystemParameters.routingFormTypeFirst) {
         doOnlineAuthentication(false);
      } else if (systemParameters.getAuthenticationTypes() == SystemParameters.routingFormTypeSecond) {
         doOnlineAuthentication(true);
      }
   }

   @Override
   public void saveStateForRestore() {
   }

   @Override
   public void undoAction() {
   }

}
