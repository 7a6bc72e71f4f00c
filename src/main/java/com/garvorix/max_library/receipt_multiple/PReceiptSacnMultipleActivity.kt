/*
 * Runs a scanned invoice image through three requests in a chain: recognition, verification built
 * from the first recognized invoice, then upload of the combined result. Each stage can end the
 * chain by calling onResultData with the image path and a JSON string. Failures are marked with
 * code 201 (recognition), 202 (verification network error) or 203 (upload). A failed verification
 * still goes on to the upload, with the server's message kept in the data. Separately, getModel
 * fetches model information and passes it to ModelDownLoadHelper, which reports the ready model
 * path back through modelHaveDone.
 */
package com.garvorix.max_library.receipt_multiple

import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.garvorix.max_library.base.BaseActivityP
import com.garvorix.max_library.base.GarvoRixMax
import com.garvorix.max_library.bean.ModelBean
import com.garvorix.max_library.net.Api
import com.garvorix.max_library.util.HttpClientUtils
import com.garvorix.max_library.util.HttpURLBuild
import com.garvorix.max_library.util.LogUtil
import com.garvorix.max_library.util.ModelDownLoadHelper
import jmvp.utils.ToastUtilsShargoo
import org.json.JSONObject
import java.io.File

class PReceiptSacnMultipleActivity : BaseActivityP<ReceiptSacnMultipleActivity>() {

	val TAG = "PReceiptSacnActivity"

	/**
	 * When the token is empty, nothing is sent and only a toast is shown; otherwise productCode is
	 * posted with the token header.
	 */
	fun getModel(modelId: String) {
		if (!TextUtils.isEmpty(GarvoRixMax.token)) {
			val build = HttpClientUtils()
				.post(Api.API_BASE_URL_2+"gauss/sdk/getModel.json")
				.setHead("token", GarvoRixMax.token)
				.addParameter("productCode", modelId)
				.setCallBack(object : HttpClientUtils.OnRequestCallBack {
					override fun onSuccess(json: String?) {
						val data = Gson().fromJson(json, ModelBean::class.java)
						// Gson returns null for a null response body, so such a response ends here
						// silently.
						data?.let {
							if (data.success) {
								val dataList = data.data
								// The listener forwards the finished model path and code once
								// handlerModelVersion has processed the returned data list.
								ModelDownLoadHelper(
									object : ModelDownLoadHelper.ModelStateListener {
										override fun modelIsDone(path: String?, code: String) {
											LogUtil.e(TAG, "发票模型下载成功 path=$path code=$code")
											v?.modelHaveDone(path)
										}
									},
									v
								).handlerModelVersion(dataList)

							} else {
								ToastUtilsShargoo.Toast(v, data.message)
							}

						}
					}

					override fun onError(errorMsg: String?) {
						ToastUtilsShargoo.Toast(v, errorMsg)
						Log.e("数据获取失败", errorMsg)
					}

				}).build()

			v?.addNetCall(build)
		} else {
			ToastUtilsShargoo.Toast(v, "token不能为空")
		}
	}

	/**
	 * Sends the image file as multipart data, with reqData holding outside_no and the current time
	 * in milliseconds; the raw response is handed to succerCheck.
	 */
	fun getReceiptData(image: String) {
		val reqData = JsonObject()
		reqData.addProperty("outside_no", GarvoRixMax.outside_no)
		reqData.addProperty("timestamp", System.currentTimeMillis())

		val callBack = object : HttpClientUtils.OnRequestCallBack {
			override fun onSuccess(json: String?) {
				// 判断是否成功
				succerCheck(image,json)

			}

			// Network failure is reported through onResultData like every other outcome, with code
			// 201, so the view has a single result path.
			override fun onError(errorMsg: String?) {
				val jsonObject = JSONObject()
				jsonObject.put("errorMesager", "识别服务器异常")
				jsonObject.put("code", 201)
				v?.onResultData(image, jsonObject.toString())

			}

		}

		val build: HttpURLBuild = HttpClientUtils()
			.post(Api.API_BASE_URL_2+"gauss/api/multiple_invoice_sdk.json")
			.setHead("Content-Type", "multipart/form-data")
			.setHead("token", GarvoRixMax.token)
			.addFile("image", File(image))
			.addParameter("serviceName", "multiple_invoice")
			.addParameter("platformNo", GarvoRixMax.platformNo)
			.addParameter("reqData", Gson().toJson(reqData))
			.setCallBack(callBack)
			.build()

		v.addNetCall(build)
	}

