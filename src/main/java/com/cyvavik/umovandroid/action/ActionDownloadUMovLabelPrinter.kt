/*
 * Does not download anything itself: it reads the label printer download URL from system
 * parameters and chains to ActionConfirmDownloadApk, passing the UMOV_LABEL_PRINTER download type
 * and its name.
 */
package com.cyvavik.umovandroid.action

import android.app.Activity

import com.cyvavik.umovandroid.service.SystemParametersService
import com.cyvavik.umovandroid.type.ApplicationDownloadType

class ActionDownloadUMovLabelPrinter(activity: Activity) : LinkedAction(activity) {

    /**
     * The action and both extra keys are built from UMOV_LABEL_PRINTER_PACKAGE, so changing the
     * package changes all three; the directory name stands apart.
     */
    companion object {
        val UMOV_LABEL_PRINTER_PACKAGE = "me.zenromex.umovmelabelprinter"
        val UMOV_LABEL_PRINTER = UMOV_LABEL_PRINTER_PACKAGE + ".PRINT"
        val UMOV_LABEL_PRINTER_MACADDRESS_FIELD = "$UMOV_LABEL_PRINTER_PACKAGE.MACADRESS"
        val UMOV_LABEL_PRINTER_LABEL_FIELD = "$UMOV_LABEL_PRINTER_PACKAGE.LABELTOPRINT"
        val UMOV_LABEL_PRINTER_DIRECTORY = "uMovLabelPrinter"
    }

    override fun saveStateForRestore() {}

    override fun undoAction() {}

    override fun doAction() {
        // System parameters are read each time doAction runs, so the URL reflects the current
        // settings.
        val systemParameters = SystemParametersService(activity).systemParameters
        val urlDownload = systemParameters.urlToDownloadUMovMeLabelPrinter
        val applicationDownloadType = ApplicationDownloadType.UMOV_LABEL_PRINTER
        result.nextAction = ActionConfirmDownloadApk(activity, urlDownload, applicationDownloadType.getName(), applicationDownloadType)
    }

}
