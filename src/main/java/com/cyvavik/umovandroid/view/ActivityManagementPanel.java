package com.cyvavik.umovandroid.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionBack;
import com.cyvavik.umovandroid.action.ActionLoadDataManagementPanel;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.util.UMovUtils;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

/**
 * Shows the management panel dashboard in a web view; the authorized URL is fetched by
 * ActionLoadDataManagementPanel, which hands it back through loadManagementPanel.
 */
public class ActivityManagementPanel extends TTActionBarActivity {

	private WebView managementPanelWebview;

	public ActivityManagementPanel() {
		super(false, true);
	}

	private WebChromeClient getWebChromeClient() {
		return new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					try {
						View viewById = getSupportActionBar().getCustomView().findViewById(R.id.loadingContent);
						viewById.setVisibility(View.GONE);
					} catch (Exception e) {
					}
				}
			}
		};
	}

	public void loadManagementPanel(String url) {
		managementPanelWebview.loadUrl(url);
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreateBusiness(Bundle savedInstanceState) {
		setContentView(R.layout.activity_management_panel);

		setBackAction(LanguageService.getStringByResources(this, R.string.managementPanel), new ActionBack(this));

		managementPanelWebview = (WebView) findViewById(R.id.managementPanelWebview);

		UMovUtils uMovUtils = new UMovUtils(this);
		// Links of the panel open inside the same web view.
		uMovUtils.addSettingsOnWebView(managementPanelWebview, new WebViewClient(), getWebChromeClient());

		new ActionLoadDataManagementPanel(this).execute();
	}

}
