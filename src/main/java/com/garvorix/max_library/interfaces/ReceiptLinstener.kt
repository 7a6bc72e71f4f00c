/*
 * Single-method callback that receives the result as a plain string.
 */
package com.garvorix.max_library.interfaces

/**
 * 普通发票回调完成
 */
interface ReceiptLinstener {

    fun onSuccess(data: String)
}
