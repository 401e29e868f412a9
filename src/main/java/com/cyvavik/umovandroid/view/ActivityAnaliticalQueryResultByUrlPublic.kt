/*
 * Shows, in a WebView, the page whose address arrives in the launching intent's extra. It covers
 * the page with a loading overlay during each load and swaps in an error panel with a retry button
 * when the main page fails. onCreateBusiness sets up the layout, back action and WebView before
 * the first loadUrl, then themes the retry button and the spinner. The client callbacks and the
 * retry listener share urlReceivedError: an error sets it, and a retry reloads only while it is
 * set.
 */
package com.cyvavik.umovandroid.view

import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.cyvavik.reatop.R
import com.cyvavik.umovandroid.action.ActionBack
import com.cyvavik.umovandroid.service.CustomThemeService
import com.cyvavik.umovandroid.service.LanguageService
import com.cyvavik.umovandroid.util.UMovUtils
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity
import kotlinx.android.synthetic.main.activity_analiticalquery_by_urlpublic.*

class ActivityAnaliticalQueryResultByUrlPublic : TTActionBarActivity() {
    // Set only by a main-frame error and cleared by every retry tap. A tap that follows no error
    // just leaves it false.
    var urlReceivedError = false
    // Read from the intent in onCreateBusiness. Kotlin's toString() on a null String? gives the
    // text "null", so a missing extra makes that text the URL.
    var urlPublicForShow = ""

    companion object{
        /**
         * Intent extra key under which the caller passes the URL to show.
         */
        val URL_PUBLIC_FROM_HISTORICAL = "URL_PUBLIC_FROM_HISTORICAL"
    }

    override fun onCreateBusiness(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_analiticalquery_by_urlpublic)
        setActionBarBackButton(LanguageService.getValue(this, "menu.queries"), ActionBack(this))
        urlPublicForShow = intent.getStringExtra(URL_PUBLIC_FROM_HISTORICAL).toString()
        // Runs before the loadUrl below, so the settings and this client are handed over before
        // the first page starts.
        UMovUtils(this).addSettingsOnWebView(webViewTTMultimedia, getWebViewClient(), WebChromeClient())

        webViewTTMultimedia.loadUrl(urlPublicForShow)
        val customTheme = CustomThemeService(this).customTheme
        btnAgainTTMultimediaWeb.setTextColor(customTheme.getComponentsPrimaryColor())
        btnAgainTTMultimediaWeb.setOnClickListener(onClickTryAgain())
        paintProgressBarWithPrimaryColorTheme()

    }

    private fun onClickTryAgain(): View.OnClickListener {
        return View.OnClickListener {
            // Reloads only after a recorded error. This also restores the WebView, which
            // onReceivedError hid.
            if (urlReceivedError) {
                webViewTTMultimedia.visibility = View.VISIBLE
                llTTMultimediaErrorWeb.visibility = View.GONE
                webViewTTMultimedia.loadUrl(urlPublicForShow)
            }
            urlReceivedError = false
        }
    }

    private fun paintProgressBarWithPrimaryColorTheme() {
        // SRC_IN keeps the spinner's shape and replaces its colour with the theme's primary
        // colour.
        progressAnaliticalQueryResultByUrlPublic.indeterminateDrawable.setColorFilter(CustomThemeService(activity).customTheme.componentsPrimaryColor, PorterDuff.Mode.SRC_IN)
    }

    fun getWebViewClient(): WebViewClient {
        return object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                rlTTMultimediaWebView.visibility = View.GONE
            }

            /**
             * Fires on every load, including retries. It shows the overlay, spinner and loading
             * text again after onPageFinished hid them.
             */
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                rlTTMultimediaWebView.visibility = View.VISIBLE
                progressAnaliticalQueryResultByUrlPublic.visibility = View.VISIBLE
                txtLoadingTTMultimediaWebView.text = view!!.resources.getString(R.string.loadingUrlTTMultimediaWeb)
                txtLoadingTTMultimediaWebView.setTextColor(view.resources.getColor(R.color.black_1))
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                // Errors on subresources such as images are ignored. When request is null, the
                // comparison is null == false, which is false, so a null request counts as a
                // main-frame error.
                if (request?.isForMainFrame == false) return
                urlReceivedError = true
                // Hides the WebView itself; the retry button makes it visible again before
                // reloading.
                view!!.visibility = View.GONE
                llTTMultimediaErrorWeb.visibility = View.VISIBLE
            }
        }
    }
}
