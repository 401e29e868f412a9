/*
 * Opens a URL in a Chrome Custom Tab, themed with the app's toolbar color, animations and back
 * icon. initialize binds to the Chrome package's Custom Tabs service and builds a first builder at
 * once, without a session. When the connection reports back through onServiceConnected, the client
 * is stored, warmed up and the builder is rebuilt with a session that hints the URL ahead of time.
 * run must follow initialize or configureBuilder, since it uses builder directly, and it shows an
 * invalid-URL message if launching fails.
 */
package com.cyvavik.umovandroid.component.chromecustomtabs;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsSession;

import br.com.fenvilix.R;

import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.MaterialDesignShowMessageService;

public class TTChromeCustomTab implements ChromeServiceConnectionCallback {
    
    private final Activity activity;
    private final String url;
    private CustomTabsClient customTabsClient;
    private CustomTabsSession session;
    private CustomTabsIntent.Builder builder;
    /**
     * Binding targets only this package, so warmup and prefetch apply only when Chrome provides
     * the service.
     */
    private final String chromePackageName;
    
    public TTChromeCustomTab(Activity activity, String url) {
        this.activity = activity;
        this.url = url;
        this.chromePackageName = "com.android.chrome";
    }
    
    private void bindCustomTabsService() {
        // Skips binding again while a connected client is held; onServiceDisconnected clears it so
        // a later call binds anew.
        if (this.customTabsClient != null) {
            return;
        }
        
        ChromeServiceConnection cs = new ChromeServiceConnection(this);
        CustomTabsClient.bindCustomTabsService(activity, chromePackageName, cs);
    }
    
    /**
     * Creates the session once per connected client and caches it. With no client it resets the
     * cache and returns null, which gives the builder a tab without a session.
     */
    private CustomTabsSession  getSession() {
        if (customTabsClient == null) {
            session = null;
        }
        else if (session == null) {
            session = customTabsClient.newSession(new NavigationEventLogger());
            // Tells the browser this URL is likely to open next, so it can start loading before
            // run is called.
            session.mayLaunchUrl(Uri.parse(this.url), null, null);
        }
        
        return session;
    }
    
    public void configureBuilder() {
        // Called twice in the usual flow: once from initialize, likely before the service
        // connects, and again from onServiceConnected so the builder gets a session.
        builder = new CustomTabsIntent.Builder(getSession());
        builder.setToolbarColor(new CustomThemeService(this.activity).getCustomTheme().getComponentsPrimaryColor()).setShowTitle(true);
        builder.setStartAnimations(activity, R.anim.slide_in_right, R.anim.slide_out_left);
        builder.setExitAnimations(activity, com.cyvavik.reatop.R.anim.slide_in_left, com.cyvavik.reatop.R.anim.slide_out_right);
        builder.setCloseButtonIcon(BitmapFactory.decodeResource(this.activity.getResources(), new CustomThemeService(activity).getDrawableIdByButtonsIconsGroup("icon_backmd")));
    }
    
    public void initialize() {
        bindCustomTabsService();
        configureBuilder();
    }
    
    @Override
    public void onServiceConnected(CustomTabsClient customTabsClient) {
        this.customTabsClient = customTabsClient;
        this.customTabsClient.warmup(0L);
        configureBuilder();
    }
    
    @Override
    public void onServiceDisconnected() {
        this.customTabsClient = null;
        
    }
    
    public void run() {
        Uri urlToVisit = Uri.parse(this.url);
        
        // The close icon is set again on the current builder right before build, the same icon
        // configureBuilder set.
        this.builder.setCloseButtonIcon(BitmapFactory.decodeResource(this.activity.getResources(), new CustomThemeService(activity).getDrawableIdByButtonsIconsGroup("icon_backmd")));
        
        CustomTabsIntent customTabsIntent = builder.build();
        try {
            customTabsIntent.launchUrl(activity, urlToVisit);
        }
        catch(Exception exception) {
            MaterialDesignShowMessageService.getInstance().showSimpleMessage(this.activity, null, this.activity.getResources().getString(com.cyvavik.reatop.R.string.urlInvalidFormat), null, false, null);
        }
    }
    
    /**
     * Logs every navigation event code of the session at warn level under the tag NAVIGATION.
     */
    private static class NavigationEventLogger extends CustomTabsCallback {
        
        @Override
        public void onNavigationEvent(int navigationEvent, Bundle extras) {
            Log.w("NAVIGATION", "onNavigationEvent: Code = " + navigationEvent);
        }

    }
    
}
