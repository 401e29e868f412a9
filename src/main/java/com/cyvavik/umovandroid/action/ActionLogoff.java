/*
 * Logs the agent out, unless a media sync is running; in that case it only sets a warning message.
 * It may ask for confirmation first. On confirmation, or when no confirmation is wanted, it:
 * expires the conversation token on a background thread for two authentication types; marks the
 * result to finish the activity; releases data for logoff; records the logoff for geo-position
 * history. It then chains either an exit action or the login/tour action flagged as called from
 * logoff, depending on a settings flag. The current agent is captured in the constructor, so the
 * token expired belongs to the agent at construction time.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.model.Login;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.AuthService;
import com.cyvavik.umovandroid.service.ClearDataService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.LoginService;
import com.cyvavik.umovandroid.service.SettingsPropertiesService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.sync.MediaSyncController;
import com.cyvavik.umovandroid.type.ActionMessageType;
import com.cyvavik.umovandroid.util.AppRuntime;

public class ActionLogoff extends LinkedAction {
	private final SettingsPropertiesService settingsPropertiesService;
	private final LoginService loginService;
	private final SystemParameters systemParameters;
	private final AuthService authService;
	private final Agent agent;
	private final boolean showConfirmMessage;

	public ActionLogoff(Activity activity, boolean finishCurrentActivity, boolean showConfirmMessage) {
		super(activity, finishCurrentActivity);
		this.showConfirmMessage = showConfirmMessage;
		this.settingsPropertiesService = new SettingsPropertiesService(getActivity());
		this.loginService = new LoginService(getActivity());
		this.systemParameters = new SystemParametersService(getActivity()).getSystemParameters();
		this.authService = new AuthService(getActivity());
		this.agent = new AgentService(getActivity()).getCurrentAgent();
	}
	
	/**
	 * Overload that always asks for confirmation.
	 */
	public ActionLogoff(Activity activity, boolean finishCurrentActivity) {
		this(activity, finishCurrentActivity, true);
	}

	@Override
	public void doAction() {

		// Logoff is refused while media is syncing; the result only carries the warning, and
		// nothing is released.
		if (MediaSyncController.getInstance(getActivity()).isSynchronizing()) {
			getResult().setMessage(LanguageService.getValue(getActivity(), "message.photoSyncExecution"));
		} else {
			if (showConfirmMessage) {
				getResult().setMessage(
						new ActionMessage(null, LanguageService.getValue(getActivity(), "general.confirmExit"), ActionMessageType.CONFIRMATION,
								new ActionMessage.ActionMessageCallback() {
									@Override
									public void onMessageDismissed(boolean positiveButton) {
										// A new ActionResult replaces the one that carried the
										// confirmation message, so the finish flag and next action
										// set by doLogoff go on a fresh result. On a negative
										// answer this new result stays empty and nothing follows.
										setResult(new ActionResult());
										if (positiveButton) {
											doLogoff();
										}
									}
								}));
			} else {
				doLogoff();
			}
		}

	}

	/**
	 * Token expiry starts first, using the agent captured at construction; then local data is
	 * released. The token call runs on its own thread and is not waited for.
	 */
	private void doLogoff() {
		expireConversationToken();
		getResult().setFinishActivity(true);

		new ClearDataService(getActivity()).releaseForLogoff();
		new AppRuntime(getActivity()).setGeoPositionHistoricalLogUserDoLogoff(true);

		if (settingsPropertiesService.isNotShowLoginScreen()) {
			this.getResult().setNextAction(new ActionExit(getActivity()));
		} else {
			Login login = loginService.createLogin(null, null);
			ActionGoToLoginOrTour actionGoToLoginOrTour = new ActionGoToLoginOrTour(getActivity(), login);
			// Marks the chained login flow as reached from logoff.
			actionGoToLoginOrTour.setCalledFromLogoff(true);
			this.getResult().setNextAction(actionGoToLoginOrTour);
		}
	}

	private void expireConversationToken() {
		// Only these two authentication types ask the server to expire the conversation; every
		// other type skips the call.
		if (systemParameters.getAuthenticationTypes() == SystemParameters.routingFormTypeFirst || systemParameters.getAuthenticationTypes() == SystemParameters.routingFormTypeSecond) {
			// A separate thread keeps the network call off the logoff path; its outcome is never
			// checked.
			new Thread(() -> {
				authService.expireConversation(agent.getToken());
			}).start();
		}
	}

	@Override
	public void undoAction() {
		
	}

	@Override
	public void saveStateForRestore() {
		
	}

}
