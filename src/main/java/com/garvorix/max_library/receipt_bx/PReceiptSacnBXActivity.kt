/*
 * Runs a chained invoice pipeline for one scanned image and a separate model fetch, and reports
 * each outcome through callbacks on the ReceiptSacnBXActivity type it is parameterised with.
 * getReceiptData sends the image for recognition, succerCheck screens that reply, getReceiptType
 * sends a verification request built from the first recognized invoice, and upReceipt posts the
 * merged data to the upload endpoint. Each step starts the next from its success callback, so the
 * chain runs asynchronously and a failure at any step ends it with a JSON result passed to
 * onResultData. Every request is built with HttpClientUtils and registered through addNetCall.
 */
package com.garvorix.max_library.receipt_bx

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

import java.io.File

import jmvp.utils.ToastUtilsShargoo

import org.json.JSONObject

/**
 * Keeps no state of its own beyond TAG; per-image data travels only through method arguments and
 * the callback closures, so several images can be in flight at once.
 */
class PReceiptSacnBXActivity : BaseActivityP<ReceiptSacnBXActivity>() {
    val TAG = "PReceiptSacnActivity"
    /**
     * Asks the server for the model identified by modelId (sent as productCode), then hands the
     * returned data to ModelDownLoadHelper and reports the local path through modelHaveDone once
     * the helper signals it is done.
     */
    fun getModel(modelId : String){
        // Without a token, no request is built; only a toast is shown.
        if (!TextUtils.isEmpty(GarvoRixMax.token)){
            val build = HttpClientUtils()
                .post(Api.API_BASE_URL_2 + "gauss/sdk/getModel.json")
                .setHead("token",GarvoRixMax.token)
                .addParameter("productCode", modelId)

                .setCallBack(object : HttpClientUtils.OnRequestCallBack {
                    override fun onSuccess(json: String?) {
                        // If Gson yields null, the let block is skipped and nothing is reported.
                        val dataBean = Gson().fromJson(json, ModelBean::class.java)
                        dataBean?.let {
                            if (it.success){
                                val modelBeanData = it.data
                                ModelDownLoadHelper(object : ModelDownLoadHelper.ModelStateListener {
                                    override fun modelIsDone(path: String?, code: String) {
                                        LogUtil.e(TAG,"发票模型下载成功 path="+ path+" code="+code)
                                        v?.modelHaveDone(path)
                                    }
                                },v as BaseActivity<*>).handlerModelVersion(modelBeanData)

                            }else{
                                ToastUtilsShargoo.Toast(v,it.message)
                            }
                        }
                    }

                    override fun onError(errorMsg: String?) {
                        ToastUtilsShargoo.Toast(v,errorMsg)
                        Log.e("数据获取失败",errorMsg)
                    }

                }).build()
            LogUtil.e("lei类型为：","哈哈"+build)
            // Registering the call through addNetCall is what puts it in the activity's list of
            // network calls.
            v?.addNetCall(build)
        }else{
            ToastUtilsShargoo.Toast(v,"token不能为空")
        }

    }
    /**
     * First step, and the entry point for a captured image: image is a local file path uploaded as
     * multipart field "image".
     */
    fun getReceiptData(image : String){
        // reqData is sent as a JSON string holding outside_no and the current time in
        // milliseconds.
        val data = JsonObject()
        data.addProperty("outside_no",GarvoRixMax.outside_no)
        data.addProperty("timestamp",System.currentTimeMillis())
        val build = HttpClientUtils()
            .post(Api.API_BASE_URL_2 + "gauss/api/multiple_invoice_sdk.json")
            .setHead("Content-Type","multipart/form-data")
            .setHead("token",GarvoRixMax.token)
            .addFile("image",File(image))
            .addParameter("serviceName","multiple_invoice")
            .addParameter("platformNo",GarvoRixMax.platformNo)
            .addParameter("reqData",Gson().toJson(data))
            .setCallBack(object : HttpClientUtils.OnRequestCallBack {
                override fun onSuccess(json: String?) {
                    // On a reply, screening and the rest of the chain happen in succerCheck.
                    succerCheck(image, json)
                }

                override fun onError(errorMsg: String?) {
                    LogUtil.e("识别发票失败",errorMsg)
                    // A transport failure ends the chain here with code 201 and a fixed message,
                    // the same code used for recognition-level failures.
                    val errorJSON = JSONObject()
                    errorJSON.put("errorMesager","识别服务器异常")
                    errorJSON.put("code",201)
                    v?.onResultData(image, errorJSON.toString())

                }

            })
            .build()
        v!!.addNetCall(build)

    }

