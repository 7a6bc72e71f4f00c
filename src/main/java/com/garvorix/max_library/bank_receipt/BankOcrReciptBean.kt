/*
 * Selectable image entry: a path, empty by default, plus a selection flag.
 */
package com.garvorix.max_library.bank_receipt

data class BankOcrReciptBean(
    var imgPath:String = "",
    var isSelect :Boolean,
)
