/*
 * Stores the URI returned by an edit step in EditPhotoModel, applies it to the photo, then calls
 * executeFlow. executeFlow does nothing here and is the hook subclasses override for follow-up
 * steps. Undo and restore do nothing.
 */
package com.cyvavik.umovandroid.component.editphoto

import android.app.Activity
import android.net.Uri
import com.cyvavik.umovandroid.action.LinkedAction
import com.cyvavik.umovandroid.service.ImageService

open class ActionUpdatePhotoEdited(
        activity: Activity,
        val uriToEditedByActivityResult: Uri
) : LinkedAction(activity, true) {
    override fun doAction() {
        val imageService = ImageService(activity)

        EditPhotoModel.uriToEdited = uriToEditedByActivityResult
        EditPhotoModel.upatePhotoAfterEditPhotoByCropOrDraw(activity, imageService)
        executeFlow()
    }

    open fun executeFlow() {
    }

    override fun saveStateForRestore() {
    }

    override fun undoAction() {
    }
}
