/*
 * Wraps the single code string carried in VinBean's data field.
 */
package com.garvorix.max_library.car_vin

data class VinDataBean(
    val code: String
)
