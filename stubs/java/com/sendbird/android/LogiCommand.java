package com.sendbird.android;

import com.sendbird.android.shadow.json.parser.tree.JsonMap;
import com.sendbird.android.shadow.json.parser.tree.JsonValue;

/**
 * Stand-in for the SendBird chat SDK (not served by Maven Central): the LOGI command, sent over the open connection to get a new session key for an access
 * token, and its acknowledgement.
 */
class LogiCommand {

    private final JsonMap body;

    private LogiCommand(JsonMap body) {
        this.body = body;
    }

    static LogiCommand create(String accessToken) {
        return new LogiCommand(new JsonMap().put("token", accessToken));
    }

    static LogiCommand ack(JsonMap body) {
        return new LogiCommand(body);
    }

    JsonValue getBody() {
        return new JsonValue(body);
    }

    interface LogiCallback {
        void onResult(LogiCommand ack, SessionException e);
    }

    @Override
    public String toString() {
        return "LOGI" + body;
    }
}
