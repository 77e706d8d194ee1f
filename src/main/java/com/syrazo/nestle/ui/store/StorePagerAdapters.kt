package com.syrazo.nestle.ui.store

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/** The live list pages: live now (type 0, with goods) and replays. */
class LivePagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    private val titles = listOf("正在直播", "直播回放")
    override fun getCount() = titles.size
    override fun getPageTitle(position: Int) = titles[position]
    override fun getItem(position: Int): Fragment = LiveActivity.LiveFragment().also { it.type = position }
}

/** Scanning goods out, then the outbound history. */
class ScanOutboundPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    private val titles = listOf("扫码出库", "出库记录")
    override fun getCount() = titles.size
    override fun getPageTitle(position: Int) = titles[position]
    override fun getItem(position: Int): Fragment = if (position == 0) ScanOutBoundFragment() else ScanOutBoundHistoryFragment()
}

/** The topic lists by status: "1" in progress, "3" not started, "2" ended. */
class TopicListPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    private val titles = listOf("进行中", "未开始", "已结束")
    private val status = listOf("1", "3", "2")
    override fun getCount() = titles.size
    override fun getPageTitle(position: Int) = titles[position]
    override fun getItem(position: Int): Fragment = TopicListActivity.FragmentItem().also { it.status = status[position] }
}
