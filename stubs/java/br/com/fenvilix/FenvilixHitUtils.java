package br.com.fenvilix;

import android.os.Bundle;

/**
 * Stand-in for the Fenvilix push SDK's FenvilixHitUtils (not served by any registry): the keys of
 * a push payload and the actions a hit reports.
 */
public final class FenvilixHitUtils {

    private FenvilixHitUtils() {
    }

    /**
     * Keys of the push payload, as delivered in the extras of the push's intent.
     */
    public static final class Fields {
        public static final String PUSH_ID = "br.com.fenvilix.PUSH_ID";
        public static final String ALIAS = "br.com.fenvilix.ALIAS";

        private Fields() {
        }
    }

    /**
     * Actions a hit can report.
     */
    public static final class Action {
        public static final String REDIRECTED = "REDIRECTED";

        private Action() {
        }
    }

    /**
     * The payload's value for the field, or "" when the payload or the value is missing.
     */
    public static String getValueFromPayload(String field, Bundle payload) {
        if (payload == null) {
            return "";
        }
        Object value = payload.get(field);
        return value != null ? String.valueOf(value) : "";
    }
}
