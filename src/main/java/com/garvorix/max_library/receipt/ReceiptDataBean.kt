/*
 * Pairs a flag with its result record; msg and code may be omitted when constructing.
 */
package com.garvorix.max_library.receipt

data class ReceiptDataBean(
    val flag: Boolean,
    val res: ReceiptDataResBean,
    val msg: String="",
    val code: String=""
)