	/**
	 * Has three outcomes: a false success flag gives code 201 with the server message; a non-empty
	 * data.msg gives code 201 with that msg; otherwise verification starts with data.res when it
	 * exists, or with data itself.
	 */
	private fun succerCheck(imagePath: String,allJson: String?) {
		LogUtil.e("第一步识别接口",allJson)
		val allObject = JSONObject(allJson)
		if (!allObject.optBoolean("success")) {
			val errorJsonObject = JSONObject()
			errorJsonObject.put("errorMesager", allObject.optString("message"))
			errorJsonObject.put("code", 201)
			v?.onResultData(imagePath, errorJsonObject.toString())
		} else {
			val msg = allObject.optJSONObject("data").optString("msg") // 获取到msg字段
			if (!msg.isNullOrEmpty()) {
				val errorJsonObject = JSONObject()
				errorJsonObject.put("errorMesager", msg)
				errorJsonObject.put("code", 201)
				v?.onResultData(imagePath, errorJsonObject.toString())
			} else {
				// 获取 res
				val res=allObject.optJSONObject("data").optJSONObject("res")
				val data = allObject.optJSONObject("data")
				if (res!=null){
					getReceiptType(imagePath,res.toString())
				}else{
					getReceiptType(imagePath,data.toString())
				}
			}
		}
	}

