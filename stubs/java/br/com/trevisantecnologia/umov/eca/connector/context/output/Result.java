package br.com.trevisantecnologia.umov.eca.connector.context.output;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ECA connector library (event-condition-action rules calling connectors; not served by any registry): a connector's answer (XML element "result"): its return code and message, the exception
 * message when the call failed, the answered entries and the data blocks to write into the
 * activity.
 */
public class Result {

    private Long code;
    private String message;
    private String exceptionMessage;
    private List<Entry> entries = new ArrayList<>();
    private List<Data> dataSet = new ArrayList<>();

    public Long getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getExceptionMessage() {
        return exceptionMessage;
    }

    public List<Entry> getEntries() {
        return entries != null ? entries : new ArrayList<Entry>();
    }

    public List<Data> getDataSet() {
        return dataSet != null ? dataSet : new ArrayList<Data>();
    }

    public void setCode(Long code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setExceptionMessage(String exceptionMessage) {
        this.exceptionMessage = exceptionMessage;
    }

    public void setEntries(List<Entry> entries) {
        this.entries = entries;
    }

    public void setDataSet(List<Data> dataSet) {
        this.dataSet = dataSet;
    }
}
