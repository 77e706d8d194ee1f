/*
 * Maps six titled tabs to fragments: the first five are order lists, each with a status, and the
 * last is the after-sales list.
 */
package com.syrazo.nestle.ui.old

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/** The old orders by status (null for all), then the after-sales orders. */
class OrderPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    private val titles = listOf("全部", "待付款", "待发货", "待收货", "已完成", "售后")
    /**
     * status has one entry fewer than titles. getItem relies on that gap, so the sixth position,
     * beyond status, becomes AfterOrderFragment.
     */
    private val status = listOf(null, "0", "2", "4", "5")
    override fun getCount() = titles.size
    override fun getPageTitle(position: Int) = titles[position]
    override fun getItem(position: Int): Fragment =
        if (position < status.size) OldOrderListActivity.OrderFragment().also { it.status = status[position] }
        else OldOrderListActivity.AfterOrderFragment()
}
