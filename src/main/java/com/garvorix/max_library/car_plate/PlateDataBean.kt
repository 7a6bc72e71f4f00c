/*
 * Recognised plate fields, which getPlateData forwards to the view as JSON.
 */
package com.garvorix.max_library.car_plate

data class PlateDataBean(
    val number: String,
    val color: String
)
