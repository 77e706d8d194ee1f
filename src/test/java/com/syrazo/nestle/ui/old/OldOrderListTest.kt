package com.syrazo.nestle.ui.old

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.nestle.*
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Nothing in the app opens the old-system screens: they are started as the host would, with the extras they read. */
@RunWith(RobolectricTestRunner::class)
class OldOrderListTest {
    @Before
    fun setUp() {
        startBackend()
        loginAs("13800000001", "123456")
    }

    /** An old order and an after-sales order are listed; the order opens with its details and shipment, then its tracking. */
    @Test
    fun opensAnOldOrderAndItsTracking() {
        val list = Robolectric.buildActivity(OldOrderListActivity::class.java).setup().get()
        val all = page(list, 0)
        waitFor { "订单编号：O2019030100001" in all.texts() }
        all.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).performClick()
        val detail = opened(list, OldOrderDetailActivity::class.java)
        waitFor { "顺丰速运 SF2019030100001" in detail.window.decorView.texts() }
        assertTrue("王妈妈 13900000001" in detail.window.decorView.texts())
        detail.findViewById<View>(R.id.tv_logistics).performClick()
        val tracking = opened(detail, OldOrderLogisticsActivity::class.java)
        waitFor { "快件已签收" in tracking.window.decorView.texts() }
        list.findViewById<ViewGroup>(R.id.tabLayout).getChildAt(5).performClick() // 售后
        waitFor { "退款成功" in page(list, 5).texts() }
    }

    private fun page(list: OldOrderListActivity, position: Int): View =
        list.supportFragmentManager.fragments.first { it.tag == "android:switcher:${R.id.viewPager}:$position" }.requireView()
}
