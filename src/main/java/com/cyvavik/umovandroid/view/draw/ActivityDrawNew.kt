/*
 * Lets the user draw or sign on a pad, optionally under a caption from the intent, and hands the
 * result to a save action. onCreateBusiness reads the field id, caption, stored parameters and
 * feature toggles, may force landscape, then sets up the pad and the thickness buttons. Each
 * thickness button stores the chosen size through mobileParametersService and reapplies it to the
 * pad. screenTouched records whether the pad holds strokes; getBitmap and the save action both
 * rely on it. A processing dialog opened when a bitmap is built stays up until onDestroy dismisses
 * it.
 */
package com.cyvavik.umovandroid.view.draw

import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Bundle
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import com.github.clans.fab.FloatingActionButton
import com.github.clans.fab.FloatingActionMenu
import com.github.gcacace.signaturepad.views.SignaturePad
import com.cyvavik.reatop.R
import com.cyvavik.reatop.R.id
import com.cyvavik.umovandroid.action.ActionActivityDrawSave
import com.cyvavik.umovandroid.action.ActionBack
import com.cyvavik.umovandroid.model.FeatureToggle
import com.cyvavik.umovandroid.model.MobileParameters
import com.cyvavik.umovandroid.service.CustomThemeService
import com.cyvavik.umovandroid.service.FeatureToggleService
import com.cyvavik.umovandroid.service.LanguageService
import com.cyvavik.umovandroid.service.ServiceProvider
import com.cyvavik.umovandroid.type.DashTypeOfDrawFieldType
import com.cyvavik.umovandroid.view.ProcessingDialog
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity

class ActivityDrawNew : TTActionBarActivity() {

    /**
     * Stays 0 when the intent carries no field id.
     */
    private var fieldId: Long = 0

    private lateinit var mobileParameters: MobileParameters
    private lateinit var featureToggle: FeatureToggle
    private var processingDialog: ProcessingDialog? = null
    /**
     * TextUtils.isEmpty treats null and "" alike as no caption. A non-empty caption is shown above
     * the pad and drawn into the exported image.
     */
    private var texToDrawOnCanvas: String? = null
    /**
     * Set on the first stroke and cleared when the pad clears. While false, getBitmap returns null
     * and no dialog is shown.
     */
    private var screenTouched: Boolean = false

    companion object {

        val INTENT_FIELD_ID = "FIELD_ID"
        val INTENT_TEXT_TO_DRAW_ON_CANVAS = "TEXT_TO_DRAW_ON_CANVAS"
        /**
         * These are positions passed to menu.getItem, not ids. The clear item must come first and
         * the save item second in menu_activity_draw_new.
         */
        private val MENU_DELETE_DRAW = 0
        private val MENU_SAVE_DRAW = 1
    }

    override fun onCreateBusiness(savedInstanceState: Bundle?) {

        setContentView(R.layout.activity_draw_new)
        setBackAction(ActionBack(this))
        fieldId = intent.getLongExtra(INTENT_FIELD_ID, 0)
        texToDrawOnCanvas = intent.getStringExtra(INTENT_TEXT_TO_DRAW_ON_CANVAS)
        mobileParameters = mobileParametersService.mobileParameters
        featureToggle = FeatureToggleService(this).featureToggle
        // The landscape request happens only when the toggle is on; otherwise the orientation is
        // left as declared.
        if (featureToggle.isEnableOpenSignatureFieldOnLandscapeMode) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        configureCanvasAndSignaturePad()
        configureFloatingActionMenuAndFloatingActionItems()

    }

    private fun configureCanvasAndSignaturePad() {

        if (hasTexToDrawOnCanvas()) {
            findViewById<TextView>(id.tvTextToDrawOnCanvas).visibility = View.VISIBLE
            findViewById<TextView>(id.tvTextToDrawOnCanvas).text = texToDrawOnCanvas
        }
        createAndRefreshSignaturePad()
    }

    private fun hasTexToDrawOnCanvas(): Boolean {
        return !TextUtils.isEmpty(texToDrawOnCanvas)
    }

