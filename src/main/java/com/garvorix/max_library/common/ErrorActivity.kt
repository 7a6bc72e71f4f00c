/*
 * Shows an error screen built from a title, an error code and a message passed as intent extras,
 * and reports the error back when the user taps back. open() packs the three values into extras
 * through StartUtlis and navigates. initData reads them back and fills the views. The back tap
 * matches the title text to pick a listener held on GarvoRixMax, calls its onError, then finishes.
 */
package com.garvorix.max_library.common

import android.os.Bundle
import com.garvorix.max_library.R
import com.garvorix.max_library.base.BaseActivity
import com.garvorix.max_library.base.GarvoRixMax
import com.garvorix.max_library.common.route.StartUtlis
import kotlinx.android.synthetic.main.activity_error.*

class ErrorActivity : BaseActivity<Perror>() {
    override fun getLayoutId(): Int {
        return R.layout.activity_error
    }

    override fun newP(): Perror {
        return Perror()
    }

    companion object {
        fun open(
            title: String/*标题*/,
            errorCode: Int/*错误码*/,
            errorMsg: String/*错误提示*/
        ) {
            StartUtlis.build(ErrorActivity::class.java)
                    .putString("title", title)
                    .putInt("errorCode", errorCode)
                    .putString("errorMsg", errorMsg)
                    .navigation()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        val title = intent.getStringExtra("title")
        // If the extra is absent, errorCode arrives as -1 and is forwarded to onError unchanged.
        val errorCode = intent.getIntExtra("errorCode", -1)
        val errorMsg = intent.getStringExtra("errorMsg")

        tv_title.text = title
        tv_succer_msg.text = errorMsg
        text_back.setOnClickListener {

            if (title != null) {
                // Only these three exact title strings forward the error; any other title just
                // finishes. Each listener is nullable, so one that is unset is skipped silently.
                when (title) {
                    "身份认证" -> {//认证
                        GarvoRixMax.authentication?.onError(errorCode, errorMsg)
                    }
                    "活体验证" -> {//活体
                        GarvoRixMax.liveListener?.onError(errorCode, errorMsg)
                    }
                    "车辆登记证书" -> {//车辆
                        GarvoRixMax.mVRC?.onError(errorCode, errorMsg)
                    }
                }
            }
            finish()
        }
    }
}
