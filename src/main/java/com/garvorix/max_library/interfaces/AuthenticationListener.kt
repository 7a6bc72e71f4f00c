/*
 * Callback pair where success gets a string and failure gets an integer code and a message.
 */
package com.garvorix.max_library.interfaces

interface AuthenticationListener {
    /**
     * 认证成功
     */
    fun onSuccess(liveFace: String)

    /**
     * 认证失败
     */
    fun onError(code: Int, msg: String)
}
