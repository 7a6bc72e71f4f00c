/*
 * Callback pair that returns string data, or an integer code with an error message.
 */
package com.garvorix.max_library.interfaces

interface IdcardResulData {
    /**
     * 身份证数据
     */
    fun onSuccess(data: String)

    /**
     * 识别错误
     */
    fun onError(code: Int, errorMsg: String)
}