    /**
     * Turns the recognition reply into either a code 201 error result or a call to getReceiptType.
     * Errors arise when success is false (the top-level message is used) or when data.msg is
     * non-empty (that text is used).
     */
    private fun succerCheck(
        image: String,
        json: String?
    ) {
        LogUtil.e("第一步识别接口",json)
        val allObject = JSONObject(json)
        if (!allObject.optBoolean("success")) {
            val errorJSON = JSONObject()
            errorJSON.put("errorMesager", allObject.optString("message"))
            errorJSON.put("code", 201)
            v?.onResultData(image, errorJSON.toString())
        }else{
            val errorMessage = allObject.optJSONObject("data").optString("msg")
            if (!errorMessage.isNullOrEmpty()){
                val errorJSON = JSONObject()
                errorJSON.put("errorMesager",errorMessage)
                errorJSON.put("code",201)
                v?.onResultData(image, errorJSON.toString())
            }else{
                // prefer the nested "res" object, otherwise use "data" itself
                val verifyObject = allObject.optJSONObject("data").optJSONObject("res")
                val shibieObject = allObject.optJSONObject("data")
                // Only getReceiptType runs in the success branch, so it always receives either
                // data.res or data as a JSON string.
                if (verifyObject != null){
                        getReceiptType(image,verifyObject.toString())
                }else{

                    getReceiptType(image,shibieObject.toString())
                }
            }
        }
    }

