package br.com.trevisantecnologia.umov.eca.connector.context.input;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the ECA connector library (event-condition-action rules calling connectors; not served by any registry): the named values a connector is called with.
 */
public class InputContext {

    private final Map<String, Object> parameters = new LinkedHashMap<>();

    public void put(String name, Object value) {
        parameters.put(name, value);
    }

    public Object get(String name) {
        return parameters.get(name);
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }
}
