/*
 * The user's recharges of a period ("rechargehistory"), paged by Count with the arrows like
 * TopupHistoryActivity, whose layout it shares.
 */
package com.quavidor.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.earnmobilemoneyindia.util.AppConstant
import com.quavidor.adapter.EarningAdapter
import com.quavidor.pojo.EarningPojo
import com.quavidor.R
import com.quavidor.util.ConnectionDetector

import org.json.JSONObject

/**
 * Implements View.OnClickListener because EarningAdapter casts each row's context to that type
 * when binding.
 */
class TransactionHistoryActivity : BaseActivity(), View.OnClickListener {

    /**
     * The same list is reused for every page and cleared when each reply arrives.
     */
    private val transactionList = ArrayList<EarningPojo>()
    /**
     * The number of periods back from the latest: 0 is the latest, and each previous tap adds one.
     * It is sent to the server as "Count".
     */
    private var count = 0
    /**
     * Must differ from the balance code 1001 that onResume's refreshBalance sends.
     */
    private val TRANSACTION_REQUEST_CODE = 1017

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_topup_history)
        setupProgressBar(findViewById<ProgressBar>(R.id.progressbar))
        setHeader("Transaction History")
        // The first request goes out with Count 0, before the arrow listeners are set.
        getTransactionHistory()
        // Stepping back means a newer period exists, so the next arrow is shown again.
        findViewById<ImageView>(R.id.iv_previous).setOnClickListener {
            count += 1
            findViewById<ImageView>(R.id.iv_next).visibility = View.VISIBLE
            getTransactionHistory()
        }
        // Hiding the arrow once count reaches 0 stops it from being tapped again at the latest
        // period.
        findViewById<ImageView>(R.id.iv_next).setOnClickListener {
            count -= 1
            if (count == 0) {
                findViewById<ImageView>(R.id.iv_next).visibility = View.GONE
            }
            getTransactionHistory()
        }
    }

    override fun onClick(v: View?) {

    }

    /**
     * When offline, the no-data text is shown over whatever rows the last reply left.
     */
    private fun getTransactionHistory() {
        if (!ConnectionDetector.isConnected(this)) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
            findViewById<TextView>(R.id.tv_no_data).visibility = View.VISIBLE
        } else {
            showProgress()
            // For example, after two previous taps the body carries "Count":2 next to the saved
            // credentials.
            execute(request("rechargehistory").put("Count", count).toString(), TRANSACTION_REQUEST_CODE)
        }
    }

    override fun onResume() {
        refreshBalance()
        super.onResume()
    }

    override fun onResponseHandler(response: String, requestCode: Int) {
        if (requestCode == GET_BALANCE_REQUEST_CODE) {
            showBalance(response)
        } else if (requestCode == TRANSACTION_REQUEST_CODE) {
            // Unlike most replies, this one is a single object holding Status, Date and a data
            // array.
            val mainJson = JSONObject(response)
            transactionList.clear()
            // Date is set before the status check, so the period label changes even when it has no
            // rows.
            findViewById<TextView>(R.id.tv_date).text = mainJson.optString("Date")
            if (mainJson.getString("Status") == "0") {
                findViewById<TextView>(R.id.tv_no_data).visibility = View.GONE
                val jsonArray = mainJson.getJSONArray("data")
                for (i in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    // Date, MobileNo and Amount fill EarningAdapter's three columns, so a row
                    // reads as e.g. "<date> 9876543210 299.00".
                    transactionList.add(EarningPojo("", jsonObject.optString("Date"),
                        jsonObject.optString("MobileNo"), jsonObject.optString("Amount")))
                }
            } else {
                findViewById<TextView>(R.id.tv_no_data).visibility = View.VISIBLE
            }
            // A new adapter is built on every reply. With Status other than "0", the cleared list
            // makes it show no rows.
            val recyclerView = findViewById<RecyclerView>(R.id.rv_topup)
            recyclerView.layoutManager = LinearLayoutManager(this)
            recyclerView.adapter = EarningAdapter(transactionList)
        }
    }

    /**
     * Failures are dropped silently; only the progress bar is reset, by post.
     */
    override fun onErrorHandler(err: Throwable) {

    }
}
