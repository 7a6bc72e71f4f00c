/*
 * Sends two token-authorised POST requests under Api.API_BASE_URL_2 through HttpClientUtils and
 * hands the parsed replies to v. getModel posts a product code as a form field. When the reply is
 * a successful ModelBean, ModelDownLoadHelper handles the returned data, and its finished path and
 * code are forwarded to modelHaveDone. getCardMsg uploads an image file as multipart along with
 * request metadata, then passes the parsed IdCardResultBean and the caller's type to succerData.
 * Every built call is registered through addNetCall.
 */
package com.garvorix.max_library.idcard

import android.util.Log

import com.google.gson.Gson
import com.garvorix.max_library.base.BaseActivityP
import com.garvorix.max_library.base.GarvoRixMax
import com.garvorix.max_library.bean.ModelBean
import com.garvorix.max_library.bean.ReqDataBean
import com.garvorix.max_library.net.Api
import com.garvorix.max_library.util.HttpClientUtils
import com.garvorix.max_library.util.ModelDownLoadHelper

import java.io.File
import java.text.SimpleDateFormat

import jmvp.utils.ToastUtilsShargoo

class PIdCard :BaseActivityP<IdCardActivity>() {

    val TAG = "PIdCard"


    /**
     * Without a token it shows a toast and sends nothing. Otherwise the request is built, its
     * callback is wired, and the call is registered.
     */
    fun getModel(modelId:String){
        if (GarvoRixMax.token.isNullOrEmpty()){
            ToastUtilsShargoo.Toast(v,"token不能为空")
            return
        }
        val build = HttpClientUtils()
                .post(Api.API_BASE_URL_2+"gauss/sdk/getModel.json")
                .setHead("token",GarvoRixMax.token)
                .setHead("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                .addParameter("productCode",modelId)
                .setCallBack(object : HttpClientUtils.OnRequestCallBack {
                    override fun onSuccess(json: String?) {
                        // The body is parsed straight into ModelBean. If parsing yields null, both
                        // branches below are skipped, so neither a toast nor a download runs.
                        val modelBean = Gson().fromJson(json, ModelBean::class.java)
                        if (modelBean!=null){
                            // success decides between handing data to ModelDownLoadHelper and
                            // showing the server's message as a toast.
                            if (modelBean.success){
                                ModelDownLoadHelper(object : ModelDownLoadHelper.ModelStateListener{
                                    override fun modelIsDone(path: String?,code:String) {
                                        v?.modelHaveDone(path,code)
                                    }
                                },v).handlerModelVersion(modelBean.data)
                            }else {
                                ToastUtilsShargoo.Toast(v,modelBean.message)
                            }
                        }
                    }

                    // Failure is only logged, and no call on v is made here. The error path of
                    // getCardMsg, by contrast, calls stopLoading.
                    override fun onError(errorMsg: String?) {
                        Log.e(TAG,"身份证识别模型获取失败"+errorMsg)
                    }
                })
                .build()
        v?.addNetCall(build)
    }

    /**
     * Returns silently, with no toast, when the token is empty. type is sent as a form field and
     * passed back unchanged to succerData along with the result.
     */
    fun getCardMsg(filePath: String?,type:String){
        if (GarvoRixMax.token.isNullOrEmpty()){
            return
        }
        // createTime is the current time formatted as year-month-day-hour-minute-second joined by
        // dashes, in the default time zone. It goes into reqData together with outside_no as a
        // single JSON string field.
        val df =  SimpleDateFormat("yyyy-MM-dd-HH-mm-ss")
        val createTime = df.format(System.currentTimeMillis())
        val idcardReqData = ReqDataBean(GarvoRixMax.outside_no, createTime)
        val reqData = Gson().toJson(idcardReqData)

        val fileClass = File(filePath)

        val build = HttpClientUtils()
                .post(Api.API_BASE_URL_2+"gauss/api/idcard_api_v3.json")
                .setHead("token",GarvoRixMax.token)
                .setHead("Content-Type", "multipart/form-data")
                .addParameter("serviceName","idcard_api_v3")
                .addParameter("platformNo",GarvoRixMax.platformNo)
                .addFile("image", fileClass)
                .addParameter("reqData",reqData)
                .addParameter("type",type)
                .setCallBack(object : HttpClientUtils.OnRequestCallBack{
                    override fun onSuccess(json: String?) {

                        Log.d(TAG,"身份证信息获取成功$json")
                        // The parsed bean is not checked for null or success before it goes to
                        // succerData.
                        val idCardResultBean = Gson().fromJson(json, IdCardResultBean::class.java)

                        v?.succerData(idCardResultBean,type)


                    }

                    override fun onError(errorMsg: String?) {
                        Log.e(TAG,"身份证信息获取失败$errorMsg")
                        v!!.stopLoading()
                    }

                })
                .build()
        v?.addNetCall(build)

    }




}
