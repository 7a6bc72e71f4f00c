package com.garvorix.max_library.livecheck

// 数据类，用于表示扣除结果数据
data class DeductionResDataBean(
    val success: Boolean, // 扣除结果是否成功
    val code: String, // 代码
    val message: String // 信息
)
