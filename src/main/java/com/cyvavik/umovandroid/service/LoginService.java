/*
 * Builds Login objects for the login flow from several sources: the stored current agent, defaults
 * in the login settings, visitor or automatic mode, and an NFC intent. It also answers the flow's
 * questions, such as whether to skip the login screen, whether the login must go online, and
 * whether SMS two-step authentication applies. Most checks read the current agent from
 * AgentService and the login settings from SettingsPropertiesService through the service provider,
 * so each answer reflects what those hold at call time. isFirstLogin gates many of the others, and
 * onLoginSuccess runs after authentication to store the agent and reset the logged-out state.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.text.TextUtils;

import com.google.firebase.crashlytics.CustomKeysAndValues;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.component.input.NFCReader;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.model.Login;
import com.cyvavik.umovandroid.model.LoginNFCData;
import com.cyvavik.umovandroid.model.LoginSettings;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.type.LoginType;
import com.cyvavik.umovandroid.view.ActivityChangePasswordNew;

import org.apache.commons.lang3.StringUtils;

public class LoginService extends Service {
	
	public LoginService(Context context){
		super(context);
	}
	
	/**
	 * True only when login data came from another app and the settings demand two-step SMS
	 * authentication. mustSkipLoginScreen ORs this in, so this case alone hides the screen.
	 */
	private boolean mustHideLoginScreenWhenThereAreLoginDataFromAnotherAppAndUsesSMSAuthentication() {
		boolean mustHide = false;
		LoginSettings loginSettings = getLoginSettings();
		
		if (loginSettings.isThereAreLoginDataFromAnotherApp() &&
			loginSettings.getTwoStepsSMSAuthentication())
			mustHide = true;
		
		return mustHide;
	}
	
	/**
	 * With a memorized password, skipping is allowed only when the system parameters'
	 * authentication types equal SystemParameters.routingFormTypeUnspecified. Without a memorized
	 * password the result is false.
	 */
	private boolean onlySkipLoginScreenWithPasswordMemorizedAndOfflineLoginType(boolean memorizePassword) {
		if (memorizePassword) {
			SystemParametersService systemParametersService = new SystemParametersService(getContext());
			return systemParametersService.getSystemParameters().getAuthenticationTypes() == SystemParameters.routingFormTypeUnspecified;
		}
		else
			return false;
	}

	/**
	 * Tags crash reports with the agent service's user id and two custom keys: the UI version
	 * string and whether saving and restoring the Android context is enabled in the feature
	 * toggles.
	 */
	private void setCrashlyticsData(AgentService agentService) {
		FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

		crashlytics.setUserId(agentService.getCrashlyticsUserId());

		FeatureToggleService featureToggleService = new FeatureToggleService(getContext());
		CustomKeysAndValues keysAndValues = new CustomKeysAndValues.Builder()
				.putString("Versão da interface", featureToggleService.getCrashlyticsUIVersion())
				.putBoolean("Possui restauração de contexto", featureToggleService.getFeatureToggle().isEnableSaveAndRestoreAndroidContext())
				.build();
		crashlytics.setCustomKeys(keysAndValues);
	}

	private boolean thereAreLoginDataFromAnotherApp(String workspace, String user){
		 	// Both values must be non-empty, and TextUtils.isEmpty treats null as empty, so a
		 	// workspace without a user does not count as data from another app.
		 	return !TextUtils.isEmpty(workspace) && !TextUtils.isEmpty(user);
	}
	
	/**
	 * On a first login, fields come from the caller and the login-settings defaults. Otherwise
	 * they come from the stored agent, and the workspace and user arguments are ignored.
	 */
	public Login createLogin(String workspace, String user){
		Login login = new Login();
		
		if (isFirstLogin()) {
			// Writes the flag into the shared login settings object, where
			// mustHideLoginScreenWhenThereAreLoginDataFromAnotherAppAndUsesSMSAuthentication later
			// reads it.
			getLoginSettings().setThereAreLoginDataFromAnotherApp(thereAreLoginDataFromAnotherApp(workspace, user));
			String defaultEnvironmentValue = getLoginSettings().getDefaultEnvironmentValue();
			String defaultPasswordValue = getLoginSettings().getDefaultPasswordValue(); 
			
			// An empty workspace falls back to the default environment. The user is copied as
			// passed, even if null, and the password is always the configured default.
			login.setWorkspace(TextUtils.isEmpty(workspace) ? defaultEnvironmentValue : workspace);
			login.setUser(user);
			login.setPassword(defaultPasswordValue);
			login.setFirstLogin(true);
		}
		else{
			// The agent cannot be null here because isFirstLogin returned false.
			// getLoginAndWorkspace yields the login at index 0 and the workspace at index 1.
			Agent currentAgent = getServiceProvider().getService(AgentService.class).getCurrentAgent();
			login.setWorkspace(currentAgent.getLoginAndWorkspace()[1]);
			login.setUser(currentAgent.getLoginAndWorkspace()[0]);
			login.setPassword(currentAgent.getPassword());
			login.setLoginType(currentAgent.getLoginType());
			login.setName(currentAgent.getName());
			login.setFirstLogin(false);
		}
		return login;
	}
	
	/**
	 * A visitor login carries only the workspace and the VISITOR type; user and password stay
	 * unset.
	 */
	public Login createLoginForVisitor(String workspace){
		Login login = new Login();
		login.setWorkspace(workspace);
		login.setLoginType(LoginType.VISITOR);
		return login;
	}
	
	public Login createLoginForVisitor(){
		return createLoginForVisitor(getLoginSettings().getDefaultEnvironmentValue());
	}
	
	/**
	 * Reuses the visitor login on the default environment, then overrides its type with AUTOMATIC.
	 */
	public Login createLoginForAutomaticAuthentication(){
		Login login = createLoginForVisitor();
		login.setLoginType(LoginType.AUTOMATIC);
		return login;
	}
	
	/**
	 * Returns null when the intent is null, when its action is not ACTION_NDEF_DISCOVERED, or when
	 * LoginNFCData.fromJson returns null. Callers should therefore pass the result through
	 * isNFCLoginValid.
	 */
	public Login createLoginFromNFCIntent(Intent intent) {
		Login login = null;
		
		if (intent != null) {
			String action = intent.getAction();
			if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
				Tag myTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
				NFCReader nfcReader = new NFCReader();
				// The intent's MIME type is handed to the reader together with the tag.
				String json = nfcReader.readJson(myTag, intent.getType());

				LoginNFCData loginNFCData = LoginNFCData.fromJson(json);
				if (loginNFCData != null) {
					login = new Login(loginNFCData);
				}
			}
		}
		
		return login;
	}
	
	/**
	 * Returns null when the system parameters do not enable password change.
	 * FLAG_ACTIVITY_NO_HISTORY keeps the change-password screen out of the back stack.
	 */
	public Intent getChangePasswordIntent() {
		Intent intent = null;
		
		SystemParametersService systemParametersService = new SystemParametersService(getContext());
		SystemParameters systemParameters = systemParametersService.getSystemParameters();
		if (systemParameters.isChangePassword()) {
			intent = new Intent(getContext(), ActivityChangePasswordNew.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.putExtra("isForcedToLogoffIfCanceled", true);
		}
		
		return intent;
	}
	
	public LoginSettings getLoginSettings(){
		SettingsPropertiesService service = getServiceProvider().getService(SettingsPropertiesService.class);
		return service.getSettingsProperties().getLoginSettings();
	}
	
	public boolean isFirstLogin(){
		Agent currentAgent = getServiceProvider().getService(AgentService.class).getCurrentAgent();
		// An agent with only a token, or only a login, counts as already logged in. Only one
		// lacking both, or no agent at all, is a first login.
		return currentAgent == null || (TextUtils.isEmpty(currentAgent.getLogin()) && TextUtils.isEmpty(currentAgent.getToken()));
	}

	public boolean isLoggedInAsVisitor(){
		// Checking isFirstLogin first means a null agent yields false instead of being
		// dereferenced.
		return isFirstLogin() ? false : getServiceProvider().getService(AgentService.class).getCurrentAgent().getLoginType() == LoginType.VISITOR;
	}

	public boolean isLoggedInWithFacebook(){
		return isFirstLogin() ? false : getServiceProvider().getService(AgentService.class).getCurrentAgent().getLoginType() == LoginType.FACEBOOK;
	}

	public boolean isLoggedInWithSMS(){
		return isFirstLogin() ? false : getServiceProvider().getService(AgentService.class).getCurrentAgent().getLoginType().isAuthenticatedWithSMS();
	}
	
	public boolean isLoginScreenAvailable(){
		return getLoginSettings().getNotShowLoginScreen() == false;
	}
	
	public boolean isNFCLoginValid(Login login) {
		// StringUtils.isBlank also rejects whitespace-only user, workspace or password.
		boolean twoPhaseSMSAuthentication = getLoginSettings().getTwoStepsSMSAuthenticationWhenUsingNFC();
		
		// Com autenticação em duas fases por SMS via NFC, a senha é desnecessária.
		return login != null && !StringUtils.isBlank(login.getUser()) && !StringUtils.isBlank(login.getWorkspace()) && (!StringUtils.isBlank(login.getPassword()) || twoPhaseSMSAuthentication);
	}
	
	/**
	 * Any single condition forces an online login. Example: an agent with a stored password, not
	 * on a first login, but with verbas at 0, gives verbasLessThanOne true, so the result is true.
	 */
	public boolean mustDoOnlineLogin(Login login, SystemParametersService systemParametersService){
		boolean mustForceSync = getServiceProvider().getService(MobileParametersService.class).getMobileParameters().isNextLoginNeedsToBeOnline();
		boolean isFirstLogin = isFirstLogin();
		boolean verbasLessThanOne = SyncCounterAndVerbasService.getInstance().getVerbas() < 1;
		boolean isPasswordEmpty = TextUtils.isEmpty(login.getPassword());
		boolean mustSyncOnFirstDay = systemParametersService.mustSyncOnFirstDayOperation(login);

		boolean mustDoOnlineLogin = login.mustForceOnlineLogin() || mustForceSync || isFirstLogin || verbasLessThanOne || isPasswordEmpty || mustSyncOnFirstDay;

		return mustDoOnlineLogin;
	}

	public boolean mustSkipLoginScreen() {
		Agent currentAgent = getServiceProvider().getService(AgentService.class).getCurrentAgent();

		boolean notShowLoginScreen = getLoginSettings().getNotShowLoginScreen();
		boolean loggedInWithSMS = isLoggedInWithSMS();
		boolean memorizePassword = currentAgent.isMemorizePassword();
		boolean wasUserLoggedOut = wasUserManuallyLoggedOut();

		// Skipping needs either an SMS login, or a memorized password with unspecified
		// authentication types. It also needs an agent that is not on a first login, was not
		// manually logged out, and has verbas of at least 1. Example: memorized password,
		// unspecified types, verbas 2 and not logged out gives true.
		boolean skip = (loggedInWithSMS || onlySkipLoginScreenWithPasswordMemorizedAndOfflineLoginType(memorizePassword)) && !isFirstLogin() && !wasUserLoggedOut && SyncCounterAndVerbasService.getInstance().getVerbas() >= 1;

		// Either the notShowLoginScreen setting or the other-app SMS case skips the screen,
		// whatever the agent state.
		boolean mustSkip = notShowLoginScreen || skip || mustHideLoginScreenWhenThereAreLoginDataFromAnotherAppAndUsesSMSAuthentication();

		return mustSkip;
	}

	public boolean mustUseTwoPhasesSMSAuthentication() {
		// True when the settings demand SMS two-step authentication or the stored agent already
		// authenticated with SMS.
		return getLoginSettings().getTwoStepsSMSAuthentication() || isLoggedInWithSMS();
	}
	
	public void onLoginSuccess(Agent agent, Login dataToLogin, boolean enableUMovMeServices) {
		// The static logged-in flag is set before anything else, and the visitor check below then
		// reads the stored current agent.
		AgentService.setAgentLogged(true);

		AgentService agentService = new AgentService(getContext());

		// A real user is stored under the combined id "user.workspace". For example, user u and
		// workspace w give "u.w".
		if (isLoggedInAsVisitor())
			agentService.setAgentAsVisitor(agentService.getCurrentAgent());
		else
			agentService.setAgentAsRealUser(agentService.getCurrentAgent(), dataToLogin.getUser() + "." + dataToLogin.getWorkspace(), dataToLogin.getPassword());

		TaskExecutionManager.getInstance().setCurrentAgent(agent);

		// Clearing the logged-out flag makes wasUserManuallyLoggedOut return false, so a later
		// mustSkipLoginScreen can skip the screen again.
		new MobileParametersService(getContext()).updateUserLoggedOut(false);
		new InfoHistoricalService(getContext()).createInfoHistoricalWhenDoLogin();

		FenviLixService.getInstance().enableFenviLix(getContext());
		UMovApplication.getInstance().manageUMovMeServices(enableUMovMeServices);

		setCrashlyticsData(agentService);
	}
	
	public boolean shouldEnableNFCOnLogin() {
		LoginSettings loginSettings = getLoginSettings();
		boolean readLoginDataFromNFC = loginSettings.getReadLoginDataFromNFC();
		
		return readLoginDataFromNFC;
	}
	
	public boolean wasUserManuallyLoggedOut() {
		// The flag lives in the mobile parameters and is reset to false by onLoginSuccess.
		MobileParametersService mobileParametersService = getServiceProvider().getService(MobileParametersService.class);
		return mobileParametersService.getMobileParameters().isUserLoggedOut();
	}
}
