/*
 * Presenter for the liveness screen. It sends three requests, each with the token in the header:
 * the model list, the charge and the real-name check. Each request is built by HttpClientUtils and
 * passed to the view's addNetCall. Every answer reaches the view through v?, so an answer that
 * arrives after detachV is dropped. getModel downloads the models and calls modelHaveDone once all
 * non-ios models are finished. deductionFace posts the charge and forwards the raw answer.
 * realAuth posts the face with the name and ID number and maps the answer to authSuccess or
 * idAndFaceError.
 */
package com.garvorix.max_library.livecheck

import android.graphics.Bitmap
import android.text.TextUtils
import com.google.gson.Gson
import com.garvorix.max_library.base.BaseActivityP
import com.garvorix.max_library.base.GarvoRixMax
import com.garvorix.max_library.bean.ModelBean
import com.garvorix.max_library.net.Api
import com.garvorix.max_library.util.BitmapUtils
import com.garvorix.max_library.util.HttpClientUtils
import com.garvorix.max_library.util.LogUtil
import com.garvorix.max_library.util.ModelDownLoadHelper
import jmvp.utils.ToastUtilsShargoo
import java.text.SimpleDateFormat
import java.util.concurrent.atomic.AtomicInteger

/**
 * Presenter for LiveCheckActivity: the face models, the charge for a passed check, and the
 * real-name check when a name and ID number were given.
 */
class PLiveCheck : BaseActivityP<LiveCheckActivity>() {
    val TAG = "PLiveCheck"

    fun getModel(modelId: String) {
        // Without a token no request is sent, and the user sees a toast instead.
        if (!TextUtils.isEmpty(GarvoRixMax.token)) {
            HttpClientUtils().post(Api.API_BASE_URL_2 + "gauss/sdk/getModel.json")
                    .setHead("token", GarvoRixMax.token)
                    .addParameter("productCode", modelId)
                    .setCallBack(object : HttpClientUtils.OnRequestCallBack {
                        override fun onSuccess(json: String?) {
                            // Gson returns null for an empty body, and data?.apply then skips the
                            // whole answer without telling the view.
                            val data = Gson().fromJson(json, ModelBean::class.java)
                            data?.apply {
                                if (this.success) {
                                    // The view is told once every model of this answer is ready;
                                    // ModelDownLoadHelper skips the ios ones.
                                    val total = this.data.count { !it.modelCode.contains("ios") }
                                    // An atomic counter keeps the count correct if completions
                                    // arrive on different threads.
                                    val doneNumber = AtomicInteger()
                                    ModelDownLoadHelper(object : ModelDownLoadHelper.ModelStateListener {
                                        override fun modelIsDone(path: String?, code: String) {
                                            // Only the completion that brings the count exactly to
                                            // total notifies the view, so modelHaveDone fires once
                                            // even if more callbacks follow.
                                            if (doneNumber.incrementAndGet() == total) v?.modelHaveDone()
                                        }
                                    }, v).handlerModelVersion(this.data)
                                } else {
                                    // A failed answer shows the server's message as a toast, and
                                    // no models are downloaded.
                                    ToastUtilsShargoo.Toast(v, this.message)
                                }
                            }
                        }

                        override fun onError(errorMsg: String?) {
                            ToastUtilsShargoo.Toast(v, errorMsg)
                            LogUtil.e(TAG, "活体检测模型获取失败$errorMsg")
                        }
                    }).build().let { v?.addNetCall(it) }
        } else {
            ToastUtilsShargoo.Toast(v, "token不能为空")
        }
    }

    /**
     * Charges for a passed liveness check. The answer goes to deductionSuccess, which reads its
     * success flag.
     */
    fun deductionFace(bitmap: Bitmap) {
        // startTime is the local time with dashes between every field, down to seconds.
        val timeFormat = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(System.currentTimeMillis())
        HttpClientUtils()
                .post(Api.API_BASE_URL_2 + "gauss/sdk/charge.json")
                .setHead("token", GarvoRixMax.token)
                .addParameter("outSideNo", GarvoRixMax.outside_no)
                .addParameter("platformNo", GarvoRixMax.platformNo)
                .addParameter("startTime", timeFormat)
                .addParameter("serviceName", "live_detection_sdk")
                .setCallBack(object : HttpClientUtils.OnRequestCallBack {
                    override fun onSuccess(json: String) {
                        LogUtil.i(TAG, "扣费结果：$json")
                        // Any answer the HTTP layer treats as a success arrives here, including a
                        // refused charge, together with the original bitmap.
                        v?.deductionSuccess(bitmap, json)
                    }

                    override fun onError(errorMsg: String) {
                        LogUtil.e(TAG, "扣费失败：$errorMsg")
                        // stopLoading is called first so that the view leaves its loading state
                        // before it handles the error.
                        v?.stopLoading()
                        v?.deductionError(errorMsg)
                    }
                }).build().let { v?.addNetCall(it) }
    }

    /**
     * Checks that the face belongs to the person with this name and ID number. data.code "200"
     * is a match.
     */
    fun realAuth(bitmap: Bitmap, idNo: String, name: String) {
        // The loading state opened here is closed by stopLoading in both callbacks.
        v?.showLoading()
        // The payload holds outside_no, the current time in ms as text, the face as a base64 JPEG,
        // idNo and name; it is serialized into the single reqData parameter.
        val reqData = AuthReqDataBean(GarvoRixMax.outside_no, System.currentTimeMillis().toString(),
                BitmapUtils.bitmapToBase64(bitmap), idNo, name)
        HttpClientUtils()
                .post(Api.API_BASE_URL_2 + "gauss/api/realname_auth.json")
                .setHead("token", GarvoRixMax.token)
                .addParameter("serviceName", "realname_auth")
                .addParameter("platformNo", GarvoRixMax.platformNo)
                .addParameter("reqData", Gson().toJson(reqData))
                .setCallBack(object : HttpClientUtils.OnRequestCallBack {
                    override fun onSuccess(json: String) {
                        v?.stopLoading()
                        val result = Gson().fromJson(json, AuthResultBean::class.java)
                        // There are three outcomes: a request-level failure uses error_code and
                        // message, a data.code of "200" passes, and any other data.code uses code
                        // and msg. A missing or non-numeric code becomes 500, so error_code "E01"
                        // is reported as 500.
                        if (!result.success) {
                            v?.idAndFaceError(result.error_code?.toIntOrNull() ?: 500, result.message ?: "")
                        } else if (result.data?.code == "200") {
                            v?.authSuccess(bitmap)
                        } else {
                            v?.idAndFaceError(result.data?.code?.toIntOrNull() ?: 500, result.data?.msg ?: "")
                        }
                    }

                    override fun onError(errorMsg: String) {
                        v?.stopLoading()
                        // Network failures always report code 500 with the HTTP layer's message.
                        v?.idAndFaceError(500, errorMsg)
                    }
                }).build().let { v?.addNetCall(it) }
    }
}
