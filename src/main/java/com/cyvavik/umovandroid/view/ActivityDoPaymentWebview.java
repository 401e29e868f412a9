/*
 * Runs a payment page in the app's WebView, loading the URL and callback scheme both passed in the
 * intent. Ordinary links keep loading inside the view. A navigation whose URL starts with the
 * callback scheme is percent-decoded as ISO-8859-1 and handed to ActionProcessPaymentResult as the
 * callback string. The chrome client hides the action bar's loading indicator at full progress,
 * and back goes through ActionBackFromWebPayment.
 */
package com.cyvavik.umovandroid.view;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionBackFromWebPayment;
import com.cyvavik.umovandroid.action.ActionProcessPaymentResult;
import com.cyvavik.umovandroid.util.UMovUtils;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.net.URLDecoder;

public class ActivityDoPaymentWebview extends TTActionBarActivity {

	/**
	 * Intent extra key holding the payment page URL to load first.
	 */
	public final static String EXTRA_DO_PAYMENT_URL = "EXTRA_DO_PAYMENT_URL";
	/**
	 * Intent extra key holding the prefix that marks the page's result callback.
	 */
	public final static String EXTRA_URL_SCHEMA = "EXTRA_URL_SCHEMA";

	/**
	 * Read in onCreateBusiness and used by DoPaymentWebViewClient. It must be set before the first
	 * navigation, because startsWith on a null schema throws.
	 */
	private String schema;

	public ActivityDoPaymentWebview() {
		super(false, true);
	}

	@Override
	public void onCreateBusiness(Bundle savedInstanceState) {
		setContentView(R.layout.activity_web_payment_hub_service);
		setBackAction(getString(R.string.payment), new ActionBackFromWebPayment(this));

		this.schema = this.getIntent().getStringExtra(EXTRA_URL_SCHEMA);
		String url = this.getIntent().getStringExtra(EXTRA_DO_PAYMENT_URL);

		WebView paymentWebview = (WebView) findViewById(R.id.paymentHubServiceWebview);
		UMovUtils uMovUtils = new UMovUtils(this);
		DoPaymentWebViewClient webViewClient = new DoPaymentWebViewClient();
		WebChromeClient webChromeClient = getWebChromeClient();
		uMovUtils.addSettingsOnWebView(paymentWebview, webViewClient, webChromeClient);
		paymentWebview.loadUrl(url);
	}

	private WebChromeClient getWebChromeClient() {
		return new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Only full progress, 100, hides the indicator. Failures to find it in the custom
				// action bar view are ignored.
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

	class DoPaymentWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Returning true makes this method decide every navigation. Callback URLs go to the
			// result action, and all others are reloaded in the same view.
			if (url.startsWith(schema)) {

				try {
					String jsonStringCallback = URLDecoder.decode(url, "ISO-8859-1");

					new ActionProcessPaymentResult(ActivityDoPaymentWebview.this, jsonStringCallback).execute();
				} catch (Exception e) {
				}

			} else {
				view.loadUrl(url);
			}

			return true;
		}

	}

}
