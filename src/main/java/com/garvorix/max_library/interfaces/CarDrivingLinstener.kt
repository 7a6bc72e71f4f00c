/*
 * Single success callback that passes its data along as a string.
 */
package com.garvorix.max_library.interfaces

/**
 * 行驶证回调完成
 */
interface CarDrivingLinstener {

    fun onSuccess(data: String)
}
