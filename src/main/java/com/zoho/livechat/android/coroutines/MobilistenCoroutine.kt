/*
 * Two process-wide scopes, one on IO and one on main, where one child's failure leaves its
 * siblings running.
 */
package com.zoho.livechat.android.coroutines

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

object MobilistenCoroutine {

    val applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    val initialisationMainScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
}