    private fun configureFloatingActionMenuAndFloatingActionItems() {

        findViewById<FloatingActionButton>(id.fabThin).setImageResource(customThemeService.getDrawableIdByButtonsIconsGroup("icon_dashthin"))
        findViewById<FloatingActionButton>(id.fabThin).setOnClickListener(selectDashThinOfDraw())
        findViewById<FloatingActionButton>(id.fabMedium).setImageResource(customThemeService.getDrawableIdByButtonsIconsGroup("icon_dashmedium"))
        findViewById<FloatingActionButton>(id.fabMedium).setOnClickListener(selectDashMediumOfDraw())
        findViewById<FloatingActionButton>(id.fabThick).setImageResource(customThemeService.getDrawableIdByButtonsIconsGroup("icon_dashthick"))
        findViewById<FloatingActionButton>(id.fabThick).setOnClickListener(selectDashThickOfDraw())

    }

    /**
     * Called once at creation and again after each thickness change. Each call reapplies the
     * stroke widths from the stored size type and registers the listener again.
     */
    private fun createAndRefreshSignaturePad() {

        findViewById<SignaturePad>(id.signaturePad).visibility = View.VISIBLE
        findViewById<SignaturePad>(id.signaturePad).setMinWidth(DashTypeOfDrawFieldType.getDashTypeOfDrawFieldTypeByType(mobileParameters.sizeDashTypeOfDrawField).getMinWidth())
        findViewById<SignaturePad>(id.signaturePad).setMaxWidth(DashTypeOfDrawFieldType.getDashTypeOfDrawFieldTypeByType(mobileParameters.sizeDashTypeOfDrawField).getMaxWidth())

        findViewById<SignaturePad>(id.signaturePad).setOnSignedListener(object : SignaturePad.OnSignedListener {
            override fun onStartSigning() {
                screenTouched = true
            }

            // Nothing is needed here, because onStartSigning has already set screenTouched.
            override fun onSigned() {
            }

            override fun onClear() {
                screenTouched = false
            }
        })

    }

    private fun selectDashThinOfDraw(): View.OnClickListener {

        return View.OnClickListener {
            findViewById<FloatingActionMenu>(id.multiple_actions).close(true)
            // The new size is written into the shared mobileParameters and saved. The pad is then
            // reconfigured so the next strokes use it.
            mobileParameters.sizeDashTypeOfDrawField = DashTypeOfDrawFieldType.THIN.getType()
            mobileParametersService.update(mobileParameters)
            createAndRefreshSignaturePad()
        }

    }

    private fun selectDashMediumOfDraw(): View.OnClickListener {

        return View.OnClickListener {
            findViewById<FloatingActionMenu>(id.multiple_actions).close(true)
            mobileParameters.sizeDashTypeOfDrawField = DashTypeOfDrawFieldType.MEDIUM.getType()
            mobileParametersService.update(mobileParameters)
            createAndRefreshSignaturePad()
        }

    }

    private fun selectDashThickOfDraw(): View.OnClickListener {

        return View.OnClickListener {
            findViewById<FloatingActionMenu>(id.multiple_actions).close(true)
            mobileParameters.sizeDashTypeOfDrawField = DashTypeOfDrawFieldType.THICK.getType()
            mobileParametersService.update(mobileParameters)
            createAndRefreshSignaturePad()
        }

    }

    /**
     * Returns null when nothing was drawn. Otherwise it shows the processing dialog before
     * building a caption-plus-drawing or drawing-only image, and leaves the dialog open.
     */
    fun getBitmap(): Bitmap? {
        if (screenTouched) {
            showProcessingDialog()
            if (hasTexToDrawOnCanvas()) {
                return getBitmapWithValueFormula()
            } else {
                return getBitmapWithoutValueFormula()
            }
        }
        return null
    }

    private fun showProcessingDialog() {
        processingDialog = ProcessingDialog(this)
        processingDialog!!.setMode(ProcessingDialog.MODE_PROCESSING)
        processingDialog!!.show()
    }

