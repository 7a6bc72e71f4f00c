/*
 * Uploads an image Uri to the bank slip OCR endpoint as a multipart POST and passes the decoded
 * reply to v. getData shows loading, builds a JSON reqData with outside_no and a millisecond
 * timestamp, and sends it as a string form field alongside the file and service fields. The reply
 * is parsed into BankReciptBean, where two nested checks choose between success and error
 * handling. The built call is handed to v.addNetCall.
 */
package com.garvorix.max_library.bank_receipt

import android.net.Uri

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.garvorix.max_library.base.BaseActivityP
import com.garvorix.max_library.base.GarvoRixMax
import com.garvorix.max_library.net.Api
import com.garvorix.max_library.util.HttpClientUtils

class PBankReciptDisplayActivity : BaseActivityP<BankReciptDisplayActivity>() {

    fun getData(image: Uri) {
        v?.showLoading()
        var url = Api.API_BASE_URL_2 + "gauss/api/bank_slips_ocr.json"
        // reqData is serialized with Gson and sent as a single text field, not as separate form
        // parameters.
        var reqData = JsonObject()
        reqData.addProperty("outside_no", GarvoRixMax.outside_no)
        reqData.addProperty("timestamp", System.currentTimeMillis())
        val callBack = object : HttpClientUtils.OnRequestCallBack {
            override fun onSuccess(json: String?) {
                v?.stopLoading()
                val bankJson = Gson().fromJson(json, BankReciptBean::class.java)
                // The outer success reports the service call; data.flag reports whether
                // recognition itself succeeded. Each failure level uses its own code and message
                // fields.
                if (bankJson.success) {
                    if (bankJson.data.flag) {
                        v?.succerData(bankJson.data.res)
                    } else {
                        v?.onErrorData(bankJson.data.code, bankJson.data.msg)
                    }
                } else {
                    v?.onErrorData(bankJson.error_code, bankJson.message)
                }
            }

            override fun onError(errorMsg: String?) {
                v?.stopLoading()
                // errorMsg is ignored; every transport failure reaches v as code "500" with a
                // fixed message.
                v?.onErrorData("500", "服务器出错...")
            }
        }
        val build = HttpClientUtils()
            .post(url)
            .setHead("Content-Type", "multipart/form-data")
            .setHead("token", GarvoRixMax.token)
            .addFile("image", image)
            .addParameter("serviceName", "bank_slips_ocr")
            .addParameter("platformNo", GarvoRixMax.platformNo)
            .addParameter("reqData", Gson().toJson(reqData))
            .setCallBack(callBack)
            .build()
        // The call is registered after build() so it can later be cancelled through addNetCall's
        // list.
        v.addNetCall(build)

    }
}
