/*
 * Captures the Application when the process starts and runs the SDK's initialisation. State is
 * shared through the companion object: the Application, the current SalesIQApplicationManager, a
 * one-shot logging flag and the running init job. The provider's onCreate seeds _application,
 * registers activity callbacks and sets up DeviceConfig. init then runs as one coroutine. If a
 * manager already exists with the same keys and auth type, it takes a fast path of callbacks and
 * possible JWT re-authentication; otherwise it applies the data-center suffix, builds a new
 * manager, checks the network, saves credentials and the user id, and restores the previous
 * activities. The query and update overrides do nothing.
 */
package com.zoho.livechat.android.provider

import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.net.Uri
import android.util.Log

import com.google.android.gms.security.ProviderInstaller
import com.zoho.commons.InitConfig
import com.zoho.commons.OnInitCompleteListener
import com.zoho.livechat.android.NotificationService
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.config.DeviceConfig
import com.zoho.livechat.android.constants.UrlUtil
import com.zoho.livechat.android.coroutines.MobilistenCoroutine
import com.zoho.livechat.android.listeners.InitListener
import com.zoho.livechat.android.modules.common.DataModule
import com.zoho.livechat.android.modules.common.data.repositories.CommonRepository
import com.zoho.livechat.android.modules.common.domain.repositories.entities.DebugInfoData
import com.zoho.livechat.android.modules.common.ui.lifecycle.SalesIQActivitiesManager
import com.zoho.livechat.android.modules.common.ui.result.entities.SalesIQError
import com.zoho.livechat.android.modules.commonpreferences.domain.entities.PreferenceKey
import com.zoho.livechat.android.modules.commonpreferences.domain.usecases.LogDebugInfoUseCase
import com.zoho.livechat.android.modules.core.ui.helpers.MobilistenHelper
import com.zoho.livechat.android.modules.jwt.domain.entities.AuthenticationType
import com.zoho.livechat.android.modules.jwt.domain.entities.SalesIQAuth
import com.zoho.livechat.android.modules.jwt.ui.managers.AuthenticationManager
import com.zoho.livechat.android.modules.jwt.ui.models.SalesIQJWTAuth
import com.zoho.livechat.android.operation.SalesIQApplicationManager
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import com.zoho.salesiqembed.ZohoSalesIQ
import com.zoho.salesiqembed.ktx.isNotNull
import com.zoho.salesiqembed.ktx.isNotNullAndEmpty
import com.zoho.salesiqembed.ktx.isNull
import com.zoho.salesiqembed.models.SalesIQConfiguration

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The instance only seeds _application and reports a null attach context; all other state lives in
 * the companion object, so it is shared across the process.
 */
class MobilistenInitProvider : ContentProvider() {

