/*
 * Holds the parsed reply, where only success is read.
 */
package com.garvorix.max_library.businessconnect

class PostMsg(val data: String, val success: Boolean, val message: String?)
