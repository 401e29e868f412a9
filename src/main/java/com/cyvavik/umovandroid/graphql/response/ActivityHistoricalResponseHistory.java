package com.cyvavik.umovandroid.graphql.response;

import java.util.ArrayList;
import java.util.List;

/**
 * One execution of an activity read back from the GraphQL server (query "history", by the
 * client's central id and the execution's id): its task, activity and the answers given, each by
 * section, item and section field.
 */
public class ActivityHistoricalResponseHistory {

    /**
     * Gson fills these fields by name from the "history" object, so each name must match a field
     * asked for in the query. A missing id reads as 0.
     */
    private long id;
    private long taskId;
    private long activityId;
    /**
     * Gson runs the default constructor, so a missing fieldValues key leaves this empty list.
     */
    private List<FieldValue> fieldValues = new ArrayList<FieldValue>();

    /**
     * One answer: the section field, the item and section it was given for, the value stored and
     * its readable value.
     */
    public static class FieldValue {

        private long sectionId;
        private long itemId;
        private long sectionFieldId;
        private String value;
        private String externalValue;

        public long getSectionId() {
            return sectionId;
        }

        public long getItemId() {
            return itemId;
        }

        public long getSectionFieldId() {
            return sectionFieldId;
        }

        public String getValue() {
            return value;
        }

        public String getExternalValue() {
            return externalValue;
        }
    }

    /**
     * The GraphQL request body (JSON) asking for the execution with the given id of the client.
     */
    public static String getGraphQLRequestString(long centralClientId, long historyId) {
        // The ids are numbers and go in unquoted. The query sits inside a JSON string, so any
        // double quote added to it must be escaped. Example: client 12 and id 345 give
        // history(clientId: 12, id: 345).
        return "{\"query\":\"query { history(clientId: " + centralClientId + ", id: " + historyId
                + ") { id taskId activityId fieldValues { sectionId itemId sectionFieldId value externalValue } } }\"}";
    }

    public long getId() {
        return id;
    }

    public long getTaskId() {
        return taskId;
    }

    public long getActivityId() {
        return activityId;
    }

    public List<FieldValue> getFieldValues() {
        // An explicit null in the answer gives a new empty list each call, so adding to it changes
        // nothing held here.
        return fieldValues != null ? fieldValues : new ArrayList<FieldValue>();
    }
}
