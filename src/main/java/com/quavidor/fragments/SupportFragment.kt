/*
 * Shows the support contact details, either from values saved in preferences or by asking the
 * server for the company record. onViewCreated picks the path: an empty saved mail leads to
 * getCompanyDetails, which sends a GetCompanyDetails JSON request through execute.
 * onResponseHandler parses the reply, saves the mail, support and customer care numbers into
 * preferences and fills the text views. The mail field holds the address the email link sends to.
 */
package com.quavidor.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import com.earnmobilemoneyindia.util.AppConstant
import com.quavidor.R
import com.quavidor.activity.MainActivity
import com.quavidor.util.ConnectionDetector

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [SupportFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class SupportFragment : BaseFragment() {
    private var param1: String? = null
    private var param2: String? = null
    private lateinit var ctx: MainActivity
    private lateinit var mView : View
    /**
     * Tags the company-details request so onResponseHandler can tell its reply apart from others
     * arriving through the same handler.
     */
    private val GET_COMPANY_REQUEST_CODE = 1016
    private var mobile = ""
    private var mail = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.fragment_support, container, false)
        val progressBar = mView.findViewById<ProgressBar>(R.id.progressbar)
        setupProgressBar(progressBar)
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before the preferences reads and getCompanyDetails, which all go through ctx;
        // the cast throws if the fragment is detached or hosted by another activity.
        ctx = activity!! as MainActivity
        setListener()
        // A saved mail means the details were fetched before, so they are shown from preferences
        // without a network call.
        if(ctx.getFromPrefs(AppConstant.SUPPORT_MAIL) == "")
            getCompanyDetails()
        else {
            mail = ctx.getFromPrefs(AppConstant.SUPPORT_MAIL)
            mView.findViewById<TextView>(R.id.tv_email).visibility =View.VISIBLE
            mView.findViewById<TextView>(R.id.tv_mobile).visibility =View.VISIBLE
            mView.findViewById<TextView>(R.id.tv_email).text = "Simply write to us on " + ctx.getFromPrefs(
                AppConstant.SUPPORT_MAIL)
            mView.findViewById<TextView>(R.id.tv_mobile).text = "Call us on " + ctx.getFromPrefs(
                AppConstant.SUPPORT_NUMBER)
        }
    }

    private fun setListener() {
        mView.findViewById<TextView>(R.id.tv_email).setOnClickListener {
            // Sends to whatever mail holds at tap time; the chooser lets the user pick a mail app,
            // and the recipient goes in as a one-element array because EXTRA_EMAIL expects a
            // String array.
            val intent = Intent(android.content.Intent.ACTION_SEND)
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, arrayOf(mail))
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "abc")
            intent.putExtra(android.content.Intent.EXTRA_TEXT, "def")
            intent.putExtra(android.content.Intent.EXTRA_CC, "ghi")
            intent.setType("text/html")
            startActivity(android.content.Intent.createChooser(intent, "Send mail"))
        }
    }

    private fun getCompanyDetails() {
        val userId = ctx.getFromPrefs(AppConstant.MOBILE)
        val password = ctx.getFromPrefs(AppConstant.PASSWORD)
        // When offline with nothing cached, both contact lines are hidden, so the email link
        // cannot be tapped with an empty address.
        if (!ConnectionDetector.isConnected(ctx)) {
            ctx.showValidationMessage(AppConstant.INTERNET_FAILURE)
            if(ctx.getFromPrefs(AppConstant.SUPPORT_MAIL) == "") {
                mView.findViewById<TextView>(R.id.tv_email).visibility =View.GONE
                mView.findViewById<TextView>(R.id.tv_mobile).visibility =View.GONE
            }
            return
        }
        showProgress()
        val jsonObject = JSONObject()
        // These three fields form the request body; a JSONException is only logged, and whatever
        // was put before it is still sent.
        try {
            jsonObject.put("MethodName", "GetCompanyDetails")
            jsonObject.put("UserID", userId)
            jsonObject.put("Password", password)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val request = jsonObject.toString()
        execute(request, GET_COMPANY_REQUEST_CODE)
    }

    override fun onResponseHandler(response: String, requestCode: Int) {
        if (requestCode == GET_COMPANY_REQUEST_CODE) {
            try {
                // The reply must be a JSON array; a plain object or malformed text throws
                // JSONException, which is logged and leaves the views as they were.
                val array = JSONArray(response)
                // Every record is applied in turn, so if there are several records, the last one
                // with Status "0" decides the saved values and texts; a record with any other
                // status, say "1", shows its Error Description as a toast instead.
                for (i in 0 until array.length()) {
                    val company = array.getJSONObject(i)
                    if (company.getString("Status") == "0") {
                        mView.findViewById<TextView>(R.id.tv_email).visibility =View.VISIBLE
                        mView.findViewById<TextView>(R.id.tv_mobile).visibility =View.VISIBLE
                        // optString yields an empty string for a missing key, so a record without
                        // Email saves an empty mail, and the next visit fetches again.
                        mail = company.optString("Email")
                        ctx.saveIntoPrefs(AppConstant.SUPPORT_MAIL, mail)
                        mView.findViewById<TextView>(R.id.tv_email).text = "Simply write to us on " + mail
                        mobile = company.optString("SupportNo")
                        ctx.saveIntoPrefs(AppConstant.SUPPORT_NUMBER, mobile)
                        mView.findViewById<TextView>(R.id.tv_mobile).text = "Support No.  " + mobile
                        val customerCare = company.optString("CustomerCareNo")
                        ctx.saveIntoPrefs(AppConstant.CUSTOMER_CARE_NUMBER, customerCare)
                        mView.findViewById<TextView>(R.id.tv_customer_care_no).text = "Customer Care No. " + customerCare

                    }  else {
                        ctx.showToast(company.optString("Error Description"))
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
    }

    override fun onErrorHandler(err: Throwable) {

    }
    companion object {

        @JvmStatic
        fun newInstance(param1: String, param2: String) = SupportFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_PARAM1, param1)
                putString(ARG_PARAM2, param2)
            }
        }
    }
}
