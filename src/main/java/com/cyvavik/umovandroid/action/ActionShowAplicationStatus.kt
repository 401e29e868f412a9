/*
 * Opens ActivityApplicationStatus, with a DowntimeConstraint registered on the action.
 */
package com.cyvavik.umovandroid.action

import android.app.Activity
import android.content.Intent

import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint
import com.cyvavik.umovandroid.view.ActivityApplicationStatus

class ActionShowAplicationStatus(activity: Activity) : LinkedAction(activity, false) {

    init {
        // Registered at construction, so the constraint is attached before the action can run.
        addConstraint(DowntimeConstraint(activity))
    }

    override fun saveStateForRestore() {

    }

    override fun undoAction() {

    }

    override fun doAction() {
        result.intent = Intent(activity, ActivityApplicationStatus::class.java)
    }

}
