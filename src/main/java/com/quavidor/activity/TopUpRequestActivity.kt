/*
 * Asks the company for a top-up ("fundrequest"): amount, payment reference and remark. The server
 * keeps it as a pending top-up of the user, shown in Topup History.
 */
package com.quavidor.activity

import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.text.TextUtils
import android.widget.ProgressBar
import android.widget.TextView

import com.earnmobilemoneyindia.util.AppConstant
import com.quavidor.R
import com.quavidor.util.ConnectionDetector

import org.json.JSONArray

class TopUpRequestActivity : BaseActivity() {

    /**
     * Distinct from the balance code 1001, which onResume's refreshBalance also sends to this
     * screen.
     */
    private val TOPUP_REQUEST_CODE = 1031

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_topup_request)
        setupProgressBar(findViewById<ProgressBar>(R.id.progressbar))
        setHeader("Request Topup")
        findViewById<TextView>(R.id.tv_submit).setOnClickListener { requestTopup() }
    }

    private fun requestTopup() {
        // All three values are trimmed. The amount goes to the server as the trimmed text, and the
        // only check made here is that it is not empty.
        val amount = findViewById<TextInputEditText>(R.id.et_amount).text.toString().trim()
        val reference = findViewById<TextInputEditText>(R.id.et_reference).text.toString().trim()
        val remark = findViewById<TextInputEditText>(R.id.et_remark).text.toString().trim()
        // The checks run in order (amount, reference, remark, connection); the first failure shows
        // its toast and nothing is sent.
        if (TextUtils.isEmpty(amount)) {
            showValidationMessage(AppConstant.AMOUNT_ZERO_ERROR)
        } else if (TextUtils.isEmpty(reference)) {
            showValidationMessage(AppConstant.EMPTY_REFERENCE_MESSAGE)
        } else if (TextUtils.isEmpty(remark)) {
            showValidationMessage(AppConstant.REMARK_MODE_ERROR)
        } else if (!ConnectionDetector.isConnected(this)) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            showProgress()
            // request() already holds MethodName and the saved credentials; the remark is sent
            // under the key "Narration", e.g.
            // {"MethodName":"fundrequest",…,"Amount":"500","Reference":"…","Narration":"…"}.
            val json = request("fundrequest")
            json.put("Amount", amount)
            json.put("Reference", reference)
            json.put("Narration", remark)
            execute(json.toString(), TOPUP_REQUEST_CODE)
        }
    }

    override fun onResume() {
        refreshBalance()
        super.onResume()
    }

    override fun onResponseHandler(response: String, requestCode: Int) {
        if (requestCode == GET_BALANCE_REQUEST_CODE) {
            showBalance(response)
        } else if (requestCode == TOPUP_REQUEST_CODE) {
            // Only the first entry of the reply array is read.
            val resJSON = JSONArray(response).getJSONObject(0)
            if (resJSON.getString("Status") == "0") {
                // On success the server's Description is shown and the screen closes, returning to
                // the screen that opened it.
                showToast(resJSON.getString("Description"))
                finish()
            } else {
                // On failure the screen stays open with the typed values kept, so the user can
                // correct them and submit again.
                showToast(resJSON.getString("Error Description"))
            }
        }
    }

    /**
     * Failures, including parse errors, are dropped; the progress bar is already hidden by post.
     */
    override fun onErrorHandler(err: Throwable) {

    }
}
