/*
 * Gson parses the bank card OCR response into this class: a success flag, a message and the card
 * data.
 */
package com.garvorix.max_library.bank_card

data class BankCardBean(
    val data: BankCardDataBean,
    val outside_no: String,
    val success: Boolean,
    val message: String,
    val error_code: String
)
