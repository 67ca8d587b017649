/*
 * Opens top-up history and transaction history as the distributor and pages back, checking each
 * period's rows as shown text.
 */
package com.quavidor

import org.junit.Test

class HistoryTest : AppTest() {

    @Test
    fun topupHistoryPagesThroughThePeriods() {
        val history = open(signInDistributor().view(R.id.top_up))!!
        assertShows(history, daysAgo(3) + " 2000.00")
        history.view<android.view.View>(R.id.iv_previous).performClick()
        assertShows(history, daysAgo(10) + " 5000.00")
        history.view<android.view.View>(R.id.iv_previous).performClick()
        // Two periods back the seed holds no top-ups, so the no-data text appears.
        assertShows(history, "No data found")
    }

    @Test
    fun transactionHistoryListsTheRechargesOfThePeriod() {
        val history = open(signInDistributor().view(R.id.tv_transaction_history))!!
        // Each row reads date, mobile number, amount, in the column order that
        // TransactionHistoryActivity maps into EarningPojo.
        assertShows(history, daysAgo(0) + " 9876543210 299.00", daysAgo(2) + " 9988776655 199.00")
        history.view<android.view.View>(R.id.iv_previous).performClick()
        assertShows(history, daysAgo(9) + " 9876500000 1200.00")
    }
}
