package com.zoho.livechat.android.modules.common.domain.repositories.entities

/**
 * A record for the server's debug info, sent with the word [type] that says which it is.
 */
sealed class DebugInfoData(val type: String, val data: String?) {

    class NullApplicationContext(stackTrace: String?) :
        DebugInfoData("NullApplicationContext", stackTrace)

    class NullApplicationContextFromAttachInfoData(providerInfoJson: String) :
        DebugInfoData("NullApplicationContextFromAttachInfoData", providerInfoJson)
}
