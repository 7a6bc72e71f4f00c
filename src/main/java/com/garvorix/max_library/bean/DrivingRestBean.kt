/*
 * Wraps a response: the payload in data, plus outside_no, success flag, error_code and message.
 */
package com.garvorix.max_library.bean

data class DrivingRestBean(val data: DrivingRestBeanData, val outside_no: String,
                           val success:Boolean,val error_code:String,val message:String)
