/*
 * Single callback; there is no error method, so only success carries data.
 */
package com.garvorix.max_library.interfaces

/**
 * 商业执照回调完成
 */
interface BusinessLicenseLinstener {

    fun onSuccess(data: String)
}
