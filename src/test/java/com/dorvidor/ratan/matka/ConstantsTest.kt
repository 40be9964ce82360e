/*
 * Checks that the link built from a stored WhatsApp number gets the country prefix only when the
 * stored number lacks it. Both stored forms must give the same link.
 */
package com.dorvidor.ratan.matka

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ConstantsTest {

    @Test
    fun whatsappLinkAddsTheIndianCodeOnlyWhenMissing() {
        val context = RuntimeEnvironment.getApplication()
        val preferences = context.getSharedPreferences(Constants.prefs, Context.MODE_PRIVATE)
        // commit writes synchronously, so getWhatsapp reads the new value.
        preferences.edit().putString("whatsapp", "9876543210").commit()
        assertEquals("http://wa.me/+919876543210", Constants.getWhatsapp(context))
        // This stores the same number with its prefix, which must not be doubled.
        preferences.edit().putString("whatsapp", "+919876543210").commit()
        assertEquals("http://wa.me/+919876543210", Constants.getWhatsapp(context))
    }
}
