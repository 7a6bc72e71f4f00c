/*
 * Result of the receipt recognition; flag chooses res or code and msg.
 */
package com.garvorix.max_library.bank_receipt

data class DataBean(val flag:Boolean,val res: BankResBean,val msg:String="",val code:String="")
