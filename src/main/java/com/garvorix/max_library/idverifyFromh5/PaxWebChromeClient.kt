/*
 * Routes a page's file input to the chooser intent that WebView builds and returns the picked Uris
 * to the page. The hosting activity must forward its onActivityResult calls here.
 */
package com.garvorix.max_library.idverifyFromh5

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

/**
 * The H5 page's chrome client: a file input opens the system chooser, and the activity hands the
 * chooser's answer back through onActivityResult.
 */
class PaxWebChromeClient(val activity: Activity) : WebChromeClient() {
    private val FILE_CHOOSER_CODE = 100
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        // Only the newest callback is kept, so a second chooser opened before a result replaces
        // the first callback without answering it.
        this.filePathCallback = filePathCallback
        activity.startActivityForResult(fileChooserParams!!.createIntent(), FILE_CHOOSER_CODE)
        // Returning true tells WebView that this client owns the request and will answer the
        // callback.
        return true
    }

    /**
     * A cancelled chooser gives the page null, which WebView needs before it opens another one.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results for other request codes are ignored, and the pending callback stays set.
        if (requestCode != FILE_CHOOSER_CODE) return
        filePathCallback?.onReceiveValue(FileChooserParams.parseResult(resultCode, data))
        // Cleared so that a later result can't answer the same callback twice.
        filePathCallback = null
    }
}
