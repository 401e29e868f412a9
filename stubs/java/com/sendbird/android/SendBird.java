package com.sendbird.android;

/**
 * Stand-in for the SendBird chat SDK (not served by Maven Central): the SDK's entry point, to sign a user in to the chat service and out again.
 */
public final class SendBird {

    private SendBird() {
    }

    public interface ConnectHandler {
        void onConnected(User user, SessionException e);
    }

    public interface DisconnectHandler {
        void onDisconnected();
    }

    public static void connect(String userId, String nickname, String accessToken, ConnectHandler handler) {
        User user;
        try {
            user = ApiClient.getInstance().connect(userId, nickname, accessToken);
        } catch (SessionException e) {
            handler.onConnected(null, e);
            return;
        }
        SendbirdCore.setCurrentUser(user);
        SessionManager.getInstance().open(new SessionAuthenticator(accessToken));
        handler.onConnected(user, null);
    }

    public static void disconnect(DisconnectHandler handler) {
        SessionManager.getInstance().close();
        ApiClient.getInstance().disconnect();
        SendbirdCore.setCurrentUser(null);
        if (handler != null) {
            handler.onDisconnected();
        }
    }

    public static User getCurrentUser() {
        return SendbirdCore.getCurrentUser();
    }
}
