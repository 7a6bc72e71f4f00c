/*
 * Holds one entry's modelCode, url and version as non-null strings.
 */
package com.garvorix.max_library.bean

data class ModelDataBean(
    val modelCode: String,
    val url: String,
    val version: String,
)
