/*
 * Screen for drawing on a photo. It loads the image at EditPhotoModel.pathToPhoto into a signature
 * pad and restores the pen color and stroke width saved in AppRuntime; menu items change them and
 * write the choice back. Confirming inserts the pad's bitmap into MediaStore and hands the
 * resulting URI to ActionUpdatePhotoEditedByDraw, which applies it and reopens the edit screen.
 * Back saves nothing and reopens the edit screen with the current EditPhotoModel.uriToEdited.
 */
package com.cyvavik.umovandroid.component.editphoto

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.cyvavik.reatop.R
import com.cyvavik.umovandroid.service.LanguageService
import com.cyvavik.umovandroid.type.DashTypeOfDrawFieldType
import com.cyvavik.umovandroid.util.AppRuntime
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity
import com.flask.colorpicker.builder.ColorPickerDialogBuilder
import kotlinx.android.synthetic.main.activity_draw_edit_photo.*
import java.io.ByteArrayOutputStream

class ActivityDrawEditPhoto : TTActionBarActivity() {
    /**
     * Assigned in onCreateBusiness, before any configure call reads it. It holds the saved color
     * and dash settings.
     */
    lateinit var appRuntime: AppRuntime

    private fun configureColorInSignaturePad() {
        // A stored color of 0 counts as unset, so the pad keeps its default pen color.
        if (isColorSelectedInSharedPreferences())
            // The color is stored as toLong of an Int, so toInt restores it exactly. Example:
            // opaque black, -16777216, round-trips unchanged.
            signaturePadDrawEditPhoto.setPenColor(appRuntime.colorSelectedInDrawEditPhotoView.toInt())
    }

    private fun configureDashTypeInSignaturePad() {
        // A value of 0 or below means no dash type was saved. A positive value that matches no
        // type also leaves the widths unchanged.
        if (appRuntime.dashTypeSelectedInDrawEditPhotoView > 0) {

            when (appRuntime.dashTypeSelectedInDrawEditPhotoView) {
                DashTypeOfDrawFieldType.THICK.type -> {
                    signaturePadDrawEditPhoto.setMinWidth(DashTypeOfDrawFieldType.THICK.minWidth)
                    signaturePadDrawEditPhoto.setMaxWidth(DashTypeOfDrawFieldType.THICK.maxWidth)
                }
                DashTypeOfDrawFieldType.MEDIUM.type -> {
                    signaturePadDrawEditPhoto.setMinWidth(DashTypeOfDrawFieldType.MEDIUM.minWidth)
                    signaturePadDrawEditPhoto.setMaxWidth(DashTypeOfDrawFieldType.MEDIUM.maxWidth)
                }
                DashTypeOfDrawFieldType.THIN.type -> {
                    signaturePadDrawEditPhoto.setMinWidth(DashTypeOfDrawFieldType.THIN.minWidth)
                    signaturePadDrawEditPhoto.setMaxWidth(DashTypeOfDrawFieldType.THIN.maxWidth)
                }
            }
        }
    }

    /**
     * The wheel starts at the saved color. Only the positive button applies and saves a choice;
     * cancel changes nothing.
     */
    private fun manageColorPicker() {
        ColorPickerDialogBuilder.with(this)
                .initialColor(appRuntime.colorSelectedInDrawEditPhotoView.toInt())
                .wheelType(com.flask.colorpicker.ColorPickerView.WHEEL_TYPE.CIRCLE)
                .density(4)
                .setPositiveButton(LanguageService.getValue(this, "general.ok")) { _, selectedColor, allColors ->
                    updateColorInSignaturePad(selectedColor)
                }
                .setNegativeButton(LanguageService.getValue(this, "general.cancel")) { _, _ ->
                }
                .build()
                .show()
    }

    private fun manageDashType() {
        // Toggles the dash-type panel between shown and hidden.
        linearLayoutDashType.visibility = if (linearLayoutDashType.visibility == View.VISIBLE) View.GONE else View.VISIBLE
    }

    private fun updateColorInSignaturePad(selectedColor: Int) {
        signaturePadDrawEditPhoto.setPenColor(selectedColor)
        appRuntime.colorSelectedInDrawEditPhotoView = selectedColor.toLong()
    }

