/*
 * Presenter for BankCardActivity that uploads a card image to the bank card OCR endpoint and
 * reports the result back. getCardData calls showLoading, then posts the file as a multipart form
 * with a token header and platform parameters through HttpClientUtils. Both callback paths call
 * stopLoading before reporting either the card data as JSON or an error message.
 */
package com.garvorix.max_library.bank_card

import com.google.gson.Gson
import com.garvorix.max_library.base.BaseActivityP
import com.garvorix.max_library.base.GarvoRixMax
import com.garvorix.max_library.idcard.IdcardReqDataBean
import com.garvorix.max_library.net.Api
import com.garvorix.max_library.util.HttpClientUtils
import java.io.File

class PBankCardActivity : BaseActivityP<BankCardActivity>() {


    fun getCardData(imgPath: String) {
        v.showLoading()
        val url: String = Api.API_BASE_URL_2 + "gauss/api/bankcard_ocr.json"
        // Reuses the ID card request bean: the outside number, the current millisecond timestamp
        // as a string, and a blank third field.
        val reqData =
            IdcardReqDataBean(GarvoRixMax.outside_no, System.currentTimeMillis().toString(), "")
        HttpClientUtils()
            .post(url)
            .setHead("Content-Type", "multipart/form-data")
            .setHead("token", GarvoRixMax.token)
            .addFile("image", File(imgPath))
            .addParameter("reqData", Gson().toJson(reqData))
            .addParameter("serviceName", "bankcard_ocr")
            .addParameter("platformNo", GarvoRixMax.platformNo)
            .setCallBack(object : HttpClientUtils.OnRequestCallBack {
                override fun onSuccess(json: String) {
                    v?.stopLoading()


                    // On success the data object is serialized back to JSON and passed on;
                    // otherwise the server's message goes to onErrorMsg.
                    val bankCardBean = Gson().fromJson(json, BankCardBean::class.java)
                    if (bankCardBean.success) {
                        // The forwarded JSON then carries the local image path alongside the
                        // recognized fields.
                        bankCardBean.data.imgPath = imgPath
                        v?.onSuccerData(Gson().toJson(bankCardBean.data))
                    } else {
                        v?.onErrorMsg(bankCardBean.message)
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
