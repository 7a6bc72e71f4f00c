package com.garvorix.max_library.livecheck

// 数据类，用于存储认证结果
data class AuthResultBean(
    val data: DataResultBean, // 数据对象
    val outside_no: String, // 外部编号
    val success: Boolean, // 是否成功
    val msg: String, // 消息
    val message: String, // 错误消息
    val error_code: String // 错误代码
)
