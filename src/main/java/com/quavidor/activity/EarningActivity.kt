/*
 * Shows earnings as one row per date for a period, with arrows to page to earlier periods and
 * back. Each page change adjusts count and re-sends a "gettotalearning" request. onResponseHandler
 * then replaces earningList, updates the totals and date label, and rebinds the list. Tapping a
 * day opens DailyEarningActivity with that day's date, and the wallet balance is refreshed on
 * every resume through the same handler, told apart by request code.
 */
package com.quavidor.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ProgressBar

import com.earnmobilemoneyindia.util.AppConstant
import com.quavidor.R
import com.quavidor.adapter.EarningAdapter
import com.quavidor.pojo.EarningPojo
import com.quavidor.util.ConnectionDetector

import kotlinx.android.synthetic.main.activity_earning.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class EarningActivity : BaseActivity(), View.OnClickListener {

    /**
     * Request code matched in onResponseHandler to recognise the earnings reply.
     */
    private val EARNING_REQUEST_CODE = 1011

    private val earningList = ArrayList<EarningPojo>()

    // How many periods back from the current one are requested; 0 is the current period
    private var count = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_earning)
        val progressBar = findViewById<ProgressBar>(R.id.progressbar)
        setupProgressBar(progressBar)

        initialize()
        setListener()
    }

    private fun initialize() {
        setHeader("Earnings")
        getEarnings()
    }

    private fun setListener() {
        // Previous moves one period further back and shows the next arrow once count is above 0.
        // For example, two taps give count 2; two taps on next bring it back to 0, where the next
        // arrow is hidden again.
        iv_previous.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                count++
                if (count > 0) {
                    iv_next.visibility = View.VISIBLE
                }
                getEarnings()
            }
        })

        iv_next.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                count--
                if (count == 0) {
                    iv_next.visibility = View.GONE
                }
                getEarnings()
            }
        })
    }


    /**
     * Expects the clicked view's tag under key R.string.earning to hold the day as a string in
     * year-month-day form, which DailyEarningActivity parses from the "DATE" extra.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.ll_earning -> {
                val earningDate = v.getTag(R.string.earning) as String
                startActivity(Intent(this, DailyEarningActivity::class.java).putExtra("DATE", earningDate))
            }
        }
    }

    internal fun setAdapter() {
        val earningAdapter = EarningAdapter(earningList)

        val layoutManager = LinearLayoutManager(this)
        rv_earnings.layoutManager = layoutManager

        rv_earnings.itemAnimator = DefaultItemAnimator()
        rv_earnings.adapter = earningAdapter
    }

    /**
     * The request body carries count so the server picks the period. With no connection, only the
     * no-data label is shown.
     */
    private fun getEarnings() {
        val mobile = getFromPrefs(AppConstant.MOBILE)
        val password = getFromPrefs(AppConstant.PASSWORD)
        if (!ConnectionDetector.isConnected(this)) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
            tv_no_data.visibility = View.VISIBLE
        } else {
            showProgress()
            val jsonObject = JSONObject()
            try {
                jsonObject.put("MethodName", "gettotalearning")
                jsonObject.put("UserID", mobile)
                jsonObject.put("Password", password)
                jsonObject.put("Count", count)

            } catch (e: JSONException) {
                e.printStackTrace()
            }
            val request = jsonObject.toString()
            execute(request, EARNING_REQUEST_CODE)
        }
    }

    override fun onResume() {
        refreshBalance()
        super.onResume()
    }

    @Throws(JSONException::class)
    override fun onResponseHandler(response: String, requestCode: Int) {
        if (requestCode == GET_BALANCE_REQUEST_CODE) {
            val jsonArray = JSONArray(response)
            val length = jsonArray.length()
            for (i in 0..length - 1) {
                val jObj = jsonArray.getJSONObject(i)
                if (jObj.getString("Status").equals("0")) {
                    val balance = jObj.optString("Balance")
                    tv_balance.text = resources.getString(R.string.Rs) + balance
                } else {
                    val errorDesc = jObj.getString("Error Description")
                    showToast(errorDesc)
                }
            }

        } else if (requestCode == EARNING_REQUEST_CODE) {
            val jsonObject = JSONObject(response)

            // Cleared before parsing, so each page replaces the previous period's rows instead of
            // adding to them.
            earningList.clear()


            // The date label is set from the top-level Date even when Status reports an error.
            val date = jsonObject.optString("Date")
            tv_date.text = date

            if (jsonObject.getString("Status").equals("0")) {
                tv_no_data.visibility = View.GONE
                val totalSale = jsonObject.optString("Total_Sales")
                val totalCharge = jsonObject.optString("Total_Charges")
                tv_total_sale.text=resources.getString(R.string.Rs)+" "+totalSale
                tv_total_charges.text=resources.getString(R.string.Rs)+" "+totalCharge
                val jsonArray = jsonObject.getJSONArray("data")
                val length = jsonArray.length()
                for (i in 0..length - 1) {
                    val obj = jsonArray.getJSONObject(i)
                    val date = obj.optString("Date")
                    val sales = obj.optString("Sales")
                    val comm = obj.optString("Charges")

                    // The row's date goes into the second constructor argument, the same slot
                    // DailyEarningActivity fills with MobileNo.
                    val earningPojo = EarningPojo("", date, sales, comm)
                    earningList.add(earningPojo)
                }
            } else {
                // On failure the totals read zero and the list is rebound empty below, so rows
                // from the previously shown period disappear.
                tv_no_data.visibility = View.VISIBLE
                tv_total_sale.text=resources.getString(R.string.Rs)+" "+"0"
                tv_total_charges.text=resources.getString(R.string.Rs)+" "+"0"
            }
            setAdapter()
        }
    }

    override fun onErrorHandler(err: Throwable) {

    }
}
