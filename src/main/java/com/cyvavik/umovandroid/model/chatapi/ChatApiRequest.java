package com.cyvavik.umovandroid.model.chatapi;

/**
 * Body sent to the chat API to get the chat credentials of a task: the task token.
 */
public class ChatApiRequest {

    /**
     * There is only a setter, because the field reaches the chat API when the body is serialized.
     */
    private String token;

    public void setToken(String token) {
        this.token = token;
    }
}
