package com.cyvavik.umovandroid.service.nonconformities;

import com.cyvavik.umovandroid.model.TaskType;

import j.c.a.o;

import java.util.ArrayList;
import java.util.List;

/**
 * Derives early/late nonconformity codes for a task's start or finish time from per-task flags and
 * minute tolerances.
 */
public class ControlNonconformityService {

    /**
     * A null date yields an empty list; each check runs only when its flag is set, so the list
     * holds zero, one or both codes, early first.
     */
    private List<String> getNonconformities(o startDate,
                                            final int maxMinutesAllowableAntecipate,
                                            final int maxMinutesAllowableDelay,
                                            final boolean availableToEarly,
                                            final boolean availableToLate,
                                            final NonconformityType antecipate,
                                            final NonconformityType delay){

        List<String> result = new ArrayList<>();
        if (availableToEarly && startDate != null) {
            if (isAntecipate(startDate, maxMinutesAllowableAntecipate)) {
                result.add(antecipate.getValue());
            }
        }
        if (availableToLate && startDate != null) {
            if (isDelay(startDate, maxMinutesAllowableDelay)) {
                result.add(delay.getValue());
            }
        }
        return result;
    }

    public List<String> getNonconfirmitiesOnEnd(final TaskType task,
                                                final o finishDate,
                                                final int maxMinutesAllowableAntecipate,
                                                final int maxMinutesAllowableDelay){
        return getNonconformities(finishDate, maxMinutesAllowableAntecipate, maxMinutesAllowableDelay, task.isHasEarlyEnd(), task.isHasLateEnd(), NonconformityType.EARLY_END, NonconformityType.LATE_END);
    }

    public List<String> getNonconfirmitiesOnStart(final TaskType task,
                                                final o startDate,
                                                final int maxMinutesAllowableAntecipate,
                                                final int maxMinutesAllowableDelay){
        return getNonconformities(startDate, maxMinutesAllowableAntecipate, maxMinutesAllowableDelay, task.isHasEarlyStart(), task.isHasLateStart(), NonconformityType.EARLY_START, NonconformityType.LATE_START);
    }


    /**
     * True when now is past the date shifted by minutesLimit through o.z; which direction that
     * shift goes is decided by o, not here.
     */
    protected boolean isAntecipate(final o startDate,
                                   final int minutesLimit) {

        o limit = startDate.z(minutesLimit);
        return now().i(limit);
    }

    /**
     * Counterpart of isAntecipate using o.B and o.h against the same current time from now().
     */
    protected boolean isDelay(final o finishDate,
                              final int minutesLimit) {

        o limit = finishDate.B(minutesLimit);
        return now().h(limit);
    }

    /**
     * Single source of the current time, so subclasses can override it to pin the clock.
     */
    protected o now(){
        return o.A();
    }

}
