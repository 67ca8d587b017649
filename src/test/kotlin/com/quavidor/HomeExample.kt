package com.quavidor

import android.view.View
import android.widget.TextView

import org.junit.Test

/**
 * The README's example, not a test: signs in at the launcher with the seeded distributor against
 * the stub server and prints what the home screen shows. Run it with
 * mvn -q test -Dtest=HomeExample
 */
class HomeExample : AppTest() {

    @Test
    fun signInAndPrintTheHomeScreen() {
        val home = signInDistributor()
        waitFor { home.view<TextView>(R.id.tv_email).text.isNotEmpty() }
        println(home.title)
        for (id in intArrayOf(R.id.tv_balance, R.id.fl_top_up, R.id.fl_reports, R.id.fl_support, R.id.tv_discount_structure)) {
            println(shown(home.view<View>(id)))
        }
    }
}
