/*
 * Inflates the top-up menu and wires its entries to the top-up request, bank detail and top-up
 * transfer screens, hiding the transfer entry according to the saved user id. newInstance and
 * onCreate share the literal "param1" and "param2" argument keys.
 */
package com.quavidor.fragments

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.earnmobilemoneyindia.util.AppConstant
import com.quavidor.R
import com.quavidor.activity.BankDetailActivity
import com.quavidor.activity.MainActivity
import com.quavidor.activity.TopUpRequestActivity
import com.quavidor.activity.TopupTransferActivity

class TopUpFragment : Fragment() {
    private lateinit var mView:View
    private lateinit var ctx: MainActivity
    private var param1: String? = null
    private var param2: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.fragment_top_up, container, false)
        // Assigned here because the user id check below needs it before the view is returned; the
        // cast requires a MainActivity host.
        ctx = activity!! as MainActivity
        mView.findViewById<TextView>(R.id.tv_online_balance)
            .setOnClickListener {

            }

        mView.findViewById<TextView>(R.id.tv_request_topup)
            .setOnClickListener {
                startActivity(Intent(activity, TopUpRequestActivity::class.java))
            }

        mView.findViewById<TextView>(R.id.tv_bank_detail)
            .setOnClickListener {
                startActivity(Intent(activity, BankDetailActivity::class.java))
            }

        mView.findViewById<TextView>(R.id.tv_topup_transfer)
            .setOnClickListener {
                startActivity(Intent(activity, TopupTransferActivity::class.java))
            }

        // Retailer accounts ("RT" user ids) cannot transfer top-ups
        if(ctx.getFromPrefs(AppConstant.USER_ID).startsWith("RT"))
            // The listener set above stays attached, but a GONE view takes no space and receives
            // no taps.
            mView.findViewById<TextView>(R.id.tv_topup_transfer).visibility = View.GONE
        return mView
    }

    companion object {

        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            TopUpFragment().apply {
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                }
            }
    }
}
