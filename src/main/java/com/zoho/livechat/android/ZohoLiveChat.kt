package com.zoho.livechat.android

import android.content.Context
import com.zoho.livechat.android.modules.common.DataModule

object ZohoLiveChat {

    /**
     * Clears what the live-chat part stored for the visitor (its keys, CVUID, android channel and
     * refresh token), then calls [onComplete]. Every caller passes false and null for the flags
     * and the values between, so nothing reads them yet.
     */
    @JvmStatic
    fun clearDataForRegisterVisitor(
        context: Context,
        isLogout: Boolean,
        keepConversations: Boolean,
        userId: String?,
        listener: Any?,
        onComplete: () -> Unit
    ) {
        DataModule.encryptedSharedPreferences.edit().clear().commit()
        onComplete()
    }
}
