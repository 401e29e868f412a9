/*
 * Picks where the login screen's sign-up link leads: the in-app ActivitySignUp screen, or an
 * external viewer for a configured third-party sign-up URL.
 */
package com.cyvavik.umovandroid.action

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils

import com.cyvavik.umovandroid.service.SignUpSettingsService
import com.cyvavik.umovandroid.view.ActivitySignUp

class ActionActivityLoginSignUp(activity: Activity) : LinkedAction(activity, true) {

    /**
     * Loaded once at construction, not when the action runs.
     */
    private val signUpSettings = SignUpSettingsService(activity).signUpSettings

    override fun undoAction() {

    }

    override fun saveStateForRestore() {

    }

    override fun doAction() {
        // A null or zero-length URL falls back to the in-app screen; whitespace alone does not.
        if (TextUtils.isEmpty(signUpSettings.thirdPartySignUpURL))
            result.intent = Intent(activity, ActivitySignUp::class.java)
        else
            result.intent = Intent(Intent.ACTION_VIEW, Uri.parse(signUpSettings.thirdPartySignUpURL))
    }
}
