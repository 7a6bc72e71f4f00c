/*
 * Response envelope holding a DataBean payload with the outside number, success flag, error code
 * and message.
 */
package com.garvorix.max_library.bank_receipt

data class BankReciptBean(
    val data: DataBean,
    val outside_no: String,
    val success: Boolean,
    val error_code: String,
    val message: String
)
