/*
 * Opens a multimedia URL field either in a Chrome Custom Tab or in an external browser. A feature
 * toggle can force the external browser; otherwise the tab is used on API 16 and above unless the
 * URL is a YouTube link meant to open in an app.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.cyvavik.umovandroid.component.chromecustomtabs.TTChromeCustomTab;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.util.ValidateUtils;

public class ActionTTMultiMediaURLButton extends LinkedAction {

	private String url;

	public ActionTTMultiMediaURLButton(Activity activity, String url) {
		super(activity, true);
		this.url = url;
	}

	/**
	 * The tab is initialized on the calling thread, and its run is posted to the main looper so
	 * the launch happens on the UI thread.
	 */
	private void openUrlOnChromeTab() {

		final TTChromeCustomTab chromeTabURL = new TTChromeCustomTab(getActivity(), url);

		chromeTabURL.initialize();

		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				chromeTabURL.run();
			}
		});

	}

	/**
	 * Leaves the launch to whoever handles the result, through an ACTION_VIEW intent on the parsed
	 * URL.
	 */
	private void openUrlOnExternalBrowser() {

		getResult().setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));


	}

	@Override
	public void doAction() {

		boolean isForceUrlFromMultimediaUrlSectionFieldOpenOnExternalBrowser = new FeatureToggleService(getActivity()).getFeatureToggle().isForceUrlFromMultimediaUrlSectionFieldOpenOnExternalBrowser();

		if (isForceUrlFromMultimediaUrlSectionFieldOpenOnExternalBrowser) {

			openUrlOnExternalBrowser();

		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
				!ValidateUtils.instance.isYoutubeUrlOpenInApp(url)) {

			openUrlOnChromeTab();

		} else {
			openUrlOnExternalBrowser();
		}


	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}

}
