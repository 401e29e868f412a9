/*
 * Activity built on TTActivity that forwards setContentView unchanged and does no work in
 * onCreateBusiness.
 */
package com.cyvavik.umovandroid.view.draw

import android.os.Bundle
import android.view.View

import com.cyvavik.umovandroid.view.lib.TTActivity

class GraphicsActivity : TTActivity() {

    override fun setContentView(view: View) {
        super.setContentView(view)
    }

    override fun onCreateBusiness(savedInstanceState: Bundle) {
    }

}
