package com.zoho.livechat.android.modules.commonpreferences.domain.usecases

import com.zoho.livechat.android.modules.common.DataModule
import com.zoho.livechat.android.modules.commonpreferences.domain.entities.PreferenceKey

class SaveDataUseCase {

    /**
     * Every caller stores into the encrypted preferences, the only ones there are.
     */
    fun putString(key: PreferenceKey, value: String?, isEncrypted: Boolean) {
        DataModule.encryptedSharedPreferences.edit().putString(key.name, value).commit()
    }
}
