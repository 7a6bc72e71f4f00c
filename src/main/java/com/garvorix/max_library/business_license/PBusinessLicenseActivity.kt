/*
 * Uploads a business-license image as multipart form data to an OCR endpoint and returns the
 * recognized fields to the bound view. The view shows a loading state first, and each callback
 * clears it. On success, the response is parsed, the local image path is attached to its data, and
 * the data is re-serialized to JSON for the view. A false success flag or a transport error
 * reaches the view as an error message.
 */
package com.garvorix.max_library.business_license

import com.google.gson.Gson
import com.garvorix.max_library.base.BaseActivityP
import com.garvorix.max_library.base.GarvoRixMax
import com.garvorix.max_library.idcard.IdcardReqDataBean
import com.garvorix.max_library.net.Api
import com.garvorix.max_library.util.HttpClientUtils
import java.io.File

class PBusinessLicenseActivity : BaseActivityP<BusinessLicenseActivity>() {

    /**
     * 营业执照图片multipart方式上传识别
     */
    fun getCardData(imgPath: String) {
        // `!!` throws if no view is bound when the request starts, while the callbacks use `?.`
        // because the view may be gone by response time.
        getV()!!.showLoading()
        val url = Api.API_BASE_URL_2 + "gauss/api/bizlicense_ocr.json"
        // The request data pairs the platform's outside_no with the current epoch milliseconds as
        // a string.
        val reqDataBean = IdcardReqDataBean(GarvoRixMax.outside_no, System.currentTimeMillis().toString(), "")
        HttpClientUtils().post(url)
                .setHead("Content-Type", "multipart/form-data")
                .setHead("token", GarvoRixMax.token)
                .addParameter("serviceName", "bizlicense_ocr")
                .addParameter("platformNo", GarvoRixMax.platformNo)
                .addParameter("reqData", Gson().toJson(reqDataBean))
                .addFile("image", File(imgPath))
                .setCallBack(object : HttpClientUtils.OnRequestCallBack {
                    override fun onSuccess(json: String) {
                        getV()?.stopLoading()
                        val licenseBean: BusinessLicenseBean = Gson().fromJson(json, BusinessLicenseBean::class.java)
                        if (licenseBean.success) {
                            // The image path is not part of the server response; setting it here
                            // lets the view receive the image path alongside the recognized
                            // fields.
                            licenseBean.data.imgPath = imgPath
                            getV()?.onSuccerData(Gson().toJson(licenseBean.data))
                        } else {
                            getV()?.onErrorMsg(licenseBean.message)
                        }
                    }

                    override fun onError(errorMsg: String) {
                        getV()?.stopLoading()
                        getV()?.onErrorMsg(errorMsg)
                    }
                }).build()
    }
}
