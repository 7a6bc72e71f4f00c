package com.garvorix.max_library.idcard

import java.io.Serializable

/**
 * Every field has a default, so DataBean() needs no arguments; Serializable lets it travel in an
 * Intent.
 */
class DataBean(
    var id_no: String? = "",//户主身份证号
    var name: String? = "",//户主姓名
    var gender: String? = "",//性别
    var birth: String? = "",//出生日期(YYYY-MM-DD格式)
    var race: String? = "",//民族(汉字)
    var address: String? = "",//住址(汉字)
    var issued_by: String? = "",//签发机关名称(汉字)
    var valid_date: String? = ""//有效期(YYYY-MM-DD格式-YYYY-MM-DD格式)
) : Serializable
