/*
 * Keeps one callbacks object registered on at most one application at a time. Each resumed
 * activity becomes both the current activity and the app activity of the application manager. A
 * pause clears the current activity only when the paused activity is the current one. Setting a
 * non-null current activity can finish an init that is waiting for an activity.
 */
package com.zoho.livechat.android.modules.common.ui.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.zoho.livechat.android.operation.SalesIQApplicationManager
import com.zoho.salesiqembed.ZohoSalesIQ

object SalesIQActivitiesManager {

    private var registeredApplication: Application? = null

    /**
     * The same object is used for both register and unregister, so unregistering removes exactly
     * what was added.
     */
    private val callbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) {
            // With no application manager yet, a resume changes nothing.
            ZohoSalesIQ.getApplicationManager()?.run {
                setCurrentActivity(activity)
                setAppActivity(activity)
            }
        }

        override fun onActivityPaused(activity: Activity) {
            // This is an identity check, so a pause of any other activity leaves the current one
            // in place. The app activity is never cleared here.
            if (SalesIQApplicationManager.getCurrentActivity() === activity) {
                ZohoSalesIQ.getApplicationManager()?.setCurrentActivity(null)
            }
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    /**
     * Registers the callbacks once on the application; [forceRegister] registers them anew.
     */
    @JvmStatic
    fun tryRegisterCallbacks(application: Application, forceRegister: Boolean = false) {
        // A different application moves the callbacks. The same application only re-registers when
        // forced.
        if (registeredApplication === application && !forceRegister) {
            return
        }
        // Unregistering first keeps a forced re-registration on the same application from
        // delivering each event twice.
        registeredApplication?.unregisterActivityLifecycleCallbacks(callbacks)
        application.registerActivityLifecycleCallbacks(callbacks)
        registeredApplication = application
    }
}
