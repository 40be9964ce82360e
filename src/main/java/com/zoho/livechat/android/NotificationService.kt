/*
 * Creates one chat notification channel on Android 8.0 and later, using the application held by
 * the provider. On older versions, or before the provider has an application, it does nothing.
 */
package com.zoho.livechat.android

import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import com.zoho.livechat.android.provider.MobilistenInitProvider

object NotificationService {

    @JvmStatic
    fun createMobilistenChannel() {
        // No application yet means nothing is created and no error is raised.
        val application = MobilistenInitProvider.application() ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel again with the same ID does not add a second channel.
            application.getSystemService(NotificationManager::class.java)?.createNotificationChannel(
                NotificationChannel("mobilisten_chat", "Chat", NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
    }
}
