package com.zoho.livechat.android.modules.jwt.domain.entities

/**
 * The kind of user authentication that an app passes to init.
 */
open class SalesIQAuth
