/*
 * Ends the current session, either as a plain logoff or as a switch to a new workspace and user,
 * first deciding whether pending records must be sent or local data can simply be cleared. The
 * constructor takes a snapshot of whether incomplete activity historicals exist and whether any
 * activity, media or geo-position records are waiting to be sent. run optionally asks for
 * confirmation, and onConfirmMessageYes then either delegates to ActionChangePersonSendData or
 * calls clearData. clearData releases the data and then proxies to the login-or-tour screen, a
 * forced online login, or a Facebook token login.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.text.TextUtils;

import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.action.login.ActionDoLogin;
import com.cyvavik.umovandroid.action.login.ActionDoLoginWithFacebookUsingUMovAuthToken;
import com.cyvavik.umovandroid.model.Login;
import com.cyvavik.umovandroid.service.ActivityHistoricalReadyToBeSentService;
import com.cyvavik.umovandroid.service.ActivityHistoricalService;
import com.cyvavik.umovandroid.service.ClearDataService;
import com.cyvavik.umovandroid.service.GeoPositionHistoricalService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.LoginService;
import com.cyvavik.umovandroid.service.MediaHistoricalReadyToBeSentService;
import com.cyvavik.umovandroid.util.AppRuntime;

public class ActionActivityLoginChangePerson extends ActionBehavior
{
	private final String user;
	private final String workspace;
	private String password;
	private String facebookToken;
	private final boolean showConfirmationMessage;
	private final boolean thereAreIncompletedHistoricals;
	private boolean thereAreReadyToBeSentHistoricals;
	private boolean onlyLogoff;
	private boolean mustForceDeleteData;
	private final LoginService loginService;

	/**
	 * The flag is set after delegating, because the full constructor leaves onlyLogoff false.
	 */
	public ActionActivityLoginChangePerson(Activity context, boolean showConfirmationMessage)
	{
		this(context, showConfirmationMessage, null, null, null, false);
		onlyLogoff = true;
	}
	
	public ActionActivityLoginChangePerson(Activity context, boolean showConfirmationMessage, String workspace, String user, String password, boolean isFacebookLogin)
	{
		super(context, true);
		
		// The password argument carries the Facebook token when isFacebookLogin is true; only one
		// of the two fields is set, and clearData picks the login path by whether facebookToken is
		// empty.
		if(isFacebookLogin)
			facebookToken = password;
		else
			this.password = password;
		
		this.showConfirmationMessage = showConfirmationMessage;
		this.workspace = workspace;
		this.user = user;
		ActivityHistoricalService activityHistoricalService = new ActivityHistoricalService(context);
		ActivityHistoricalReadyToBeSentService activityHistoricalReadyToBeSentService = new ActivityHistoricalReadyToBeSentService(context);
		this.thereAreIncompletedHistoricals = activityHistoricalService.thereAreActivityHistoricals();
		this.thereAreReadyToBeSentHistoricals = activityHistoricalReadyToBeSentService.thereAreActivityHistoricalsToBeSent();
		MediaHistoricalReadyToBeSentService mediaHistoricalService = new MediaHistoricalReadyToBeSentService(context);
		// The ready-to-send flag is OR-ed across three sources, so one nonzero count from
		// activity, media or geo-position records is enough to make it true.
		this.thereAreReadyToBeSentHistoricals |= (mediaHistoricalService.getRecordsCount() > 0);
		GeoPositionHistoricalService geoPositionHistoricalService = new GeoPositionHistoricalService(context);
		this.thereAreReadyToBeSentHistoricals |= (geoPositionHistoricalService.getHistoricalsToSendCount() > 0);
		loginService = new LoginService(getActivity());
	}
	
	@Override
	public void run()
	{
		if (!showConfirmationMessage)
			onConfirmMessageYes();
		else
		{
			// The clear-login prompt is shown when only ready-to-send records exist or none exist
			// at all; if incomplete historicals are present, the clear-data prompt is shown
			// instead.
			if (hasReadyToBeSentActivityHistoricals() || hasEmptyActivityHistoricals())
				showConfirmMessage(LanguageService.getValue(getActivity(), "confirmClearLogin.confirmClearLogin"));
			else
				showConfirmMessage(LanguageService.getValue(getActivity(), "confirmClearLogin.confirmClearData"));
		}
	}

	@Override
	public void onConfirmMessageYes()
	{
		// A forced delete skips the send-or-clear decision entirely.
		if (mustForceDeleteData)
			clearData();
		else
		{
			// The four predicates cover every combination of the two flags. Both flags true, or
			// ready-to-send only, leads to sending; incomplete only, or neither, leads to
			// clearing. For example, incomplete=true with ready=false clears the data.
			if (hasReadyToBeSentActivityHistoricals() || hasIncompletedAndReadyToBeSentActivityHistoricals())
				executeProxyAction(new ActionChangePersonSendData(getActivity(), workspace, user, password, onlyLogoff));
			else if (hasIncompletedActivityHistoricals() || hasEmptyActivityHistoricals())
				clearData();
		}
	}

	private boolean hasIncompletedAndReadyToBeSentActivityHistoricals()
	{
		return thereAreReadyToBeSentHistoricals && thereAreIncompletedHistoricals;
	}

	private boolean hasEmptyActivityHistoricals()
	{
		return !thereAreReadyToBeSentHistoricals && !thereAreIncompletedHistoricals;
	}

	private boolean hasIncompletedActivityHistoricals()
	{
		return thereAreIncompletedHistoricals && !thereAreReadyToBeSentHistoricals;
	}

	private boolean hasReadyToBeSentActivityHistoricals()
	{
		return thereAreReadyToBeSentHistoricals && !thereAreIncompletedHistoricals;
	}

	private void clearData()
	{
		ClearDataService service = new ClearDataService(getActivity());
		// Data is released before the next login action runs.
		service.releaseForClearData();
		
		// Marca a troca de usuario para o log de geoposicoes
		AppRuntime appRuntime = new AppRuntime(getActivity());
		appRuntime.setGeoPositionHistoricalLogChangeUser(true);
		
		if (onlyLogoff)
		{
			// A plain logoff goes to the login-or-tour screen with a login built from null values.
			Login login = loginService.createLogin(null, null);
			ActionGoToLoginOrTour action = new ActionGoToLoginOrTour(getActivity(), login);
			executeProxyAction(action);
		}
		else if(TextUtils.isEmpty(facebookToken))
		{
			Login login = new Login();
			login.setWorkspace(workspace);
			login.setUser(user);
			login.setPassword(password);
			// The new credentials must be checked online rather than against locally stored login
			// data.
			login.setForceOnlineLogin(true);
			ActionDoLogin action = new ActionDoLogin(getActivity(), login);
			executeProxyAction(action);
		}
		else 
		{
			ActionDoLoginWithFacebookUsingUMovAuthToken action = new ActionDoLoginWithFacebookUsingUMovAuthToken(getActivity(), null, true, workspace, user, facebookToken);
			executeProxyAction(action);
		}
	}
	
	/**
	 * This only takes effect if it is called before onConfirmMessageYes runs.
	 */
	public void setMustForceDeleteData(boolean mustForceDeleteData) {
		this.mustForceDeleteData = mustForceDeleteData;
	}
}
