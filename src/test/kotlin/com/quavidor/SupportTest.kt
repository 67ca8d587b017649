/*
 * Checks the support rows on the home screen. On the first visit the details come from the server.
 * With the server stopped, a freshly built MainActivity still shows the email and a phone number
 * from the saved copy, in shorter wording. With no connection and nothing saved, both rows are
 * hidden.
 */
package com.quavidor

import android.content.Intent
import android.view.View

import com.quavidor.activity.MainActivity

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class SupportTest : AppTest() {

    /**
     * Clicking the email row starts a chooser. The mail intent is read from its EXTRA_INTENT and
     * its recipient array is returned. Each call takes the next started intent from the
     * application's queue.
     */
    private fun mailAddress(home: MainActivity): Array<String>? {
        home.view<View>(R.id.tv_email).performClick()
        val chooser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        @Suppress("DEPRECATION")
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        return mail.getStringArrayExtra(Intent.EXTRA_EMAIL)
    }

    @Test
    fun firstVisitAsksTheServerAndLaterVisitsShowTheSavedCopy() {
        val home = signInDistributor()
        assertShows(home, "Simply write to us on support@rechargewallet.example",
            "Support No.  1800-200-3000", "Customer Care No. 022-4000-5000")
        assertArrayEquals(arrayOf("support@rechargewallet.example"), mailAddress(home))

        // Stopping the server before building a second activity means anything it shows must come
        // from what the first visit saved.
        stopServer()
        val later = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertShows(later, "Simply write to us on support@rechargewallet.example", "Call us on 1800-200-3000")
        assertArrayEquals(arrayOf("support@rechargewallet.example"), mailAddress(later))
    }

    @Test
    fun offlineWithNothingSavedHidesTheRows() {
        // Going offline before any sign-in leaves nothing saved, and setup() runs the activity
        // through its full start-up.
        goOffline()
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(View.GONE, home.view<View>(R.id.tv_email).visibility)
        assertEquals(View.GONE, home.view<View>(R.id.tv_mobile).visibility)
    }
}
