/*
 * Listener with just a success hook that receives the result as a string.
 */
package com.garvorix.max_library.interfaces

/**
 * 机动车证回调完成
 */
interface CarCertificateLinstener {

    fun onSuccess(data: String)
}
