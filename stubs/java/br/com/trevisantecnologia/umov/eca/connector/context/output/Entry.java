package br.com.trevisantecnologia.umov.eca.connector.context.output;

/**
 * Stand-in for the ECA connector library (event-condition-action rules calling connectors; not served by any registry): one key and value of a connector's answer.
 */
public class Entry {

    private String key;
    private String value;

    public Entry() {
    }

    public Entry(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
