/*
 * Shows a result screen and hands a result payload back when the user taps back. open() puts an
 * image resource id, a title, two message strings and the payload into extras and navigates
 * through StartUtlis. initData reads them, then fills or hides views. The back tap matches the
 * title text to pick a nullable listener on GarvoRixMax and calls its onSuccess with the payload,
 * then finishes. The payload itself is never displayed.
 */
package com.garvorix.max_library.common

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.garvorix.max_library.R
import com.garvorix.max_library.base.BaseActivity
import com.garvorix.max_library.base.GarvoRixMax
import com.garvorix.max_library.common.route.StartUtlis
import kotlinx.android.synthetic.main.activity_succer.*

class SuccessActivity : BaseActivity<Psuccer>() {
    override fun getLayoutId(): Int {
        return R.layout.activity_succer
    }


    override fun initData(savedInstanceState: Bundle?) {
        val title = intent.getStringExtra("title")
        // A missing extra reads as 0, so the layout's own image stays; only a positive id replaces
        // it.
        val imgSuccer = intent.getIntExtra("imgSuccer", 0)
        val succerTitleMsg = intent.getStringExtra("succerTitleMsg")
        val succerMsg = intent.getStringExtra("succerMsg")
        val succerData = intent.getStringExtra("succerData")

        tv_title.text = title
        // An empty or null message hides its view with INVISIBLE rather than GONE, so the view
        // keeps its space and the rest of the layout does not shift.
        if (TextUtils.isEmpty(succerTitleMsg)) {
            tv_msg_title.visibility = View.INVISIBLE
        } else {
            tv_msg_title.text = succerTitleMsg
        }
        if (TextUtils.isEmpty(succerMsg)) {
            tv_succer_msg.visibility = View.INVISIBLE
        } else {
            tv_succer_msg.text = succerMsg
        }
        if (imgSuccer > 0) {
            iv_succer.setImageResource(imgSuccer)
        }
        tv_succer_msg.text = succerMsg
        text_back.setOnClickListener {

            if (title != null) {
                // Four exact titles forward succerData; any other title, or a listener that is
                // unset, finishes without a callback.
                when (title) {
                    "身份认证" -> {//认证
                        GarvoRixMax.authentication?.onSuccess(
                            succerData
                                        )
                    }
                    "活体检测" -> {//活体
                        GarvoRixMax.liveListener?.onSuccess(
                            succerData
                        )
                    }
                    "机动车登记证" -> {//车辆
                        GarvoRixMax.mVRC?.onSuccess(succerData)
                    }
                    "证件识别" -> {//证件
                        GarvoRixMax.idcard?.onSuccess(succerData)
                    }
                }
            }
            finish()
        }
    }

    override fun newP(): Psuccer {
        return Psuccer()
    }

    companion object {
        fun open(
            imgSuccer: Int/*成功的图片id*/,
            title: String/*标题*/,
            succerTitleMsg: String/*标题结果*/,
            succerMsg: String/*识别的结果*/,
            succerData: String,
        ) {
            StartUtlis.build(SuccessActivity::class.java)
                    .putInt("imgSuccer", imgSuccer)
                    .putString("title", title)
                    .putString("succerTitleMsg", succerTitleMsg)
                    .putString("succerMsg", succerMsg)
                    .putString("succerData", succerData)
                    .navigation()
        }
    }
}
