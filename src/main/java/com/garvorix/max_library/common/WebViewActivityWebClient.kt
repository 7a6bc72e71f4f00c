/*
 * Keeps link navigation inside the same WebView by loading each requested URL there itself.
 */
package com.garvorix.max_library.common

import android.webkit.WebView
import android.webkit.WebViewClient

class WebViewActivityWebClient : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        view?.loadUrl(url)
        return true
    }
}
