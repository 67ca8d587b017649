/*
 * The home screen: the balance, the Top Up, Reports and Support fragments, and the row that opens
 * the discount structure.
 */
package com.quavidor.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ProgressBar
import android.widget.TextView

import com.quavidor.R
import com.quavidor.fragments.ReportsFragment
import com.quavidor.fragments.SupportFragment
import com.quavidor.fragments.TopUpFragment

class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setupProgressBar(findViewById<ProgressBar>(R.id.progressbar))
        setHeader(getString(R.string.app_name))
        // On recreation the fragment manager restores the three fragments itself; adding them
        // again here would stack duplicates in each container.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fl_top_up, TopUpFragment.newInstance("", ""))
                .add(R.id.fl_reports, ReportsFragment.newInstance("", ""))
                .add(R.id.fl_support, SupportFragment.newInstance("", ""))
                .commit()
        }
        findViewById<TextView>(R.id.tv_discount_structure).setOnClickListener {
            startActivity(Intent(this, DiscountStructureActivity::class.java))
        }
    }

    /**
     * The balance is requested again every time home comes to the front, for example after
     * returning from a top-up request.
     */
    override fun onResume() {
        refreshBalance()
        super.onResume()
    }

    /**
     * Only balance replies arrive here; the fragments send through BaseFragment.execute, which
     * reports to their own handlers.
     */
    override fun onResponseHandler(response: String, requestCode: Int) {
        if (requestCode == GET_BALANCE_REQUEST_CODE) {
            showBalance(response)
        }
    }

    /**
     * Failures of the balance request are dropped silently.
     */
    override fun onErrorHandler(err: Throwable) {

    }
}
