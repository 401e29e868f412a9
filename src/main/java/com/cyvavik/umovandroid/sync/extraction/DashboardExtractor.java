/*
 * Turns each dashboard record into a Dashboard and inserts it. Because onExtractBegin empties the
 * stored dashboards first, records need no update check and the rows end up being exactly those of
 * the package.
 */
package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.model.Dashboard;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.DashboardService;

/**
 * Reads the dashboards of the agent: id, description, type and URL. The list replaces the one
 * stored before.
 */
public class DashboardExtractor extends EntityExtractor {
    private final DashboardService dashboardService;

    public DashboardExtractor(Context context) {
        dashboardService = new DashboardService(context);
    }

    @Override
    public void extractRecord(RecordData record) {
        Dashboard dashboard = new Dashboard();
        dashboard.setId(record.getNextLong());
        dashboard.setDescription(record.getNextString());
        dashboard.setType(record.getNextInt());
        dashboard.setUrl(record.getNextString());
        // Plain create is enough because onExtractBegin has already deleted every row; a record id
        // repeated within one package reaches create twice.
        dashboardService.create(dashboard);
    }

    @Override
    public CrudService getService() {
        return dashboardService;
    }

    @Override
    public void onExtractBegin() {
        // Runs before the first record, so a dashboards header with no records leaves none stored.
        dashboardService.deleteAll();
    }
}
