/*
 * The company's bank accounts ("GetBankDetails"), for paying in before a top-up request.
 */
package com.quavidor.activity

import android.os.Bundle
import android.widget.ProgressBar
import android.widget.TextView

import com.earnmobilemoneyindia.util.AppConstant
import com.quavidor.R
import com.quavidor.util.ConnectionDetector

import org.json.JSONArray

/**
 * Shows the company's accounts as one text block and keeps the balance in tv_balance current.
 */
class BankDetailActivity : BaseActivity() {

    /**
     * Kept apart from GET_BALANCE_REQUEST_CODE (1001), so onResponseHandler can tell the bank
     * reply from the balance reply that onResume triggers.
     */
    private val BANK_REQUEST_CODE = 1032

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bank_detail)
        setupProgressBar(findViewById<ProgressBar>(R.id.progressbar))
        setHeader("Bank Details")
        // When offline, only a toast is shown: no request is sent, the progress bar stays hidden
        // and tv_bank_accounts keeps its layout text.
        if (!ConnectionDetector.isConnected(this)) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            showProgress()
            execute(request("GetBankDetails").toString(), BANK_REQUEST_CODE)
        }
    }

    override fun onResume() {
        refreshBalance()
        super.onResume()
    }

    override fun onResponseHandler(response: String, requestCode: Int) {
        if (requestCode == GET_BALANCE_REQUEST_CODE) {
            showBalance(response)
        } else if (requestCode == BANK_REQUEST_CODE) {
            // A reply that is not a JSON array throws JSONException here, and post passes it on to
            // onErrorHandler. Each entry with Status "0" adds a five-line block and a blank line,
            // so two good accounts give two blocks separated by an empty line. Any other entry
            // only toasts its error.
            val array = JSONArray(response)
            val accounts = StringBuilder()
            for (i in 0 until array.length()) {
                val bank = array.getJSONObject(i)
                if (bank.getString("Status") == "0") {
                    accounts.append(bank.optString("BankName")).append("\nA/c Name: ").append(bank.optString("AccountName"))
                        .append("\nA/c No: ").append(bank.optString("AccountNo")).append("\nIFSC: ").append(bank.optString("IFSC"))
                        .append("\nBranch: ").append(bank.optString("Branch")).append("\n\n")
                } else {
                    showToast(bank.optString("Error Description"))
                }
            }
            // Set once after the loop, so an array with no successful entry leaves the view empty.
            findViewById<TextView>(R.id.tv_bank_accounts).text = accounts
        }
    }

    /**
     * Network and parse failures are dropped here; post has already hidden the progress bar before
     * calling this.
     */
    override fun onErrorHandler(err: Throwable) {

    }
}
