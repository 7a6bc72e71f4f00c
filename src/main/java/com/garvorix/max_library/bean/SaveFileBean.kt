/*
 * Pairs two name strings with integer x, y, w, h values and fullw, fullh sizes.
 */
package com.garvorix.max_library.bean

data class SaveFileBean(
    val fullNam:String,
    val miniNmae:String,
    val x: Int,
    val y: Int,
    val w: Int,
    val h:Int,
    val fullw: Int,
    val fullh: Int,
)
