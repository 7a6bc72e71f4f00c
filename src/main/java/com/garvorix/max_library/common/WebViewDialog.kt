/*
 * Builds a non-cancelable alert dialog whose only content is a JavaScript-enabled WebView showing
 * an HTML string. getInstance creates a fresh builder on each call and keeps it in mInstance. The
 * init block creates and attaches the WebView, setContenText loads HTML into it, and show()
 * displays the dialog. Alerts raised by the page go to WebViewDialogChromeClient.
 */
package com.garvorix.max_library.common

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog

class WebViewDialog private constructor(private val mContext: Context) : AlertDialog.Builder(mContext) {
    companion object {
        private var mInstance: WebViewDialog? = null

        @Synchronized
        fun getInstance(context: Context): WebViewDialog {
            // Every call replaces the stored instance, so a caller never receives a builder tied
            // to an earlier context.
            mInstance = WebViewDialog(context)
            return mInstance!!
        }
    }

    var content = ""

    var webView: WebView? = null

    init {
        setCancelable(false)
        // The WebView exists before any setter runs, so setContenText can load into it right after
        // getInstance.
        webView = WebView(context)
        setView(webView)
        initWebview()
    }


    /**
     * Only shows when the context is an Activity that is not finishing, and returns the shown
     * dialog; otherwise the returned dialog comes from a separate create() call.
     */
    override fun show(): AlertDialog {
        if (mContext is Activity) {
            if (!mContext.isFinishing) {
                return super.show()
            }
        }
        return create()
    }


    @SuppressLint("SetJavaScriptEnabled")
    fun initWebview() {
        val webSettings = webView?.settings

        webSettings?.setJavaScriptEnabled(true)
        webSettings?.setSupportZoom(false)
        webSettings?.setBuiltInZoomControls(false)
        webSettings?.setDisplayZoomControls(false)
        webView?.setWebChromeClient(WebViewDialogChromeClient())
    }

    fun setContenText(content: String): WebViewDialog {
        this.content = content
        // With a null base URL, relative links in the HTML have nothing to resolve against.
        // Returning this allows chaining into show().
        webView?.loadDataWithBaseURL(null, content, "text/html", "utf-8", null)

        return this
    }

}
