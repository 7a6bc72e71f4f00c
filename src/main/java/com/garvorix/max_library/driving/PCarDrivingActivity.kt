/*
 * Sends two kinds of HTTP request with the shared GarvoRixMax credentials and reports the results
 * to the attached view v. getModel asks for model info by product code. When the reply succeeds,
 * it passes the data to ModelDownLoadHelper and tells the view once two model completions have
 * been counted. getDrivingCar uploads an image file to the vehicle_ocr service and wraps the call
 * in showLoading and stopLoading. It passes the parsed result back to the view as JSON.
 */
package com.garvorix.max_library.driving

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.garvorix.max_library.base.BaseActivity
import com.garvorix.max_library.base.BaseActivityP
import com.garvorix.max_library.base.GarvoRixMax
import com.garvorix.max_library.bean.DrivingRestBean
import com.garvorix.max_library.bean.ModelBean
import com.garvorix.max_library.bean.ReqDataBean
import com.garvorix.max_library.net.Api
import com.garvorix.max_library.util.HttpClientUtils
import com.garvorix.max_library.util.ModelDownLoadHelper
import jmvp.utils.ToastUtilsShargoo
import java.io.File

class PCarDrivingActivity : BaseActivityP<CarDrivingActivity>() {
    /**
     * Counts modelIsDone callbacks on this instance. Nothing here resets it, so counts from
     * earlier getModel calls carry over.
     */
    var successNumber :Int =0
    fun getModel(modelId: String) {
        // With a null or empty token no request is made, and the user only sees a toast.
        if (!TextUtils.isEmpty(GarvoRixMax.token)){
            val build = HttpClientUtils().post(Api.API_BASE_URL_2 + "gauss/sdk/getModel.json")
                    .setHead("token", GarvoRixMax.token)
                    .addParameter("productCode", modelId)
                    .setCallBack(object : HttpClientUtils.OnRequestCallBack {
                        override fun onSuccess(json: String?) {
                            // If Gson returns null, for example for an empty body, this callback
                            // does nothing.
                            var bean = Gson().fromJson<ModelBean>(json, ModelBean::class.java)
                            if (bean != null){
                                // 进行模型文件的下载
                                if (bean.success){
                                    ModelDownLoadHelper(object :ModelDownLoadHelper.ModelStateListener{
                                        override fun modelIsDone(path: String?, code: String) {
                                            // 只有所有的模型都下载或者更新完成以后，才回调完成
                                            successNumber += 1
                                            // With a threshold of 2, the first completion does
                                            // nothing and the second calls modelHaveDone. Every
                                            // later completion calls it again.
                                            if (successNumber >= 2){
                                                v?.modelHaveDone()
                                            }
                                        }
                                    },v as BaseActivity<*>).handlerModelVersion(bean.data)
                                }else{
                                    ToastUtilsShargoo.Toast(v as Context, bean.message)
                                }
                            }
                        }

                        override fun onError(errorMsg: String?) {
                            ToastUtilsShargoo.Toast(v as Context, errorMsg)
                            Log.e("数据获取失败", errorMsg)
                        }
                    }).build()
            v?.addNetCall(build)
        }else{
            ToastUtilsShargoo.Toast(v, "token不能为空")
        }

    }

    fun getDrivingCar(filePath: String, type: String) {
        v?.showLoading()
        // The request metadata pairs outside_no with the current epoch milliseconds as a decimal
        // string, such as "1700000000000". It is sent as a JSON form field.
        var reqData = ReqDataBean(GarvoRixMax.outside_no, System.currentTimeMillis().toString())
        HttpClientUtils().post(Api.API_BASE_URL_2 + "gauss/api/vehicle_ocr.json")
                .setHead("token", GarvoRixMax.token)
                .setHead("Content-Type", "multipart/form-data")
                .addFile("image", File(filePath))
                .addParameter("reqData", Gson().toJson(reqData))
                .addParameter("serviceName", "vehicle_ocr")
                .addParameter("platformNo", GarvoRixMax.platformNo)
                .addParameter("type", type)
                .setCallBack(object : HttpClientUtils.OnRequestCallBack {
                    override fun onSuccess(json: String) {
                        // Loading is stopped first in both callbacks, so the indicator closes
                        // whatever the reply.
                        v?.stopLoading()
                        var result: DrivingRestBean? =Gson().fromJson<DrivingRestBean>(json, DrivingRestBean::class.java)
                        if (result != null && result.success) {
                            // The source image path and the requested type are written into the
                            // parsed data, so the view receives them together with the recognised
                            // fields.
                            result.data.imgPath = filePath
                            result.data.config_str = type
                            v?.onSuccerData(Gson().toJson(result.data))
                        } else {
                            // If parsing gives null or success is false, the server message is
                            // shown. A fixed text is used when there is no message.
                            v?.onErrorMsg(result?.message ?: "服务器异常...")
                        }
                    }

                    override fun onError(errorMsg: String) {
                        v?.stopLoading()
                        v?.onErrorMsg(errorMsg)
                    }
                })
                .build()
    }
}
