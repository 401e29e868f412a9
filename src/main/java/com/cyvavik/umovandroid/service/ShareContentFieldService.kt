/*
 * Opens the system share chooser for a field's content. Only SHARE_MULTIMEDIA_URL is handled, and
 * it is shared as plain text; every other type does nothing.
 */
package com.cyvavik.umovandroid.service

import android.app.Activity
import android.content.Intent
import com.cyvavik.reatop.R
import com.cyvavik.umovandroid.type.ShareContentFieldType

class ShareContentFieldService(private val activity: Activity) {
    /**
     * Sends an ACTION_SEND intent of type text/plain with the text in EXTRA_TEXT. Wrapping it in
     * createChooser shows the chooser titled with shareFieldTo.
     */
    private fun shareTextContent(textToShare: String) {
        val shareIntent: Intent = Intent(Intent.ACTION_SEND)
        shareIntent.setType("text/plain")
        shareIntent.putExtra(Intent.EXTRA_TEXT, textToShare)

        activity.startActivity(
            Intent.createChooser(
                shareIntent,
                activity.getResources().getString(R.string.shareFieldTo)
            )
        )
    }

    fun shareField(textToShare: String, type: ShareContentFieldType) {
        when (type) {
            ShareContentFieldType.SHARE_MULTIMEDIA_URL -> shareTextContent(textToShare)
            else -> {}
        }
    }
}
