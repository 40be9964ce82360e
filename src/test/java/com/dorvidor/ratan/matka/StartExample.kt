package com.dorvidor.ratan.matka

import android.content.Context
import com.zoho.livechat.android.constants.UrlUtil
import com.zoho.livechat.android.provider.ACCESS_KEY
import com.zoho.livechat.android.provider.LiveChatTestBase
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import com.zoho.salesiqembed.ZohoSalesIQ
import org.junit.Test

/**
 * The start, not a test: under Robolectric, Android creates the app and the provider, the
 * stand-in server runs, and this does the app's part: it inits the live-chat part with the keys
 * given as -D properties and prints what came back. The README's start command runs it.
 */
class StartExample : LiveChatTestBase(
    System.getProperty("servedAppKey", "appkey"),
    System.getProperty("servedAccessKey", ACCESS_KEY)
) {

    @Test
    fun start() {
        app.getSharedPreferences(Constants.prefs, Context.MODE_PRIVATE).edit()
            .putString("whatsapp", System.getProperty("whatsapp", "9876543210")).commit()
        val recorder = init(
            System.getProperty("appKey", "appkey_eu"),
            System.getProperty("accessKey", ACCESS_KEY),
            userId = System.getProperty("userId", "visitor-1")
        )
        waitUntil { recorder.done }
        println(
            """
            |listener calls: ${recorder.calls}
            |stored app key: ${MobilistenUtil.getAppKey()}, access key: ${MobilistenUtil.getAccessKey()}, CVUID: ${LiveChatUtil.getCVUID()}
            |data center: ${UrlUtil.getDataCenter()}
            |SDK enabled: ${ZohoSalesIQ.isSDKEnabled()}
            |debug-info records on the stand-in: ${server.debugInfo}
            |WhatsApp link: ${Constants.getWhatsapp(app)}
            """.trimMargin()
        )
    }
}
