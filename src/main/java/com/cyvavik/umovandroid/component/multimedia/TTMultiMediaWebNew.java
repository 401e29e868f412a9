/*
 * Displays a multimedia field's answer inside an embedded WebView when the section's web opening
 * mode is "W". In any other mode it only relabels the link button. createView looks up the
 * loading, error and reload views and configures the WebView with MultimediaWebViewClient. It then
 * calls updateMultimediaComponents, which hides the error page and loads the answer: as raw HTML
 * for sub type "H", wrapped in an HTML page for a remote image, and as a URL otherwise.
 * MultimediaWebViewClient hides the loading views when a page finishes, shows the error page on
 * host lookup failures and keeps followed links inside the same WebView.
 */
package com.cyvavik.umovandroid.component.multimedia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.util.UMovUtils;

public abstract class TTMultiMediaWebNew extends TTMultiMediaNew {

	/**
	 * Stays null unless the section opens in web mode, which is what lets
	 * updateMultimediaComponents skip loading in every other mode.
	 */
	private WebView webView;
	private ProgressBar downloadingProgressBar;
	private TextView loadingUrlText;
	private TextView webLinkButton;
	private LinearLayout errorPageLayout;
	private TextView reloadButton;
	private RelativeLayout loadingUrlLayout;
	private LinearLayout loadingLayout;

	public TTMultiMediaWebNew(Field field, TaskExecutionManager manager) {
		super(field, manager);
	}

	@SuppressLint("DefaultLocale")
	private boolean isLocalFileURI(String uri){
		return uri.toLowerCase().startsWith("file://");
	}

	private void loadOnMultimediaWebView(String answer) {
		if(getField().getSubType().equalsIgnoreCase("H"))
			webView.loadDataWithBaseURL(null, answer, "text/html", "UTF-8", null);
		else if (urlIsAnImage(answer) && !isLocalFileURI(answer)) {
			webView.loadData(mountHTMLToImage(answer), "text/html; charset=UTF-8", null);
		} else {
			webView.loadUrl(answer);
		}

	}

	private String mountHTMLToImage(String answer) {
		// The URL is HTML-encoded before it goes into the single-quoted src attribute, so
		// characters such as & cannot break the markup; "img&1.png" becomes "img&amp;1.png". The
		// style centres the image and stretches it to the view width.
		return "<html> <head> <style type='text/css'>"+"body{margin:auto auto;text-align:center;} "+
		   "img{width:100%;} "+"</style> </head> <body> <img src='" +
		   TextUtils.htmlEncode(answer) +"'/> </body> </html>";
	}
	private void paintProgressBarWithPrimaryColorTheme() {
		downloadingProgressBar.getIndeterminateDrawable().setColorFilter(
				new CustomThemeService(activity).getCustomTheme().getComponentsPrimaryColor(),
				PorterDuff.Mode.SRC_IN);
	}

	private void showLoadingUrl(View view) {
		loadingLayout.setVisibility(View.VISIBLE);
		loadingUrlLayout.setVisibility(View.VISIBLE);
		downloadingProgressBar.setVisibility(View.VISIBLE);
		loadingUrlText.setText(view.getResources().getString(R.string.loadingUrlTTMultimediaWeb));
		loadingUrlText.setTextColor(view.getResources().getColor(R.color.black_1));
	}

	private boolean urlIsAnImage(String url){
		return  url.endsWith(".jpg")
				|| url.endsWith(".jpeg")
				|| url.endsWith(".png");
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public View createView(Activity activity, boolean focus) {
		View view = super.createView(activity, focus);
		if (isComponentViewCreated()) {
			downloadingProgressBar = (ProgressBar) view.findViewById(R.id.downloadingUrlProgressBar);
			paintProgressBarWithPrimaryColorTheme();
			loadingUrlText = (TextView) view.findViewById(R.id.loadingUrlTextView);
			webLinkButton = (TextView) view.findViewById(R.id.textBtnWeblink);
			errorPageLayout = (LinearLayout) view.findViewById(R.id.errorPage);
			reloadButton = (TextView)view.findViewById(R.id.buttonReloadWebViewPage);
			loadingUrlLayout = (RelativeLayout) view.findViewById(R.id.layoutLoadingUrl);
			loadingLayout = (LinearLayout) view.findViewById(R.id.linearLayoutWithProgressBarsAndWebLinkButton);
			reloadButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					realoadPage();
				}
			});
			
			String webOpeningMode = getSectionField().getWebOpeningMode();
			boolean isWebMode = webOpeningMode.equals("W");
			
			if (isWebMode) {
				showLoadingUrl(view);
				multimediaButton.setVisibility(View.GONE);
				webView = (WebView) view.findViewById(R.id.ttMultimediaWebView);
				UMovUtils utils = new UMovUtils(activity);
				utils.addSettingsOnWebView(webView, new MultimediaWebViewClient(), new WebChromeClient());
				webView.setVisibility(View.VISIBLE);
				setFocus(webView, focus);
				// Runs only after the WebView is set up and made visible, because
				// updateMultimediaComponents loads into a visible WebView and nothing else.
				updateMultimediaComponents();
			}
			// We change the text of the Web Link Button In order to
			// show the Content link
			if (multimediaButton.getVisibility() == View.VISIBLE) {
				webLinkButton.setVisibility(View.VISIBLE);
				webLinkButton.setText(activity.getResources().getString(R.string.btnWebLinkshowContent));
			}
		}
		return view;
	}
	public void realoadPage() {
		updateMultimediaComponents();
	}

	@Override
	protected void updateMultimediaComponents() {
		super.updateMultimediaComponents();
		if (webView != null && webView.getVisibility() == View.VISIBLE) {
			errorPageLayout.setVisibility(View.GONE);
			loadOnMultimediaWebView(getAnswer());
		}
	}
	
	private class MultimediaWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			loadingLayout.setVisibility(LinearLayout.GONE);
			loadingUrlLayout.setVisibility(LinearLayout.GONE);
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Only host lookup failures swap in a blank page and show the error layout. The reload
			// button then calls realoadPage, which hides the layout again and reloads the answer.
			if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
				webView.loadUrl("about:blank");
				errorPageLayout.setVisibility(View.VISIBLE);
			}
		}

		// To force WebView to show the contents inside the app instead of open external browser
		@Override
		public boolean shouldOverrideUrlLoading(WebView wView, String url) {
			// Returning false lets the WebView follow links on its own for HTML answers. Any other
			// link is loaded into this same WebView, with images going through the HTML wrapper,
			// and returning true marks the load as already handled.
			if(getField().getSubType().equalsIgnoreCase("H"))
				return false;
			else if (urlIsAnImage(url)) {
				wView.loadData(mountHTMLToImage(url), "text/html; charset=UTF-8", null);
			} else {
				wView.loadUrl(url);
			}
			return true;
		}

	}
}
