package com.cyvavik.umovandroid.service.structuralfunction.scheduling;

import com.google.gson.Gson;

/**
 * The scheduling to create from a finalized activity: the start and end the agent answered and
 * the task it comes from, sent as JSON to the management panel's scheduling page.
 */
public class SchedulingModel {

    /**
     * The field names are the JSON keys Gson writes, so renaming one changes the JSON the page
     * gets.
     */
    private String initialDate;
    private String initialHour;
    private String finalDate;
    private String finalHour;
    /**
     * An unset origin task is sent as 0, while Gson leaves unset dates and hours out of the JSON.
     */
    private long originTaskId;

    public static String generateJson(SchedulingModel schedulingModel) {
        return new Gson().toJson(schedulingModel);
    }

    public String getInitialDate() {
        return initialDate;
    }

    public void setInitialDate(String initialDate) {
        this.initialDate = initialDate;
    }

    public String getInitialHour() {
        return initialHour;
    }

    public void setInitialHour(String initialHour) {
        this.initialHour = initialHour;
    }

    public String getFinalDate() {
        return finalDate;
    }

    public void setFinalDate(String finalDate) {
        this.finalDate = finalDate;
    }

    public String getFinalHour() {
        return finalHour;
    }

    public void setFinalHour(String finalHour) {
        this.finalHour = finalHour;
    }

    public long getOriginTaskId() {
        return originTaskId;
    }

    public void setOriginTaskId(long originTaskId) {
        this.originTaskId = originTaskId;
    }
}
