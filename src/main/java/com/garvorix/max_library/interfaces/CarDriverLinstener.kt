/*
 * One-method callback contract; the result arrives as an unparsed string.
 */
package com.garvorix.max_library.interfaces

/**
 * 驾驶证回调完成
 */
interface CarDriverLinstener {

    fun onSuccess(data: String)
}
