package com.sendbird.uikit.interfaces;

/**
 * Stand-in for the SendBird UIKit (not served by Maven Central): who the app signs in to the chat.
 */
public interface UserInfo {

    String getUserId();

    String getNickname();

    String getProfileUrl();
}
