/*
 * Hosts a web-based router page in a WebView and carries routing data between the page and the
 * app. onCreateBusiness consumes the pending router data held by TaskExecutionManager, wires a
 * retry link and calls loadWebRouter. loadWebRouter resets the error state, installs a fresh
 * WebViewClient and loads the URL. When a page finishes without a main-frame error, the client
 * injects the data through the page's setRoutingParameters JavaScript function. A navigation to
 * the app's own scheme sets routing filters and hands the decoded URL to
 * ActionProcessWebRouterResult, and a main-frame load error swaps the WebView for the error
 * container.
 */
package com.cyvavik.umovandroid.view;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionBack;
import com.cyvavik.umovandroid.action.ActionProcessWebRouterResult;
import com.cyvavik.umovandroid.action.ActionShowWebRouter;
import com.cyvavik.umovandroid.lib.theme.CustomTheme;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.manager.WebRouterManager;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.SettingsPropertiesService;
import com.cyvavik.umovandroid.util.UMovUtils;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.net.URLDecoder;

public class ActivityWebRouter extends TTActionBarActivity {
	public static final String EXTRA_WEBROUTER_URL = "webRouterUrl";
	public static final String EXTRA_CURRENT_ACTIVITY_TYPE = "currentActivityType";
	private WebView webView;
	private SettingsPropertiesService settingsPropertiesService;
	/**
	 * Set by onReceivedError for main-frame failures and cleared by loadWebRouter. While it is
	 * true, onPageFinished neither hides the error container nor injects the routing parameters.
	 */
	private boolean webRouterReceivedError;
	private LinearLayout errorPageContainer;
	private CustomTheme customTheme;
	
	private String getSchema(){
		String compilationWithSchema = settingsPropertiesService.getSettingsProperties().getCompilation().toLowerCase()+"://";
		
		return compilationWithSchema;
		
	}
	
	/**
	 * routingParameters is pasted verbatim into a JavaScript call, so it must already be a valid
	 * argument expression such as an object literal. A null value becomes the text null.
	 */
	private WebViewClient getWebViewClient(final String routingParameters){
		return new WebViewClient(){
			
			// At most one filter is set. The radius filter wins when both system parameters are
			// true, and the current-date filter is used only otherwise. Neither filter is cleared
			// here.
			private void setRoutingFilters() {
				if (systemParametersService.getSystemParameters().isShouldDoRoutingWithRadius()) {
					WebRouterManager.getInstance().setFilterTasksByRadiusRoute(true);
				} else if (systemParametersService.getSystemParameters().isRoutingFormTypeIsUntilCurrentDate()) {
					WebRouterManager.getInstance().setFilterTasksByCurrentDate(true);
				}
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				if(!webRouterReceivedError){
					errorPageContainer.setVisibility(View.GONE);
					view.loadUrl("javascript:setRoutingParameters("+routingParameters+");");
				}
			}
			
			
			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			    super.onReceivedError(view, request, error);
			    // Failures of sub-resources such as images or scripts are ignored, so only a
			    // failure of the page itself switches to the error view.
			    if (!request.isForMainFrame())
			        return;
			    webRouterReceivedError = true;
			    webView.setVisibility(View.GONE);
			    errorPageContainer.setVisibility(View.VISIBLE);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(url.startsWith(getSchema())){
					try{
						// Decodes percent escapes as ISO-8859-1 and turns '+' into spaces. If
						// decoding throws, the catch below swallows it and the URL is dropped with
						// no further action.
						String parameter = URLDecoder.decode(url, "ISO-8859-1");
						
						this.setRoutingFilters();
						
						new ActionProcessWebRouterResult(ActivityWebRouter.this, parameter).execute();

					}catch(Exception e){
					}
				}
				else{
					// Other URLs load in this same WebView. Returning true in every case tells the
					// WebView that the app has handled the URL itself.
					view.loadUrl(url);
				}
				
				return true;
			}
		};
	}
	
	/**
	 * Can be called again to reload; each call resets the error flag and the visibility, then
	 * attaches a new client built around dataSelected.
	 */
	public void loadWebRouter(String webRouterUrl, String dataSelected) {
		this.webRouterReceivedError = false;
		webView.loadUrl("");
		webView.setVisibility(View.VISIBLE);
		errorPageContainer.setVisibility(View.GONE);

		UMovUtils webViewUtils = new UMovUtils(this);
		webViewUtils.addSettingsOnWebView(this.webView, this.getWebViewClient(dataSelected), new WebChromeClient());

		webView.loadUrl(webRouterUrl);
	}
	
	@Override
	public void onCreateBusiness(Bundle savedInstanceState) {
		setContentView(R.layout.activity_webrouter);
		
		String webRouterUrl = getIntent().getStringExtra(ActivityWebRouter.EXTRA_WEBROUTER_URL);
		// The router data is read once and then cleared in the manager, so it is consumed by this
		// screen; it is null if nothing was stored.
		final String dataSelected = TaskExecutionManager.getInstance().getWebRouterData();
		TaskExecutionManager.getInstance().setWebRouterData(null);
		final ActivityType activityType = (ActivityType) getIntent().getSerializableExtra(EXTRA_CURRENT_ACTIVITY_TYPE);
		
		this.setBackAction(LanguageService.getValue(this, "general.router"), new ActionBack(this));
		
	    this.customTheme = new CustomThemeService(this).getCustomTheme();
	    this.settingsPropertiesService = new SettingsPropertiesService(this);
	    this.webView = (WebView) findViewById(R.id.webRouterWebView);
	    this.errorPageContainer = (LinearLayout) findViewById(R.id.errorPageContainer);
	    
	    TextView tryAgain = (TextView) findViewById(R.id.webRouterTryAgain);
	    tryAgain.setTextColor(this.customTheme.getComponentsPrimaryColor());
	    tryAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Retry runs the show-router action again with the activity type from the Intent,
				// which may be null.
				new ActionShowWebRouter(ActivityWebRouter.this, activityType==null?null:activityType).execute();
			}
		});
	    
	    // Runs last because loading relies on settingsPropertiesService, webView and
	    // errorPageContainer, which are assigned above.
	    loadWebRouter(webRouterUrl, dataSelected);
	}

	
}
