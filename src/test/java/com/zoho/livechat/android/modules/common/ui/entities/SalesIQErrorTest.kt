/*
 * Checks the mapping from an error code to a module's error object. A code the module knows gives
 * its specific error. An unknown or null code falls back to the module's General error, and the
 * General module falls back to GeneralError.
 */
package com.zoho.livechat.android.modules.common.ui.entities

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.common.ui.entities.SalesIQError.Companion.getErrorData
import com.zoho.livechat.android.modules.common.ui.entities.SalesIQError.Module
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SalesIQErrorTest {

    /**
     * This builds an error with only a code.
     */
    private fun errorData(code: Int?, module: Module) = SalesIQResult.Error(code, null).getErrorData(module)

    @Test
    fun eachModuleMapsItsCodesAndFallsBackToItsGeneralError() {
        // The same code, 1017, maps to a different object in each module.
        assertSame(SalesIQError.Conversations.ResourceLimitReachedForCurrentPlan, errorData(1017, Module.Conversations))
        assertSame(SalesIQError.KnowledgeBase.ResourceLimitReachedForCurrentPlan, errorData(1017, Module.KnowledgeBase))
        assertSame(SalesIQError.Messages.SessionUnavailable, errorData(6400, Module.Messages))
        // Messages does not know 1017, so it gets its own General.
        assertSame(SalesIQError.Messages.General, errorData(1017, Module.Messages))
        assertSame(SalesIQError.GeneralError, errorData(1017, Module.General))
        // A null code goes straight to the module's General.
        assertSame(SalesIQError.Conversations.General, errorData(null, Module.Conversations))
        assertSame(SalesIQError.KnowledgeBase.General, errorData(null, Module.KnowledgeBase))

        // The mapped error carries a string resource ID, resolved through Robolectric's
        // application resources.
        val text = RuntimeEnvironment.getApplication().getString(errorData(6400, Module.Messages).stringResourceId)
        assertEquals("The message could not be sent: the session is unavailable.", text)
    }
}
