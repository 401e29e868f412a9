package com.cyvavik.umovandroid.component.chromecustomtabs;

import androidx.browser.customtabs.CustomTabsClient;

/**
 * Told when the browser's custom tabs service connects (with its client) or goes away.
 */
public interface ChromeServiceConnectionCallback {

    void onServiceConnected(CustomTabsClient customTabsClient);

    /**
     * Not called once the connection's weak reference to this callback has been cleared.
     */
    void onServiceDisconnected();
}
