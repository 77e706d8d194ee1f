/*
 * Hosts the outbound tabs: it inflates the layout, attaches ScanOutboundPagerAdapter to the
 * ViewPager using this activity's fragment manager, and then links the TabLayout to that pager.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.widget.TabLayout

class ScanOutboundActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_outbound)

        initView()
    }

    private fun initView() {

        findViewById<ViewPager>(R.id.viewPager).adapter = ScanOutboundPagerAdapter(supportFragmentManager)
        // The pager's adapter is set before linking, so the tabs are created from its pages.
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
    }
}
