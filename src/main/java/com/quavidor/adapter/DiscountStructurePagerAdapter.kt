package com.quavidor.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import com.quavidor.fragments.DiscountStructureFragment

/**
 * Page i is the discount table of service i, in the order of DiscountStructureFragment.SERVICES.
 */
class DiscountStructurePagerAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {
    private var pages = 0

    fun setCount(count: Int) {
        pages = count
        notifyDataSetChanged()
    }

    override fun getCount() = pages

    override fun getItem(position: Int): Fragment = DiscountStructureFragment.newInstance(position)
}
