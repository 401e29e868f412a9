package com.cyvavik.umovandroid.sync.extraction;

import android.content.Context;

import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.service.ActivityTaskService;
import com.cyvavik.umovandroid.service.CrudService;
import com.cyvavik.umovandroid.service.SystemParametersService;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the ids of every activity the agent still has. At the end those are active; an active
 * activity that is not in the list is inactivated, and kept only for the expiration days of the
 * system parameters (historicals of it may still be on the device); inactivated activities whose
 * time is over are deleted.
 */
public class ActivityTaskConferenceExtractor extends EntityExtractor {
    /**
     * 86,400,000 ms.
     */
    private static final long ONE_DAY_IN_MILLIS = 24L * 60L * 60L * 1000L;

    private final ActivityTaskService activityTaskService;
    private final SystemParametersService systemParametersService;
    private final List<Long> centralIds;

    public ActivityTaskConferenceExtractor(Context context) {
        activityTaskService = new ActivityTaskService(context);
        systemParametersService = new SystemParametersService(context);
        centralIds = new ArrayList<Long>();
    }

    @Override
    public void extractRecord(RecordData record) {
        // Only collected here; nothing changes until onExtractEnd, when the whole list is known.
        centralIds.add(record.getNextLong());
    }

    @Override
    public CrudService getService() {
        return activityTaskService;
    }

    @Override
    public void onExtractEnd() {
        // A single "now" serves both the inactivation time and the expiry check.
        long now = System.currentTimeMillis();

        if (!centralIds.isEmpty()) {
            // Runs first, so activities in the list are not among those inactivated below.
            activityTaskService.activateActivitiesByIds(centralIds);
        }

        // Done in long arithmetic; 7 expiration days gives now + 604,800,000 ms.
        long expirationTime = now + systemParametersService.getSystemParameters().getExpirationDaysForInactivatedActivities() * ONE_DAY_IN_MILLIS;
        for (ActivityTask activityTask : activityTaskService.retrieveActivatesAndNotIn(centralIds).getQueryResult()) {
            activityTask.setActivated(false);
            activityTask.setInactivationTime(expirationTime);
            activityTaskService.update(activityTask);
        }

        List<Long> expiredIds = new ArrayList<Long>();
        // Inactivated activities whose time has passed are collected and then deleted in one call.
        for (ActivityTask activityTask : activityTaskService.retrieveExpiredActivities(now).getQueryResult()) {
            expiredIds.add(activityTask.getId());
        }
        if (!expiredIds.isEmpty()) {
            activityTaskService.deleteByIds(expiredIds);
        }
    }
}