    /**
     * Second step: builds verification parameters from the first element of result, then merges
     * the verification outcome into the recognition JSON before passing it to upReceipt.
     */
    fun getReceiptType(imgPath :String,jsonData: String){
        LogUtil.e("第二步核验接口",jsonData)
        // This object is mutated in the callbacks below and then serialised, so the later steps
        // see the original recognition fields plus imgPath and the status fields.
        val shiBieData = JSONObject(jsonData)//识别原始参数

        val result = shiBieData.optJSONArray("result")
        // An absent or empty result array yields code 201, which also lets upReceipt index
        // result[0] without a size check.
        if (result == null || result.length() == 0) {
            val errorJSON = JSONObject()
            errorJSON.put("errorMesager","未发现发票")
            errorJSON.put("code",201)
            v?.onResultData(imgPath, errorJSON.toString())
            return
        }
        // Only the first recognized invoice is verified; any further entries are still carried in
        // shiBieData.
        val jsonType = result.get(0) as JSONObject
        val type = jsonType.optString("type")//请求发票类型code

        val no = jsonType.optJSONObject("details").optString("number")//发票号码

        val code = jsonType.optJSONObject("details").optString("code")//代码

        val checkCode = jsonType.optJSONObject("details").optString("check_code")//校验码

        // Keeps the last six characters when longer than six, otherwise the whole code, e.g.
        // "12345678901234567890" gives "567890" and "12345" stays "12345".
        val codeLast6 = if (checkCode.length > 6){
            checkCode.substring(checkCode.length - 6)
        }else{
            checkCode
        }
        var total =""
        var newType =""

        // Maps the recognition type to the verification type and picks the amount field. An
        // unlisted type leaves both type and total empty, yet the request is still sent.
        when (type) {
            "10100" -> {
                newType = "01"
                total = jsonType.optJSONObject("details").optString("pretax_amount")//不含税金额
            }
            "10101" -> {
                newType = "04"
                total = jsonType.optJSONObject("details").optString("pretax_amount") //金额为不含税金额
            }
            "10102" -> {
                newType = "10"
                total = jsonType.optJSONObject("details").optString("pretax_amount")
            }
            "10103" -> {
                newType = "11"
                total = jsonType.optJSONObject("details").optString("pretax_amount")
            }
            "10104" -> {
                newType = "03"
                total = jsonType.optJSONObject("details").optString("pretax_amount") //金额为不含税金额
            }
            "10105" -> {
                newType = "03"
                total = jsonType.optJSONObject("details").optString("total") //金额为合计金额
            }
        }

        var createDate = jsonType.optJSONObject("details").optString("date")//开票时间
        // Strips the 年, 月 and 日 markers, so "YYYY年MM月DD日" becomes "YYYYMMDD".
        if (createDate.isNotEmpty()){
            createDate = createDate.replace("年","")
            createDate = createDate.replace("月","")
            createDate = createDate.replace("日","")
        }

        val reqDataJson = JSONObject()
        reqDataJson.put("type",newType)
        reqDataJson.put("no",no)
        reqDataJson.put("code",code)
        reqDataJson.put("codeLast6",codeLast6)
        reqDataJson.put("total",total)
        reqDataJson.put("createDate",createDate)
        reqDataJson.put("outside_no",GarvoRixMax.outside_no)
        reqDataJson.put("timestamp",System.currentTimeMillis())
        LogUtil.d("发票核验参数",reqDataJson.toString())

        val build = HttpClientUtils()
            .post(Api.API_BASE_URL_2 + "gauss/api/invoice_verify_sdk.json")
            .setHead("token",GarvoRixMax.token)
            .addParameter("serviceName","invoice_verify")
            .addParameter("platformNo",GarvoRixMax.platformNo)
            .addParameter("reqData",reqDataJson.toString())
            .setCallBack(object : HttpClientUtils.OnRequestCallBack {
                override fun onSuccess(json: String) {
                    // imgPath is added to shiBieData for both outcomes.
                    shiBieData.put("imgPath",imgPath)
                    val jsonObject = JSONObject(json)
                    if (jsonObject.optBoolean("success")){
                        val jsonData = jsonObject.optJSONObject("data")
                        // A successful reply with an empty inv_status is recorded as "200".
                        if (TextUtils.isEmpty(jsonData.optString("inv_status"))){
                            shiBieData.put("inv_status","200")
                        }else{
                            shiBieData.put("inv_status",jsonData.optString("inv_status"))
                        }

                        shiBieData.put("chaeck_receipt_state","核验一致")
                    }else{
                        // On a failed verification, the error_code and message are stored and the
                        // chain still continues to upload.
                        shiBieData.put("inv_status",jsonObject.optString("error_code"))
                        shiBieData.put("chaeck_receipt_state",jsonObject.optString("message"))
                    }
                    // The upload step runs after any verification reply, whether or not the
                    // invoice verified.
                    upReceipt(imgPath,shiBieData.toString())
                }

                override fun onError(errorMsg: String) {
                    shiBieData.put("imgPath",imgPath)
                    // Only a transport failure stops the chain at this step, with code 202 and no
                    // upload.
                    shiBieData.put("code",202)
                    shiBieData.put("chaeck_receipt_state","核验服务器异常")
                    v?.onResultData(imgPath, shiBieData.toString())
                }
            }).build()
        v?.addNetCall(build)
    }

