/*
 * Keeps the current auth in memory and the refresh token in the encrypted preferences.
 * authenticateJWT posts the token on IO and stores it only when the server accepts it. logOut
 * drops the auth and clears every preference, refresh token included.
 */
package com.zoho.livechat.android.modules.jwt.ui.managers

import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.modules.common.DataModule
import com.zoho.livechat.android.modules.common.data.repositories.CommonRepository
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.commonpreferences.domain.entities.PreferenceKey
import com.zoho.livechat.android.modules.jwt.domain.entities.AuthenticationType
import com.zoho.livechat.android.modules.jwt.domain.entities.SalesIQAuth
import com.zoho.livechat.android.modules.jwt.ui.models.SalesIQJWTAuth
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.utils.MobilistenUtil
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object AuthenticationManager {

    /**
     * This lives in memory only, so it starts as null in each process.
     */
    private var salesIQAuth: SalesIQAuth? = null

    @JvmStatic
    fun setSalesIQAuth(auth: SalesIQAuth?) {
        salesIQAuth = auth
    }

    @JvmStatic
    fun getSalesIQAuth(): SalesIQAuth? = salesIQAuth

    /**
     * The refresh token shares its preferences with the app key, access key and channel, so
     * clearing them removes it too.
     */
    @JvmStatic
    fun getRefreshToken(): String? =
        DataModule.encryptedSharedPreferences.getString(PreferenceKey.RefreshToken.name, null)

    /**
     * An empty stored token still counts as existing. Only a missing key gives false.
     */
    @JvmStatic
    fun isRefreshTokenExists(): Boolean = getRefreshToken() != null

    /**
     * Sends the JWT to the server and, once it is accepted, keeps it as the refresh token.
     */
    @JvmStatic
    suspend fun authenticateJWT(auth: SalesIQJWTAuth, authenticationType: AuthenticationType): SalesIQResult<Unit> =
        withContext(Dispatchers.IO) {
            // This throws a NullPointerException when the provider has no application.
            CommonRepository.getInstance(MobilistenInitProvider.application()!!)
                .authenticateJWT(auth.token, authenticationType)
                .also {
                    // A refused JWT leaves the earlier refresh token in place.
                    if (it.isSuccess()) {
                        MobilistenUtil.SharedPreferences.saveDataUseCase.putString(PreferenceKey.RefreshToken, auth.token, true)
                    }
                }
        }

    /**
     * Ends the JWT session: drops the auth, then clears the visitor's data with its refresh token.
     * No caller needs [isInitialisation] or [auth] read yet.
     */
    @JvmStatic
    suspend fun logOut(isInitialisation: Boolean = false, auth: SalesIQAuth? = null): SalesIQResult<Unit> {
        // The auth is dropped before the clear, so a getSalesIQAuth call made during or after the
        // clear sees null.
        salesIQAuth = null
        withContext(Dispatchers.IO) {
            // This bridges the completion callback to the coroutine. clearDataForRegisterVisitor
            // calls it directly after committing the clear.
            suspendCoroutine { continuation ->
                ZohoLiveChat.clearDataForRegisterVisitor(MobilistenInitProvider.application()!!, false, false, null, null) {
                    continuation.resume(Unit)
                }
            }
        }
        // The result is always a success, because the clear reports no failure.
        return SalesIQResult(Unit)
    }
}
