package com.sendbird.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the SendBird chat SDK (not served by Maven Central): a group channel of the chat service and its messages, kept in this process. Sending needs
 * a signed-in user; an expired session is refreshed through SessionAuthenticator and the message
 * is sent again.
 */
public class GroupChannel {

    private static final Map<String, GroupChannel> channels = new ConcurrentHashMap<>();

    private final String url;
    private final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    private GroupChannel(String url) {
        this.url = url;
    }

    public static GroupChannel getChannel(String url) {
        GroupChannel channel = channels.get(url);
        if (channel == null) {
            channel = new GroupChannel(url);
            GroupChannel previous = channels.putIfAbsent(url, channel);
            if (previous != null) {
                channel = previous;
            }
        }
        return channel;
    }

    public String getUrl() {
        return url;
    }

    public List<String> getMessages() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }

    /**
     * Sends a text message as the signed-in user and answers it as shown in the channel.
     */
    public String sendUserMessage(String text) throws SessionException {
        User user = SendbirdCore.getCurrentUser();
        if (user == null || !SessionManager.getInstance().isConnected()) {
            throw new SessionException("Connection must be made before you send message.", 800101);
        }
        long requestedAt = System.currentTimeMillis();
        try {
            ApiClient.getInstance().checkSession();
        } catch (SessionException e) {
            SessionAuthenticator.refreshSession(e, requestedAt);
            ApiClient.getInstance().checkSession();
        }
        String message = (user.getNickname() != null ? user.getNickname() : user.getUserId()) + ": " + text;
        messages.add(message);
        return message;
    }
}
