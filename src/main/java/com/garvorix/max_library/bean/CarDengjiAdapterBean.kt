/*
 * One selectable row: isSelect can change, title cannot.
 */
package com.garvorix.max_library.bean

class CarDengjiAdapterBean(
        var isSelect:Boolean,
        val title:String
)
