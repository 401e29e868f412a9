/*
 * Picks where the login screen's forgotten-password link leads: the in-app
 * ActivityForgotMyPassword screen, or an external viewer for a configured third-party URL.
 */
package com.cyvavik.umovandroid.action

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils

import com.cyvavik.umovandroid.model.settingsproperties.SettingsProperties
import com.cyvavik.umovandroid.service.SettingsPropertiesService
import com.cyvavik.umovandroid.view.ActivityForgotMyPassword

class ActionActivityLoginForgotMyPassword(activity: Activity) : LinkedAction(activity, true) {

    /**
     * Read once when the action is built, so settings saved after construction are not seen by
     * doAction.
     */
    private val settingsProperties: SettingsProperties = SettingsPropertiesService(activity).settingsProperties

    override fun saveStateForRestore() {

    }

    override fun undoAction() {

    }

    override fun doAction() {
        // TextUtils.isEmpty is true for null or zero length, so a whitespace-only URL still counts
        // as set and is parsed as a URI for ACTION_VIEW.
        if (TextUtils.isEmpty(settingsProperties.thirdPartyForgottenPasswordURL))
            result.intent = Intent(activity, ActivityForgotMyPassword::class.java)
        else
            result.intent = Intent(Intent.ACTION_VIEW, Uri.parse(settingsProperties.thirdPartyForgottenPasswordURL))
    }
}
