package com.cyvavik.umovandroid.model.webrouter;

/**
 * The location of a task as the web router receives it: its central id, description,
 * geocoordinate ("latitude,longitude") and address.
 */
public class WebRouterServiceLocal {

    /**
     * Central id of the location, 0 until set.
     */
    private long id;
    private String description;
    /**
     * Kept as one string such as "-30.03,-51.23". Nothing here splits or checks it.
     */
    private String geoposition;
    private String address;

    public String getAddress() {
        return address;
    }

    public String getDescription() {
        return description;
    }

    public String getGeoposition() {
        return geoposition;
    }

    public long getId() {
        return id;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setGeoposition(String geoposition) {
        this.geoposition = geoposition;
    }

    public void setId(long id) {
        this.id = id;
    }
}
