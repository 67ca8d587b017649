/*
 * Drives the earnings screen: it checks the latest seven-day period's totals and rows, pages back
 * to an empty period and forward again, and taps a day row to open that day's recharges, with the
 * date passed under "DATE".
 */
package com.quavidor

import android.support.v7.widget.RecyclerView
import android.view.View

import com.quavidor.activity.DailyEarningActivity

import org.junit.Assert.assertEquals
import org.junit.Test

class EarningTest : AppTest() {

    @Test
    fun earningsShowEachDayOfThePeriodAndPageBackAndForth() {
        val earnings = open(signInDistributor().view(R.id.tv_earnings))!!
        val next = earnings.view<View>(R.id.iv_next)
        assertShows(earnings, daysAgo(6, "dd/MM/yyyy") + " - " + daysAgo(0, "dd/MM/yyyy"),
            "₹ 898.00", "₹ 25.46", daysAgo(0) + " 699.00 21.48", daysAgo(2) + " 199.00 3.98")
        // On the latest period there is nothing newer, so the next arrow is hidden.
        assertEquals(View.GONE, next.visibility)

        earnings.view<View>(R.id.iv_previous).performClick()
        assertShows(earnings, "₹ 1200.00", "₹ 6.00", daysAgo(9) + " 1200.00 6.00")
        assertEquals(View.VISIBLE, next.visibility)

        earnings.view<View>(R.id.iv_previous).performClick()
        // Two periods back the seed has no earnings, so the no-data text, a zero total and an
        // empty list are expected.
        assertShows(earnings, "No data found", "₹ 0")
        assertEquals(0, earnings.view<RecyclerView>(R.id.rv_earnings).adapter!!.itemCount)

        next.performClick()
        assertShows(earnings, "₹ 1200.00")
        next.performClick()
        assertShows(earnings, "₹ 898.00")
        // Back at the latest period, the next arrow has to be hidden again.
        assertEquals(View.GONE, next.visibility)
    }

    @Test
    fun tappingADayOpensItsRecharges() {
        val earnings = open(signInDistributor().view(R.id.tv_earnings))!!
        assertShows(earnings, daysAgo(0) + " 699.00")
        // The first row is today's, so the opened day screen should receive today's date.
        val day = open(earnings.view<RecyclerView>(R.id.rv_earnings).getChildAt(0)) as DailyEarningActivity
        assertEquals(daysAgo(0), day.intent.getStringExtra("DATE"))
        assertShows(day, "9876543210 299.00 7.47", "9123456780 400.00 14.00")
    }
}
