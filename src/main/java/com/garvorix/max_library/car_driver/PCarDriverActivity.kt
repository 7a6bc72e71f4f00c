/*
 * Presenter for the driving-licence screen: it sends requests through HttpClientUtils and reports
 * results to its view v. getModel posts a product code with the token and, when the server reports
 * success, hands the returned model data to ModelDownLoadHelper, whose completion callbacks are
 * counted in successNumber. getDriverCar uploads a photo as multipart form data for OCR. It shows
 * a loading state until either callback fires, then passes the recognised fields to the view as
 * JSON with the local path and type added.
 */
package com.garvorix.max_library.car_driver

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.garvorix.max_library.base.BaseActivity
import com.garvorix.max_library.base.BaseActivityP
import com.garvorix.max_library.base.GarvoRixMax
import com.garvorix.max_library.bean.DriverRestBean
import com.garvorix.max_library.bean.ModelBean
import com.garvorix.max_library.idcard.IdcardReqDataBean
import com.garvorix.max_library.net.Api
import com.garvorix.max_library.util.HttpClientUtils
import com.garvorix.max_library.util.ModelDownLoadHelper
import jmvp.utils.ToastUtilsShargoo
import java.io.File

class PCarDriverActivity : BaseActivityP<CarDriverActivity>() {
    /**
     * Counts modelIsDone callbacks across every getModel call on this presenter; the shown code
     * only increments it and never resets it.
     */
    var successNumber: Int = 0
    fun getModel(modelId: String) {
        // Without a token no request is sent, and the view only gets a toast.
        if (!TextUtils.isEmpty(GarvoRixMax.token)) {
            HttpClientUtils().post(Api.API_BASE_URL_2 + "gauss/sdk/getModel.json") //
                    .setHead("token", GarvoRixMax.token) //
                    .addParameter("productCode", modelId) //
                    .setCallBack(object : HttpClientUtils.OnRequestCallBack {
                        override fun onSuccess(json: String?) {
                            // Gson returns null for a null body, and the safe call below then does
                            // nothing, so the view gets no message in that case.
                            val data = Gson().fromJson(json, ModelBean::class.java)
                            data?.apply {
                                if (this.success) {
                                    // The helper is given the view cast to BaseActivity, so v must
                                    // be a non-null BaseActivity at this point or the cast throws.
                                    ModelDownLoadHelper(object : ModelDownLoadHelper.ModelStateListener {
                                        override fun modelIsDone(path: String?, code: String) {
                                            // both models must be ready before notifying the view
                                            successNumber++
                                            if (successNumber >= 2) v?.modelHaveDone()
                                        }

                                    }, v as BaseActivity<*>).handlerModelVersion(this.data)
                                } else {
                                    // When success is false, the server's message is shown as a
                                    // toast and no download starts.
                                    ToastUtilsShargoo.Toast(v as Context, this.message)
                                }
                            }
                        }

                        // Transport failures are shown as a toast and logged; successNumber is
                        // left as it was, so the view is not told the models are ready.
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
     * filePath is both uploaded and copied into imgPath, and type is both sent to the server and
     * copied into the returned data.
     */
    fun getDriverCar(filePath: String, image: String, type: String) {
        //上传驾驶证
        v?.showLoading()
        // The request time in milliseconds goes into reqData as a string beside the outside
        // number, and reqData is sent as JSON text below.
        val reqData = IdcardReqDataBean(GarvoRixMax.outside_no, System.currentTimeMillis().toString(), "")
        HttpClientUtils().post(Api.API_BASE_URL_2 + "gauss/api/drivinglicence_ocr.json") //
                .setHead("Content-Type", "multipart/form-data") //
                .setHead("token", GarvoRixMax.token)
                .addFile("image", File(filePath)) //
                .addParameter("reqData", Gson().toJson(reqData))
                .addParameter("serviceName", "drivinglicence_ocr")
                .addParameter("platformNo", GarvoRixMax.platformNo)
                .addParameter("type", type)
                .setCallBack(object : HttpClientUtils.OnRequestCallBack {
                    // stopLoading runs first on both callbacks, so the loading state from
                    // showLoading is cleared once any response arrives.
                    override fun onSuccess(json: String) {
                        v?.stopLoading()
                        val driverRestBean: DriverRestBean? = Gson().fromJson(json, DriverRestBean::class.java)
                        if (driverRestBean != null && driverRestBean.success) {
                            // The local path and type are written into the OCR result, so the view
                            // receives the recognised fields plus imgPath and type in a single
                            // JSON string.
                            driverRestBean.data.imgPath = filePath
                            driverRestBean.data.type = type
                            v?.onSuccerData(Gson().toJson(driverRestBean.data))
                        } else {
                            // A null body and success=false both end here; the server message is
                            // used when present, otherwise a fixed fallback text.
                            v?.onErrorMsg(driverRestBean?.message ?: "服务器异常...")
                        }
                    }

                    override fun onError(errorMsg: String) {
                        v?.stopLoading()
                        v?.onErrorMsg(errorMsg)
                    }
                }).build()
    }
}
