/*
 * Holds the application for connectivity checks, and the init configuration only when the caller
 * asks for it to be replaced.
 */
package com.zoho.livechat.android.config

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import com.zoho.commons.InitConfig

object DeviceConfig {

    /**
     * This is null until initialize runs, and isConnectedToInternet returns false until then.
     */
    private var context: Application? = null
    private var initConfig: InitConfig? = null

    /**
     * The provider's start passes false, so it keeps a configuration that init gave.
     */
    @JvmStatic
    fun initialize(context: Application, initConfig: InitConfig?, updateInitConfig: Boolean) {
        this.context = context
        if (updateInitConfig) {
            // When updateInitConfig is false, the earlier value stays, even if the value passed is
            // null.
            this.initConfig = initConfig
        }
    }

    @JvmStatic
    fun isConnectedToInternet(): Boolean {
        val connectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // This is true only when there is an active network that reports itself connected. With no
        // manager or no network, the null falls through to false.
        return connectivityManager?.activeNetworkInfo?.isConnected == true
    }
}
