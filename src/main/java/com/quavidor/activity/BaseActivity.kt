/*
 * Base of every screen: the progress bar, the header, the saved preferences, messages, and the
 * requests to the server. A request is the JSON text as the whole POST body; its reply comes back
 * on the main thread to onResponseHandler with the request code it was sent with, and anything that
 * goes wrong, the handler's own JSONException included, to onErrorHandler.
 */
package com.quavidor.activity

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.earnmobilemoneyindia.util.AppConstant
import com.quavidor.R
import com.quavidor.util.ConnectionDetector

import java.net.HttpURLConnection
import java.net.URL

import org.json.JSONArray
import org.json.JSONObject

abstract class BaseActivity : AppCompatActivity() {

    val GET_BALANCE_REQUEST_CODE = 1001

    private var progressBar: ProgressBar? = null

    fun setupProgressBar(progressBar: ProgressBar) {
        this.progressBar = progressBar
        progressBar.visibility = View.GONE
    }

    fun showProgress() {
        progressBar?.visibility = View.VISIBLE
    }

    fun setHeader(title: String) {
        supportActionBar?.title = title
    }

    fun getFromPrefs(key: String): String =
        PreferenceManager.getDefaultSharedPreferences(this).getString(key, "") ?: ""

    fun saveIntoPrefs(key: String, value: String) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString(key, value).apply()
    }

    fun showValidationMessage(message: String) {
        showToast(message)
    }

    fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    fun refreshBalance() {
        if (!ConnectionDetector.isConnected(this)) {
            showValidationMessage(AppConstant.INTERNET_FAILURE)
            return
        }
        // Sent without the progress bar, which it never shows, so its reply leaves the bar of a
        // request still on its way alone.
        post(this, request("getbalance").toString(), null,
            { onResponseHandler(it, GET_BALANCE_REQUEST_CODE) }, ::onErrorHandler)
    }

    /**
     * A request of the signed-in user: the method name with the saved mobile and password.
     */
    fun request(methodName: String): JSONObject = JSONObject()
        .put("MethodName", methodName)
        .put("UserID", getFromPrefs(AppConstant.MOBILE))
        .put("Password", getFromPrefs(AppConstant.PASSWORD))

    /**
     * The balance reply of the screens added beside the first ones: each entry with Status "0"
     * fills tv_balance, any other toasts its error.
     */
    fun showBalance(response: String) {
        val jsonArray = JSONArray(response)
        for (i in 0 until jsonArray.length()) {
            val jObj = jsonArray.getJSONObject(i)
            if (jObj.getString("Status") == "0") {
                findViewById<TextView>(R.id.tv_balance).text = getString(R.string.Rs) + jObj.optString("Balance")
            } else {
                showToast(jObj.getString("Error Description"))
            }
        }
    }

    fun execute(request: String, requestCode: Int) {
        post(this, request, progressBar, { onResponseHandler(it, requestCode) }, ::onErrorHandler)
    }

    abstract fun onResponseHandler(response: String, requestCode: Int)

    abstract fun onErrorHandler(err: Throwable)
}

/**
 * Sends the request to the server named by R.string.server_url on a worker thread, then hides the
 * progress bar and hands the reply on on the main thread.
 */
internal fun post(context: Context, request: String, progressBar: ProgressBar?,
                  onResponse: (String) -> Unit, onError: (Throwable) -> Unit) {
    val url = URL(context.getString(R.string.server_url))
    val mainHandler = Handler(Looper.getMainLooper())
    Thread {
        val reply = runCatching {
            val connection = url.openConnection() as HttpURLConnection
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(request.toByteArray()) }
            connection.inputStream.bufferedReader().use { it.readText() }
        }
        mainHandler.post {
            progressBar?.visibility = View.GONE
            reply.mapCatching(onResponse).onFailure(onError)
        }
    }.start()
}
