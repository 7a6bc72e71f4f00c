/*
 * Response envelope holding a success flag, error code, message, outside_no and a
 * DriverRestBeanData payload.
 */
package com.garvorix.max_library.bean

data class DriverRestBean(
        val `data`: DriverRestBeanData,
        val outside_no: String,
        val success: Boolean,
        val error_code: String,
        val message: String
)
