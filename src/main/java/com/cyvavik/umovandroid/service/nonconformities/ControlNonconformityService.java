/*
 * Checks whether a task's start or finish time falls outside an allowed window around the current
 * clock, and returns the matching nonconformity codes. The start and end entry points each pick
 * the task's own early and late flags and the matching early and late code types. Both then hand
 * off to one shared check. That check compares now() with the given date, shifted back by the
 * early tolerance or forward by the late tolerance.
 */
package com.cyvavik.umovandroid.service.nonconformities;

import com.cyvavik.umovandroid.model.TaskType;

import org.joda.time.LocalDateTime;

import java.util.ArrayList;
import java.util.List;

public class ControlNonconformityService {

    /**
     * A null date, or a flag that is off, skips its check, so the result can be empty. With
     * non-negative limits at most one code is added. For example, with date 10:00, early limit 15
     * and late limit 10, the early code is added only before 9:45 and the late code only after
     * 10:10.
     */
    private List<String> getNonconformities(LocalDateTime startDate,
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
                                                final LocalDateTime finishDate,
                                                final int maxMinutesAllowableAntecipate,
                                                final int maxMinutesAllowableDelay){
        return getNonconformities(finishDate, maxMinutesAllowableAntecipate, maxMinutesAllowableDelay, task.isHasEarlyEnd(), task.isHasLateEnd(), NonconformityType.EARLY_END, NonconformityType.LATE_END);
    }

    public List<String> getNonconfirmitiesOnStart(final TaskType task,
                                                final LocalDateTime startDate,
                                                final int maxMinutesAllowableAntecipate,
                                                final int maxMinutesAllowableDelay){
        return getNonconformities(startDate, maxMinutesAllowableAntecipate, maxMinutesAllowableDelay, task.isHasEarlyStart(), task.isHasLateStart(), NonconformityType.EARLY_START, NonconformityType.LATE_START);
    }


    /**
     * True when now is still before the date less minutesLimit minutes, that is, earlier than the
     * tolerance allows.
     */
    protected boolean isAntecipate(final LocalDateTime startDate,
                                   final int minutesLimit) {

        LocalDateTime limit = startDate.minusMinutes(minutesLimit);
        return now().isBefore(limit);
    }

    /**
     * Counterpart of isAntecipate: true when now is already after the date plus minutesLimit minutes.
     */
    protected boolean isDelay(final LocalDateTime finishDate,
                              final int minutesLimit) {

        LocalDateTime limit = finishDate.plusMinutes(minutesLimit);
        return now().isAfter(limit);
    }

    /**
     * Both isAntecipate and isDelay read the clock only through here, so a subclass can override
     * it to fix the time they compare against.
     */
    protected LocalDateTime now(){
        return LocalDateTime.now();
    }

}
