/*
 * Hosts a five-page pager of discount tables with a matching tab strip, and refreshes the wallet
 * balance once when created. Tabs and pages are kept in step in both directions: swiping moves the
 * tab indicator, and selecting a tab moves the pager. The only server reply handled here is the
 * balance, parsed the same way as on the other earnings screens.
 */
package com.quavidor.activity

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.widget.ProgressBar

import com.quavidor.R
import com.quavidor.adapter.DiscountStructurePagerAdapter

import kotlinx.android.synthetic.main.activity_discount_structure.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class DiscountStructureActivity: BaseActivity() {
    internal lateinit var discountStructurePagerAdapter: DiscountStructurePagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_discount_structure)
        val progressBar = findViewById<ProgressBar>(R.id.progressbar)
        setupProgressBar(progressBar)

        setHeader("Discount Structure")
        refreshBalance()


        setUpPagerAdapter()
    }

    private fun setUpPagerAdapter() {
        discountStructurePagerAdapter = DiscountStructurePagerAdapter(supportFragmentManager)
        // Must equal the number of tabs added below, because tab position i selects pager page i.
        // The order of the addTab calls therefore decides which page each label opens.
        discountStructurePagerAdapter.setCount(5)
        viewPager.adapter = discountStructurePagerAdapter

        //setup tab layout

        tabLayout.addTab(tabLayout.newTab().setText("MOBILE"))
        tabLayout.addTab(tabLayout.newTab().setText("MOBILE BILL"))
        tabLayout.addTab(tabLayout.newTab().setText("DTH"))
        tabLayout.addTab(tabLayout.newTab().setText("DATACARD"))
        tabLayout.addTab(tabLayout.newTab().setText("UTILITY BILL"))

        // With the limit equal to the tab count (5), every page stays created, so switching tabs
        // never rebuilds a page's fragment.
        viewPager.offscreenPageLimit = tabLayout.tabCount

        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
        })
    }

    @Throws(JSONException::class)
    override fun onResponseHandler(response: String, requestCode: Int) {
        if (requestCode == GET_BALANCE_REQUEST_CODE) {
            // Each array entry with Status "0" writes the balance with the currency prefix; any
            // other entry toasts its error text.
            val jsonArray = JSONArray(response)
            val length = jsonArray.length()
            for (i in 0..length - 1) {
                val jObj = jsonArray.getJSONObject(i)
                if (jObj.getString("Status").equals("0")) {
                    val balance = jObj.optString("Balance")
                    tv_balance.text = resources.getString(R.string.Rs) + balance
                } else {
                    val errorDesc = jObj.getString("Error Description")
                    showToast(errorDesc)
                }
            }

        }
    }

    override fun onErrorHandler(err: Throwable) {

    }
}
