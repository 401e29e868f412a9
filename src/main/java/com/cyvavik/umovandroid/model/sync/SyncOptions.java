package com.cyvavik.umovandroid.model.sync;

import java.io.Serializable;

/**
 * Options of a synchronization; a route id above 0 asks the central server for that route
 * (guide) of the agent.
 */
public class SyncOptions implements Serializable {

    /**
     * 0 until set, so by default no route is asked for.
     */
    private long routeId;

    public long getRouteId() {
        return routeId;
    }

    public void setRouteId(long routeId) {
        this.routeId = routeId;
    }
}
