/*
 * Two-outcome callback where success gets a string and failure gets a code and a message.
 */
package com.garvorix.max_library.interfaces

interface LiveDetectionResultData {
    /**
     * 认证成功
     */
    fun onSuccess(liveFace: String)

    /**
     * 识别错误
     */
    fun onError(code: Int, msg: String)
}
