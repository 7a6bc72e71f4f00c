/*
 * Listener with only a success method, which takes the result as a string.
 */
package com.garvorix.max_library.interfaces

/**
 * 车牌识别回调完成
 */
interface CarPlateLinstener {

    fun onSuccess(data: String)

}
