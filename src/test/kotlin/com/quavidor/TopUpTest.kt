/*
 * Drives the screens reached from the signed-in distributor's home: topup transfer, topup request
 * and bank details. submit clicks the form's button and waits for one expected toast. Each test
 * fixes one field per step, proving the order in which the form's checks run, until the request is
 * accepted. After a transfer, the retailer's own sign-in confirms the credit.
 */
package com.quavidor

import android.view.View
import android.widget.EditText
import android.widget.Spinner

import com.earnmobilemoneyindia.util.AppConstant

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class TopUpTest : AppTest() {

    /**
     * The assertEquals after the wait reports the actual toast if the wait ends without a match.
     */
    private fun submit(screen: android.app.Activity, expected: String) {
        screen.view<View>(R.id.tv_submit).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == expected }
        assertEquals(expected, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun transferChecksTheFormThenMovesTheBalanceToTheRetailer() {
        val transfer = open(signInDistributor().view(R.id.tv_topup_transfer))!!
        val spinner = transfer.view<Spinner>(R.id.retailers_spinner)
        // The adapter is set only once the retailer list has loaded.
        waitFor { spinner.adapter != null }
        assertEquals(listOf("Select Retailer", "Ravi Mobile Shop", "Sai Telecom"),
            (0 until spinner.adapter.count).map { spinner.adapter.getItem(it).toString() })

        // The transfer checks run in this order: retailer, amount, transaction password, remark.
        // After those come the wrong-password and balance refusals.
        submit(transfer, AppConstant.EMPTY_RETAILER_MESSAGE)
        spinner.setSelection(1)
        submit(transfer, AppConstant.AMOUNT_ZERO_ERROR)
        transfer.view<EditText>(R.id.et_amount).setText("6000")
        submit(transfer, AppConstant.EMPTY_TXN_PASS_MESSAGE)
        transfer.view<EditText>(R.id.et_txn_pass).setText("9999")
        submit(transfer, AppConstant.REMARK_MODE_ERROR)
        transfer.view<EditText>(R.id.et_remark).setText("weekly stock")
        submit(transfer, "Invalid transaction password")
        transfer.view<EditText>(R.id.et_txn_pass).setText("1234")
        // 6000 exceeds the distributor's 5000.00 balance seen at sign-in. The later 300 fits.
        submit(transfer, "Insufficient balance")
        transfer.view<EditText>(R.id.et_amount).setText("300")
        submit(transfer, "Rs 300.00 transferred to Ravi Mobile Shop")
        assertTrue(transfer.isFinishing)

        val retailer = signIn("9820000002", "ret@123")!!
        // 1050.00 after a 300 credit means the retailer started at 750.00.
        assertShows(retailer, "₹1050.00")
        assertEquals(View.GONE, retailer.view<View>(R.id.tv_topup_transfer).visibility)
        // A history row reads as the date followed by the amount, and daysAgo(0) gives today's
        // date.
        assertShows(open(retailer.view(R.id.top_up))!!, daysAgo(0) + " 300.00")
    }

    @Test
    fun aTopupRequestIsCheckedAndShowsInTheHistory() {
        val home = signInDistributor()
        val request = open(home.view(R.id.tv_request_topup))!!
        // The request form checks amount, then reference, then remark.
        submit(request, AppConstant.AMOUNT_ZERO_ERROR)
        request.view<EditText>(R.id.et_amount).setText("750")
        submit(request, AppConstant.EMPTY_REFERENCE_MESSAGE)
        request.view<EditText>(R.id.et_reference).setText("UTR88231")
        submit(request, AppConstant.REMARK_MODE_ERROR)
        request.view<EditText>(R.id.et_remark).setText("cash deposit")
        submit(request, "Topup request of Rs 750.00 submitted")
        assertTrue(request.isFinishing)
        assertShows(open(home.view(R.id.top_up))!!, daysAgo(0) + " 750.00")
    }

    @Test
    fun bankDetailsListTheCompanyAccounts() {
        val banks = open(signInDistributor().view(R.id.tv_bank_detail))!!
        assertShows(banks, "State Bank of India", "A/c No: 30211456789", "IFSC: SBIN0001234", "HDFC Bank")
    }
}
