/*
 * The auth kind that carries a JWT string.
 */
package com.zoho.livechat.android.modules.jwt.ui.models

import com.zoho.livechat.android.modules.jwt.domain.entities.SalesIQAuth

class SalesIQJWTAuth(val token: String) : SalesIQAuth()
