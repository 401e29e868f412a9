/*
 * Shows a single dashboard in a WebView, loading the URL of the Dashboard passed under
 * EXTRA_DASHBOARD, which ActivityDashboardsNew sets when an item is tapped. No WebViewClient of
 * its own is given, only a chrome client. That chrome client hides the action bar's loading
 * indicator when loading reaches full progress. The back action returns to the previous screen
 * under the "menu.dashboards" title.
 */
package com.cyvavik.umovandroid.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionBack;
import com.cyvavik.umovandroid.model.Dashboard;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.util.UMovUtils;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

public class ActivityDashboardNew extends TTActionBarActivity {


    /**
     * Intent extra key under which the caller puts the serializable Dashboard to show.
     */
    public static final String EXTRA_DASHBOARD = "EXTRA_DASHBOARD";

    public ActivityDashboardNew() {
        super(false, true);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreateBusiness(Bundle savedInstanceState) {
        setContentView(R.layout.activity_dashboard);

        setBackAction(LanguageService.getValue(this, "menu.dashboards"), new ActionBack(this));

        // The extra must hold a Dashboard, because getUrl is called on it without a null check.
        Dashboard dashboard = (Dashboard) getIntent().getSerializableExtra(EXTRA_DASHBOARD);

        WebView dashboardWebview = (WebView) findViewById(R.id.dashboardWebview);

        UMovUtils uMovUtils = new UMovUtils(this);
        WebChromeClient webChromeClient = getWebChromeClient();

        uMovUtils.addSettingsOnWebView(dashboardWebview, null, webChromeClient);
        dashboardWebview.loadUrl(dashboard.getUrl());
    }

    private WebChromeClient getWebChromeClient() {
        return new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only full progress, 100, hides the indicator. Failures to find it in the custom
                // action bar view are ignored.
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

}