    /**
     * Inserts the bitmap into the device's MediaStore images and parses the returned string as a
     * URI. When the insert yields null, it returns Uri.EMPTY, which the confirm handler checks
     * for.
     */
    fun getImageUri(photoToDraw: Bitmap): Uri {
        val bytes = ByteArrayOutputStream()
        photoToDraw.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        val path: String? = MediaStore.Images.Media.insertImage(contentResolver, photoToDraw, "", null)
        return if (path == null) Uri.EMPTY else Uri.parse(path)
    }

    /**
     * Any nonzero value counts as set. Colors with a high alpha byte are negative as a signed Int,
     * so they are negative here too.
     */
    fun isColorSelectedInSharedPreferences(): Boolean = appRuntime.colorSelectedInDrawEditPhotoView > 0L || appRuntime.colorSelectedInDrawEditPhotoView < 0L


    override fun onBackPressed() {
        // The !! throws if no edit URI is stored. The edit screen sets it in
        // initComponentAndEditPhotoModel before this screen is opened from it.
        val uriToEdited = EditPhotoModel.uriToEdited!!
        val intentActivityEditPhotoView = EditPhotoModel.getIntentForActivityEditPhotoViewWhenOnActivityDrawEditPhoto(this, uriToEdited)

        startActivityForResult(intentActivityEditPhotoView, 10)
        // The screen finishes right after launching the edit screen, so the drawing is discarded.
        finish()
    }

    /**
     * Each dash button applies its width pair, saves the choice and hides the panel.
     */
    fun onClickDashMediumType(view: View) {
        setMinAndMaxDashBy(DashTypeOfDrawFieldType.MEDIUM)
        linearLayoutDashType.visibility = View.GONE
    }

    fun onClickDashThickType(view: View) {
        setMinAndMaxDashBy(DashTypeOfDrawFieldType.THICK)
        linearLayoutDashType.visibility = View.GONE
    }

    fun onClickDashThinType(view: View) {
        setMinAndMaxDashBy(DashTypeOfDrawFieldType.THIN)
        linearLayoutDashType.visibility = View.GONE
    }

    override fun onCreateBusiness(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_draw_edit_photo)

        supportActionBar!!.setDisplayShowTitleEnabled(false)
        // appRuntime must exist before configureColorInSignaturePad and
        // configureDashTypeInSignaturePad, which read it.
        appRuntime = AppRuntime(this)
        // The bitmap comes from the content URI built from EditPhotoModel.pathToPhoto by the edit
        // screen's helper.
        signaturePadDrawEditPhoto.setSignatureBitmap(
                MediaStore.Images.Media.getBitmap(
                        contentResolver,
                        ActivityEditPhotoView.getUriByImage(this, EditPhotoModel.pathToPhoto)
                )
        )

        configureColorInSignaturePad()
        configureDashTypeInSignaturePad()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_activity_draw_edit_photo, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_item_confirm_draw -> {
                val photoToDraw = signaturePadDrawEditPhoto.getTransparentSignatureBitmap(true)
                val uri = getImageUri(photoToDraw)

                // An empty URI means the MediaStore insert failed. Nothing runs, and the screen
                // stays open.
                if (uri != Uri.EMPTY)
                    ActionUpdatePhotoEditedByDraw(this, uri).execute()
            }
            R.id.menu_item_settings_color -> {
                // Hides the dash panel so it is not left open while the color dialog shows.
                linearLayoutDashType.visibility = View.GONE
                manageColorPicker()
            }
            R.id.menu_item_settings_dash -> manageDashType()
        }
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Forces the color and confirm items visible. The dash item keeps its visibility from the
        // menu resource.
        menu.findItem(R.id.menu_item_settings_color).isVisible = true
        menu.findItem(R.id.menu_item_confirm_draw).isVisible = true
        return true
    }

    /**
     * Applies the width pair and saves the type code so configureDashTypeInSignaturePad can
     * restore it next time.
     */
    fun setMinAndMaxDashBy(dashDrawType: DashTypeOfDrawFieldType) {
        signaturePadDrawEditPhoto.setMinWidth(dashDrawType.minWidth)
        signaturePadDrawEditPhoto.setMaxWidth(dashDrawType.maxWidth)
        appRuntime.dashTypeSelectedInDrawEditPhotoView = dashDrawType.type
    }
}
