package com.garvorix.max_library.receipt

/**
 * Only imgPath is mutable and it defaults to empty; it still counts in equals and hashCode.
 */
data class ReceiptDataResBean(
    val D: String,//旅行开始时间
    val M: String,//旅客的证件类型
    val N: String,//国籍
    val PA: String,//账户主姓名
    val PB: String,//旅客的出生日期
    val PN: String,//旅客的证件号
    val RA: String,//账户卡号
    val RB: String,//银行代码
    val RN: String,//退税编号
    var imgPath: String = ""
)
