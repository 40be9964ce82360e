/*
 * Groups an app key and access key with an optional auth and an optional user ID.
 */
package com.zoho.salesiqembed.models

import com.zoho.livechat.android.modules.jwt.domain.entities.SalesIQAuth

class SalesIQConfiguration(
    val appKey: String,
    val accessKey: String,
    val auth: SalesIQAuth?,
    val userId: String?
)