    companion object {
        /**
         * Assigned unconditionally in onCreate, but setApplicationIfAbsent only fills it while it
         * is still null.
         */
        private var _application : Application? = null
        /**
         * Replaced by a new instance on every full init; a non-null value is one of the conditions
         * for init's fast path.
         */
        private var applicationManager: SalesIQApplicationManager? = null
        /**
         * One-shot flag: cleared before the first null-application report is launched, so
         * application() sends at most one such report per process.
         */
        private var logDataToServer =  true
        /**
         * Guards the flag check-and-clear in application() and the logging in attachInfo, so
         * concurrent callers cannot both send a report.
         */
        private val logLock = Any()
        /**
         * The latest init coroutine, kept so an overlapping init call can be detected and
         * cancelled.
         */
        private var initialisationJob: Job? = null

        /**
         * Returns _application, or the manager's application when that is null. The stack trace is
         * taken only in the null case, so the debug report shows which caller hit the missing
         * context.
         */
        @JvmStatic
        fun application(): Application? {
            var application = _application
            synchronized(logLock) {
                val stackTrace: String? = if (application.isNull()) {
                    Log.getStackTraceString(Throwable())
                } else {
                    null
                }

                // Reporting needs the manager's direct application to build the CommonRepository,
                // so nothing is sent, and the flag stays set, until a manager with one exists.
                if (application.isNull() && logDataToServer && applicationManager?.directApplication.isNotNull()) {
                    logDataToServer = false
                    MobilistenCoroutine.applicationScope.launch {
                        val commonRepository =
                            CommonRepository.getInstance(applicationManager?.directApplication!!)
                        val logDebugInfoUseCase = LogDebugInfoUseCase(commonRepository)
                        logDebugInfoUseCase(
                            DebugInfoData.NullApplicationContext(
                                stackTrace
                            )
                        )
                    }
                }
            }
            // Fallback happens after the logging, so a null _application is reported even when the
            // manager can still supply an Application.
            if (application == null) {
                application = applicationManager?.application
            }
            return application
        }

        @JvmStatic
        fun directApplication(): Application?{
            return _application
        }


        /**
         * The first non-null Application wins; later calls are ignored until _application is
         * cleared.
         */
        @JvmStatic
        fun setApplicationIfAbsent(application: Application?){
            if(application != null && _application == null){
                _application = application
            }
        }


        /**
         * Main entry point; every other init overload funnels here. The whole body runs in one
         * coroutine, so callbacks fire asynchronously after this method returns.
         */
        @JvmStatic
        fun init(
            context: Application,
            appKey: String,
            accessKey: String,
            salesIQAuth: SalesIQAuth?,
            activity: Activity?,
            onInitCompleteListener: OnInitCompleteListener?,
            initListener: InitListener?,
            initConfig: InitConfig?,
            userId: String? = null
        ) {
            LiveChatUtil.log("MultipleInit - init called")
            // A job that is still active means an init is already in progress. Both failure
            // callbacks fire with ConcurrentInitialisation, then the old job is cancelled and this
            // call carries on regardless.
            if (initialisationJob?.isActive == true) {
                LiveChatUtil.triggerInitListener(false, SalesIQError.ConcurrentInitialisation.code, SalesIQError.ConcurrentInitialisation.message, null)
                MobilistenHelper.triggerOnInitCompleteListener(
                    false,
                    null
                )
            }
            initialisationJob?.cancel()
            initialisationJob = MobilistenCoroutine.initialisationMainScope.launch {
                var key = appKey
                // Read before setSalesIQAuth below, so it reflects the stored state of the
                // previous session rather than the new auth.
                val isPreviousAuthenticationJwt = AuthenticationManager.isRefreshTokenExists()
                val isAuthenticationTypeChanged: Boolean =  isAuthenticationTypeChanged(salesIQAuth, userId)
                salesIQAuth?.let { AuthenticationManager.setSalesIQAuth(it) }
                // True only when switching from a stored JWT session to no auth at all. It is
                // passed as isLogOutRequired, so a key change then logs out instead of clearing
                // visitor data.
                val isNewUser = isPreviousAuthenticationJwt && isAuthenticationTypeChanged && salesIQAuth == null

                // Fast path: already initialised with the same keys (compared case-insensitively,
                // the app key without its data-center suffix, as stored) and an unchanged auth
                // type. No network check or credential saving happens here.
                if (applicationManager != null && !isKeyDiffers(key.substringBeforeLast("_"), accessKey) && !isAuthenticationTypeChanged) {
                    // A JWT auth whose token differs from the stored refresh token is
                    // re-authenticated. A JWT with the same token, or any other auth, falls
                    // through to the plain callbacks below.
                    when (val auth = AuthenticationManager.getSalesIQAuth()) {
                        is SalesIQJWTAuth -> {
                            if (auth.token != AuthenticationManager.getRefreshToken()) {
                                // Listeners are set on the existing manager before authenticating,
                                // so callbacks triggered from inside authenticateJWT can reach
                                // them.
                                ZohoSalesIQ.getApplicationManager()?.setInitListener(initListener)
                                ZohoSalesIQ.getApplicationManager()?.setOnInitCompleteListener(
                                    onInitCompleteListener
                                )
                                val result =
                                    AuthenticationManager.authenticateJWT(auth, AuthenticationType.Initialisation)
                                if (result.isSuccess()) {
                                    initListener?.onInitSuccess()
                                    onInitCompleteListener?.onInitComplete()
                                }else{
                                    // On a failed re-authentication the user is logged out. The
                                    // callbacks here fire only if that logout also fails; a
                                    // successful logout fires none of them in this branch.
                                    val logoutResult = AuthenticationManager.logOut(true, auth)

                                    if (logoutResult.isSuccess().not()) {
                                        initListener?.onInitError(logoutResult.error?.code ?: SalesIQError.UnknownError.code, logoutResult.error?.message ?: SalesIQError.UnknownError.message)
                                        onInitCompleteListener?.onInitComplete()
                                    }
                                }
                                return@launch
                            }
                        }
                    }

                    // With a user id and the SDK disabled, the callbacks are handed to
                    // executeIfAppIsInForeground; otherwise both fire immediately and the stored
                    // init listener is cleared.
                    if (isNotNullAndEmpty(userId)) {

                        if (ZohoSalesIQ.isSDKEnabled()) {
                            onInitCompleteListener?.onInitComplete()

                            initListener?.onInitSuccess()
                            applicationManager?.setInitListener(null)
                        }else {
                            applicationManager?.executeIfAppIsInForeground(
                                initListener,
                                onInitCompleteListener
                            )
                        }
                    }else{
                        onInitCompleteListener?.onInitComplete()

                        initListener?.onInitSuccess()
                        applicationManager?.setInitListener(null)

                    }
                    return@launch
                }

                // The app key may carry a data-center suffix after its last underscore
                val indexValue = key.lastIndexOf("_")

                if (indexValue != -1) {
                    applyDataCenterToSDK(
                        key.substring(
                            indexValue + 1,
                            key.length
                        )
                    )

                    key = key.substring(0, indexValue)

                }


                // Runs asynchronously with empty callbacks, so init neither waits for the security
                // provider nor reacts to its failure.
                ProviderInstaller.installIfNeededAsync(context, object : ProviderInstaller.ProviderInstallListener {
                    override fun onProviderInstalled() {}
                    override fun onProviderInstallFailed(i: Int, intent: Intent?) {}
                })

                // The current and app activities are read from the old manager before it is
                // replaced, falling back to the activity argument. They are restored on the new
                // manager at the end.
                val oldActivity = if(applicationManager != null) SalesIQApplicationManager.getCurrentActivity() else if(activity != null) activity else null
                val appOldActivity = if(applicationManager != null) applicationManager?.appActivity else if(activity != null) activity else null
                // The manager is replaced before the network check, so even an offline attempt
                // leaves a fresh manager without saved credentials.
                applicationManager = SalesIQApplicationManager(context)
                SalesIQActivitiesManager.tryRegisterCallbacks(context, true)
                NotificationService.createMobilistenChannel()
                DeviceConfig.initialize(context, initConfig, true)

                applicationManager?.setOnInitCompleteListener(onInitCompleteListener)
                applicationManager?.setInitListener(initListener)
                // Offline: only initListener gets error 600, onInitCompleteListener is never
                // called, and neither credentials nor the user id are saved.
                if (DeviceConfig.isConnectedToInternet()) {
                    // isAuthenticationTypeChanged is passed as forceClearData, so an auth-type
                    // switch clears stored data even when the keys match.
                    validateAndSaveCredentials(key, accessKey, context, isAuthenticationTypeChanged, isNewUser)
                } else {
                    if (initListener != null) {
                        initListener.onInitError(
                            600,
                            "No network connection"
                        )
                        applicationManager?.setInitListener(null)
                    }

                    return@launch
                }
                // The user id is saved only after credentials are stored, and off the main thread.
                if (isNotNullAndEmpty(userId)) {
                    withContext(Dispatchers.IO){

                        MobilistenUtil.SharedPreferences.saveDataUseCase.putString(
                            PreferenceKey.CVUID,
                            userId,
                            true
                        )
                    }
                }

                LiveChatUtil.reInitialiseExecutorService()
                applicationManager?.executeIfAppIsInForeground(initListener, onInitCompleteListener)
                oldActivity?.let {
                    ZohoSalesIQ.getApplicationManager()?.setCurrentActivity(
                        it
                    )
                }
                appOldActivity?.let {
                    applicationManager?.setAppActivity(it)
                }
            }.apply {
                // Runs for failure and cancellation, such as being superseded by a newer init. The
                // early returns of the fast path and offline branch finish normally and skip the
                // executor reset.
                invokeOnCompletion { throwable ->
                    if (throwable != null) {
                        LiveChatUtil.reInitialiseExecutorService()
                    }
                }
            }
        }

        /**
         * Clears data when forced, or when both previous keys are stored and either differs. On a
         * first install the previous keys are null, so nothing is cleared. The new keys are saved
         * in every case.
         */
        private suspend fun validateAndSaveCredentials(
            appKey: String,
            accessKey: String,
            context: Application,
            forceClearData: Boolean = false,
            isLogOutRequired: Boolean
        ) {
            val previousAppKey = MobilistenUtil.getAppKey()
            val previousAccessKey = MobilistenUtil.getAccessKey()
            // && binds tighter than ||, so forceClearData alone is enough to clear.
            if (forceClearData || previousAppKey != null && previousAccessKey != null && isKeyDiffers(
                    appKey,
                    accessKey
                )
            ) {
                if (isLogOutRequired) {
                    AuthenticationManager.logOut()
                } else {
                    withContext(Dispatchers.IO) {
                        // Wraps the callback-based clear in a suspension, so the keys are saved
                        // only after clearDataForRegisterVisitor reports completion.
                        suspendCoroutine<Unit> {continuation ->
                             ZohoLiveChat.clearDataForRegisterVisitor(context, false, false, null, null) {
                                continuation.resume(Unit)
                            }
                        }
                    }
                }
            }
            withContext(Dispatchers.IO) {

                MobilistenUtil.SharedPreferences.saveDataUseCase.apply {
                    putString(PreferenceKey.AppKey, appKey, true)
                    putString(PreferenceKey.AccessKey, accessKey, true)
                }
            }
        }

        /**
         * Matching ignores case: "EU" and "eu" both select EU. An unrecognised suffix such as "xx"
         * leaves the data center as it was.
         */
        private fun applyDataCenterToSDK(dataCenter: String) {

            if ("eu".equals(dataCenter, ignoreCase = true)) {
                UrlUtil.setDataCenter(UrlUtil.DataCenter.EU)

            } else if ("cn".equals(dataCenter, ignoreCase = true)) {

                UrlUtil.setDataCenter(UrlUtil.DataCenter.CN)

            } else if ("in".equals(dataCenter, ignoreCase = true)) {
                UrlUtil.setDataCenter(UrlUtil.DataCenter.IN)

            } else if ("au".equals(dataCenter, ignoreCase = true)) {

                UrlUtil.setDataCenter(UrlUtil.DataCenter.AU)

            } else if ("jp".equals(dataCenter, ignoreCase = true)) {
                UrlUtil.setDataCenter(UrlUtil.DataCenter.JP)


            } else if ("ca".equals(dataCenter, ignoreCase = true)) {
                UrlUtil.setDataCenter(UrlUtil.DataCenter.CA)


            } else if ("sa".equals(dataCenter, ignoreCase = true)) {
                UrlUtil.setDataCenter(UrlUtil.DataCenter.SA)
            }
        }

        /**
         * The previous auth is inferred only from whether a refresh token exists. Example: a
         * stored token and null auth give classes SalesIQJWTAuth vs null, so it counts as changed.
         * No token, null auth and a user id equal to the stored CVUID give no change. A different
         * user id counts as changed.
         */
        private fun isAuthenticationTypeChanged(salesIQAuth: SalesIQAuth?, userId: String?): Boolean {
            val isPreviousAuthJwt = AuthenticationManager.isRefreshTokenExists()
            val previousAuthClass: Class<out SalesIQAuth>? = if (isPreviousAuthJwt) SalesIQJWTAuth::class.java else null
            val isAuthClassSame = previousAuthClass == salesIQAuth?.javaClass

            val isAuthCredentialSame = when (salesIQAuth) {
                is SalesIQJWTAuth -> isPreviousAuthJwt
                else -> {
                    if (isNotNullAndEmpty(userId) && userId != LiveChatUtil.getCVUID())
                        false
                    else
                        !isPreviousAuthJwt
                }
            }
            val isAuthTypeChanged = !(isAuthClassSame && isAuthCredentialSame)
            // With no Android channel stored, this always reports no change, whatever the auth.
            return LiveChatUtil.getAndroidChannel() != null && isAuthTypeChanged
        }

        /**
         * Compares ignoring case. A missing stored key counts as different, because equals with
         * null is false.
         */
        private fun isKeyDiffers(appKey: String, accessKey: String): Boolean {
            val previousAppKey = MobilistenUtil.getAppKey()
            val previousAccessKey = MobilistenUtil.getAccessKey()
            return !appKey.equals(previousAppKey, true) || !accessKey.equals(previousAccessKey, true)
        }
        @JvmStatic
        public fun getApplicationManager(): SalesIQApplicationManager? {
            return applicationManager
        }


        /**
         * Unpacks SalesIQConfiguration, including userId, into the main init.
         */
        @JvmStatic
        fun init(
            context: Application,
            configuration: SalesIQConfiguration,
            activity: Activity?,
            onInitCompleteListener: OnInitCompleteListener?,
            initListener: InitListener?,
            initConfig: InitConfig?
        ) {
            init(
                context,
                configuration.appKey,
                configuration.accessKey,
                configuration.auth,
                activity,
                onInitCompleteListener,
                initListener,
                initConfig,
                configuration.userId
            )
        }


        /**
         * Overload for callers without a user id; it passes null, so the CVUID step and the
         * user-id checks are skipped.
         */
        @JvmStatic
        fun init(
            context: Application,
            appKey: String,
            accessKey: String,
            auth: SalesIQAuth?,
            activity: Activity?,
            onInitCompleteListener: OnInitCompleteListener?,
            initListener: InitListener?,
            initConfig: InitConfig?
        ) {
            init(
                context,
                appKey,
                accessKey,
                auth,
                activity,
                onInitCompleteListener,
                initListener,
                initConfig,
                null
            )

        }
    }

