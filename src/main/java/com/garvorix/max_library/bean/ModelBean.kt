/*
 * Holds a response: a list of ModelDataBean entries, success flag, nullable message and untyped
 * outside_no.
 */
package com.garvorix.max_library.bean

data class ModelBean(
    val `data`: List<ModelDataBean>,
    val outside_no: Any,
    val success: Boolean,
    val message: String?,
)
