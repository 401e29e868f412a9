package com.cyvavik.umovandroid.model.chatapi.response;

/**
 * Answer of the chat API: the credentials the agent uses on the chat and the group channel of
 * the task.
 */
public class ChatApiResponse {

    /**
     * There are no setters. The fields are filled when the answer is parsed, and any part missing
     * from the answer stays null.
     */
    private Credentials credentials;
    private ChatGroup chatGroup;

    public ChatGroup getChatGroup() {
        return chatGroup;
    }

    public Credentials getCredentials() {
        return credentials;
    }

    public static class Credentials {

        private String token;
        private String user;

        public String getToken() {
            return token;
        }

        public String getUser() {
            return user;
        }
    }

    public static class ChatGroup {

        private String id;

        public String getId() {
            return id;
        }
    }
}
