/*
 * Holds a receipt result as a payload plus outside_no, success flag, error_code and message.
 */
package com.garvorix.max_library.receipt

data class ReceiptBean(
    val data: ReceiptDataBean,
    val outside_no: String,
    val success: Boolean,
    val error_code: String,
    val message: String
)
