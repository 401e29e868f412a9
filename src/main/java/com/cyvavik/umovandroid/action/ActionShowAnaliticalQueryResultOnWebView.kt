/*
 * Builds a historicals URL for one online query item and opens it in a Chrome custom tab. The path
 * comes from system parameters and the item's ids and token. A locale query chosen from the
 * environment's locale is appended.
 */
package com.cyvavik.umovandroid.action

import android.app.Activity

import com.cyvavik.umovandroid.component.chromecustomtabs.TTChromeCustomTab
import com.cyvavik.umovandroid.model.SystemParameters
import com.cyvavik.umovandroid.model.onlinequery.ListItemOnlineQuery
import com.cyvavik.umovandroid.service.SystemParametersService
import com.cyvavik.umovandroid.util.ValidateUtils

class ActionShowAnaliticalQueryResultOnWebView(val currentActivity: Activity,
                                               val listItemOnlineQuery: ListItemOnlineQuery) : LinkedAction(currentActivity) {

    private val systemParameters: SystemParameters =  SystemParametersService(currentActivity).systemParameters

    override fun saveStateForRestore() {
    }

    override fun undoAction() {
    }

    override fun doAction() {
        // No separator is added after urlBaseFromHistoricals; with ids 12 and 34, token abc and a
        // pt_BR locale the result is base + "12/abc/34?locale=pt_BR".
        val urlToOpen = systemParameters.urlBaseFromHistoricals + listItemOnlineQuery.taskInternalId+
                "/" + listItemOnlineQuery.taskToken + "/" + listItemOnlineQuery.activityTaskInternalId +
                addLocaleAccordingWithIdiomOfEnvironment()
        val ttCustomTabActivityHelper = TTChromeCustomTab(activity, urlToOpen)
        ttCustomTabActivityHelper.initialize()
        // The tab is initialized on the calling thread, but run is posted to the UI thread.
        activity.runOnUiThread { ttCustomTabActivityHelper.run() }
    }

    fun addLocaleAccordingWithIdiomOfEnvironment():String {
        // en_US is tested before pt_BR, and every other or unrecognized locale falls back to
        // es_ES.
        return when {
            ValidateUtils.isEnUsLocale(systemParameters.locale) -> {
                "?locale=en_US"
            }
            ValidateUtils.inPtBrLocale(systemParameters.locale) -> {
                "?locale=pt_BR"
            }
            else -> {
                "?locale=es_ES"
            }
        }
    }
}
