/*
 * Builds a menu of up to three options for a task (map, task data and analytical queries) and
 * hands it to the linked action's result. The class picks one activity type at construction: the
 * one passed in or, when activity types are enabled, the first suitable one loaded for the task.
 * Each option appears only if its flag is set on that activity type or, when activity types are
 * disabled, on the system parameters. buildOptionAdapter appends the chosen options to the shared
 * options list, and the adapter is shown only when that list is non-empty.
 */
package com.cyvavik.umovandroid.action

import android.app.Activity
import com.cyvavik.reatop.R
import com.cyvavik.umovandroid.adapter.SimpleOptionAdapter
import com.cyvavik.umovandroid.model.ActivityType
import com.cyvavik.umovandroid.model.Location
import com.cyvavik.umovandroid.model.SimpleOptionModel
import com.cyvavik.umovandroid.model.SystemParameters
import com.cyvavik.umovandroid.model.Task
import com.cyvavik.umovandroid.service.ActivityTypeService
import com.cyvavik.umovandroid.service.LanguageService
import com.cyvavik.umovandroid.service.LocationService
import com.cyvavik.umovandroid.service.SystemParametersService
import com.cyvavik.umovandroid.util.ValidateUtils

/**
 * activityType may be null on entry; the init block may replace it, so read it only after
 * construction.
 */
class ActionShowMapDataLocationTaskAndAnaliticalQueryOption(val currentActivity: Activity, val task : Task, var activityType: ActivityType?) : LinkedAction(currentActivity) {
    var options: ArrayList<SimpleOptionModel> = ArrayList()
    /**
     * Declared above the init block on purpose: Kotlin runs initializers in declaration order, so
     * systemParameters is already set when the init block reads it.
     */
    val systemParameters: SystemParameters = SystemParametersService(activity).systemParameters
    val locationService = LocationService(activity)

    init {
        this.activityType = fetchActivityTypeIfNecessary()
    }

    private fun fetchActivityTypeIfNecessary(): ActivityType? {

        val activityTypeList =
            if (systemParameters.isShowActivityType && activityType == null)
                getActivityTypes()
            else
                null

        // An empty or skipped lookup keeps the activityType given to the constructor, which can
        // still be null.
        return if (!activityTypeList.isNullOrEmpty()) activityTypeList[0] else activityType
    }

    // Prefers task activity types that show at least one of the options; falls back to all of them
    private fun getActivityTypes() : List<ActivityType>{
        val activityTypes  = ActivityTypeService(currentActivity).retrieveAllActivityTypeFromTask(task.id.toString()).queryResult

        val returnList =  ArrayList<ActivityType>()
        activityTypes.forEach {
            val hasMapOrDataOrQueryButton =  it.isShowHeaderDataLocationAndTask|| (it.isShowAnaliticalQueryOptionInTask || it.isShowMapOptionInTask)
            // Types flagged isStructuralFunctionMenuLateral are left out even when they enable an
            // option.
            if (!it.isStructuralFunctionMenuLateral  && hasMapOrDataOrQueryButton)
                returnList.add(it)
        }


        // If no type passes the filter, the full list is returned, so index 0 can be any type
        // loaded for the task.
        return if (returnList.isNotEmpty())returnList else activityTypes
    }

    override fun doAction() {
        showMapDataLocationTaskAndAnalicalQueryOptions()
    }

    fun showMapDataLocationTaskAndAnalicalQueryOptions(){

        val adapter = buildOptionAdapter()
        // For example, with activity types enabled and none found for the task, all three checks
        // return false, itemCount is 0 and nothing is shown.
        if (adapter.itemCount > 0)
             result.setSimpleOptionAdapter(adapter,task.locationDescription,true)

    }

    /**
     * Options are added in a fixed order: map, then data, then queries. Each call appends to the
     * same options field.
     */
    fun buildOptionAdapter(): SimpleOptionAdapter {
        if (showMapOptionWhenHasGeoocordinate()) {
            val mapDescription = LanguageService.getValue(activity, "general.map")
            buildOptionModel(mapDescription, R.drawable.location_map_black, ActionShowGeocoordinatesOrAddressOnMap(activity, task))
        }
        if (showDataOption()) {
            val dataDescription = LanguageService.getValue(activity, "general.data")
            buildOptionModel(dataDescription, R.drawable.location_data_black, ActionViewTaskDataMD(activity, task))
        }
        if (showAnaliticalQueryOption()) {
            val queriesDescription = LanguageService.getValue(activity, "menu.queries")
            buildOptionModel(queriesDescription, R.drawable.icon_analiticalquery_menu,
                    ActionShowAnaliticalQuery(activity, buildLocation()))
        }
        return SimpleOptionAdapter(activity, options)
    }

    /**
     * Only the description is copied from the task into the new Location.
     */
    fun buildLocation(): Location {
        val location = Location()
        location.description = task.locationDescription
        return location
    }

    fun buildOptionModel(title: String, resourceImageId: Int, actionToExecute: LinkedAction){
        val opt = SimpleOptionModel().apply {
            this.description = title
            this.resourceImageId = resourceImageId
            this.action = actionToExecute
        }
        options.add(opt)
    }

    fun showMapOptionWhenHasGeoocordinate(): Boolean {

        if (showMapOption()){
            // Geocoordinates are enough for the map; otherwise a street and city on the location
            // must be present. The check loads the task's location when the task has none yet.
            if (locationService.hasGeoCoordinates(task))
                return true
            val location = task.location
            if (ValidateUtils.checkLocationIfHasStreetAndCity(location))
                return true
        }

        return false
    }

    /**
     * When activity types are enabled but none was found, a null activityType hides the option.
     * The system-wide flag is ignored in that case.
     */
    private fun showMapOption() =
            if (systemParameters.isShowActivityType)
                activityType?.isShowMapOptionInTask ?: false
            else
                systemParameters.isShowMapOptionInTask

    fun showAnaliticalQueryOption() =
            if (systemParameters.isShowActivityType)
                activityType?.isShowAnaliticalQueryOptionInTask ?: false
            else
                systemParameters.isShowAnaliticalQueryOptionInTask

    fun showDataOption() =
            if (systemParameters.isShowActivityType)
                activityType?.isShowHeaderDataLocationAndTask ?: false
            else {
                systemParameters.isShowHeaderDataLocationAndTask
            }


    /**
     * No state is changed by doAction here, so there is nothing to revert.
     */
    override fun undoAction() {

    }

    override fun saveStateForRestore() {}
}
