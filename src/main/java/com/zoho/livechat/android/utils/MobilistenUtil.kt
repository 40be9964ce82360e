/*
 * Reads the app key and access key from the encrypted preferences on every call, giving null when
 * they are absent, and holds one shared SaveDataUseCase.
 */
package com.zoho.livechat.android.utils

import com.zoho.livechat.android.modules.common.DataModule
import com.zoho.livechat.android.modules.commonpreferences.domain.entities.PreferenceKey
import com.zoho.livechat.android.modules.commonpreferences.domain.usecases.SaveDataUseCase

object MobilistenUtil {

    @JvmStatic
    fun getAppKey(): String? = DataModule.encryptedSharedPreferences.getString(PreferenceKey.AppKey.name, null)

    @JvmStatic
    fun getAccessKey(): String? = DataModule.encryptedSharedPreferences.getString(PreferenceKey.AccessKey.name, null)

    object SharedPreferences {
        @JvmStatic
        val saveDataUseCase = SaveDataUseCase()
    }
}
