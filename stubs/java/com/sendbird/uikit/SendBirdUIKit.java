package com.sendbird.uikit;

import android.content.Context;

import com.sendbird.android.SendBird;
import com.sendbird.uikit.adapter.SendBirdUIKitAdapter;

/**
 * Stand-in for the SendBird UIKit (not served by Maven Central): holds the app's adapter; the chat screens sign its user in with its access token when they
 * open.
 */
public final class SendBirdUIKit {

    private static volatile SendBirdUIKitAdapter adapter;

    private SendBirdUIKit() {
    }

    public static void init(SendBirdUIKitAdapter sendBirdUIKitAdapter, Context context) {
        // This stub only stores the adapter and ignores the context, whereas SendBird UIKit's init
        // also initializes SendBird with getAppId().
        adapter = sendBirdUIKitAdapter;
    }

    public static SendBirdUIKitAdapter getAdapter() {
        return adapter;
    }

    /**
     * Signs the adapter's user in, unless already signed in.
     */
    public static void connect(SendBird.ConnectHandler handler) {
        if (adapter == null) {
            throw new IllegalStateException("SendBirdUIKit.init must be called first.");
        }
        if (SendBird.getCurrentUser() != null) {
            handler.onConnected(SendBird.getCurrentUser(), null);
            return;
        }
        SendBird.connect(adapter.getUserInfo().getUserId(), adapter.getUserInfo().getNickname(), adapter.getAccessToken(), handler);
    }

    public static void disconnect(SendBird.DisconnectHandler handler) {
        SendBird.disconnect(handler);
    }
}
