package com.zoho.livechat.android.modules.core.ui.helpers

import com.zoho.commons.OnInitCompleteListener
import com.zoho.salesiqembed.ZohoSalesIQ

object MobilistenHelper {

    /**
     * Calls [onInitCompleteListener], or when it is null the application manager's stored one,
     * and drops the stored one. onInitComplete carries no result, so [isSuccess] is not passed on.
     */
    @JvmStatic
    fun triggerOnInitCompleteListener(isSuccess: Boolean, onInitCompleteListener: OnInitCompleteListener?) {
        val applicationManager = ZohoSalesIQ.getApplicationManager()
        val listener = onInitCompleteListener ?: applicationManager?.onInitCompleteListener
        applicationManager?.setOnInitCompleteListener(null)
        listener?.onInitComplete()
    }
}
