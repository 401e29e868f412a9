// The view properties that the retired Kotlin Android Extensions plugin generated for
// res/layout/activity_edit_photo_view.xml: each finds the view with the id of the same name.
package kotlinx.android.synthetic.main.activity_edit_photo_view

import android.app.Activity
import android.widget.ImageView
import com.cyvavik.reatop.R

/**
 * Looked up on every access; the !! throws NullPointerException when the content has no such view.
 */
val Activity.imageViewEditPhoto: ImageView
    get() = findViewById<ImageView>(R.id.imageViewEditPhoto)!!
