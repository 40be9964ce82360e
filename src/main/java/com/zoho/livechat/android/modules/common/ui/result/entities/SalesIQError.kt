package com.zoho.livechat.android.modules.common.ui.result.entities

/**
 * The errors that init reports to its listeners.
 */
sealed class SalesIQError(val code: Int, val message: String) {

    data object ConcurrentInitialisation :
        SalesIQError(601, "Initialisation was interrupted by a newer initialisation")

    data object UnknownError : SalesIQError(-1, "Unknown error")
}
