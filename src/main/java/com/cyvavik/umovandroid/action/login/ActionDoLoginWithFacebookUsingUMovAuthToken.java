/*
 * Logs an agent in with a Facebook-based auth token for a workspace, either online through a
 * foreground sync or offline against local data. run chooses the path: after a verbas reset, when
 * this is neither a first login nor the same user, it hands over to the change-person action.
 * Online-only mode or a verbas counter below 1 forces an online sync; otherwise an offline login
 * is tried. Pending prompts for sending data or for a changed device are tracked in
 * confirmationMessageType and resolved by the yes and no callbacks. A successful login stores the
 * token, records the success and runs the after-login event, whose flow callback opens the
 * change-password intent or the task list and finishes the activity.
 */
package com.cyvavik.umovandroid.action.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import br.com.trevisantecnologia.umov.eca.connector.context.output.Result;

import com.cyvavik.umovandroid.action.ActionActivityLoginChangePerson;
import com.cyvavik.umovandroid.action.ActionExit;
import com.cyvavik.umovandroid.action.ActionShowTasks;
import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.eca.business.EcaFlowBehavior;
import com.cyvavik.umovandroid.eca.business.EcaManager;
import com.cyvavik.umovandroid.eca.event.EcaPlatformEventAfterLogin;
import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.DeviceChangedStatus;
import com.cyvavik.umovandroid.model.Login;
import com.cyvavik.umovandroid.model.SyncHeader;
import com.cyvavik.umovandroid.model.SyncResult;
import com.cyvavik.umovandroid.model.sync.SyncOptions;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.DataService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.LoginService;
import com.cyvavik.umovandroid.service.MobileParametersService;
import com.cyvavik.umovandroid.service.SettingsPropertiesService;
import com.cyvavik.umovandroid.service.SyncCounterAndVerbasService;
import com.cyvavik.umovandroid.service.SyncHeaderService;
import com.cyvavik.umovandroid.sync.ForegroundSyncController;
import com.cyvavik.umovandroid.sync.SyncListener;
import com.cyvavik.umovandroid.type.LoginType;

public class ActionDoLoginWithFacebookUsingUMovAuthToken extends ActionBehavior implements EcaFlowBehavior{

	private final Agent agent;
	private final AgentService agentService;
	private final LoginService loginService;
	private final DataService dataService;
	private final String workspace;
	private final SyncOptions syncOptions;
	private final String login;
	private final MobileParametersService mobileParametersService;
	private final SettingsPropertiesService settingsPropertiesService;

	/**
	 * Not final because run replaces it with the agent's stored token before the change-person
	 * hand-over; onSuccessfulLogin writes it back to the agent.
	 */
	private String token;

	/**
	 * Set only after a successful online sync; onSuccessfulLogin passes its negation to the login
	 * service, so an offline login reports true there.
	 */
	private boolean loginWasOnline;
	private final boolean onlineLoginOnly;

	private Intent intent;
	/**
	 * Records which prompt is showing, so that onConfirmMessageYes and onConfirmMessageNo know
	 * which path to resume.
	 */
	private ConfirmationMessageType confirmationMessageType;

	public ActionDoLoginWithFacebookUsingUMovAuthToken(Activity activity, SyncOptions syncOptions, boolean onlineLoginOnly, String workspace, String login, String token) {
		super(activity, true);
		this.syncOptions = syncOptions;
		this.onlineLoginOnly = onlineLoginOnly;
		this.workspace = workspace;
		this.login = login;
		this.token = token;
		this.agentService = new AgentService(activity);
		this.agent = agentService.getCurrentAgent();
		this.dataService = new DataService(activity);
		this.mobileParametersService = new MobileParametersService(activity);
		this.settingsPropertiesService = new SettingsPropertiesService(activity);
		this.loginService = new LoginService(activity);
	}

	public Context getContext() {
		return getActivity();
	}

	private enum ConfirmationMessageType {
		CONFIRM_SEND_DATA,
		CONFIRM_CHANGE_DEVICE
	}

	@Override
	public void run() {

		if(workspaceAreFilled()) {
			// Hands over to change-person when verbas were reset, the agent already has a token,
			// and the stored login differs from the requested one, ignoring case.
			if (this.dataService.isResetedVerbas() && !isFirtsLogin() && !isSameUser()) {
				this.token = this.agent.getToken();
				this.executeProxyAction(new ActionActivityLoginChangePerson(getActivity(), true, workspace, login, token, true));
			} else if(this.onlineLoginOnly || SyncCounterAndVerbasService.getInstance().getVerbas() < 1) {
				doOnlineLoginWithFacebook(true);
			} else {
				doOfflineLoginWithFacebook();
			}
		} else {
			showMessage(LanguageService.getValue(getActivity(), "message.workspaceMustBeFill"));
		}
	}

	/**
	 * True only for an existing agent whose token is empty; a null agent yields false.
	 */
	private boolean isFirtsLogin() {
		return this.agent != null && TextUtils.isEmpty(this.agent.getToken());
	}

