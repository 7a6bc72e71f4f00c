/*
 * Collects a business contact request in a form and submits it through the presenter. The name,
 * mobile and company fields must be filled before the tap reaches the presenter. PBusinessConnect
 * posts all six fields and, only when the server replies with success, calls postSuccess back here
 * to show a toast and close the screen.
 */
package com.garvorix.max_library.businessconnect

import android.graphics.Color
import android.os.Bundle
import com.garvorix.max_library.R
import com.garvorix.max_library.base.BaseActivity
import jmvp.utils.ToastUtilsShargoo
import kotlinx.android.synthetic.main.activity_business_connect.*

/**
 * 商务合作
 * */
class BusinessConnectActivity : BaseActivity<PBusinessConnect>() {
    override fun getLayoutId(): Int = R.layout.activity_business_connect

    override fun initData(savedInstanceState: Bundle?) {
        text_close.setOnClickListener { finish() }
        btn_ensure.setBackgroundColor(Color.parseColor("#419FFF"))
        btn_ensure.setOnClickListener {
            // A whitespace-only entry counts as empty. Email, job and need are not checked and are
            // sent as typed, possibly empty.
            if (edit_name.text.isNullOrBlank()) {
                ToastUtilsShargoo.Toast(context, "姓名不能为空")
            } else if (edit_mobile.text.isNullOrBlank()) {
                ToastUtilsShargoo.Toast(context, "手机号不能为空")
            } else if (edit_company.text.isNullOrBlank()) {
                ToastUtilsShargoo.Toast(context, "公司名称不能为空")
            } else {
                // p may be null, in which case the tap does nothing and no message is shown.
                p?.postMsg(
                    edit_name.text.toString(),
                    edit_mobile.text.toString(),
                    edit_company.text.toString(),
                    edit_mail.text.toString(),
                    edit_job.text.toString(),
                    edit_need.text.toString()
                )
            }
        }
    }

    // Called only by the presenter after a successful reply.
    fun postSuccess() {
        ToastUtilsShargoo.Toast(context, "提交成功")
        finish()
    }

    override fun newP(): PBusinessConnect = PBusinessConnect()
}
