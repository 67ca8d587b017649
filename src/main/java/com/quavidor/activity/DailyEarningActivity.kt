/*
 * Shows the earnings rows for one day. The day arrives as a "DATE" extra, is reformatted, and is
 * sent to the server as an "earningofday" request once the screen is created. The reply comes back
 * through onResponseHandler, which fills earningList and hands it to an EarningAdapter on
 * rv_daily_earnings. onResume separately asks for the wallet balance; that reply shares the same
 * handler and is told apart by request code.
 */
package com.quavidor.activity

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

import java.text.ParseException
import java.text.SimpleDateFormat

import kotlinx.android.synthetic.main.activity_daily_earning.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class DailyEarningActivity : BaseActivity(), View.OnClickListener {
    /**
     * Request code that onResponseHandler matches to recognise the reply to the earnings request.
     */
    private val DAILY_EARNING_REQUEST_CODE = 1021

    private val earningList = ArrayList<EarningPojo>()

    private var targetDate: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_daily_earning)
        val progressBar = findViewById<ProgressBar>(R.id.progressbar)
        setupProgressBar(progressBar)

        // Expected as year-month-day with dashes. The server is sent day/month/year with slashes
        // instead, so the two formats below are applied in this order: parse with the first,
        // format with the second.
        val earningDate = intent.getStringExtra("DATE")


        val inputFormat = SimpleDateFormat("yyyy-MM-dd")
        val outputFormat = SimpleDateFormat("dd/MM/yyyy")

        try {
            val date = inputFormat.parse(earningDate)
            targetDate = outputFormat.format(date)
            println("New Format :   " + targetDate)

            // This call sits inside the try, so an unparseable date skips initialize entirely: no
            // header is set and no request is sent.
            initialize()

        } catch (e: ParseException) {
        }
    }

    private fun initialize() {
        setHeader("Daily Earnings")
        getDailyEarnings()
    }


    override fun onClick(v: View?) {
        when (v!!.id) {

        }
    }

    internal fun setAdapter() {
        val earningAdapter = EarningAdapter(earningList)

        val layoutManager = LinearLayoutManager(this)
        rv_daily_earnings.layoutManager = layoutManager

        rv_daily_earnings.itemAnimator = DefaultItemAnimator()
        rv_daily_earnings.adapter = earningAdapter
    }

    /**
     * Credentials are read from saved preferences. When offline, only the no-data label is shown
     * and nothing is sent.
     */
    private fun getDailyEarnings() {
        val mobile = getFromPrefs(AppConstant.MOBILE)
        val password = getFromPrefs(AppConstant.PASSWORD)
        if (!ConnectionDetector.isConnected(this)) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
            tv_no_data.visibility = View.VISIBLE
        } else {
            showProgress()
            val jsonObject = JSONObject()
            try {
                jsonObject.put("MethodName", "earningofday")
                jsonObject.put("UserID", mobile)
                jsonObject.put("Password", password)
                jsonObject.put("Date", targetDate)

            } catch (e: JSONException) {
                e.printStackTrace()
            }
            val request = jsonObject.toString()
            // The JSON string is the whole request body; onResponseHandler recognises the reply by
            // DAILY_EARNING_REQUEST_CODE.
            execute(request, DAILY_EARNING_REQUEST_CODE)
        }
    }

    override fun onResume() {
        refreshBalance()
        super.onResume()
    }

    @Throws(JSONException::class)
    override fun onResponseHandler(response: String, requestCode: Int) {
        // Balance replies are a JSON array. Each entry with Status "0" overwrites tv_balance, so
        // with several entries the last successful one is shown; any other entry toasts its error
        // text.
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

        } else if (requestCode == DAILY_EARNING_REQUEST_CODE) {
            val jsonObject = JSONObject(response)

            // Status is compared as the string "0" for success. Rows are appended without clearing
            // earningList, which holds because this request is only sent once, from initialize.
            // Each row maps MobileNo, RechargeAmount and totalcom into an EarningPojo whose first
            // field is left empty.
            if (jsonObject.getString("Status").equals("0")) {
                val jsonArray = jsonObject.getJSONArray("data")
                val length = jsonArray.length()
                for (i in 0..length - 1) {
                    val obj = jsonArray.getJSONObject(i)
                    val mobile = obj.optString("MobileNo")
                    val sales = obj.optString("RechargeAmount")
                    val comm = obj.optString("totalcom")

                    val earningPojo = EarningPojo("", mobile, sales, comm)
                    earningList.add(earningPojo)
                }
                setAdapter()
            } else {
                val errorDesc = jsonObject.getString("Error Description")
                showToast(errorDesc)
            }
        }
    }

    override fun onErrorHandler(err: Throwable) {

    }


}
