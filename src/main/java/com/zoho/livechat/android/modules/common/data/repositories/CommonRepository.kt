/*
 * Sends POST requests to the server URL chosen at the moment of each call and wraps every reply in
 * a result. Each public call names a path, builds a small map body and gives a reader for the
 * success JSON. The single instance is shared through a double-checked lock.
 */
package com.zoho.livechat.android.modules.common.data.repositories

import android.app.Application
import com.google.gson.JsonObject
import com.zoho.livechat.android.constants.UrlUtil
import com.zoho.livechat.android.modules.common.DataModule
import com.zoho.livechat.android.modules.common.domain.repositories.entities.DebugInfoData
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQError
import com.zoho.livechat.android.modules.jwt.domain.entities.AuthenticationType
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Makes the calls to the live-chat server, blocking the calling thread: JSON bodies both ways,
 * and on a failure the server answers the error's code and message.
 */
class CommonRepository private constructor(private val application: Application) {

    /**
     * On success, the reply's "channel" string is the data that finishInit stores as the android
     * channel.
     */
    fun getAndroidChannel(appKey: String?, accessKey: String?): SalesIQResult<String> = post(
        "android-channel",
        mapOf("app_key" to appKey, "access_key" to accessKey, "package_name" to application.packageName)
    ) { it.get("channel").asString }

    fun logDebugInfo(debugInfoData: DebugInfoData): SalesIQResult<Unit> =
        post("debug-info", mapOf("type" to debugInfoData.type, "data" to debugInfoData.data)) {}

    fun authenticateJWT(token: String, authenticationType: AuthenticationType): SalesIQResult<Unit> =
        post("jwt/authenticate", mapOf("token" to token, "type" to authenticationType.name)) {}

    /**
     * The server URL is resolved on every call, so changing the system property redirects later
     * calls without rebuilding the singleton.
     */
    private fun <T> post(path: String, body: Map<String, String?>, read: (JsonObject) -> T): SalesIQResult<T> = try {
        val connection = URL("${UrlUtil.getServerUrl()}/$path").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(DataModule.gson.toJson(body).toByteArray()) }
        // Only 200 counts as success. Any other status, such as 201 or 404, reads the error stream
        // and expects a JSON body with code and message.
        val isSuccess = connection.responseCode == HttpURLConnection.HTTP_OK
        val response = (if (isSuccess) connection.inputStream else connection.errorStream).reader().use {
            DataModule.gson.fromJson(it, JsonObject::class.java)
        }
        if (isSuccess) {
            SalesIQResult(read(response))
        } else {
            SalesIQResult(error = SalesIQResult.Error(response.get("code").asInt, response.get("message").asString))
        }
    } catch (exception: IOException) {
        SalesIQResult(error = SalesIQResult.Error(SalesIQError.UnknownError.code, exception.toString()))
    }

    companion object {
        @Volatile
        private var instance: CommonRepository? = null

        @JvmStatic
        fun getInstance(application: Application): CommonRepository =
            instance ?: synchronized(this) { instance ?: CommonRepository(application).also { instance = it } }
    }
}
