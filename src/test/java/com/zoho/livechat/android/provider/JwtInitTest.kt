/*
 * Drives init with JWT auth against the local server and checks the listener order, the stored
 * refresh token and the logout state.
 */
package com.zoho.livechat.android.provider

import android.os.Looper
import com.zoho.livechat.android.modules.jwt.ui.managers.AuthenticationManager
import com.zoho.livechat.android.modules.jwt.ui.models.SalesIQJWTAuth
import com.zoho.livechat.android.utils.MobilistenUtil
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class JwtInitTest : LiveChatTestBase() {

    /**
     * Joins fixed first and last parts around the URL-safe, unpadded Base64 of a JSON with the
     * given subject, so different subjects give different tokens.
     */
    private fun jwt(subject: String) = "eyJhbGciOiJIUzI1NiJ9." +
        Base64.getUrlEncoder().withoutPadding().encodeToString("""{"sub":"$subject"}""".toByteArray()) + ".c2lnbmF0dXJl"

    /** A first init with a JWT: it is authenticated once the channel is in and kept as the refresh token. */
    private fun signIn() {
        val token = jwt("first")
        // No refresh token is stored yet, so finishInit authenticates this token.
        val recorder = init("appkey", auth = SalesIQJWTAuth(token))
        waitUntil { recorder.done }
        // The order matches finishInit: the result first, then completion.
        assertEquals(listOf("onInitSuccess", "onInitComplete"), recorder.calls)
        assertEquals(token, AuthenticationManager.getRefreshToken())
    }

    @Test
    fun newJwtIsAuthenticatedOnTheFastPathAndTheSameJwtSucceedsAtOnce() {
        signIn()
        val token = jwt("second")
        // This token differs from the stored refresh token, so it is authenticated and replaces
        // it.
        val second = init("appkey", auth = SalesIQJWTAuth(token))
        waitUntil { second.done }
        assertEquals(listOf("onInitSuccess", "onInitComplete"), second.calls)
        assertEquals(token, AuthenticationManager.getRefreshToken())

        val third = init("appkey", auth = SalesIQJWTAuth(token))
        // Only the main looper is idled, with no wait on background work, so this init must report
        // from main-looper tasks alone, with completion first.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("onInitComplete", "onInitSuccess"), third.calls)
    }

    @Test
    fun firstInitWithARefusedJwtReportsTheServersError() {
        // The server refuses the token, and the code and message come from its error body through
        // the repository's error path.
        val recorder = init("appkey", auth = SalesIQJWTAuth("not-a-jwt"))
        waitUntil { recorder.done }
        assertEquals(listOf("onInitError(1003, The JWT is not valid)", "onInitComplete"), recorder.calls)
    }

    @Test
    fun refusedJwtLogsOut() {
        signIn()
        init("appkey", auth = SalesIQJWTAuth("not-a-jwt"))
        // The test waits on the cleared token rather than the recorder, then expects the in-memory
        // auth to be gone as well.
        waitUntil { AuthenticationManager.getRefreshToken() == null }
        assertNull(AuthenticationManager.getSalesIQAuth())
    }

    @Test
    fun initWithoutAuthAfterAJwtSessionLogsOutBeforeStoringTheKeys() {
        signIn()
        val recorder = init("appkey")
        waitUntil { recorder.done }
        // logOut clears every preference, so the new app key can only survive if it is stored
        // after the clear.
        assertNull(AuthenticationManager.getRefreshToken())
        assertEquals("appkey", MobilistenUtil.getAppKey())
    }
}
