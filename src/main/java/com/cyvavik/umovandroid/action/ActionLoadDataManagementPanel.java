/*
 * Fetches an authorization code for the management panel module. If the code is present, it builds
 * a dashboard URL from the panel base URL, the code and the current agent's workspace, and loads
 * it into the ActivityManagementPanel on the UI thread. If the code is empty, it sets a failure
 * message on the result instead. The services and system parameters are loaded once, in the
 * constructor.
 */
package com.cyvavik.umovandroid.action;

import android.text.TextUtils;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.ManagementPanelService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.view.ActivityManagementPanel;

public class ActionLoadDataManagementPanel extends LinkedAction {
	/**
	 * Set in doAction and read later when the URL is built on the UI thread, so doAction must run
	 * first.
	 */
	private String authorizationCodeForManagementPanelModule;
	private ManagementPanelService managementPanelService;
	private SystemParameters systemParameters;
	private AgentService agentService;

	public ActionLoadDataManagementPanel(ActivityManagementPanel activity) {
		super(activity);
		this.managementPanelService = new ManagementPanelService(getActivity());
		this.systemParameters = new SystemParametersService(getActivity()).getSystemParameters();
		this.agentService = new AgentService(getActivity());
	}

	@Override
	public void doAction() {
		authorizationCodeForManagementPanelModule = managementPanelService.getAuthorizationCodeForManagementPanelModule();
		// TextUtils.isEmpty is true for both null and zero length, and either case gives the
		// failure message.
		if (TextUtils.isEmpty(authorizationCodeForManagementPanelModule)) {
			getResult().setMessage(getActivity().getResources().getString(R.string.managementPanelAccessFail));
		} else {
			loadManagementPanelUrl();
		}
	}
	
	/**
	 * Example: base B, code abc and workspace w1 give B/dashboard?authorization=abc&client=w1.
	 */
	private String getManagementPanelURL() {
		return new StringBuilder(systemParameters.getManagementPanelUrl()).append("/dashboard?authorization=")
				.append(authorizationCodeForManagementPanelModule).append("&client=")
				.append(agentService.getCurrentAgent().getWorkspace()).toString();
	}

	private void loadManagementPanelUrl() {
		// Posted to the UI thread; the cast inside depends on the constructor having received an
		// ActivityManagementPanel.
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				((ActivityManagementPanel)getActivity()).loadManagementPanel(getManagementPanelURL());	
			}
		});
	}

	@Override
	public void undoAction() {
		
	}

	@Override
	public void saveStateForRestore() {
		
	}

	

}
