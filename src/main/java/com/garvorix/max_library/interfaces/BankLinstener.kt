/*
 * One-method listener; the implementer receives the result only as a string.
 */
package com.garvorix.max_library.interfaces

/**
 * 银行回调结果
 */
interface BankLinstener {

    fun onSuccess(data: String)
}
