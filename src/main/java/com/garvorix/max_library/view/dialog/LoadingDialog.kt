/*
 * Shows a loading dialog with a transparent window background that touches outside cannot cancel;
 * show and dismiss act only when the showing state would change, so repeated calls do nothing
 * extra.
 */
package com.garvorix.max_library.view.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.TextView
import com.garvorix.max_library.R

class LoadingDialog(context: Context) : Dialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.dialog_loading)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCanceledOnTouchOutside(false)
    }

    override fun show() {
        if (!this.isShowing) {
            super.show()
        }
    }

    fun show(text:String) {
        if (!this.isShowing) {
            super.show()
        }
        // The text is set after show so the layout from onCreate is in place; calling this while
        // already showing only updates the text.
        findViewById<TextView>(R.id.dialog_loading_text).text = text
    }

    override fun dismiss() {
        if (this.isShowing) {
            super.dismiss()
        }
    }
}
