package com.cyvavik.umovandroid.component.chromecustomtabs;

import android.content.ComponentName;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;

import java.lang.ref.WeakReference;

/**
 * Connection to the browser's custom tabs service that hands the client to its callback. The
 * callback is held weakly, so a bound service does not keep a finished screen alive.
 */
public class ChromeServiceConnection extends CustomTabsServiceConnection {

    /**
     * Only this weak reference holds the callback; the caller must keep it alive while it wants
     * events.
     */
    private final WeakReference<ChromeServiceConnectionCallback> callback;

    public ChromeServiceConnection(ChromeServiceConnectionCallback callback) {
        this.callback = new WeakReference<ChromeServiceConnectionCallback>(callback);
    }

    @Override
    public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
        // When the callback has already been collected, the client is dropped and nothing is
        // called.
        ChromeServiceConnectionCallback connectionCallback = callback.get();
        if (connectionCallback != null) {
            connectionCallback.onServiceConnected(client);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // A collected callback is not told about the disconnect.
        ChromeServiceConnectionCallback connectionCallback = callback.get();
        if (connectionCallback != null) {
            connectionCallback.onServiceDisconnected();
        }
    }
}
