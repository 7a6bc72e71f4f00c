package com.garvorix.max_library.idcard

/**
 * msg and message both carry result text; data matters only when success is true.
 */
class IdCardResultBean(
    var success: Boolean, //处理结果
    var data: DataBean, //处理结果
    var outside_no: String,//通信请求无
    var msg: String, //结果信息
    var message: String //结果信息
)