    /**
     * The caption is wrapped to the pad bitmap's width at 24 px and stacked above the drawing on
     * white. Example: a 600x300 pad bitmap and a 60-px-high caption give a 600x360 image, with
     * text in rows 0–59 and the drawing from row 60.
     */
    private fun getBitmapWithValueFormula(): Bitmap {
        val bitmapSignaturePad = findViewById<SignaturePad>(id.signaturePad)!!.getTransparentSignatureBitmap(isCropBitmapWhenHasTextValueAndDisableCropActive())
        val textPaint = TextPaint()
        textPaint.isAntiAlias = true
        textPaint.textSize = 24f
        textPaint.color = Color.BLACK
        val staticLayout = StaticLayout(
                findViewById<TextView>(id.tvTextToDrawOnCanvas).text.toString(),
                textPaint,
                bitmapSignaturePad.width, Layout.Alignment.ALIGN_NORMAL, 1f, 0.0f, false)
        val bitmapWithTextAndSignaturePad = Bitmap.createBitmap(bitmapSignaturePad.width, (bitmapSignaturePad.height + staticLayout.height), Bitmap.Config.ARGB_8888)
        val bitmapWithTextAndSignaturePadCanvas = Canvas(bitmapWithTextAndSignaturePad)
        bitmapWithTextAndSignaturePadCanvas.drawColor(Color.WHITE)
        staticLayout.draw(bitmapWithTextAndSignaturePadCanvas)
        bitmapWithTextAndSignaturePadCanvas.drawBitmap(bitmapSignaturePad, 0f, staticLayout.height.toFloat(), textPaint)
        return bitmapWithTextAndSignaturePad
    }

    /**
     * The pad bitmap is transparent. Drawing it at (0,0) over a white fill gives an opaque copy of
     * the same size.
     */
    private fun getBitmapWithoutValueFormula(): Bitmap {
        val bitmapSignaturePad = findViewById<SignaturePad>(id.signaturePad)!!.getTransparentSignatureBitmap(isCropBitmapWhenHasTextValueAndDisableCropActive())
        val bitmapWithSignaturePad = Bitmap.createBitmap(bitmapSignaturePad.width, bitmapSignaturePad.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmapWithSignaturePad)
        canvas.drawColor(Color.WHITE)
        canvas.drawBitmap(bitmapSignaturePad, 0f, 0f, null)
        return bitmapWithSignaturePad
    }

    /**
     * Gives the flag passed to getTransparentSignatureBitmap. It is true without a caption, and
     * true with a caption unless isDisableCropFromDrawField is set. It is false only when both a
     * caption is present and that toggle is on.
     */
    fun isCropBitmapWhenHasTextValueAndDisableCropActive(): Boolean {
        if (!hasTexToDrawOnCanvas()) {
            return true
        }
        if (hasTexToDrawOnCanvas() && !featureToggle.isDisableCropFromDrawField) {
            return true
        }
        return false
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_activity_draw_new, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Icons come from this CustomThemeService fetched through ServiceProvider. Titles are
        // tinted through the inherited customThemeService.
        val theme = ServiceProvider(this).getService(CustomThemeService::class.java)
        //delete
        menu.getItem(MENU_DELETE_DRAW).title = customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "general.clear"))
        menu.getItem(MENU_DELETE_DRAW).setIcon(theme.getDrawableIdByButtonsIconsGroup("icon_trash"))
        //save
        menu.getItem(MENU_SAVE_DRAW).title = customThemeService.getTextWithThemePrimaryColor(LanguageService.getValue(this, "general.OK"))
        menu.getItem(MENU_SAVE_DRAW).setIcon(theme.getDrawableIdByButtonsIconsGroup("icon_check"))
        return true
    }

    /**
     * Closes the processing dialog left open by getBitmap if it is still showing, so it is not
     * left attached to a finished activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        dismissDialog()
    }

    private fun dismissDialog() {
        if (processingDialog != null) {
            if (processingDialog!!.isShowing) {
                processingDialog!!.dismiss()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // The superclass result is ignored; this method returns true for every item.
        super.onOptionsItemSelected(item)

        when (item.itemId) {

            R.id.deleteDraw -> {
                // Clearing the pad fires its onClear callback, which resets screenTouched, so a
                // later save passes a null bitmap.
                findViewById<SignaturePad>(id.signaturePad)!!.clear()
            }
            R.id.saveDraw -> {
                // Disabled before saving a drawing so a second tap on save cannot start another
                // save; a blank pad leaves it enabled, as the screen stays open to draw and save.
                item.isEnabled = !screenTouched
                // getBitmap runs first and yields null for a blank pad. screenTouched is passed
                // too, so the action receives the blank state explicitly as well as the bitmap.
                ActionActivityDrawSave(this, getBitmap(), fieldId, false, screenTouched).execute()
            }

        }
        return true
    }

}
