package com.sendbird.uikit.adapter;

import com.sendbird.uikit.interfaces.UserInfo;

/**
 * Stand-in for the SendBird UIKit (not served by Maven Central): the chat application id, the user's access token and the user, given by the app.
 */
public interface SendBirdUIKitAdapter {

    String getAppId();

    String getAccessToken();

    UserInfo getUserInfo();
}
