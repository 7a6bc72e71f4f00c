/*
 * Carries request metadata and an image string for an ID card request.
 */
package com.garvorix.max_library.idcard

class IdcardReqDataBean(
    var outside_no: String?,//通信请求无
    var timestamp: String?,//通信请求时间戳
    var image: String?
)
