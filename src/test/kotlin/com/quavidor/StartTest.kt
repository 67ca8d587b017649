/*
 * Checks sign-in through the AppTest helpers: a good sign-in saves the mobile number, password and
 * user id in the default shared preferences and opens a home screen with the balance and menu
 * labels, while a wrong password or no connection makes signIn return null and leaves a toast.
 */
package com.quavidor

import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView

import com.earnmobilemoneyindia.util.AppConstant

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

class StartTest : AppTest() {

    @Test
    fun signInSavesTheAccountAndOpensHomeWithItsBalance() {
        val home = signInDistributor()
        val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
        assertEquals("9820000001", prefs.getString(AppConstant.MOBILE, ""))
        assertEquals("dist@123", prefs.getString(AppConstant.PASSWORD, ""))
        assertEquals("DT1001", prefs.getString(AppConstant.USER_ID, ""))
        // The balance text is filled in after the screen opens, so reading the screen before this
        // wait could miss it.
        waitFor { home.view<TextView>(R.id.tv_balance).text.isNotEmpty() }
        val screen = shown(home)
        // The whole screen text is passed as the assertion message, so a missing label prints what
        // was shown.
        for (text in listOf("₹5000.00", "Top Up", "Topup Transfer", "Reports", "Earnings", "Support", "Discount Structure")) {
            assertTrue(screen, screen.contains(text))
        }
    }

    @Test
    fun aWrongPasswordIsRefusedByTheServer() {
        assertNull(signIn("9820000001", "wrong"))
        assertEquals("Invalid mobile number or password", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun offlineNothingIsSent() {
        goOffline()
        assertNull(signIn("9820000001", "dist@123"))
        assertEquals(AppConstant.INTERNET_FAILURE, ShadowToast.getTextOfLatestToast())
    }
}
