package com.sendbird.android;

import com.sendbird.android.shadow.json.parser.tree.JsonMap;

/**
 * Stand-in for the SendBird chat SDK (not served by Maven Central): reads the error that a LOGI acknowledgement may carry ("error", "code", "message").
 */
final class LogiErrors {

    private LogiErrors() {
    }

    static SessionException parseError(LogiCommand ack) {
        JsonMap body = ack.getBody().asMap();
        if (!body.has("error")) {
            return null;
        }
        int code = body.has("code") ? Integer.parseInt(body.get("code").asString()) : 800502;
        String message = body.has("message") ? body.get("message").asString() : "LOGI failed.";
        return new SessionException(message, code);
    }
}
