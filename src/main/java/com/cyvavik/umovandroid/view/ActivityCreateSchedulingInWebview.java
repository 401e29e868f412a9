package com.cyvavik.umovandroid.view;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionBackFromWebCreateScheduling;
import com.cyvavik.umovandroid.action.ActionProcessCreateSchedulingResult;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.util.UMovUtils;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.net.URLDecoder;

public class ActivityCreateSchedulingInWebview extends TTActionBarActivity {

	/**
	 * Intent extra key that holds the start URL of the page.
	 */
	public final static String CREATE_SCHEDULING_URL = "CREATE_SCHEDULING_URL";

	/**
	 * Prefix that marks a navigation as the page's result callback rather than a page to load.
	 */
	private String schema = "umovme://";

	@Override
	public void onCreateBusiness(Bundle savedInstanceState) {
		setContentView(R.layout.activity_create_scheduling_webview);
		setBackAction(
				LanguageService.getValue(getActivity(), "listTasks.action.includeTask"),
				new ActionBackFromWebCreateScheduling(this));

		String url = this.getIntent().getStringExtra(CREATE_SCHEDULING_URL);

		WebView createPaymentWebview = (WebView) findViewById(R.id.createSchedulingWebview);
		UMovUtils uMovUtils = new UMovUtils(this);
		SchedulingWebViewClient webViewClient = new SchedulingWebViewClient();
		WebChromeClient webChromeClient = getWebChromeClient();
		uMovUtils.addSettingsOnWebView(createPaymentWebview, webViewClient, webChromeClient);
		createPaymentWebview.loadUrl(url);
	}

	private WebChromeClient getWebChromeClient() {
		return new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress 100 means the page is fully loaded. Any exception while finding the
				// indicator in the custom action bar view is ignored, and the indicator then stays
				// visible.
				if (newProgress == 100) {
					try {

						View viewById = getSupportActionBar().getCustomView()
								.findViewById(R.id.loadingContent);
						viewById.setVisibility(View.GONE);
					} catch (Exception e) {
					}
				}
			}
		};
	}

	class SchedulingWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			if (url.startsWith(schema)) {

				try {
					// URLDecoder throws on malformed percent escapes, and the result action is
					// then skipped.
					URLDecoder.decode(url, "ISO-8859-1");

					new ActionProcessCreateSchedulingResult(ActivityCreateSchedulingInWebview.this).execute();
				} catch (Exception e) {
				}

			} else {
				view.loadUrl(url);
			}

			return true;
		}

	}

}
