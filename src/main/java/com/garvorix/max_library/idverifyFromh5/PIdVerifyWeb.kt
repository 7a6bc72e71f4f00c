/*
 * Sends the signed verification fields as a JSON body and reports the outcome to the activity. The
 * seven values are packed into a map, serialized and posted with a JSON content type. A successful
 * reply passes its data string to getParamUrlSuccess, while a failed reply or a transport error
 * shows a toast.
 */
package com.garvorix.max_library.idverifyFromh5

import com.google.gson.Gson
import com.garvorix.max_library.base.BaseActivityP
import com.garvorix.max_library.net.Api
import com.garvorix.max_library.util.HttpClientUtils

import java.util.HashMap

import jmvp.utils.ToastUtilsShargoo

class PIdVerifyWeb : BaseActivityP<IdVerifyWebActivity>() {
    fun getParam_url(name:String,idCard:String,backUrl:String,time:String,sign:String,global:String,action:String){
    val gson :Gson = Gson()
    val params = HashMap<String,String>()
    params.put("name",name)
    params.put("idCard",idCard)
    params.put("backUrl",backUrl)
    params.put("time",time)
    params.put("sign",sign)
    params.put("global",global)
    params.put("action",action)
    val strEntity = gson.toJson(params)
    HttpClientUtils().post(Api.H5_PARAM_URL).setHead("Content-type","application/json;charset=UTF-8").addRawData(strEntity )
        .setCallBack(object : HttpClientUtils.OnRequestCallBack {
            override fun onSuccess(json: String?) {
                // Gson returns null for a null or empty reply, and the let below then drops it
                // without any message.
                val data = Gson().fromJson(json, ParamUrlBean::class.java)
                data?.let {
                    if (it.success){
                        v?.getParamUrlSuccess(it.data)
                    }else{
                        ToastUtilsShargoo.Toast(v,it.msg)
                    }
                }

            }
            override fun onError(errorMsg: String?) {
                ToastUtilsShargoo.Toast(v,errorMsg)
            }
        })
        .build()
    }
}
