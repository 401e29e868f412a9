// The view properties that the retired Kotlin Android Extensions plugin generated for
// res/layout/activity_draw_edit_photo.xml: each finds the view with the id of the same name.
package kotlinx.android.synthetic.main.activity_draw_edit_photo

import android.app.Activity
import android.widget.LinearLayout
import com.cyvavik.reatop.R
import com.github.gcacace.signaturepad.views.SignaturePad

/**
 * Each access looks the view up again. The !! throws NullPointerException when the content has no
 * view with that id.
 */
val Activity.signaturePadDrawEditPhoto: SignaturePad
    get() = findViewById<SignaturePad>(R.id.signaturePadDrawEditPhoto)!!

val Activity.linearLayoutDashType: LinearLayout
    get() = findViewById<LinearLayout>(R.id.linearLayoutDashType)!!
