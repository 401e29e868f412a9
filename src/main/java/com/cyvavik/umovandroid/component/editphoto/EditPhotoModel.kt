/*
 * Holds the state of one photo-editing session in a process-wide singleton and builds the intents
 * that open ActivityEditPhotoView. The first intent carries the image path and the component's
 * field id as extras, and the second carries only an edited-image Uri as its data. After editing,
 * upatePhotoAfterEditPhotoByCropOrDraw writes the bytes behind uriToEdited over pathToPhoto, and
 * releaseEditPhotoModel resets the three mutable fields.
 */
package com.cyvavik.umovandroid.component.editphoto

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.cyvavik.umovandroid.component.TTComponent
import com.cyvavik.umovandroid.service.ImageService
import com.cyvavik.umovandroid.util.FileUtils
import com.cyvavik.umovandroid.view.lib.FieldsPagesManager

object EditPhotoModel {

    /**
     * Exposes the object as a static field so that Java callers can reach it as
     * EditPhotoModel.instance.
     */
    @JvmField
    val instance = this
    var pathToPhoto = ""
    var uriToEdited: Uri? = null
    var idToComponentForEdited: Long = 0

    fun getIntentForActivityEditPhotoView(context: Context, pathToImage: String, component: TTComponent): Intent {
        val intent = Intent(context, ActivityEditPhotoView::class.java)
        intent.putExtra("PATH_IMAGE_FOR_EDIT", pathToImage)
        intent.putExtra("ID_COMPONENT_IMAGE_FOR_EDIT", component.field.id)
        return intent
    }

    fun getIntentForActivityEditPhotoViewWhenOnActivityDrawEditPhoto(activity: Activity, uriToEditedByActivityResult: Uri): Intent {
        val intent = Intent(activity, ActivityEditPhotoView::class.java)
        intent.data = uriToEditedByActivityResult
        return intent
    }

    fun releaseEditPhotoModel() {
        pathToPhoto = ""
        uriToEdited = null
        idToComponentForEdited = 0
    }

    fun upatePhotoAfterEditPhotoByCropOrDraw(context: Context, imageService: ImageService) {
        // Throws if uriToEdited was never set; if the Uri cannot be read, the method returns
        // without saving the image or notifying the pages.
        val byteArray = FileUtils.convertUriToByteArray(context, uriToEdited!!) ?: return
        imageService.saveImage(byteArray, pathToPhoto, true)
        // Runs only after the save, so the change is reported for the photo that has already been
        // replaced.
        FieldsPagesManager.getInstance().onValueChangedByUser()
    }
}
