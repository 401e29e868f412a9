/*
 * Opens the management panel, either as an in-app web view activity or as a custom tab, chosen by
 * a feature toggle read at construction. The custom tab path first requests an authorization code.
 * It builds the panel URL from the configured base URL, that code and the current agent's
 * workspace. The tab is then started on the main looper. An empty code results in a failure
 * message and no tab is opened.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.component.chromecustomtabs.TTChromeCustomTab;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.ManagementPanelService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.view.ActivityManagementPanel;

@SuppressWarnings("unused")
public class ActionShowManagementPanel extends LinkedAction {

	/**
	 * Set only in showManagementPanelByChromeCustomTabs, which getManagementPanelURL depends on.
	 * Building the URL before that code is fetched would put null into the query.
	 */
	private String authorizationCodeForManagementPanelModule;
	private ManagementPanelService managementPanelService;
	private SystemParameters systemParameters;
	private AgentService agentService;
	private FeatureToggle featureToggle;

	public ActionShowManagementPanel(Activity activity) {
		super(activity);
		addConstraint(new DowntimeConstraint(getActivity()));
		this.managementPanelService = new ManagementPanelService(getActivity());
		this.systemParameters = new SystemParametersService(getActivity()).getSystemParameters();
		this.agentService = new AgentService(getActivity());
		FeatureToggleService toggleService = new FeatureToggleService(activity);
		this.featureToggle = toggleService.getFeatureToggle();
	}


	/**
	 * Wraps the tab's run call so it can be posted to the main thread's handler.
	 */
	private Runnable runChromeCustomTab(TTChromeCustomTab chromeCustomTab) {
		return new Runnable() {

			@Override
			public void run() {
				chromeCustomTab.run();
			}
		};
	}

	/**
	 * The result has the form <base url>/dashboard?authorization=<code>&client=<workspace>, with
	 * the values appended as they are.
	 */
	private String getManagementPanelURL() {
		StringBuilder builder = new StringBuilder(this.systemParameters.getManagementPanelUrl());
		builder.append("/dashboard?authorization=").append(this.authorizationCodeForManagementPanelModule); 
		builder.append("&client=").append(this.agentService.getCurrentAgent().getWorkspace());
		return builder.toString();
	}

	@Override
	public void doAction() {
		if (this.featureToggle.isEnableLoadManagementPanelByWebview())
			showManagementPanelByWebview();
		else
			showManagementPanelByChromeCustomTabs();
	}

	private void showManagementPanelByChromeCustomTabs() {
		// A null or empty code is treated as an access failure. The result then carries only a
		// message and no tab is shown.
		this.authorizationCodeForManagementPanelModule = this.managementPanelService.getAuthorizationCodeForManagementPanelModule();
		if (TextUtils.isEmpty(this.authorizationCodeForManagementPanelModule)) {
			getResult().setMessage(getActivity().getResources().getString(R.string.managementPanelAccessFail));

		} else {
			TTChromeCustomTab chromeCustomTab = new TTChromeCustomTab(getActivity(), getManagementPanelURL());
			chromeCustomTab.initialize();
			// The tab is initialized on the calling thread, but its run call is posted to the main
			// looper.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(runChromeCustomTab(chromeCustomTab));
		}
	}
	
	/**
	 * ActivityManagementPanel is started with no extras, so it has to get any credentials itself.
	 */
	private void showManagementPanelByWebview() {
		Intent intent = new Intent(getActivity(), ActivityManagementPanel.class);
		getResult().setIntent(intent);
	}

	@Override
	public void undoAction() {

	}

	@Override
	public void saveStateForRestore() {

	}

}
