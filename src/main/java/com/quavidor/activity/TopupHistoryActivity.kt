/*
 * Shows the user's top-up history one page at a time, along with the current balance. Each request
 * is sent through the inherited execute with a request code, and onResponseHandler uses that code
 * to decide how to handle the reply. The page offset is kept in count: the arrow buttons change it
 * before every new request. Each history reply refills topupList and binds a new adapter to the
 * RecyclerView, while refreshBalance on each resume brings a GET_BALANCE_REQUEST_CODE reply that
 * updates the balance text.
 */
package com.quavidor.activity

import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.earnmobilemoneyindia.util.AppConstant
import com.quavidor.R
import com.quavidor.adapter.EarningAdapter
import com.quavidor.pojo.EarningPojo
import com.quavidor.util.ConnectionDetector

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class TopupHistoryActivity : BaseActivity(), View.OnClickListener {

    /**
     * Holds the rows of the current page only. It is cleared at the start of every history reply
     * and passed to each new EarningAdapter.
     */
    private val topupList = ArrayList<EarningPojo>()
    /**
     * Page offset sent to the server as "Count". It starts at 0, which is the page requested when
     * the screen opens.
     */
    private var count = 0
    /**
     * Tags history requests so their replies can be told apart from balance replies.
     */
    private val TOPUP_REQUEST_CODE = 1015

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_topup_history)
        val mProgressBar = findViewById<ProgressBar>(R.id.progressbar)
        setupProgressBar(mProgressBar)
        initialize()
        setListener()
    }

    private fun initialize() {
        setHeader("Topup History")
        getTopupHistory()
    }

    private fun setListener() {
        findViewById<ImageView>(R.id.iv_previous).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Previous moves one page back by raising count. Once count is above zero the next
                // arrow is shown; for example, going from 0 to 1 reveals iv_next.
                count += 1
                if (count > 0) {
                    findViewById<ImageView>(R.id.iv_next).visibility = View.VISIBLE
                }
                getTopupHistory()
            }
        })

        findViewById<ImageView>(R.id.iv_next).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Next lowers count, and the arrow hides itself when count returns to 0 (for
                // example 1 -> 0).
                count -= 1
                if (count == 0) {
                    findViewById<ImageView>(R.id.iv_next).visibility = View.GONE
                }
                getTopupHistory()
            }
        })
    }

    override fun onClick(v: View?) {
        when (v!!.id) {

        }
    }

    /**
     * Each call builds a new adapter and layout manager over topupList instead of notifying an
     * existing adapter.
     */
    internal fun setAdapter() {
        val mAdapter = EarningAdapter(topupList)
        val mLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_topup).setLayoutManager(mLayoutManager)
        findViewById<RecyclerView>(R.id.rv_topup).setItemAnimator(DefaultItemAnimator())
        findViewById<RecyclerView>(R.id.rv_topup).setAdapter(mAdapter)
    }

    /**
     * Sends fundrequesthistory with the stored credentials and the current count. When offline it
     * shows the no-data text and sends nothing, so any rows already on screen stay there.
     */
    private fun getTopupHistory() {
        val customerMobile = getFromPrefs(AppConstant.MOBILE)
        val password = getFromPrefs(AppConstant.PASSWORD)
        if (!ConnectionDetector.isConnected(this)) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
            findViewById<TextView>(R.id.tv_no_data).visibility = View.VISIBLE
        } else {
            showProgress()
            val json = JSONObject()
            try {
                json.put("MethodName", "fundrequesthistory")
                json.put("UserID", customerMobile)
                json.put("Password", password)
                json.put("Count", count)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val request = json.toString()
            // The reply arrives later in onResponseHandler under TOPUP_REQUEST_CODE, so the list
            // is not updated here.
            execute(request, TOPUP_REQUEST_CODE)
        }
    }

    /**
     * Runs on every resume, including the first one after onCreate, so opening the screen requests
     * both the balance and the first history page.
     */
    override fun onResume() {
        refreshBalance()
        super.onResume()
    }

    @Throws(JSONException::class)
    override fun onResponseHandler(response: String, requestCode: Int) {
        // The balance reply is a JSON array. Status "0" writes the balance with the currency
        // prefix, and any other status shows "Error Description" as a toast. Parsing the array
        // sits outside the try, so a reply that is not an array throws to the caller.
        if (requestCode == GET_BALANCE_REQUEST_CODE) {
            val mainArray = JSONArray(response)
            try {
                for (i in 0 until mainArray.length()) {
                    val resJSON = mainArray.getJSONObject(i)
                    if (resJSON.getString("Status") == "0") {
                        val balance = resJSON.optString("Balance")
                        findViewById<TextView>(R.id.tv_balance).text = resources.getString(R.string.Rs) + balance
                    } else {
                        val errorDescription = resJSON.getString("Error Description")
                        showToast(errorDescription)
                    }
                }
            } catch (e: Exception) {
                // Malformed entries are ignored
            }
        } else if (requestCode == TOPUP_REQUEST_CODE) {
            val mainJson = JSONObject(response)
            // Clearing before parsing keeps one page from mixing with rows from the page before
            // it.
            topupList.clear()
            try {
                val date = mainJson.optString("Date")
                findViewById<TextView>(R.id.tv_date).text = date
                // Status "0" means the reply carries a "data" array. Any other status shows the
                // no-data text instead.
                if (mainJson.getString("Status") == "0") {
                    findViewById<TextView>(R.id.tv_no_data).visibility = View.GONE
                    val jsonArray = mainJson.getJSONArray("data")

                    for (i in 0 until jsonArray.length()) {
                        val jsonObject = jsonArray.getJSONObject(i)
                        val topupDate = jsonObject.optString("Date")
                        val amount = jsonObject.optString("Topup")

                        // Only the date and the Topup amount fill the EarningPojo; its other two
                        // values are left as empty strings.
                        val pojo = EarningPojo("", topupDate, "", amount)
                        topupList.add(pojo)
                    }
                } else {
                    findViewById<TextView>(R.id.tv_no_data).visibility = View.VISIBLE
                }
                // Runs on both status branches, so a non-zero status replaces the old rows with an
                // empty list.
                setAdapter()
            } catch (e: Exception) {
                // Malformed entries are ignored
            }
        }
    }

    override fun onErrorHandler(err: Throwable) {

    }

}
