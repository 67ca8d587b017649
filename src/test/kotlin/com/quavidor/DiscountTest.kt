/*
 * Signs in as the distributor, opens the discount structure, selects the third tab, and checks
 * that the pager moves there and that its page lists only the DTH operators' rates.
 */
package com.quavidor

import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class DiscountTest : AppTest() {

    @Test
    fun aSelectedTabShowsItsOwnServiceRates() {
        val discount = open(signInDistributor().view(R.id.tv_discount_structure)) as AppCompatActivity
        // The balance appearing shows that the screen's first replies have arrived.
        assertShows(discount, "₹5000.00")
        val pager = discount.view<ViewPager>(R.id.viewPager)
        discount.view<TabLayout>(R.id.tabLayout).getTabAt(2)!!.select()
        assertEquals(2, pager.currentItem)
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", which is
        // how page 2 is found.
        val page = discount.supportFragmentManager.findFragmentByTag("android:switcher:${R.id.viewPager}:2")!!.view!!
        waitFor { shown(page).contains("Tata Play") }
        // Three operators in the "Operator    Discount %" form that DiscountStructureFragment
        // builds, joined by single spaces by shown.
        assertEquals("Tata Play    3.50 % Dish TV    3.80 % Sun Direct    4.00 %", shown(page).trim())
        assertFalse(shown(page).contains("Airtel"))
    }
}
