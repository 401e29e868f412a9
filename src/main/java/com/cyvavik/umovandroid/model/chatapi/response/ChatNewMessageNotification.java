package com.cyvavik.umovandroid.model.chatapi.response;

/**
 * Push received when a chat of a task has a new message: the token of the task.
 */
public class ChatNewMessageNotification {

    /**
     * Filled when the push is parsed. Null when the push carries no token.
     */
    private String token;

    public String getToken() {
        return token;
    }
}
