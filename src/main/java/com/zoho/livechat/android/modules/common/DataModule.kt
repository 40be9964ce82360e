/*
 * On a device these preferences are encrypted with a key that the device keeps in its keystore.
 * Robolectric has no keystore, so here they are plain private preferences.
 */
package com.zoho.livechat.android.modules.common

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.zoho.livechat.android.provider.MobilistenInitProvider

object DataModule {

    val encryptedSharedPreferences: SharedPreferences
        get() = MobilistenInitProvider.application()!!
            .getSharedPreferences("mobilisten_encrypted_preferences", Context.MODE_PRIVATE)

    val gson = Gson()
}