	/**
	 * Only element 0 of the result array is verified; a missing or empty array reports code 201
	 * and returns before any request is made.
	 */
	fun getReceiptType(imgPath: String, jsonData : String ) {
		LogUtil.e("第二步核验接口",jsonData)
		val shiBieData = JSONObject(jsonData)
		//先拿到第一层的 result
		val optJSONArray = shiBieData.optJSONArray("result")
		if (optJSONArray == null || optJSONArray.length() == 0) {
			val errorJsonObject = JSONObject()
			errorJsonObject.put("errorMesager", "未发现发票")
			errorJsonObject.put("code", 201)
			v?.onResultData(imgPath, errorJsonObject.toString())
			return
		}
		val resultObject = optJSONArray.get(0) as JSONObject
		val type = resultObject.optString("type")
		val no = resultObject.optJSONObject("details").optString("number")
		val code = resultObject.optJSONObject("details").optString("code")
		// Keeps only the last six characters, so a 20-character check_code becomes characters 14
		// to 19; shorter codes are sent whole.
		var codeLast6 = resultObject.optJSONObject("details").optString("check_code")
		if (codeLast6.length>6){
			codeLast6 = codeLast6.substring(codeLast6.length-6,codeLast6.length)
		}
		// total stays empty except for 10100 and 10104 (pretax_amount) and 10105 (total); 10104
		// and 10105 both map to 03, and an unmatched type sends an empty type.
		var total=""
		var newType=""
		// 识别类型转换为核验类型
		when (type) {
			"10100" -> {
				newType="01"
				total = resultObject.optJSONObject("details").optString("pretax_amount")
			}
			"10101" -> {
				newType="04"
			}
			"10102" -> {
				newType="10"
			}
			"10103" -> {
				newType="11"
			}
			"10104" -> {
				newType="03"
				total = resultObject.optJSONObject("details").optString("pretax_amount")
			}
			"10105" -> {
				newType="03"
				total = resultObject.optJSONObject("details").optString("total")
			}
		}
		var createDate = resultObject.optJSONObject("details").optString("date")
		// Removes only the three unit characters, so "1年2月3日" becomes "123"; other separators are
		// left as they are.
		if (createDate.isNotEmpty()) {
			// 去掉所有的"年"、"月"、"日"替换为空字符串
			createDate = createDate.replace("年", "")
			createDate = createDate.replace("月", "")
			createDate = createDate.replace("日", "")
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
			.post(Api.API_BASE_URL_2+"gauss/api/invoice_verify_sdk.json")
			.setHead("token", GarvoRixMax.token)
			.addParameter("serviceName", "invoice_verify")
			.addParameter("platformNo", GarvoRixMax.platformNo)
			.addParameter("reqData", reqDataJson.toString())
			.setCallBack(object :HttpClientUtils.OnRequestCallBack{
				// Both callbacks add imgPath to the recognition JSON; success stores 核验一致 in
				// chaeck_receipt_state, otherwise the server message, and the upload follows in
				// either case.
				override fun onSuccess(json: String) {
					shiBieData.put("imgPath",imgPath)
					val jsonObject = JSONObject(json)
					if (jsonObject.optBoolean("success")){
						shiBieData.put("chaeck_receipt_state","核验一致")
					}else{
						shiBieData.put("chaeck_receipt_state",jsonObject.optString("message"))
					}

					upReceipt(imgPath,shiBieData.toString())

				}

				// A network failure ends the chain here with code 202, so upReceipt is never
				// called.
				override fun onError(errorMsg: String) {
					shiBieData.put("imgPath",imgPath)
					shiBieData.put("code",202)
					shiBieData.put("chaeck_receipt_state","核验服务器异常")
					v?.onResultData(imgPath, shiBieData.toString())
				}

			}).build()
		v?.addNetCall(build)
	}

	/**
	 * Parses the enriched recognition JSON again into ReceiptMultipleResultBean and maps the type
	 * with its own table: 10104 becomes 031, 10105 becomes 032, other codes become 未知, and
	 * pretax_amount is used for 10100 to 10104.
	 */
	fun upReceipt(imagePath: String, jsonData: String){
		LogUtil.e("第三步上传接口",jsonData)
		val upReceiptUrl = Api.RECEIPT_MULTIPLE_UPLOAD_URL
		val fromJson = Gson().fromJson(jsonData, ReceiptMultipleResultBean::class.java)
		val result = fromJson.result
		val resultBean = result.get(0)
		val details = resultBean.details
		val type = resultBean.type
		val no=details.number
		val code=details.code
		val checkCode=details.check_code
		// Unlike getReceiptType, a check code shorter than six characters gives an empty value
		// here, and the empty value is then left out of the request.
		val codeLast6 = if (!checkCode.isNullOrEmpty() && checkCode.length >= 6) {
			checkCode.substring(checkCode.length - 6, checkCode.length)
		} else {
			""
		}
		var total=""
		var newType=""
		// 识别类型转换为上传类型
		when (type) {
			"10100" -> {
				newType="01"
				total = details.pretax_amount
			}
			"10101" -> {
				newType="04"
				total = details.pretax_amount
			}
			"10102" -> {
				newType="10"
				total = details.pretax_amount
			}
			"10103" -> {
				newType="11"
				total = details.pretax_amount
			}
			"10104" -> {
				newType="031"
				total = details.pretax_amount
			}
			"10105" -> {
				newType="032"
				total = details.total
			}
			else -> {
				newType = "未知"
			}
		}
		val hashMap = HashMap<String, String>()
		hashMap["no"]=no
		hashMap["code"]=code
		hashMap["type"]=newType
		if (codeLast6.isNotEmpty()){
			hashMap["codeLast6"]=codeLast6
		}
		// total stays empty for unknown types and is then omitted; totalPriceTax is always sent
		// from details.total.
		if (total.isNotEmpty()){
			hashMap["total"]=total
		}
		hashMap["invoiceTime"]=details.date
		hashMap["outsideNo"]=GarvoRixMax.outside_no
		hashMap["totalPriceTax"]=details.total
		// This request authenticates with invoiceToken and invoiceDeviceId, not with
		// GarvoRixMax.token.
		val build = HttpClientUtils().post(upReceiptUrl)
			.setHead("token", v.invoiceToken)
			.setHead("device_id", v.invoiceDeviceId)
			.addParameter(hashMap).setCallBack(object :HttpClientUtils.OnRequestCallBack{
				override fun onSuccess(json: String?) {
					val jsonObject = JSONObject(json)
					val optString = jsonObject.optString("code")
					// optString turns a numeric 200 into "200", so a code sent as a number or as a
					// string both match.
					if (optString=="200"){
						// On success the data field is stored as the upload id, and the whole bean
						// is serialized and passed on as the final result.
						val id = jsonObject.optString("data")
						fromJson.setUpLoadId(id)
						v?.onResultData(imagePath, Gson().toJson(fromJson))
					}else{
						// A rejected upload still returns the full recognition data, marked with
						// code 203 and the server message.
						fromJson.setCode(203)
						fromJson.setErrorMrsage(jsonObject.optString("message"))
						v?.onResultData(imagePath, Gson().toJson(fromJson))
					}
				}

				override fun onError(errorMsg: String?) {
					fromJson.setCode(203)
					fromJson.setErrorMrsage(errorMsg.toString())
					v?.onResultData(imagePath, Gson().toJson(fromJson))
				}
			}).build()
		v?.addNetCall(build)

	}

}
