/*
 * Finishes init only once an activity is in front. The static current activity is shared by all
 * instances, and a per-instance flag records that an init is waiting. executeIfAppIsInForeground
 * stores the listeners and raises the flag. finishInit then runs either at once or at the next
 * non-null setCurrentActivity. On the single-thread executor, finishInit fetches and stores the
 * channel and authenticates a new JWT, then posts to the main thread to call and drop the
 * listeners.
 */
package com.zoho.livechat.android.operation;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.zoho.commons.OnInitCompleteListener;
import com.zoho.livechat.android.listeners.InitListener;
import com.zoho.livechat.android.modules.common.data.repositories.CommonRepository;
import com.zoho.livechat.android.modules.common.result.SalesIQResult;
import com.zoho.livechat.android.modules.commonpreferences.domain.entities.PreferenceKey;
import com.zoho.livechat.android.modules.jwt.domain.entities.AuthenticationType;
import com.zoho.livechat.android.modules.jwt.domain.entities.SalesIQAuth;
import com.zoho.livechat.android.modules.jwt.ui.managers.AuthenticationManager;
import com.zoho.livechat.android.modules.jwt.ui.models.SalesIQJWTAuth;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.livechat.android.utils.MobilistenUtil;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

public class SalesIQApplicationManager {

    /**
     * This is static, so any instance reads and sets the same value. A freshly created instance
     * can clear it.
     */
    private static Activity currentActivity;

    private final Application application;
    /**
     * This is set on every resume and, unlike the current activity, is not cleared on pause.
     */
    private Activity appActivity;
    private InitListener initListener;
    private OnInitCompleteListener onInitCompleteListener;
    /**
     * Clearing this at the start of finishInit makes each wait finish at most once.
     */
    private boolean isInitWaitingForActivity;

    public SalesIQApplicationManager(Application application) {
        this.application = application;
    }

    public Application getDirectApplication() {
        return application;
    }

    public Application getApplication() {
        return application;
    }

    /**
     * The activity now in front, for the whole process.
     */
    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
        // A null activity, as set on pause, never starts init.
        if (activity != null && isInitWaitingForActivity) {
            finishInit();
        }
    }

    public Activity getAppActivity() {
        return appActivity;
    }

    public void setAppActivity(Activity appActivity) {
        this.appActivity = appActivity;
    }

    public InitListener getInitListener() {
        return initListener;
    }

    public void setInitListener(InitListener initListener) {
        this.initListener = initListener;
    }

    public OnInitCompleteListener getOnInitCompleteListener() {
        return onInitCompleteListener;
    }

    public void setOnInitCompleteListener(OnInitCompleteListener onInitCompleteListener) {
        this.onInitCompleteListener = onInitCompleteListener;
    }

    /**
     * Finishes init now when an activity is in front, else when the next one comes to the front.
     */
    public void executeIfAppIsInForeground(InitListener initListener, OnInitCompleteListener onInitCompleteListener) {
        // The posted task reads these fields when it runs, so it calls whichever listeners are
        // stored at that moment.
        this.initListener = initListener;
        this.onInitCompleteListener = onInitCompleteListener;
        isInitWaitingForActivity = true;
        // With no activity in front, the raised flag defers init to the next setCurrentActivity
        // call that passes an activity.
        if (currentActivity != null) {
            finishInit();
        }
    }

    /**
     * Gets and stores the app's android channel, authenticates a JWT that is not yet the refresh
     * token, then tells the listeners on the main thread and drops them.
     */
    private void finishInit() {
        // The flag is lowered before the server work, so a resume during that work does not start
        // a second round.
        isInitWaitingForActivity = false;
        // The executor is single-threaded, so rounds run in order. reInitialiseExecutorService
        // interrupts a running round through shutdownNow.
        LiveChatUtil.getExecutorService().execute(() -> {
            // The keys are read from preferences on the executor, so the values committed before
            // this point are the ones sent.
            SalesIQResult<?> result = CommonRepository.getInstance(application)
                    .getAndroidChannel(MobilistenUtil.getAppKey(), MobilistenUtil.getAccessKey());
            // On failure, storing and the JWT step are skipped, and the channel error is reported.
            if (result.isSuccess()) {
                MobilistenUtil.SharedPreferences.getSaveDataUseCase()
                        .putString(PreferenceKey.AndroidChannel, (String) result.getData(), true);
                SalesIQAuth auth = AuthenticationManager.getSalesIQAuth();
                // Example: a stored refresh token "A" with auth token "A" skips the step, while
                // "B" is authenticated. With no refresh token stored, equals(null) is false, so
                // any JWT is authenticated.
                if (auth instanceof SalesIQJWTAuth
                        && !((SalesIQJWTAuth) auth).getToken().equals(AuthenticationManager.getRefreshToken())) {
                    try {
                        // runBlocking holds the executor thread until the post ends, and its
                        // result replaces the channel result, so a refused JWT's error is what
                        // gets reported.
                        result = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) ->
                                AuthenticationManager.authenticateJWT((SalesIQJWTAuth) auth, AuthenticationType.Initialisation, continuation));
                    } catch (InterruptedException exception) {
                        // An interrupted wait ends the round without calling any listener.
                        return; // a newer init has stopped this executor
                    }
                }
            }
            // A null error means success.
            SalesIQResult.Error error = result.getError();
            // The main looper's handler runs the listeners on the main thread.
            new Handler(Looper.getMainLooper()).post(() -> {
                InitListener initListener = this.initListener;
                OnInitCompleteListener onInitCompleteListener = this.onInitCompleteListener;
                // The fields are cleared before the calls, so listeners stored by a new init
                // started inside a callback are kept.
                this.initListener = null;
                this.onInitCompleteListener = null;
                if (initListener != null) {
                    if (error == null) {
                        initListener.onInitSuccess();
                    } else {
                        initListener.onInitError(error.getCode(), error.getMessage());
                    }
                }
                // onInitComplete runs after the init listener, on both success and error.
                if (onInitCompleteListener != null) {
                    onInitCompleteListener.onInitComplete();
                }
            });
        });
    }
}
