/*
 * Single-method callback contract that delivers one string result to its implementer.
 */
package com.garvorix.max_library.interfaces

interface AiFontLinstener {

    fun onSuccess(data: String)
}
