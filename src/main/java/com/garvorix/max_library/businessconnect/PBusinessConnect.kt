/*
 * Sends the contact form as named parameters in one POST to the sendMsg endpoint. It parses the
 * reply into PostMsg and notifies the activity only on a success flag.
 */
package com.garvorix.max_library.businessconnect

import com.google.gson.Gson
import com.garvorix.max_library.base.BaseActivityP
import com.garvorix.max_library.net.Api
import com.garvorix.max_library.util.HttpClientUtils

class PBusinessConnect : BaseActivityP<BusinessConnectActivity>() {
    fun postMsg(
        name: String, phoneNumber: String, companyName: String, email: String, job: String,
        description: String
    ) {
        HttpClientUtils().post(Api.API_BASE_URL + "set/sendMsg.json")
            .addParameter("name", name)
            .addParameter("phoneNumber", phoneNumber)
            .addParameter("companyName", companyName)
            .addParameter("email", email)
            .addParameter("job", job)
            .addParameter("description", description)
            .setCallBack(object : HttpClientUtils.OnRequestCallBack {
                override fun onSuccess(json: String?) {
                    val data = Gson().fromJson(json, PostMsg::class.java)
                    // A null or empty body makes fromJson return null, and success false also
                    // skips the callback. In both cases the form stays open with no message.
                    if (data != null && data.success) {
                        // v may be null once the activity is gone, and then the reply is dropped.
                        v?.postSuccess()
                    }
                }

                // Errors are not passed to the view.
                override fun onError(errorMsg: String?) {
                }
            }).build()
    }
}
