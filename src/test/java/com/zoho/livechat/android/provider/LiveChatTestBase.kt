/*
 * Base class for Robolectric tests of init. Before each test, it clears the provider's static
 * state, the shared current activity and the auth. It then starts a local server accepting the
 * given keys and points the server URL property at it. Finally, it creates the provider through a
 * content query. init builds a resumed activity and records listener calls, and waitUntil runs
 * main-looper tasks until a condition holds.
 */
package com.zoho.livechat.android.provider

import android.app.Activity
import android.app.Application
import android.net.Uri
import android.os.Looper
import com.zoho.commons.OnInitCompleteListener
import com.zoho.livechat.android.listeners.InitListener
import com.zoho.livechat.android.modules.jwt.domain.entities.SalesIQAuth
import com.zoho.livechat.android.modules.jwt.ui.managers.AuthenticationManager
import com.zoho.livechat.android.operation.SalesIQApplicationManager
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.LiveChatStandInServer

/**
 * This must match the provider's authority in the manifest for the content query to reach it.
 */
const val AUTHORITY = "com.stargroup.sara777.mobilisteninitprovider"
/**
 * This is the default access key for both the server and init, so default inits use the keys the
 * server accepts.
 */
const val ACCESS_KEY = "accesskey"

/** Records the listener calls of one init, with their arguments. */
class Recorder : InitListener, OnInitCompleteListener {
    val calls = CopyOnWriteArrayList<String>()
    /**
     * This turns true once onInitComplete is recorded. In finishInit's order, the init result is
     * already recorded by then.
     */
    val done get() = "onInitComplete" in calls

    override fun onInitSuccess() {
        calls += "onInitSuccess"
    }

    override fun onInitError(errorCode: Int, errorMessage: String) {
        calls += "onInitError($errorCode, $errorMessage)"
    }

    override fun onInitComplete() {
        calls += "onInitComplete"
    }
}

/**
 * Starts the stand-in server, points the server setting at it, and has Android create the
 * provider from the manifest. The provider's state lives in statics, which outlive a test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class LiveChatTestBase(private val servedAppKey: String = "appkey", private val servedAccessKey: String = ACCESS_KEY) {

    protected val app: Application get() = RuntimeEnvironment.getApplication()
    protected lateinit var server: LiveChatStandInServer

    @Before
    fun startServerAndProvider() {
        // These statics outlive a test, so each test starts from a provider with no manager.
        setProviderStatic("applicationManager", null)
        setProviderStatic("logDataToServer", true)
        // A throwaway manager clears the static current activity. Its own waiting flag is false,
        // so no init starts.
        SalesIQApplicationManager(app).setCurrentActivity(null)
        AuthenticationManager.setSalesIQAuth(null)
        server = LiveChatStandInServer(servedAppKey, servedAccessKey)
        // getServerUrl reads this on every request, so it is set before the provider is created.
        System.setProperty("salesiq.server.url", server.url)
        // The query's result is unused. The query makes Android create the provider.
        app.contentResolver.query(Uri.parse("content://$AUTHORITY"), null, null, null, null)
    }

    @After
    fun stopServer() = server.stop()

    /**
     * The receiver is null because the fields are static. An unknown name throws
     * NoSuchFieldException.
     */
    protected fun setProviderStatic(name: String, value: Any?) =
        MobilistenInitProvider::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, value)

    /** Inits the way the app does, with an activity in front. */
    protected fun init(appKey: String, accessKey: String = ACCESS_KEY, auth: SalesIQAuth? = null, userId: String? = null): Recorder {
        val recorder = Recorder()
        // setup takes the activity through create, start and resume.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The recorder serves as both the init listener and the completion listener.
        MobilistenInitProvider.init(app, appKey, accessKey, auth, activity, recorder, recorder, null, userId)
        return recorder
    }

    /** Runs the main looper's tasks until [condition] holds, while background work goes on. */
    protected fun waitUntil(condition: () -> Boolean) {
        // The limit is 10,000 ms, which allows at most about a thousand 10 ms sleeps.
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            // Idling runs tasks posted to the main looper, such as finishInit's listener calls.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            // The sleep gives the executor thread time to progress between checks.
            Thread.sleep(10)
        }
    }
}
