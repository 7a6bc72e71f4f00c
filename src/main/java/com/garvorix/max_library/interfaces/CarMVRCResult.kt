/*
 * Two-way callback that gets a string on success, or an integer code and a message on error.
 */
package com.garvorix.max_library.interfaces

/**
 * 车牌双层车辆信息回调结果
 */
interface CarMVRCResult {

    fun onSuccess(data: String)

    fun onError(code: Int, errorMsg: String)

}
