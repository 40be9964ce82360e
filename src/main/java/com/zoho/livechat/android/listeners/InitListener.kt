/*
 * Receives the outcome of an init: either success, or an error code and message.
 */
package com.zoho.livechat.android.listeners

interface InitListener {
    fun onInitSuccess()
    fun onInitError(errorCode: Int, errorMessage: String)
}
