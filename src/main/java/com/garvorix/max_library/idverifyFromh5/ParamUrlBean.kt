/*
 * Server reply; on success, data is appended to the page's base address.
 */
package com.garvorix.max_library.idverifyFromh5

data class ParamUrlBean(
    val `data`: String,
    val success: Boolean,
    val msg: String?,
    val code: Int?
)
