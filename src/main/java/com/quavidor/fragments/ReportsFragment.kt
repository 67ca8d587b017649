/*
 * Inflates the reports screen and turns three of its text views into links: earnings, transaction
 * history and top-up history each open their own activity through an Intent built on the host
 * activity. newInstance packs two strings into the fragment's arguments, and onCreate reads them
 * back under the same ARG_PARAM keys, so both sides must use the same keys.
 */
package com.quavidor.fragments

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.quavidor.R
import com.quavidor.activity.EarningActivity
import com.quavidor.activity.TopupHistoryActivity
import com.quavidor.activity.TransactionHistoryActivity

/**
 * Keys shared by newInstance and onCreate; a value stored under one name is only found again under
 * that same name.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [ReportsFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class ReportsFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Lateinit, so onCreateView must assign it before any findViewById call on it.
     */
    private lateinit var mView:View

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
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_reports, container, false)
        // Each Intent is built inside its click lambda, so activity is read when the tap happens,
        // not when the view is inflated.
        mView.findViewById<TextView>(R.id.tv_earnings)
            .setOnClickListener {
                val intent =Intent(activity, EarningActivity::class.java)
                startActivity(intent)
            }
        mView.findViewById<TextView>(R.id.tv_transaction_history)
            .setOnClickListener {
                val intent =Intent(activity, TransactionHistoryActivity::class.java)
                startActivity(intent)
            }
        mView.findViewById<TextView>(R.id.top_up)
            .setOnClickListener {
                startActivity(Intent(activity, TopupHistoryActivity::class.java))
            }
        return mView
    }

    companion object {

        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            ReportsFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
