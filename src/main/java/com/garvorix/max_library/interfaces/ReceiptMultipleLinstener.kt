/*
 * One success callback that takes a single string, even when it covers several items.
 */
package com.garvorix.max_library.interfaces

/**
 * 多张发票回调完成
 */
interface ReceiptMultipleLinstener {

    fun onSuccess(data: String)
}
