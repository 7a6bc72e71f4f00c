/*
 * Callback contract with one method that hands the outcome over as a plain string.
 */
package com.garvorix.max_library.interfaces

/**
 * 银行卡回调完成
 */
interface BankCardLinstener {

    fun onSuccess(data: String)
}
