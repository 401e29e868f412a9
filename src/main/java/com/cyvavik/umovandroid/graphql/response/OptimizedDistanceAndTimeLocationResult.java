package com.cyvavik.umovandroid.graphql.response;

/**
 * One route the routing machine computed from the last executed location to the current task's
 * location, read with Gson: its distance in meters and its duration in seconds.
 */
public class OptimizedDistanceAndTimeLocationResult {

    /**
     * Gson fills these by JSON key name; a missing key reads as 0.
     */
    private double distance;
    private long duration;

    public double getDistance() {
        return distance;
    }

    public long getDuration() {
        return duration;
    }
}
