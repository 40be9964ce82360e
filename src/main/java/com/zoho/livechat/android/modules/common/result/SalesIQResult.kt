package com.zoho.livechat.android.modules.common.result

/**
 * The outcome of an operation: its data on success, else its error.
 */
class SalesIQResult<T>(val data: T? = null, val error: Error? = null) {

    fun isSuccess(): Boolean = error == null

    class Error(val code: Int?, val message: String?)
}
