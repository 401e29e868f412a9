// The view properties that the retired Kotlin Android Extensions plugin generated for
// res/layout/activity_analiticalquery_by_urlpublic.xml: each finds the view with the id of the
// same name.
package kotlinx.android.synthetic.main.activity_analiticalquery_by_urlpublic

import android.app.Activity
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.cyvavik.reatop.R

/**
 * Each access calls findViewById again; nothing is cached. The !! throws NullPointerException when
 * the activity's content has no view with that id, such as before setContentView.
 */
val Activity.webViewTTMultimedia: WebView
    get() = findViewById<WebView>(R.id.webViewTTMultimedia)!!

val Activity.btnAgainTTMultimediaWeb: Button
    get() = findViewById<Button>(R.id.btnAgainTTMultimediaWeb)!!

/**
 * Read it into a local when it is used several times in a row.
 */
val Activity.progressAnaliticalQueryResultByUrlPublic: ProgressBar
    get() = findViewById<ProgressBar>(R.id.progressAnaliticalQueryResultByUrlPublic)!!

val Activity.rlTTMultimediaWebView: RelativeLayout
    get() = findViewById<RelativeLayout>(R.id.rlTTMultimediaWebView)!!

val Activity.txtLoadingTTMultimediaWebView: TextView
    get() = findViewById<TextView>(R.id.txtLoadingTTMultimediaWebView)!!

val Activity.llTTMultimediaErrorWeb: LinearLayout
    get() = findViewById<LinearLayout>(R.id.llTTMultimediaErrorWeb)!!
