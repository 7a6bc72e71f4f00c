/*
 * Mutable request holder whose nullable fields are each set from the constructor argument of the
 * same name and can be reassigned later.
 */
package com.garvorix.max_library.livecheck

// 定义表示请求数据的类
class AuthReqDataBean(outside_no: String?, timestamp: String?, image: String?, idCard: String?, name: String?) {
    var outside_no: String? = outside_no // 请求的外部编号
    var timestamp: String? = timestamp // 请求的时间戳
    var image: String? = image // 请求的图片
    var idCard: String? = idCard // 请求的身份证
    var name: String? = name // 请求的姓名
}
