package com.garvorix.max_library.business_license

/**
 * 营业执照返回
 */
data class BusinessLicenseBean(val data:BusinessLicenseDataBean,val outside_no:String,val success:Boolean,val message:String,val error_code:String)
