/*
 * Shows the operators and discounts of one service on one page of the discount pager. Each page
 * takes its position argument, picks the service at that index in SERVICES and sends the hosting
 * BaseActivity's signed-in request for it through BaseFragment.execute, so the page's own progress
 * bar hides when the reply arrives. A successful reply fills a plain ListView with one "Operator
 * Discount %" line per operator; a failed one toasts through the activity. Pages need to be made
 * by newInstance, which sets the position argument that onCreateView reads.
 */
package com.quavidor.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.ProgressBar

import com.earnmobilemoneyindia.util.AppConstant
import com.quavidor.R
import com.quavidor.activity.BaseActivity
import com.quavidor.util.ConnectionDetector

import org.json.JSONObject

/**
 * One page of the discount structure: the operators of one service with their discount
 * ("GetDiscountStructure").
 */
class DiscountStructureFragment : BaseFragment() {

    /**
     * Has to differ only from other codes this fragment sends, because fragment replies do not
     * pass through the activity's handler.
     */
    private val DISCOUNT_REQUEST_CODE = 1033
    /**
     * Set in onCreateView before the request goes out, so the reply handler, which runs later on
     * the main thread, always finds it.
     */
    private lateinit var mView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mView = inflater.inflate(R.layout.fragment_discount_structure, container, false)
        setupProgressBar(mView.findViewById<ProgressBar>(R.id.progressbar))
        // The cast requires the host to be a BaseActivity, since request() and the toasts live
        // there.
        val ctx = activity as BaseActivity
        if (!ConnectionDetector.isConnected(ctx)) {
            ctx.showValidationMessage(AppConstant.INTERNET_FAILURE)
        } else {
            showProgress()
            // For example, position 2 selects "DTH"; a position past the end of SERVICES throws
            // ArrayIndexOutOfBoundsException.
            val json = ctx.request("GetDiscountStructure").put("Service", SERVICES[arguments!!.getInt(ARG_POSITION)])
            execute(json.toString(), DISCOUNT_REQUEST_CODE)
        }
        return mView
    }

    /**
     * The reply is a single object with Status and a data array; anything else throws, and the
     * throw ends in onErrorHandler.
     */
    override fun onResponseHandler(response: String, requestCode: Int) {
        val jsonObject = JSONObject(response)
        if (jsonObject.getString("Status") == "0") {
            val rates = ArrayList<String>()
            val jsonArray = jsonObject.getJSONArray("data")
            for (i in 0 until jsonArray.length()) {
                val rate = jsonArray.getJSONObject(i)
                // The separator is four spaces, so Operator "Tata Play" with Discount "3.50"
                // becomes "Tata Play    3.50 %".
                rates.add(rate.optString("Operator") + "    " + rate.optString("Discount") + " %")
            }
            mView.findViewById<ListView>(R.id.lv_discount).adapter =
                ArrayAdapter(mView.context, android.R.layout.simple_list_item_1, rates)
        } else {
            (activity as BaseActivity).showToast(jsonObject.optString("Error Description"))
        }
    }

    /**
     * Failures are dropped; post has already hidden the page's progress bar.
     */
    override fun onErrorHandler(err: Throwable) {

    }

    companion object {
        /**
         * The key for the page position stored in the arguments Bundle, which is kept when the
         * fragment is recreated.
         */
        private const val ARG_POSITION = "position"

        /** The services of the tabs of DiscountStructureActivity, in their order. */
        val SERVICES = arrayOf("MOBILE", "MOBILE BILL", "DTH", "DATACARD", "UTILITY BILL")

        @JvmStatic
        fun newInstance(position: Int) = DiscountStructureFragment().apply {
            arguments = Bundle().apply { putInt(ARG_POSITION, position) }
        }
    }
}
