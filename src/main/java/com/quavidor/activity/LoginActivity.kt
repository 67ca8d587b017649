/*
 * The launcher. The mobile and password typed are checked by the server ("login"); on success they
 * and the member's user id are saved under the keys every screen reads, and the home screen opens.
 */
package com.quavidor.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import com.earnmobilemoneyindia.util.AppConstant
import com.quavidor.R
import com.quavidor.util.ConnectionDetector

import org.json.JSONArray
import org.json.JSONObject

class LoginActivity : BaseActivity() {

    /**
     * This screen never calls refreshBalance, so every reply it gets carries this code, and
     * onResponseHandler does not check it.
     */
    private val LOGIN_REQUEST_CODE = 1030
    /**
     * Kept as fields so the reply handler saves exactly the values that were sent, not whatever
     * the fields hold when the reply arrives.
     */
    private var mobile = ""
    private var password = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        setupProgressBar(findViewById<ProgressBar>(R.id.progressbar))
        setHeader("Login")
        findViewById<TextView>(R.id.tv_login).setOnClickListener { login() }
    }

    private fun login() {
        // Trimmed, so "  9820000001 " is sent as "9820000001", and a field holding only spaces
        // counts as empty.
        mobile = findViewById<EditText>(R.id.et_mobile).text.toString().trim()
        password = findViewById<EditText>(R.id.et_password).text.toString().trim()
        // The checks run in order (mobile, then password, then connection); the first one that
        // fails shows its toast and no request goes out.
        if (TextUtils.isEmpty(mobile)) {
            showValidationMessage(AppConstant.EMPTY_MOBILE_MESSAGE)
        } else if (TextUtils.isEmpty(password)) {
            showValidationMessage(AppConstant.EMPTY_PASSWORD_MESSAGE)
        } else if (!ConnectionDetector.isConnected(this)) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            showProgress()
            // Built by hand instead of with request(), because request() reads the credentials
            // from preferences, which hold nothing before the first login.
            val json = JSONObject()
            json.put("MethodName", "login")
            json.put("UserID", mobile)
            json.put("Password", password)
            execute(json.toString(), LOGIN_REQUEST_CODE)
        }
    }

    override fun onResponseHandler(response: String, requestCode: Int) {
        // Only the first entry of the reply array is read; an empty array throws JSONException,
        // which ends up in onErrorHandler.
        val resJSON = JSONArray(response).getJSONObject(0)
        if (resJSON.getString("Status") == "0") {
            // Saved before MainActivity starts, because its requests and those of later screens
            // read MOBILE and PASSWORD through request().
            saveIntoPrefs(AppConstant.MOBILE, mobile)
            saveIntoPrefs(AppConstant.PASSWORD, password)
            saveIntoPrefs(AppConstant.USER_ID, resJSON.getString("MemberID"))
            startActivity(Intent(this, MainActivity::class.java))
            // Finishing removes the login screen from the back stack, so Back from home does not
            // return to it.
            finish()
        } else {
            showToast(resJSON.getString("Error Description"))
        }
    }

    override fun onErrorHandler(err: Throwable) {
        // Shows the exception's toString, i.e. its class name followed by its message.
        showToast(err.toString())
    }
}
