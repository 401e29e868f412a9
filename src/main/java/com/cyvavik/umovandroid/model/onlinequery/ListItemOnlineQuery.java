package com.cyvavik.umovandroid.model.onlinequery;

import java.io.Serializable;

/**
 * A line of an online query of the list type: its description, the execution it points to (task
 * id, task token and activity task id, which open the analytical query of that execution) and the
 * URL of the data that can be shared, empty when there is none.
 */
public class ListItemOnlineQuery implements Serializable {

    /**
     * No serialVersionUID is declared, so any change to the fields changes the computed one, and
     * instances serialized earlier no longer load.
     */
    private String description;
    private long taskInternalId;
    private String taskToken;
    private long activityTaskInternalId;
    private String urlForGetAndShareData;

    public long getActivityTaskInternalId() {
        return activityTaskInternalId;
    }

    public long getTaskInternalId() {
        return taskInternalId;
    }

    public String getTaskToken() {
        return taskToken;
    }

    public String getUrlForGetAndShareData() {
        return urlForGetAndShareData;
    }

    public void setActivityTaskInternalId(long activityTaskInternalId) {
        this.activityTaskInternalId = activityTaskInternalId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTaskInternalId(long taskInternalId) {
        this.taskInternalId = taskInternalId;
    }

    public void setTaskToken(String taskToken) {
        this.taskToken = taskToken;
    }

    public void setUrlForGetAndShareData(String urlForGetAndShareData) {
        this.urlForGetAndShareData = urlForGetAndShareData;
    }

    /**
     * The list shows the description.
     */
    @Override
    public String toString() {
        // Null when no description was set. There is no getter, so this is the only way the
        // description is read.
        return description;
    }
}
