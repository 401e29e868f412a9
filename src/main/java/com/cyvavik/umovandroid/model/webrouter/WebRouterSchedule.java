package com.cyvavik.umovandroid.model.webrouter;

/**
 * A task as the web router receives it: the task id, its position in the tasks order, its
 * expected start and end (date and time in the database format) and its service local.
 */
public class WebRouterSchedule {

    /**
     * Task id, 0 until set.
     */
    private long id;
    /**
     * Position of the task in the tasks order, as received.
     */
    private int priority;
    /**
     * Both times are kept as text. Nothing here parses them or checks that start comes before end.
     */
    private String startDateAndTime;
    private String endDateAndTime;
    /**
     * Null until set.
     */
    private WebRouterServiceLocal servicelocal;

    public String getEndDateAndTime() {
        return endDateAndTime;
    }

    public long getId() {
        return id;
    }

    public int getPriority() {
        return priority;
    }

    public WebRouterServiceLocal getServicelocal() {
        return servicelocal;
    }

    public String getStartDateAndTime() {
        return startDateAndTime;
    }

    public void setEndDateAndTime(String endDateAndTime) {
        this.endDateAndTime = endDateAndTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setServicelocal(WebRouterServiceLocal servicelocal) {
        this.servicelocal = servicelocal;
    }

    public void setStartDateAndTime(String startDateAndTime) {
        this.startDateAndTime = startDateAndTime;
    }
}
