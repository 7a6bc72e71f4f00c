/*
 * Recognized card fields; imgPath is a var so the presenter can attach the uploaded file's path.
 */
package com.garvorix.max_library.bank_card

data class BankCardDataBean(
    val valid_date: String,
    val card_no: String,
    val bank_name: String,
    var imgPath: String,
)
