/*
 * Listener with one success hook and no error path, taking string data.
 */
package com.garvorix.max_library.interfaces

/**
 * 保险发票回调完成
 */
interface ReceiptBXLinstener {

    fun onSuccess(data: String)
}
