/*
 * Shows a message dialog with an optional title and message and up to three buttons, configured
 * through MsgBuild, whose setters return the builder for chaining. The builder's create makes the
 * dialog only while its weakly held context is still alive and returns null otherwise; its show
 * creates the dialog and then shows it. The dialog inflates its layout in init and fills the views
 * later, in a post on the root view. A click runs the matching listener first and then dismisses
 * when clickDismiss is true.
 */
package com.garvorix.max_library.view.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.garvorix.max_library.R
import com.garvorix.max_library.util.LogUtil
import java.lang.ref.WeakReference

class MsgShargooDialog(context: Context, var build: MsgBuild) : Dialog(context, R.style.Garvorix_MsgDialog) {

    /**
     * Inflated without a parent, so initData looks up every child view through this reference
     * rather than the dialog.
     */
    lateinit var rootView: View

    init {
        LogUtil.e("MsgShargooDialog", "init方法")
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_msg_layout_shargoo, null, false)
        this.setContentView(rootView)
        // Views are filled in once the layout has been attached
        rootView.post {
            initData()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtil.e("MsgShargooDialog", "onCreate方法")
    }

    override fun onCreatePanelView(featureId: Int): View? {
        return super.onCreatePanelView(featureId)
    }

    override fun show() {
        super.show()
    }

    /**
     * Texts and isCancelable are read from build only once, here; the click handlers read the
     * listeners and clickDismiss from build at click time, so changes to those still apply later.
     */
    private fun initData() {
        setCancelable(build.isCancelable)
        if (build.title.isEmpty()) {
            rootView.findViewById<TextView>(R.id.tv_title).visibility = View.GONE
        } else {
            rootView.findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
            rootView.findViewById<TextView>(R.id.tv_title).text = build.title
        }

        if (build.message.isEmpty()) {
            rootView.findViewById<TextView>(R.id.tv_message).visibility = View.GONE
        } else {
            rootView.findViewById<TextView>(R.id.tv_message).visibility = View.VISIBLE
            rootView.findViewById<TextView>(R.id.tv_message).text = build.message
        }

        if (build.centerTxt.isEmpty()) {
            rootView.findViewById<TextView>(R.id.tv_center).visibility = View.GONE
        } else {
            rootView.findViewById<TextView>(R.id.tv_center).visibility = View.VISIBLE
            rootView.findViewById<TextView>(R.id.tv_center).text = build.centerTxt
        }

        // tv_yes and tv_cancel have no VISIBLE branch, so they keep the layout's visibility unless
        // their text is empty.
        rootView.findViewById<TextView>(R.id.tv_yes).text = build.yesTxt
        rootView.findViewById<TextView>(R.id.tv_cancel).text = build.cancelTxt
        rootView.findViewById<TextView>(R.id.tv_center).text = build.centerTxt

        if (build.yesTxt.isEmpty()) {
            rootView.findViewById<TextView>(R.id.tv_yes).visibility = View.GONE
        }
        if (build.cancelTxt.isEmpty()) {
            rootView.findViewById<TextView>(R.id.tv_cancel).visibility = View.GONE
        }
        if (build.centerTxt.isEmpty()) {
            rootView.findViewById<TextView>(R.id.tv_center).visibility = View.GONE
        }

        rootView.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            // The listener runs before dismissal, so it receives the dialog while it is still
            // showing.
            build.mCancelListener?.invoke(this)
            if (build.clickDismiss) {
                dismiss()
                // Only the cancel button also calls cancel(), which goes through Dialog's cancel
                // path, so an OnCancelListener set on the dialog is notified as well.
                cancel()
            }
        }
        rootView.findViewById<TextView>(R.id.tv_yes).setOnClickListener {
            build.mYesListener?.invoke(this)
            if (build.clickDismiss) {
                dismiss()
            }
        }
        rootView.findViewById<TextView>(R.id.tv_center).setOnClickListener {
            build.mCenterListener?.invoke(this)
            if (build.clickDismiss) {
                dismiss()
            }
        }
    }


    class MsgBuild(context: Context) {
        var title: String = ""
        var message: String = ""
        var cancelTxt: String = ""
        var centerTxt: String = ""
        var yesTxt: String = ""
        /**
         * The context is held weakly so that a builder kept around does not keep the context
         * alive; create returns null once the context has been collected.
         */
        var mcontext = WeakReference<Context>(context)
        var mYesListener: ((MsgShargooDialog) -> Unit)? = null
        var mCancelListener: ((MsgShargooDialog) -> Unit)? = null
        var mCenterListener: ((MsgShargooDialog) -> Unit)? = null
        /**
         * By default the back key cannot cancel the dialog, and any button click dismisses it.
         */
        var isCancelable: Boolean = false
        var clickDismiss: Boolean = true

        fun setTitle_2(title: String): MsgBuild{
            this.title = title
            return this
        }

        fun setMessage_2(messageText: String): MsgBuild{
            this.message = messageText
            return this
        }


        fun setCancelable_2(isCancelable: Boolean): MsgBuild{
            this.isCancelable = isCancelable
            return this
        }

        fun setClickDismiss(clickDismiss: Boolean): MsgBuild{
            this.clickDismiss = clickDismiss
            return this
        }

        /**
         * Setting a listener also sets the button text; a button is hidden only while its text is
         * empty, so passing "" hides it even though its listener is stored.
         */
        fun setYesListener(
            yestext: String = "确定",
            yesListener: (MsgShargooDialog) -> Unit
        ): MsgBuild {
            this.yesTxt = yestext
            this.mYesListener = yesListener
            return this
        }

        fun setCancelListener(
            cancelText: String = "取消",
            cancelListener: (MsgShargooDialog) -> Unit
        ): MsgBuild {
            this.cancelTxt = cancelText
            this.mCancelListener = cancelListener
            return this
        }

        fun setCenterListener(
            centerText: String = "重新采集",
            centerListener: (MsgShargooDialog) -> Unit
        ): MsgBuild {
            this.centerTxt = centerText
            this.mCenterListener = centerListener
            return this
        }

        /**
         * When the context has been collected, nothing is shown and null is returned.
         */
        fun show(): MsgShargooDialog? {
            val dialog = create()
            dialog?.show()
            return dialog
        }

        fun create(): MsgShargooDialog? {
            return mcontext.get()?.let {
                MsgShargooDialog(it,this)
            }
        }
    }
}
