/*
 * Sends a photographed vehicle certificate to the OCR endpoint as a multipart upload and reports
 * the parsed result to the attached CarCertificateActivity view. getCardData shows a loading
 * indicator and posts the image file with a JSON reqData built from outside_no and the current
 * time in milliseconds. Each of the two callbacks stops the loading indicator first, then passes
 * either the recognized data or an error text to the view.
 */
package com.garvorix.max_library.car_certificate

import com.google.gson.Gson
import com.garvorix.max_library.base.BaseActivityP
import com.garvorix.max_library.base.GarvoRixMax
import com.garvorix.max_library.idcard.IdcardReqDataBean
import com.garvorix.max_library.net.Api
import com.garvorix.max_library.util.HttpClientUtils
import java.io.File

class PCarCertificateActivity : BaseActivityP<CarCertificateActivity>() {

    /*
     *  车辆合格证上传图片识别
     */
    fun getCardData(imgPath: String) {
        v?.showLoading()
        val url = Api.API_BASE_URL_2 + "gauss/api/vehicle_certificate_ocr.json"
        val time = System.currentTimeMillis().toString()
        val idcardReqDataBean = IdcardReqDataBean(GarvoRixMax.outside_no, time, "")
        HttpClientUtils().post(url)
            .setHead("Content-Type", "multipart/form-data")
            .setHead("token", GarvoRixMax.token)
            .addFile("image", File(imgPath))
            .addParameter("reqData", Gson().toJson(idcardReqDataBean))
            .addParameter("serviceName", "vehicle_certificate_ocr")
            .addParameter("platformNo", GarvoRixMax.platformNo)
            .setCallBack(object : HttpClientUtils.OnRequestCallBack {
                override fun onSuccess(json: String) {
                    v?.stopLoading()
                    val certificateBean: CarCertificateBean? = Gson().fromJson(
                        json,
                        CarCertificateBean::class.java
                    )
                    // A body that parses to null, or one whose success flag is false, goes down
                    // the error path; when no message is present a fixed fallback text is shown.
                    if (certificateBean != null && certificateBean.success) {
                        // The local image path is written into the recognized data so that the
                        // JSON handed to the view carries the captured file location alongside the
                        // OCR fields.
                        certificateBean.data.imgPath = imgPath
                        if (v != null) v.onSuccerData(Gson().toJson(certificateBean.data))
                    } else {
                        if (v != null) v.onErrorMsg(certificateBean?.message ?: "服务器异常...")
                    }
                }

                override fun onError(errorMsg: String) {
                    v?.stopLoading()
                    v?.onErrorMsg(errorMsg)
                }
            }).build()
    }
}