    /**
     * Third step: parses the merged JSON from getReceiptType into ReceiptBXResultBean, posts the
     * invoice fields, and returns that bean re-serialised with a code and either upLoadId or an
     * error message.
     */
    fun upReceipt (imagePath :String,jsonData: String){
        LogUtil.e("第三步上传接口",jsonData)

        val upReceiptUrl = Api.RECEIPT_BX_UPLOAD_URL
        val fromJson = Gson().fromJson(jsonData, ReceiptBXResultBean::class.java)
        val result = fromJson.result
        // Non-empty because getReceiptType returns early when result is empty.
        val resultBean = result[0]

        val details = resultBean.details
        val type = resultBean.type
        val no = details.number//发票号码
        val code = details.code//代码

        //校验码
        val checkCode = details.check_code
        // Unlike getReceiptType, a check code shorter than six characters becomes "" here and is
        // then left out of paramMap, e.g. "12345" is not sent.
        val codeLast6 = if (!checkCode.isNullOrEmpty() && checkCode.length >= 6){
            checkCode.substring(checkCode.length - 6)
        }else{
            ""
        }
        var total =""
        var newType =""

        // Same table as getReceiptType except 10104 and 10105, which map to "031" and "032" here
        // instead of both "03".
        when (type) {
            "10100" -> {
                newType = "01"
                total = details.pretax_amount //金额为不含税金额
            }
            "10101" -> {
                newType = "04"
                total = details.pretax_amount  //金额为不含税金额
            }
            "10102" -> {
                newType = "10"
                total = details.pretax_amount
            }
            "10103" -> {
                newType = "11"
                total = details.pretax_amount
            }
            "10104" -> {
                newType = "031"
                total = details.pretax_amount  //金额为不含税金额
            }
            "10105" -> {
                newType = "032"
                total = details.total //金额为合计金额
            }
        }


        val invoiceTime = details.date //开票时间

        // type is always sent, even when empty for an unlisted invoice type, while codeLast6 and
        // total are added only when non-empty.
        val paramMap = HashMap<String, String>()
        paramMap["no"] = no

        paramMap["code"] = code

        paramMap["type"] = newType

        if (codeLast6.isNotEmpty()) {
            paramMap["codeLast6"] = codeLast6
        }

        if (total.isNotEmpty()) {
            paramMap["total"] = total
        }

        paramMap["invoiceTime"] = invoiceTime
        paramMap["outsideNo"] = GarvoRixMax.outside_no
        // The tax-inclusive total is always sent as totalPriceTax, apart from the type-dependent
        // total above.
        paramMap["totalPriceTax"] = details.total
        // inv_status was written into the JSON by getReceiptType, from either the verification
        // data or its error_code.
        paramMap["verifyResult"] = fromJson.inv_status
        val reimbursementId = v?.reimbursementId
        if (reimbursementId != null) paramMap["reimbursementId"] = reimbursementId
        // The token and device_id headers are read from the invoiceToken and invoiceDeviceId
        // members, not from GarvoRixMax.
        val build = HttpClientUtils().post(upReceiptUrl)
            .setHead("token", v!!.invoiceToken)
            .setHead("device_id", v!!.invoiceDeviceId)
            .addParameter(paramMap)
            .setCallBack(object : HttpClientUtils.OnRequestCallBack {
                override fun onSuccess(json: String?) {
                    val jsonObject = JSONObject(json)
                    val optString = jsonObject.optString("code")
                    // Compared as a string, so a numeric 200 in the reply also matches, because
                    // optString converts numbers to their text form.
                    if (optString == "200"){
                        // optInt gives 0 when data is missing or not numeric, so upLoadId would
                        // then be "0".
                        val upLoadId = jsonObject.optInt("data")
                        fromJson.upLoadId = upLoadId.toString()
                        fromJson.code = 200
                        v?.onResultData(imagePath, Gson().toJson(fromJson))
                    }else{
                        // A server-side rejection and a transport failure both end with code 203,
                        // and the recognition and verification fields are still included in the
                        // result.
                        fromJson.code = 203
                        fromJson.errorMrsage =jsonObject.optString("message")
                        v?.onResultData(imagePath, Gson().toJson(fromJson))
                    }

                }

                override fun onError(errorMsg: String?) {
                    LogUtil.e("发票上传接口错误",errorMsg)
                    fromJson.code = 203
                    fromJson.errorMrsage = errorMsg.toString()
                    v?.onResultData(imagePath, Gson().toJson(fromJson))
                }

            }).build()
        v?.addNetCall(build)
    }
}
