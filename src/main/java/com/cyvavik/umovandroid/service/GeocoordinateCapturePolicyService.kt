/*
 * Decides whether a geocoordinate must be captured now, based on the stored capture policies. When
 * recordsCount is zero the answer is always yes. Otherwise it asks the DAO for the policies of the
 * current day of the week, and the answer is yes when the current time falls inside any of their
 * start and end windows. Before each comparison, the current time is moved to 1 January 1970 with
 * its seconds and milliseconds zeroed.
 */
package com.cyvavik.umovandroid.service

import android.content.Context
import com.cyvavik.umovandroid.dao.GeocoordinateCapturePolicyDAO
import com.cyvavik.umovandroid.model.DataResult
import com.cyvavik.umovandroid.model.GeocoordinateCapturePolicy
import java.util.Calendar
import java.util.Date

class GeocoordinateCapturePolicyService(context: Context) : CrudService<GeocoordinateCapturePolicy>(
    GeocoordinateCapturePolicyDAO(context)) {

    private val geocoordinateCapturePolicyDAO: GeocoordinateCapturePolicyDAO = getDAO() as GeocoordinateCapturePolicyDAO

    fun mustCaptureGeocoordinate(): Boolean {
        var mustCaptureGeocoordinate = false

        val listOfGeocoordinateCapturePolicyToToday = getCurrentDayOfWeekPolicies().queryResult
        // recordsCount comes from CrudService; if policies exist but none of them are for today,
        // the result is false.
        if (recordsCount != 0) {
            if (listOfGeocoordinateCapturePolicyToToday.isNotEmpty()) {
                if (isGeocoordinateCapturePolicyIsAmongTheValid(listOfGeocoordinateCapturePolicyToToday)) {
                    mustCaptureGeocoordinate = true
                }
            }
        }else{
            mustCaptureGeocoordinate = true
        }
        return mustCaptureGeocoordinate
    }

    fun isGeocoordinateCapturePolicyIsAmongTheValid(currentDayOfWeekPolicies: List<GeocoordinateCapturePolicy>): Boolean {
        var isGeocoordinateCapturePolicyIsAmongTheValid = false

        for (geocoordinateCapturePolicy in currentDayOfWeekPolicies) {

            // The current time is read again for each policy.
            if (mustCaptureGeocoordinateByGeocoordinateCapturePolicy(
                    getCurrentDateWithOnlyHourAndMinute(),
                    geocoordinateCapturePolicy
                )
            ) {
                isGeocoordinateCapturePolicyIsAmongTheValid = true
                break
            }
        }
        return isGeocoordinateCapturePolicyIsAmongTheValid
    }

    fun mustCaptureGeocoordinateByGeocoordinateCapturePolicy(
        currentDateWithOnlyHourAndMinute: Date,
        geocoordinateCapturePolicy : GeocoordinateCapturePolicy
    ): Boolean {

        val startDate = geocoordinateCapturePolicy.startTimeAsDate
        val endDate = geocoordinateCapturePolicy.endTimeAsDate

        // Both ends are inclusive. Example: if a policy's end date is 12:00 on that same day, a
        // current time of 12:00:45 matches, because its seconds are zeroed first.
        return startDate == currentDateWithOnlyHourAndMinute || endDate == currentDateWithOnlyHourAndMinute || (startDate.before(
            currentDateWithOnlyHourAndMinute) && endDate.after(currentDateWithOnlyHourAndMinute))
    }

    private fun getCurrentDateWithOnlyHourAndMinute(): Date {
        return Calendar.getInstance().also {
            it.set(Calendar.YEAR, 1970)
            it.set(Calendar.MONTH, 0)
            it.set(Calendar.DAY_OF_MONTH, 1)
            it.set(Calendar.SECOND, 0)
            it.set(Calendar.MILLISECOND, 0)
        }.time
    }

    private fun getCurrentDayOfWeekPolicies(): DataResult<GeocoordinateCapturePolicy> {
        // Calendar numbers the days from Sunday = 1 to Saturday = 7.
        val currentDayOfWeek = Calendar.getInstance()[Calendar.DAY_OF_WEEK]
        return geocoordinateCapturePolicyDAO.getCurrentDayOfWeekPolicies(currentDayOfWeek)
    }


}
