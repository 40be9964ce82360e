/*
 * Tests the provider that starts the SDK. Each test calls `init`, waits on the recorded callbacks,
 * then checks the stored keys, the data center, the SDK state and the debug-info records that the
 * local server received. Callback order matters: a first init reports success only once an
 * activity is in front, while a repeated init with the same keys answers at once. The last tests
 * check the null-application fallbacks and that the provider's data operations return nothing.
 */
package com.zoho.livechat.android.provider

import android.app.Activity
import android.app.NotificationManager
import android.content.ContentValues
import android.content.pm.ProviderInfo
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import com.google.gson.JsonParser
import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.constants.UrlUtil
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQError.ConcurrentInitialisation
import com.zoho.livechat.android.operation.SalesIQApplicationManager
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import com.zoho.salesiqembed.ZohoSalesIQ
import com.zoho.salesiqembed.models.SalesIQConfiguration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class MobilistenInitProviderTest : LiveChatTestBase() {

    @Test
    fun startKeepsTheApplicationAndFollowsItsActivities() {
        assertSame(app, MobilistenInitProvider.application())
        assertTrue(DeviceConfig.isConnectedToInternet())
        // A fresh manager is put in the provider's static field before the activity is built, so
        // it is that manager which records the activity that `setup()` brings to the front.
        setProviderStatic("applicationManager", SalesIQApplicationManager(app))
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertSame(activity, SalesIQApplicationManager.getCurrentActivity())
    }

    @Test
    fun firstInitStoresTheKeysAndSucceedsOnceAnActivityIsInFront() {
        val recorder = Recorder()
        // The key "appkey_eu" picks the EU data center and is stored as "appkey", as the later
        // assertions show.
        val configuration = SalesIQConfiguration("appkey_eu", ACCESS_KEY, null, "visitor-1")
        MobilistenInitProvider.init(app, configuration, null, recorder, recorder, null)
        waitUntil { LiveChatUtil.getCVUID() != null }
        // The sleep and main-looper idle give a callback time to fire, so the empty list shows
        // that init is waiting for a foreground activity rather than being slow.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<String>(), recorder.calls)

        Robolectric.buildActivity(Activity::class.java).setup()
        waitUntil { recorder.done }
        assertEquals(listOf("onInitSuccess", "onInitComplete"), recorder.calls)
        assertEquals(UrlUtil.DataCenter.EU, UrlUtil.getDataCenter())
        assertEquals("appkey", MobilistenUtil.getAppKey())
        assertEquals(ACCESS_KEY, MobilistenUtil.getAccessKey())
        assertEquals("visitor-1", LiveChatUtil.getCVUID())
        assertTrue(ZohoSalesIQ.isSDKEnabled())
        assertFalse(app.getSystemService(NotificationManager::class.java)!!.notificationChannels.isEmpty())
    }

    @Test
    fun initOfflineReportsNoNetworkAndStoresNothing() {
        // With no active network, init fails with code 600 and stores no app key.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val recorder = init("appkey")
        waitUntil { recorder.calls.isNotEmpty() }
        assertEquals(listOf("onInitError(600, No network connection)"), recorder.calls)
        assertNull(MobilistenUtil.getAppKey())
    }

    @Test
    fun initWithKeysTheServerDoesNotServeReportsItsError() {
        // The server accepts only the access key it was started with, so this pair gets a 400
        // reply with code 1001, and `onInitComplete` still follows the error.
        val recorder = init("appkey", "otheraccesskey")
        waitUntil { recorder.done }
        assertEquals(listOf("onInitError(1001, The app key or access key is not valid)", "onInitComplete"), recorder.calls)
        assertFalse(ZohoSalesIQ.isSDKEnabled())
    }

    @Test
    fun initWithOtherKeysClearsTheVisitorsData() {
        val first = init("appkey", userId = "visitor-1")
        waitUntil { first.done }
        // A different app key clears the visitor id and the cached channel before the new key is
        // stored.
        val second = init("otherappkey")
        waitUntil { second.done }
        assertNull(LiveChatUtil.getCVUID())
        assertNull(LiveChatUtil.getAndroidChannel())
        assertEquals("otherappkey", MobilistenUtil.getAppKey())
    }

    @Test
    fun initWithTheSameKeysSucceedsAtOnce() {
        val first = init("appkey", userId = "visitor-1")
        waitUntil { first.done }
        val second = init("appkey", userId = "visitor-1")
        shadowOf(Looper.getMainLooper()).idle()
        // With the same keys, `onInitComplete` comes before `onInitSuccess`, the reverse of a
        // first init's order.
        assertEquals(listOf("onInitComplete", "onInitSuccess"), second.calls)
    }

    @Test
    fun initDuringAnotherInitReportsConcurrentInitialisationToTheEarlierCaller() {
        val first = Recorder()
        val second = Recorder()
        MobilistenInitProvider.init(app, "appkey", ACCESS_KEY, null, null, first, first, null, null)
        // Running one main-looper task starts the first init, so the second call arrives while the
        // first is still in progress. The earlier caller then gets the concurrency error and the
        // later one succeeds.
        shadowOf(Looper.getMainLooper()).runOneTask()
        MobilistenInitProvider.init(app, "appkey", ACCESS_KEY, null, null, second, second, null, null)
        Robolectric.buildActivity(Activity::class.java).setup()
        waitUntil { second.done }
        assertEquals(listOf("onInitError(${ConcurrentInitialisation.code}, ${ConcurrentInitialisation.message})", "onInitComplete"), first.calls)
        assertTrue("onInitSuccess" in second.calls)
    }

    @Test
    fun missingApplicationIsReportedOnceAndFallsBackToTheManagers() {
        val recorder = init("appkey")
        waitUntil { recorder.done }
        // Clearing `_application` makes `application()` fall back to the managers. It is called
        // twice to show that only one report is sent.
        setProviderStatic("_application", null)
        assertSame(app, MobilistenInitProvider.application())
        assertSame(app, MobilistenInitProvider.application())
        waitUntil { server.debugInfo.isNotEmpty() }
        // The sleep leaves time for a second report to arrive before the count is checked.
        Thread.sleep(200)
        assertEquals(1, server.debugInfo.size)
        assertEquals("NullApplicationContext", server.debugInfo[0]["type"].asString)
        assertTrue(server.debugInfo[0]["data"].asString.contains(javaClass.name))
    }

    @Test
    fun attachInfoWithoutContextReportsTheProviderInfo() {
        val recorder = init("appkey")
        waitUntil { recorder.done }
        // A null context makes `attachInfo` send a debug record whose data is JSON holding the
        // provider info's authority.
        MobilistenInitProvider().attachInfo(null, ProviderInfo().apply { authority = AUTHORITY })
        waitUntil { server.debugInfo.any { it["type"].asString == "NullApplicationContextFromAttachInfoData" } }
        val record = server.debugInfo.first { it["type"].asString == "NullApplicationContextFromAttachInfoData" }
        assertEquals(AUTHORITY, JsonParser.parseString(record["data"].asString).asJsonObject["authority"].asString)
    }

    @Test
    fun providerServesNoData() {
        // The provider holds no data: every query, type and insert gives null, and update and
        // delete report zero rows.
        val uri = Uri.parse("content://$AUTHORITY/data")
        val resolver = app.contentResolver
        assertNull(resolver.query(uri, null, null, null, null))
        assertNull(resolver.getType(uri))
        assertNull(resolver.insert(uri, ContentValues()))
        assertEquals(0, resolver.update(uri, ContentValues(), null, null))
        assertEquals(0, resolver.delete(uri, null, null))
    }
}
