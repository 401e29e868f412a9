package com.cyvavik.umovandroid.graphql.response;

/**
 * The GraphQL answer to the "history" query, read with Gson: {"data": {"history": {...}}}. Data is
 * null when the server answered only errors.
 */
public class ActivityHistoricalResponseWrapper {

    /**
     * Names match the JSON keys Gson reads. A missing key leaves null here.
     */
    private Data data;

    public static class Data {

        private ActivityHistoricalResponseHistory history;

        public ActivityHistoricalResponseHistory getHistory() {
            return history;
        }
    }

    public Data getData() {
        return data;
    }
}
