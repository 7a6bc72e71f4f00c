/*
 * Presenter for the receipt scan screen. Each public method builds one HttpClientUtils request
 * against API_BASE_URL_2, sends GarvoRixMax.token as a header and reports the outcome through the
 * attached view v. getModel fetches model data and hands it to ModelDownLoadHelper, whose
 * completion callback passes the model path to the view. getReceiptData uploads an image for
 * multi-invoice recognition and routes the reply through succerCheck, and getReceiptType submits
 * typed invoice fields for verification. These last two call showLoading before sending and
 * stopLoading in both callbacks.
 */
package com.garvorix.max_library.receipt

import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.garvorix.max_library.base.BaseActivityP
import com.garvorix.max_library.base.GarvoRixMax
import com.garvorix.max_library.bean.ModelBean
import com.garvorix.max_library.net.Api
import com.garvorix.max_library.util.HttpClientUtils
import com.garvorix.max_library.util.LogUtil
import com.garvorix.max_library.util.ModelDownLoadHelper
import jmvp.utils.ToastUtilsShargoo
import org.json.JSONObject
import java.io.File

class PReceiptSacnActivity : BaseActivityP<ReceiptSacnActivity>() {
    val TAG = "ReceiptSacnActivity"

    /**
     * With an empty token, nothing is sent and only a toast appears. Otherwise productCode carries
     * modelId, and the reply is parsed into ModelBean.
     */
    fun getModel(modelId: String) {
        if (!TextUtils.isEmpty(GarvoRixMax.token)) {
            val build = HttpClientUtils().post(
                Api.API_BASE_URL_2 + "gauss/sdk/getModel.json"
            ).setHead(
                "token", GarvoRixMax.token
            ).addParameter("productCode", modelId).setCallBack(object :
                HttpClientUtils.OnRequestCallBack {
                override fun onSuccess(json: String?) {
                    // Gson returns null for a null or empty body, so such a reply is dropped
                    // without any message.
                    val data = Gson().fromJson(json, ModelBean::class.java)
                    if (data != null) {
                        if (data.success) {
                            val dataList = data.data
                            LogUtil.e(TAG, "获取模型数据成功 dataList=$dataList")

                            //监听模型下载状态
                            ModelDownLoadHelper(
                                object : ModelDownLoadHelper.ModelStateListener {
                                    // Passes the downloaded model path to the view; the call is
                                    // skipped when v is null.
                                    override fun modelIsDone(path: String?, code: String) {
                                        LogUtil.e(TAG, "发票模型下载成功 path=$path code=$code")

                                        v?.modelHaveDone(path)
                                    }
                                },
                                v
                            ).handlerModelVersion(dataList)

                        } else {
                            // On a reply with success false, the server message is toasted and no
                            // download starts.
                            ToastUtilsShargoo.Toast(
                                v,
                                data.message
                            )
                        }
                    }
                }

                override fun onError(errorMsg: String?) {
                    // The error text is both toasted and logged.
                    ToastUtilsShargoo.Toast(v, errorMsg)
                    Log.e("数据获取失败", errorMsg)
                }
            }).build()
            // The built call is handed to the view through addNetCall.
            v?.addNetCall(build)
        } else {
            ToastUtilsShargoo.Toast(v, "token不能为空")
        }
    }

