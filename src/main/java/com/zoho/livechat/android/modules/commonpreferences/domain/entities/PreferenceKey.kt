package com.zoho.livechat.android.modules.commonpreferences.domain.entities

/**
 * The keys of the live-chat part's private preferences; a value is stored under the key's name.
 */
enum class PreferenceKey {
    CVUID, AppKey, AccessKey, RefreshToken, AndroidChannel
}