    /**
     * Prefers the applicationContext when it is an Application and otherwise casts the context
     * itself; either cast can leave _application null.
     */
    override fun onCreate(): Boolean {
        _application = if(context?.applicationContext is Application){
            context?.applicationContext as? Application
        }else{
            context as? Application
        }

        if(application() != null) {
            // Touches encryptedSharedPreferences inside a coroutine rather than inline, so its
            // creation does not run within onCreate itself.
            MobilistenCoroutine.applicationScope.launch {
                DataModule.encryptedSharedPreferences
            }
        }
        _application?.let { SalesIQActivitiesManager.tryRegisterCallbacks(it) }
        _application?.let { DeviceConfig.initialize(it, null, false) }
        return false
    }

    /**
     * A null context is reported with the ProviderInfo serialised to JSON, but only when a manager
     * with a direct application exists. Unlike application(), no one-shot flag applies here.
     */
    override fun attachInfo(context: Context?, info: ProviderInfo?) {
        synchronized(logLock) {
            if (context == null) {
                if (ZohoSalesIQ.getApplicationManager()?.directApplication.isNotNull()) {

                    MobilistenCoroutine.applicationScope.launch {

                        val commonRepository =
                            CommonRepository.getInstance(ZohoSalesIQ.getApplicationManager()?.directApplication!!)
                        val logDebugInfoUseCase = LogDebugInfoUseCase(commonRepository)
                        logDebugInfoUseCase(
                            DebugInfoData.NullApplicationContextFromAttachInfoData(
                                DataModule.gson.toJson(info)
                            )
                        )
                    }
                }
            }
        }
        super.attachInfo(context, info)
    }

    /**
     * Every data operation is a no-op returning null or 0, so the provider serves no content.
     */
    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        return 0
    }

}
