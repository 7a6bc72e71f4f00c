/*
 * Shows JavaScript alert() messages from a WebView in a native, non-cancelable dialog with one
 * confirm button.
 */
package com.garvorix.max_library.common

import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog

class WebViewActivityChromeClient : WebChromeClient() {

    override fun onJsAlert(webView: WebView, url: String?, message: String?, result: JsResult): Boolean {
        val localBuilder = AlertDialog.Builder(webView.context)
        localBuilder.setMessage(message).setPositiveButton("确定", null)
        localBuilder.setCancelable(false)
        localBuilder.create().show()
        // Confirming at once lets the page continue before the user dismisses the dialog.
        // Returning true stops WebView from showing its own alert.
        result.confirm()
        return true
    }
}