	private boolean isSameUser() {
		return this.agent.getLogin().equalsIgnoreCase(this.login);
	}

	private boolean workspaceAreFilled() {
		return !TextUtils.isEmpty(workspace);
	}

	private void doOfflineLoginWithFacebook() {
		if (isSameUser()) {
			DataService dataService = new DataService(getActivity());
			DataResult<Void> result = dataService.mustShowSuggestionToSyncOnLogin();
			// An ok result means a sync should be suggested, so the user is asked to send data
			// first; declining that prompt still completes the login offline.
			if (result.isOk()) {
				confirmationMessageType = ConfirmationMessageType.CONFIRM_SEND_DATA;
				showConfirmMessage(result.getMessage());
			} else {
				onSuccessfulLogin();
			}
		} else {
			this.executeProxyAction(new ActionActivityLoginChangePerson(getActivity(), true, workspace, login, token, true));
		}
	}

	private void doOnlineLoginWithFacebook(final boolean validateDevice) {
		SyncHeaderService headerService = new SyncHeaderService(getActivity());
		SyncHeader syncHeader = headerService.createHeader(0, this.token, true);
		// Device validation is off only for the repeated sync that follows a confirmed device
		// change.
		syncHeader.setMustValidateDeviceId(validateDevice);

		ForegroundSyncController syncController = new ForegroundSyncController(getActivity(), getProcessingDialog(), syncHeader, syncOptions, new SyncListener() {

			@Override
			public void onSyncEnd(final boolean success, final SyncResult result, final boolean isPartialSync) {
				runAndCheckResult(new Runnable() {
					@Override
					public void run() {
						if (success) {
							// A detected device change is checked before the status and asks for
							// confirmation; a success with no device change and a status that is
							// not ok sets nothing.
							if (result.getDeviceChangedStatus().getStatus() == DeviceChangedStatus.Status.DEVICE_CHANGED_DETECTED) {
								confirmationMessageType = ConfirmationMessageType.CONFIRM_CHANGE_DEVICE;
								showConfirmMessage(result.getDeviceChangedStatus().getMessage());
							} else {
								if (result.isStatusOk()) {
									loginWasOnline = true;
									onSuccessfulLogin();
								}
							}
						} else {
							// A failed sync exits only when the settings hide the login screen;
							// otherwise no next action is set here.
							exitAppWhenNotExistLoginScreen();
						}
					}
				});
			}

			@Override
			public void onSyncBegin() {
			}

			@Override
			public String getDataOnlineQuery() {
				return null;
			}

			@Override
			public ActionBehavior getActionBehavior() {
				return ActionDoLoginWithFacebookUsingUMovAuthToken.this;
			}
		});
		syncController.sync();
	}

	protected void exitAppWhenNotExistLoginScreen() {
		if (settingsPropertiesService.isNotShowLoginScreen()) {
			ActionExit actionExit = new ActionExit(getActivity());
			getResult().setNextAction(actionExit);
		}
	}

	@Override
	public void onConfirmMessageYes() {
		// A yes to sending data reruns the online login with device validation, and a yes to a
		// device change reruns it without validation.
		switch (confirmationMessageType) {
			case CONFIRM_SEND_DATA:
				doOnlineLoginWithFacebook(true);
				break;
			case CONFIRM_CHANGE_DEVICE:
				doOnlineLoginWithFacebook(false);
				break;
		}
	}

	@Override
	public void onConfirmMessageNo() {
		// Declining a device change does nothing further; declining to send data finishes the
		// login offline.
		if (confirmationMessageType == ConfirmationMessageType.CONFIRM_SEND_DATA) {
			onSuccessfulLogin();
		}
	}

	private void onSuccessfulLogin() {
		this.agent.setToken(this.token);
		this.agentService.createOrUpdate(this.agent);

		// A new Login typed FACEBOOK is used to record the success, not a login taken from a
		// screen.
		Login login = new Login();
		login.setLoginType(LoginType.FACEBOOK);
		loginService.onLoginSuccess(this.agent, login, !this.loginWasOnline);

		this.intent = loginService.getChangePasswordIntent();

		// The event is built on this object, and doActionFlow reads the intent assigned just
		// above, so that assignment comes before this call.
		new EcaManager(getActivity()).run(new EcaPlatformEventAfterLogin(this), getActivity());
	}

	@Override
	public ActionBehavior getAction() {
		return this;
	}

	@Override
	public void doActionFlow(Result result, boolean ecaWasExecuted) {

		runAndCheckResult(new Runnable() {
			@Override
			public void run() {
				if (ActionDoLoginWithFacebookUsingUMovAuthToken.this.intent == null) {
					executeProxyAction(new ActionShowTasks(getActivity()));
				} else {
					getResult().setIntent(intent);
				}
				// The activity is finished in both branches, after either the task list or the
				// intent has been set.
				getResult().setFinishActivity(true);
			}
		});

	}

}
