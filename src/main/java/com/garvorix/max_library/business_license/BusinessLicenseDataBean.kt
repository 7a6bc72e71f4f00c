package com.garvorix.max_library.business_license

/**
 * Property names match the response JSON keys that Gson maps; imgPath is a var so it can be filled
 * in after parsing.
 */
data class BusinessLicenseDataBean(
        val Address:String,//地址
        val Business:String,//经营范围
        val Capital:String,//注册资本
        val ComposingForm:String,//组成形式
        val Name:String,//公司名称
        val Period:String,// 有效期至
        val Person:String,//法人
        val RegNum:String,//营业执照编号
        val SetDate:String,//成立日期
        val Type:String,//经济性质
        var imgPath:String ) //自定义添加
