package com.zoho.livechat.android.modules.jwt.domain.entities

/**
 * The reason sent with an authentication.
 */
enum class AuthenticationType {
    Initialisation
}
