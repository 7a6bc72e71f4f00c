/*
 * Presenter for the licence-plate screen, talking to the server through HttpClientUtils and
 * reporting to its view v. getModel fetches model data by product code and passes it to
 * ModelDownLoadHelper, forwarding each finished model's path and code straight to the view.
 * getPlateData uploads an image for plate OCR and sends the view either the recognised data as
 * JSON or an error code and message. deductions posts a charge request and, only after the server
 * answers with success, forwards the JSON it was given to the same succerData callback.
 */
package com.garvorix.max_library.car_plate

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.garvorix.max_library.base.BaseActivity
import com.garvorix.max_library.base.BaseActivityP
import com.garvorix.max_library.base.GarvoRixMax
import com.garvorix.max_library.bean.ModelBean
import com.garvorix.max_library.net.Api
import com.garvorix.max_library.util.HttpClientUtils
import com.garvorix.max_library.util.LogUtil
import com.garvorix.max_library.util.ModelDownLoadHelper
import jmvp.utils.ToastUtilsShargoo
import java.io.File
import java.text.SimpleDateFormat

class PCarpPlateActivity : BaseActivityP<CarPlateActivity>() {
    /**
     * Log tag used for the charge success and failure lines.
     */
    var TAG: String = "CarPlateActivity"
    fun getModel(modelId: String) {
        // Without a token no request is sent, and the view only gets a toast.
        if (!TextUtils.isEmpty(GarvoRixMax.token)) {
            HttpClientUtils().post(Api.API_BASE_URL_2 + "gauss/sdk/getModel.json") //
                    .setHead("token", GarvoRixMax.token) //
                    .addParameter("productCode", modelId) //
                    .setCallBack(object : HttpClientUtils.OnRequestCallBack {
                        override fun onSuccess(json: String?) {
                            val data = Gson().fromJson(json, ModelBean::class.java)
                            data?.apply {
                                if (this.success) {
                                    // The full response JSON is logged before the download helper
                                    // runs.
                                    LogUtil.i("模型获取成功", json)
                                    ModelDownLoadHelper(object : ModelDownLoadHelper.ModelStateListener {
                                        override fun modelIsDone(path: String?, code: String) {
                                            // Unlike the driving-licence presenter, each finished
                                            // model is reported on its own with its path and code,
                                            // so the view decides when it has everything it needs.
                                            v?.modelHaveDone(path, code)
                                        }
                                    }, v as BaseActivity<*>).handlerModelVersion(this.data)
                                } else {
                                    ToastUtilsShargoo.Toast(v as Context, this.message)
                                }
                            }
                        }

                        override fun onError(errorMsg: String?) {
                            ToastUtilsShargoo.Toast(v as Context, errorMsg)
                            Log.e("数据获取失败", errorMsg)
                        }
                    }).build().let { v?.addNetCall(it) }
        } else {
            ToastUtilsShargoo.Toast(v, "token不能为空")
        }
    }


    /**
     * succerJson is not sent to the server; it is held until the charge call succeeds and is then
     * passed to the view unchanged. On a charge failure only a log line is written, and the view
     * receives nothing.
     */
    fun deductions(succerJson: String) {
        val deductionFaceUrl: String = Api.API_BASE_URL_2 + "gauss/sdk/charge.json"
        val currentTimeMillis = System.currentTimeMillis()
        // SimpleDateFormat formats the millisecond value in the default time zone and locale, and
        // HH is the 24-hour clock, so 3 PM appears as 15 in the hyphen-separated string.
        val timeFormat = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(currentTimeMillis)
        HttpClientUtils()
                .post(deductionFaceUrl)
                .setHead("token", GarvoRixMax.token)
                .addParameter("outSideNo", GarvoRixMax.outside_no)
                .addParameter("platformNo", GarvoRixMax.platformNo)
                .addParameter("startTime", timeFormat)
                .addParameter("serviceName", "license_plate_ocr_sdk_v2")
                .setCallBack(object : HttpClientUtils.OnRequestCallBack {
                    override fun onSuccess(json: String?) {
                        LogUtil.i(TAG, "扣费成功：$json")
                        v.succerData(succerJson)
                    }

                    override fun onError(errorMsg: String?) {
                        LogUtil.e(TAG, "扣费失败：$errorMsg")
                    }
                })
                .build()
    }

    //执行识别功能
    fun getPlateData(image: String) {
        v?.showLoading()
        // Unlike the driving-licence request, the timestamp here is added as a JSON number rather
        // than a string.
        val reqData = JsonObject()
        reqData.addProperty("outside_no", GarvoRixMax.outside_no)
        reqData.addProperty("timestamp", System.currentTimeMillis())
        HttpClientUtils().post(Api.API_BASE_URL_2 + "gauss/api/license_plate_ocr_sdk.json")
                .setHead("Content-Type", "multipart/form-data")
                .setHead("token", GarvoRixMax.token)
                .addFile("image", File(image)) //
                .addParameter("serviceName", "license_plate_ocr_sdk_v2")
                .addParameter("platformNo", GarvoRixMax.platformNo)
                .addParameter("reqData", Gson().toJson(reqData))
                .setCallBack(object : HttpClientUtils.OnRequestCallBack {
                    override fun onSuccess(json: String?) {
                        v?.stopLoading()
                        // Gson returns null for a null body, and that case is handled by the null
                        // check below.
                        val plateBean: PlateBean? = Gson().fromJson(json, PlateBean::class.java)
                        if (plateBean == null || !plateBean.success) {
                            // The server's error_code and message go to the view unchanged; a body
                            // without them reads as the transport error below.
                            v?.onErrorData(plateBean?.error_code ?: "500", plateBean?.message ?: "服务器异常...")
                        } else {
                            // Only the data part, the plate number and colour, is forwarded to the
                            // view, serialized again as JSON.
                            v?.succerData(Gson().toJson(plateBean.data))
                        }
                    }

                    override fun onError(errorMsg: String?) {
                        v?.stopLoading()
                        // Every transport error is reported with code 500 and the fixed fallback
                        // text; errorMsg is not passed on.
                        v?.onErrorData("500", "服务器异常...")
                    }
                }).build().let { v.addNetCall(it) }
    }

}
