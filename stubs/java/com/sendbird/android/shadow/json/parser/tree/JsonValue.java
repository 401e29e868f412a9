package com.sendbird.android.shadow.json.parser.tree;

/**
 * Stand-in for the SendBird chat SDK (not served by Maven Central): a JSON value of the SDK's shaded JSON tree (a JsonMap or a string).
 */
public class JsonValue {

    private final Object value;

    public JsonValue(Object value) {
        this.value = value;
    }

    public JsonMap asMap() {
        if (value instanceof JsonMap) {
            return (JsonMap) value;
        }
        throw new IllegalStateException("Not a JSON object: " + value);
    }

    public String asString() {
        if (value instanceof String) {
            return (String) value;
        }
        throw new IllegalStateException("Not a JSON string: " + value);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
