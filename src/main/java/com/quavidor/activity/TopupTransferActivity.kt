/*
 * Sends a top-up amount from the user to a chosen downline retailer. On open it requests the
 * downline list and fills a spinner with a "Select Retailer" placeholder at position 0, followed
 * by the server's entries. Picking an item stores that retailer's mobile in retailerMobile, which
 * the submit path reads. Submit checks the form, then sends transferfunddownline with a new GUID,
 * and onResponseHandler closes the screen on success. Each resume also requests a balance update,
 * which is handled in the same response method.
 */
package com.quavidor.activity

import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import com.earnmobilemoneyindia.util.AppConstant
import com.quavidor.R
import com.quavidor.pojo.DownlinePojo
import com.quavidor.util.ConnectionDetector

import java.util.UUID

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class TopupTransferActivity : BaseActivity(), AdapterView.OnItemSelectedListener {

    /**
     * The two request codes route the downline reply and the transfer reply inside
     * onResponseHandler.
     */
    private val DOWNLINE_REQUEST_CODE = 1028
    private val TOPUP_TRANSFER_REQUEST_CODE = 1029
    /**
     * Backs the spinner, so its indexes match spinner positions, with the placeholder at index 0
     * ahead of the server rows.
     */
    private val downlineList = ArrayList<DownlinePojo>()
    /**
     * An empty value means no retailer is chosen, and transferTopup refuses to send while it is
     * empty.
     */
    private var retailerMobile: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_topup_transfer)
        val mProgressBar = findViewById<ProgressBar>(R.id.progressbar)
        setupProgressBar(mProgressBar)
        initialize()
        setListener()
    }

    private fun setListener() {
        findViewById<TextView>(R.id.tv_submit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                transferTopup()
            }
        })
    }

    private fun initialize() {
        setHeader("Topup Transfer")
        findViewById<Spinner>(R.id.retailers_spinner).onItemSelectedListener = this
        getRetailers()
    }

    /**
     * Sends memberdownline with the stored credentials. When offline it shows a message and
     * attaches no spinner adapter.
     */
    private fun getRetailers() {
        val isConnected = ConnectionDetector.isConnected(this)
        val customerMobile = getFromPrefs(AppConstant.MOBILE)
        val password = getFromPrefs(AppConstant.PASSWORD)
        if (!isConnected) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            showProgress()
            val json = JSONObject()
            try {
                json.put("MethodName", "memberdownline")
                json.put("UserID", customerMobile)
                json.put("Password", password)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val request = json.toString()
            execute(request, DOWNLINE_REQUEST_CODE)
        }
    }

    /**
     * Inputs are trimmed and then checked in this order: retailer, amount, transaction password,
     * remark, connectivity. The first failed check shows its message and nothing is sent. Amount
     * is only checked for being empty and is sent as the trimmed string.
     */
    private fun transferTopup() {
        val isConnected = ConnectionDetector.isConnected(this)
        val customerMobile = getFromPrefs(AppConstant.MOBILE)
        val password = getFromPrefs(AppConstant.PASSWORD)
        val amount = findViewById<TextInputEditText>(R.id.et_amount).text.toString().trim()
        val txnPassword = findViewById<TextInputEditText>(R.id.et_txn_pass).text.toString().trim()
        val remark = findViewById<TextInputEditText>(R.id.et_remark).text.toString().trim()
        // A new UUID is made on every tap, so each submission carries its own GUID.
        val guid = UUID.randomUUID().toString()
        if (TextUtils.isEmpty(retailerMobile)) {
            showValidationMessage(AppConstant.EMPTY_RETAILER_MESSAGE)
        } else if (TextUtils.isEmpty(amount)) {
            showValidationMessage(AppConstant.AMOUNT_ZERO_ERROR)
        } else if (TextUtils.isEmpty(txnPassword)) {
            showValidationMessage(AppConstant.EMPTY_TXN_PASS_MESSAGE)
        } else if (TextUtils.isEmpty(remark)) {
            showValidationMessage(AppConstant.REMARK_MODE_ERROR)
        } else if (!isConnected) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            showProgress()
            val json = JSONObject()
            try {
                json.put("MethodName", "transferfunddownline")
                json.put("UserID", customerMobile)
                json.put("Password", password)
                json.put("ToMobileNumber", retailerMobile)
                json.put("Amount", amount)
                json.put("Narration", remark)
                json.put("GUID", guid)
                json.put("TransactionPassword", txnPassword)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val request = json.toString()
            execute(request, TOPUP_TRANSFER_REQUEST_CODE)
        }
    }

    /**
     * A spinner position maps straight to a downlineList index because the placeholder holds index
     * 0 in both. For example, position 2 selects the second retailer sent by the server.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (parent!!.id == R.id.retailers_spinner) {
            // Position 0 is the "Select Retailer" placeholder
            if (position != 0) {
                retailerMobile = downlineList.get(position).mobile
            } else {
                // Choosing the placeholder clears the selection, so its mobile value "0" is never
                // sent.
                retailerMobile = ""
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    override fun onResume() {
        refreshBalance()
        super.onResume()
    }

    @Throws(JSONException::class)
    override fun onResponseHandler(response: String, requestCode: Int) {
        // Same balance handling as elsewhere: status "0" writes the prefixed balance, and any
        // other status toasts "Error Description".
        if (requestCode == GET_BALANCE_REQUEST_CODE) {
            val mainArray = JSONArray(response)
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
        } else if (requestCode == DOWNLINE_REQUEST_CODE) {
            val mainJson = JSONObject(response)
            // optString returns an empty string for a missing Status, which skips the fill. The
            // adapter is still attached below with whatever downlineList already holds.
            if (mainJson.optString("Status") == "0") {
                val jsonArray = mainJson.getJSONArray("data")
                // The placeholder is added only when the server reports success, right before the
                // retailer rows.
                val placeholder = DownlinePojo("0", "Select Retailer", "0")
                downlineList.add(placeholder)
                for (i in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    val mobile = jsonObject.optString("Mobile")
                    val name = jsonObject.optString("Name")
                    val balance = jsonObject.optString("Balance")
                    val pojo = DownlinePojo(mobile, name, balance)
                    downlineList.add(pojo)
                }
            }
            // The same system dropdown layout is used for both the selected view and the dropdown
            // rows.
            val spinnerAdapter = ArrayAdapter<DownlinePojo>(this, android.R.layout.simple_spinner_dropdown_item, downlineList)
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            findViewById<Spinner>(R.id.retailers_spinner).adapter = spinnerAdapter

        } else if (requestCode == TOPUP_TRANSFER_REQUEST_CODE) {
            // The transfer reply is an array of status objects. On success the "Description" is
            // shown and the screen closes. On failure the error is toasted and the form stays
            // open, so the user can try again.
            val mainArray = JSONArray(response)
            for (i in 0 until mainArray.length()) {
                val resJSON = mainArray.getJSONObject(i)
                if (resJSON.getString("Status") == "0") {
                    Toast.makeText(this, resJSON.getString("Description"), Toast.LENGTH_SHORT).show()
                    finish()
                } else {
                    val errorDescription = resJSON.getString("Error Description")
                    showToast(errorDescription)
                }
            }
        }
    }

    override fun onErrorHandler(err: Throwable) {

    }
}
