package com.zoho.livechat.android.utils

import android.util.Log
import com.zoho.livechat.android.listeners.InitListener
import com.zoho.livechat.android.modules.common.DataModule
import com.zoho.livechat.android.modules.commonpreferences.domain.entities.PreferenceKey
import com.zoho.salesiqembed.ZohoSalesIQ
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object LiveChatUtil {

    /**
     * Runs the server work of init.
     */
    @JvmStatic
    var executorService: ExecutorService = Executors.newSingleThreadExecutor()
        private set

    @JvmStatic
    fun log(message: String) {
        Log.d("Mobilisten", message)
    }

    @JvmStatic
    fun getCVUID(): String? = DataModule.encryptedSharedPreferences.getString(PreferenceKey.CVUID.name, null)

    @JvmStatic
    fun getAndroidChannel(): String? =
        DataModule.encryptedSharedPreferences.getString(PreferenceKey.AndroidChannel.name, null)

    /**
     * Stops the server work of an earlier init and starts a new executor for the next.
     */
    @JvmStatic
    fun reInitialiseExecutorService() {
        executorService.shutdownNow()
        executorService = Executors.newSingleThreadExecutor()
    }

    /**
     * Tells [initListener], or when it is null the application manager's stored one, and drops
     * the stored one.
     */
    @JvmStatic
    fun triggerInitListener(isSuccess: Boolean, code: Int, message: String, initListener: InitListener?) {
        val applicationManager = ZohoSalesIQ.getApplicationManager()
        val listener = initListener ?: applicationManager?.initListener
        applicationManager?.setInitListener(null)
        if (isSuccess) {
            listener?.onInitSuccess()
        } else {
            listener?.onInitError(code, message)
        }
    }
}
