package com.cyvavik.umovandroid.manager;

/**
 * Filter the web router leaves for the tasks list once a route is made: only the tasks routed by
 * radius, or routed until the current date. clear() drops it (log off, data reset, a new list).
 */
public class WebRouterManager {

    private static WebRouterManager instance;

    private boolean filterTasksByRadiusRoute;
    private boolean filterTasksByCurrentDate;

    private WebRouterManager() {
    }

    public static synchronized WebRouterManager getInstance() {
        if (instance == null) {
            instance = new WebRouterManager();
        }
        return instance;
    }

    public static synchronized void clear() {
        // The next getInstance returns a new instance with both filters off; a caller still
        // holding the old instance keeps its flags.
        instance = null;
    }

    public boolean isFilterTasksByRadiusRoute() {
        return filterTasksByRadiusRoute;
    }

    public void setFilterTasksByRadiusRoute(boolean filterTasksByRadiusRoute) {
        this.filterTasksByRadiusRoute = filterTasksByRadiusRoute;
    }

    public boolean isFilterTasksByCurrentDate() {
        return filterTasksByCurrentDate;
    }

    public void setFilterTasksByCurrentDate(boolean filterTasksByCurrentDate) {
        this.filterTasksByCurrentDate = filterTasksByCurrentDate;
    }

    public boolean isFilterTaskRoutingByRadiusOrCurrentDate() {
        // True when either filter is on.
        return filterTasksByRadiusRoute || filterTasksByCurrentDate;
    }
}
