package com.sendbird.android.shadow.json.parser.tree;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the SendBird chat SDK (not served by Maven Central): a JSON object of the SDK's shaded JSON tree.
 */
public class JsonMap {

    private final Map<String, JsonValue> members = new LinkedHashMap<>();

    public JsonMap put(String name, String value) {
        members.put(name, new JsonValue(value));
        return this;
    }

    public boolean has(String name) {
        return members.containsKey(name);
    }

    public JsonValue get(String name) {
        return members.get(name);
    }

    @Override
    public String toString() {
        return members.toString();
    }
}
