/*
 * One success callback; the implementer parses the string result itself.
 */
package com.garvorix.max_library.interfaces

/**
 * 车架识别回调完成
 */
interface CarVinLinstener {

    fun onSuccess(data: String)

}
