package com.garvorix.max_library.bank_receipt

/**
 * {imgPath : String ,M :String ,N : String ,PA : String ,PB : String ,PN : String ,RA : String ,RB : String ,RN : String ,D : String}
 */
data class BankResBean(
        val D: String,
        val M: String,
        val N: String,
        val PA: String,
        val PB: String,
        val PN: String,
        val RA: String,
        val RB: String,
        val RN: String,
        var imgPath: String = ""
)
