/*
 * Stores location history records stamped with the current sync counter. When stored records
 * already exist for the location's central id it updates them, and otherwise it inserts a new one.
 * Records whose location central id is 0 are always inserted, and deleteNewLocationHistoricals
 * clears exactly that group.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.dao.LocationDataHistoricalDAO;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.LocationDataHistorical;

import java.util.List;

public class LocationDataHistoricalService extends CrudService<LocationDataHistorical> {

    private LocationDataHistoricalDAO locationDataHistoricalDao = (LocationDataHistoricalDAO) getDAO();

    public LocationDataHistoricalService(Context context) {
        super(new LocationDataHistoricalDAO(context));
    }

    public DataResult<LocationDataHistorical> createOrUpdate(LocationDataHistorical locationDataHistorical) {
        locationDataHistorical.setSyncCounter(SyncCounterAndVerbasService.getInstance().getSyncCounter());

        // A central id of 0 skips the count query and always inserts; a nonzero id with at least
        // one stored record takes the update path instead.
        if (locationDataHistorical.getLocation().getCentralId() != 0 &&
                locationDataHistoricalDao.getRecordsCountForLocationCentralId(locationDataHistorical.getLocation().getCentralId()) > 0) {
            return locationDataHistoricalDao.updateByLocationCentralId(locationDataHistorical);
        } else {
            return locationDataHistoricalDao.create(locationDataHistorical);
        }
    }

    public DataResult<LocationDataHistorical> deleteNewLocationHistoricals() {
        return locationDataHistoricalDao.deleteByLocationCentralId(0);
    }

    public DataResult<LocationDataHistorical> deleteSentHistoricals(List<Long> historicalsDone) {
        return locationDataHistoricalDao.deleteSentHistoricals(historicalsDone);
    }
}
