/*
 * Carries mutable, nullable outside_no and timestamp strings, both defaulted so no-argument
 * construction works.
 */
package com.garvorix.max_library.bean

data class ReqDataBean(
    var outside_no: String? ="",
    var timestamp: String? = "",
)
