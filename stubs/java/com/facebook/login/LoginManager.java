package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's LoginManager (facebook-login). The served SDK opens Facebook's
 * login screen, which needs Facebook's servers, not reachable from here. This stand-in signs
 * nobody in by itself: logInWithReadPermissions only leaves a login pending, and a test or run
 * ends it with completePendingLogIn (the given token becomes the current one) or
 * cancelPendingLogIn, through the registered callback.
 */
public class LoginManager {

    private static LoginManager instance;

    private volatile FacebookCallback<LoginResult> callback;
    private List<String> pendingPermissions;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * The callback the next login ends through. The served SDK reaches it through the callback
     * manager with the login screen's result; here the pending login ends through it directly.
     */
    public synchronized void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public synchronized void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        pendingPermissions = new ArrayList<>(permissions);
    }

    /**
     * Clears only the token; the SDK's logOut also clears the current profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /**
     * The permissions the pending login asks for, or null when no login is pending.
     */
    public synchronized List<String> getPendingPermissions() {
        return pendingPermissions;
    }

    public void completePendingLogIn(AccessToken accessToken) {
        if (!endPendingLogIn()) {
            return;
        }
        AccessToken.setCurrentAccessToken(accessToken);
        if (callback != null) {
            callback.onSuccess(new LoginResult(accessToken));
        }
    }

    public void cancelPendingLogIn() {
        if (endPendingLogIn() && callback != null) {
            callback.onCancel();
        }
    }

    private synchronized boolean endPendingLogIn() {
        boolean pending = pendingPermissions != null;
        pendingPermissions = null;
        return pending;
    }
}
