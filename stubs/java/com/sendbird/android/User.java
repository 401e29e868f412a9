package com.sendbird.android;

/**
 * Stand-in for the SendBird chat SDK (not served by Maven Central): a chat user.
 */
public class User {

    private final String userId;
    private final String nickname;

    public User(String userId, String nickname) {
        this.userId = userId;
        this.nickname = nickname;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }
}
