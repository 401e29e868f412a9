/*
 * Fills a status screen with four lines of text: counts of data and media records waiting to be
 * sent, the last sync date and time, and the app version. onCreateBusiness sets the layout and
 * back action, then calls one method per line. Each looks up its own TextView and sets its text,
 * so they share no state and their order only matters to readers.
 */
package com.cyvavik.umovandroid.view

import android.os.Bundle
import android.widget.TextView
import com.cyvavik.reatop.R
import com.cyvavik.reatop.R.id
import com.cyvavik.umovandroid.action.ActionBack
import com.cyvavik.umovandroid.lib.util.DateFormatter
import com.cyvavik.umovandroid.service.ActivityHistoricalReadyToBeSentService
import com.cyvavik.umovandroid.service.MediaHistoricalReadyToBeSentService
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity

class ActivityApplicationStatus : TTActionBarActivity() {

    override fun onCreateBusiness(savedInstanceState: Bundle?) {

        setContentView(R.layout.activity_app_status)
        setBackAction(resources.getString(R.string.applicationStatus), ActionBack(this))
        addSyncCountPendingFromView()
        addMediaCountPendingFromView()
        addLastSyncDateFromView()
        addAppVersionFromView()
    }

    private fun addAppVersionFromView() {
        val txtAppVersion = findViewById<TextView>(id.txtAppVersion)
        // The version is a literal appended after the localized label; it is not read from the
        // installed package.
        txtAppVersion.text = getString(R.string.appVersion) + ": 08.29"
    }

    private fun addSyncCountPendingFromView() {
        val txtDataPendingSent = findViewById<TextView>(id.txtDataPendingSent)
        // The record count comes from the service and follows the label after one space, e.g.
        // "label 3". The media count below works the same way.
        val count = ActivityHistoricalReadyToBeSentService(this@ActivityApplicationStatus).recordsCount
        txtDataPendingSent.text = getString(R.string.dataPendingSent) + " " + count
    }

    private fun addMediaCountPendingFromView() {
        val txtMediaPendingSent = findViewById<TextView>(id.txtMediaPendingSent)
        val count = MediaHistoricalReadyToBeSentService(this@ActivityApplicationStatus).recordsCount
        txtMediaPendingSent.text = getString(R.string.mediaPendingSent) + " " + count
    }

    private fun addLastSyncDateFromView() {
        val mobileParameters = mobileParametersService.mobileParameters
        val dateFormatter = DateFormatter()
        // The stored sync stamp is split into a date and a time in DB format. Each part is then
        // converted to a localized string on its own.
        val lastSyncDate = dateFormatter.convertStringInternalFormatToStringDateDBFormat(mobileParameters.lastSyncDateAndTime)
        val lastSyncDateFormat = dateFormatter.convertStringDateDBFormatToStringLocalizedFormat(lastSyncDate)
        val lastSyncTime = dateFormatter.convertStringInternalFormatToStringTimeDBFormat(mobileParameters.lastSyncDateAndTime)
        val lastSyncHourFormat = dateFormatter.convertStringTimeDBFormatToStringLocalizedFormat(lastSyncTime)
        // If both parts are null or empty, the view keeps its layout text. If only one is empty,
        // the label still holds both slots separated by spaces.
        if (!lastSyncDateFormat.isNullOrEmpty() || !lastSyncHourFormat.isNullOrEmpty()) {
            val txtLastSyncDate = findViewById<TextView>(id.txtLastSyncDate)
            txtLastSyncDate.text = getString(R.string.lastSyncDate) + " " + lastSyncDateFormat + " " + lastSyncHourFormat
        }
    }

}