    /**
     * image is a local file path sent as the multipart field image. reqData is a JSON string
     * holding outside_no and the current time in milliseconds.
     */
    fun getReceiptData(image: String) {
        v?.showLoading()
        val reqData = JsonObject()
        reqData.addProperty("outside_no", GarvoRixMax.outside_no)
        reqData.addProperty(
            "timestamp",
            System.currentTimeMillis()
        )
        // Both branches stop the loading indicator before reporting to the view.
        var callback = object : HttpClientUtils.OnRequestCallBack {
            override fun onSuccess(json: String?) {
                // Parsing and error checks are left to succerCheck.
                v?.stopLoading()
                //多条发票的接口需要自己处理部分数据
                succerCheck(json)
            }

            override fun onError(errorMsg: String?) {
                v?.stopLoading()
                v?.onErrorData("服务器出错...")
            }
        }

          val build = HttpClientUtils().post(
              Api.API_BASE_URL_2 + "gauss/api/multiple_invoice.json"
          ).setHead("Content-Type", "multipart/form-data").setHead(
              "token", GarvoRixMax.token
          ).addFile(
              "image", File(image)
          ).addParameter(
              "serviceName", "multiple_invoice"
          ).addParameter(
              "platformNo", GarvoRixMax.platformNo
          ).addParameter(
              "reqData", Gson().toJson(reqData)
          )
            .setCallBack(callback).build()
          v!!.addNetCall(build)



    }


    /**发票验证
     */
    fun getReceiptType(
        type: String,
        no: String,
        code: String,
        codeLast6: String,
        total: String,
        createDate: String
    ) {
        v?.showLoading()
        // Fields are sent as given. outside_no and a millisecond timestamp are added, as in
        // getReceiptData.
        val reqDataJson = JSONObject()
        reqDataJson.put("type", type)
        reqDataJson.put("no", no)
        reqDataJson.put("code", code)
        reqDataJson.put("codeLast6", codeLast6)
        reqDataJson.put("total", total)
        reqDataJson.put("createDate", createDate)
        reqDataJson.put("outside_no", GarvoRixMax.outside_no)
        reqDataJson.put(
            "timestamp",
            System.currentTimeMillis()
        )
        LogUtil.d("发票核验参数", reqDataJson.toString())


        // The view learns the outcome only through succerCheckReceipt or errorCheckReceipt.
        HttpClientUtils().post(
            Api.API_BASE_URL_2 + "gauss/api/invoice_verify_sdk.json"
        ).setHead(
            "token", GarvoRixMax.token
        ).addParameter(
            "serviceName", "invoice_verify"
        ).addParameter(
            "platformNo", GarvoRixMax.platformNo
        ).addParameter(
            "reqData", reqDataJson.toString()
        )
            .setCallBack(object : HttpClientUtils.OnRequestCallBack {
                override fun onSuccess(json: String) {
                    v?.stopLoading()
                    // JSONObject throws on a body that is not a JSON object. A missing success key
                    // reads as false, so the message branch is taken.
                    val jsonObject = JSONObject(json)
                    if (jsonObject.optBoolean("success")) {
                        // A successful verification reports the fixed text 核验一致, not a server
                        // field.
                        v?.succerCheckReceipt("核验一致")
                    } else {
                        v?.succerCheckReceipt(jsonObject.optString("message"))
                    }
                }

                override fun onError(errorMsg: String) {
                    v?.stopLoading()
                    // Any transport error gives the view the same errorCheckReceipt call, with no
                    // message.
                    v?.errorCheckReceipt()
                }
            }).build()
    }

    /**
     * The checks run in order. If success is false, message is reported. Otherwise a non-empty
     * data.msg is reported as an error, and only after both checks pass is a result sent. Example:
     * success true with data {msg "", res {...}} passes res, and the same reply without res passes
     * the whole data object.
     */
    private fun succerCheck(allJson: String?) {
        val allObject = JSONObject(allJson)
        if (!allObject.optBoolean("success")) {
            v?.onErrorData( allObject.optString("message"))
            return
        } else if (allObject.optJSONObject("data").optString(
                "msg"
            ).isNotEmpty()
        ) {
            v?.onErrorData( allObject.optJSONObject("data").optString("msg"))
            return
        }
        val dataJson = allObject.optJSONObject("data")
        // res is optional; when it is absent, the data object itself becomes the result.
        val resJson = dataJson?.optJSONObject("res")
        if (resJson != null) {
            v?.succerData(resJson.toString())
        } else {
            v?.succerData(dataJson!!.toString())
        }
    }
}
