/*
 * After the drawn photo is applied, reopens the edit-photo screen for that URI with request code
 * 10. It then flags the action result so the drawing activity finishes.
 */
package com.cyvavik.umovandroid.component.editphoto

import android.app.Activity
import android.net.Uri

class ActionUpdatePhotoEditedByDraw(
        activity: Activity,
        uriToEditedByActivityResult: Uri
) : ActionUpdatePhotoEdited(activity, uriToEditedByActivityResult) {
    override fun executeFlow() {
        activity.startActivityForResult(
                EditPhotoModel.getIntentForActivityEditPhotoViewWhenOnActivityDrawEditPhoto(activity, uriToEditedByActivityResult),
                10
        )

        result.setFinishActivity(true)
    }
}
