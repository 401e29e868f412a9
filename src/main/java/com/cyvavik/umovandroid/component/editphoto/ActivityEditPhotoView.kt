/*
 * Entry screen for editing the photo of an image component. On creation it fills the shared
 * EditPhotoModel with the photo path, its URI and the component id, taking intent extras first and
 * falling back to values already in the model, then shows the photo. Crop uses CropImage, and the
 * cropped URI is applied by ActionUpdatePhotoEdited. Draw opens ActivityDrawEditPhoto, which later
 * starts this screen again. Confirm runs ActionConfirmPhotoEdition and closes. EditPhotoModel is
 * the state these screens and actions share.
 */
package com.cyvavik.umovandroid.component.editphoto

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.theartofdev.edmodo.cropper.CropImage
import com.cyvavik.reatop.R
import com.cyvavik.umovandroid.service.ImageService
import com.cyvavik.umovandroid.util.UMovUtils
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity
import kotlinx.android.synthetic.main.activity_edit_photo_view.*
import java.io.File

class ActivityEditPhotoView : TTActionBarActivity() {
    lateinit var imageService: ImageService
    lateinit var uMovUtils: UMovUtils

    /**
     * A missing extra reads as 0, and any value of 0 or less falls back to the model's id. This
     * way a launch without the extra keeps the previously stored component.
     */
    private fun getIdComponentForEdit(): Long {
        val idComponentForEdit = intent
                .getLongExtra("ID_COMPONENT_IMAGE_FOR_EDIT", 0)

        return if (idComponentForEdit > 0) idComponentForEdit else EditPhotoModel.idToComponentForEdited
    }

    private fun getPathPhoto(): String {
        val pathImageForEdit = intent
                .getStringExtra("PATH_IMAGE_FOR_EDIT")

        // A null or empty extra falls back to the path already in the model.
        return if (pathImageForEdit != null && pathImageForEdit.isNotEmpty())
            pathImageForEdit
        else
            EditPhotoModel.pathToPhoto
    }

    private fun initComponentAndEditPhotoModel() {
        // The path is set first because the URI and the displayed image both derive from it.
        EditPhotoModel.pathToPhoto = getPathPhoto()
        EditPhotoModel.uriToEdited = getUriByImage(this, EditPhotoModel.pathToPhoto)
        EditPhotoModel.idToComponentForEdited = getIdComponentForEdit()

        imageViewEditPhoto.setImageURI(EditPhotoModel.uriToEdited)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Non-OK results, such as a cancelled crop, are ignored.
        if (resultCode == RESULT_OK) {

            when (requestCode) {
                // Request code 10 is the code this screen and the draw screen use to start each
                // other. This branch reads the URI from this activity's own launching intent.
                10 -> {
                    EditPhotoModel.uriToEdited = getIntent().getData()
                    imageViewEditPhoto.setImageURI(getIntent().getData())
                }
                CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE -> {
                    val resultCrop = CropImage.getActivityResult(data)
                    val uri = resultCrop.uri

                    // The cropped URI is applied to the photo through EditPhotoModel, then
                    // displayed.
                    ActionUpdatePhotoEdited(this, uri).execute()

                    imageViewEditPhoto.setImageURI(resultCrop.uri)
                }
            }
        }

    }

    override fun onCreateBusiness(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_edit_photo_view)

        supportActionBar!!.setDisplayShowTitleEnabled(false)
        imageService = ImageService(this)
        uMovUtils = UMovUtils(this)

        initComponentAndEditPhotoModel()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_activity_edit_photo_view, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_item_confirm_edit_photo -> {
                // The confirm action runs to completion before the screen closes.
                ActionConfirmPhotoEdition(this).execute()
                finish()
            }
            R.id.menu_item_crop -> {
                // Crop always starts from the file at pathToPhoto, with a free aspect ratio.
                CropImage.activity(
                        getUriByImage(this, EditPhotoModel.pathToPhoto)
                ).setFixAspectRatio(false).start(this)
            }
            R.id.menu_item_draw -> {
                // This screen finishes at once. The draw screen later starts a new instance of it.
                startActivityForResult(Intent(this, ActivityDrawEditPhoto::class.java), 10)
                finish()
            }
        }
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        menu.findItem(R.id.menu_item_crop).isVisible = true
        menu.findItem(R.id.menu_item_draw).isVisible = true
        menu.findItem(R.id.menu_item_confirm_edit_photo).isVisible = true
        return true
    }

    companion object {
        /**
         * Converts a filesystem path to a URI through UMovUtils.getUriForFile. Both this screen
         * and the draw screen use it.
         */
        fun getUriByImage(context: Context, pathToPhoto: String): Uri {
            val file = File(pathToPhoto)
            val uMovUtils = UMovUtils(context)
            return uMovUtils.getUriForFile(context, file)
        }
    }
}
