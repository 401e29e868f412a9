package com.cyvavik.umovandroid.view;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionBack;
import com.cyvavik.umovandroid.action.ActionDownloadActivityHistoricalFromGraphQL;
import com.cyvavik.umovandroid.util.UMovUtils;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.net.URLDecoder;

public class ActivityExecutionsOnDashboard extends TTActionBarActivity {

	/**
	 * Intent extra key holding the URL of the executions page to load.
	 */
	public final static String EXECUTIONS_ON_DASHBOARD_URL = "EXECUTIONS_ON_DASHBOARD_URL";

	public ActivityExecutionsOnDashboard() {
		super(false, true);
	}

	@Override
	public void onCreateBusiness(Bundle savedInstanceState) {
		setContentView(R.layout.activity_show_activity_historicals_on_dashboard);
		setBackAction(getString(R.string.lastExecutions), new ActionBack(this));

		WebView historicalsWebview = (WebView) findViewById(R.id.dashboardWebView);
		UMovUtils uMovUtils = new UMovUtils(this);
		ExecutionsWebViewClient webViewClient = new ExecutionsWebViewClient();
		WebChromeClient webChromeClient = this.getWebChromeClient();
		// The clients are attached before loadUrl, so the first page's navigation and progress
		// already go through them.
		uMovUtils.addSettingsOnWebView(historicalsWebview, webViewClient, webChromeClient);

		String url = this.getIntent().getStringExtra(EXECUTIONS_ON_DASHBOARD_URL);

		historicalsWebview.loadUrl(url);
	}

	private WebChromeClient getWebChromeClient() {
		return new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress 100 means fully loaded. If the custom action bar view or its loading
				// indicator cannot be reached, the stack trace is printed and the indicator stays.
				if (newProgress == 100) {
					try {

						View viewById = getSupportActionBar().getCustomView()
								.findViewById(R.id.loadingContent);
						viewById.setVisibility(View.GONE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
	}

	class ExecutionsWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// The scheme prefix is written here directly rather than passed in the intent.
			// Returning true means every navigation is decided by this method.
			if (url.startsWith("umovme://")) {

				try {
					String activityHistoricalUuid = URLDecoder.decode(url, "ISO-8859-1");

					new ActionDownloadActivityHistoricalFromGraphQL(
							ActivityExecutionsOnDashboard.this, activityHistoricalUuid).execute();

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				view.loadUrl(url);
			}

			return true;
		}

	}

}
