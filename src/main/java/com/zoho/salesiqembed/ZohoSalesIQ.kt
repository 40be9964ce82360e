package com.zoho.salesiqembed

import com.zoho.livechat.android.operation.SalesIQApplicationManager
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.LiveChatUtil

object ZohoSalesIQ {

    @JvmStatic
    fun getApplicationManager(): SalesIQApplicationManager? = MobilistenInitProvider.getApplicationManager()

    /**
     * The android channel is cleared whenever the keys change, so a stored one is for these keys.
     */
    @JvmStatic
    fun isSDKEnabled(): Boolean = LiveChatUtil.getAndroidChannel() != null
}
