package com.syrazo.nestle.ui.order

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.nestle.*
import com.syrazo.nestle.ui.user.KefuActivity
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Commission orders, their refunds and the customer-service button. */
@RunWith(RobolectricTestRunner::class)
class CommissionOrderTest {
    @Before
    fun setUp() {
        startBackend()
        loginAs("13800000001", "123456")
    }

    /** Taps customer service on [from]: KefuActivity opens with the tag naming the owner's screen. */
    private fun service(from: Activity, tag: String) {
        from.tap(R.id.tv_service)
        val intent = shadowOf(from).nextStartedActivity
        assertTrue(java.net.URLDecoder.decode(intent.getStringExtra("SFSAFAFS"), "UTF-8").startsWith("TAG=$tag"))
        assertFalse(org.robolectric.Robolectric.buildActivity(KefuActivity::class.java, intent).setup().get().isFinishing)
    }

    /** "全部" lists the order, also once the screen is made again (turned); its detail shows parcel, store and staff; the parcel's trace opens, also made again. */
    @Test
    fun commissionOrder() {
        val screen = Robolectric.buildActivity(OrderListActivity::class.java).setup()
        val rows = { screen.get().supportFragmentManager.fragments.map { it as OrderListActivity.OrderFragment }.firstOrNull { it.status == "0" }?.view?.findViewById<RecyclerView>(R.id.recyclerView) }
        waitFor { rows()?.texts()?.contains("订单编号：M1001") == true }
        val list = screen.recreate().get()
        waitFor { rows()?.texts()?.contains("订单编号：M1001") == true }
        assertTrue(rows()!!.row("M1001").texts().contains("待收货"))
        rows()!!.row("M1001").performClick()
        val d = start<OrderDetailActivity>(shadowOf(list).nextStartedActivity)
        waitFor { d.textOf(R.id.tv_status) == "待收货" }
        assertEquals("圆通速递 YT2001", d.textOf(R.id.tv_logisticsName))
        waitFor { d.findViewById<View>(R.id.recyclerViewInfo).texts().containsAll(listOf("阳光母婴店", "李店员", "WX20261208001")) }
        d.tap(R.id.tv_logistics)
        val track = Robolectric.buildActivity(OrderLogisticsActivity::class.java, shadowOf(d).nextStartedActivity).setup()
        val traced = { track.get().findViewById<View>(R.id.viewPager).texts().containsAll(listOf("快递单号：YT2001", "【上海市】快件已签收")) }
        waitFor(done = traced)
        track.recreate()
        waitFor(done = traced)
        service(d, "门店-订单详情-M1001")
    }

    /** The refund order's state and amount in list and detail; customer service opens from the detail. */
    @Test
    fun commissionRefund() {
        val list = start<AfterOrderListActivity>()
        waitFor { list.list().texts().contains("退单编号：MR1001") }
        assertTrue(list.list().row("MR1001").texts().containsAll(listOf("退款成功", "¥268.00")))
        list.list().row("MR1001").performClick()
        val d = start<AfterOrderDetailActivity>(shadowOf(list).nextStartedActivity)
        waitFor { d.textOf(R.id.tv_status) == "退款成功" }
        assertEquals(listOf("仅退款", "¥268.00", "M1001"), listOf(R.id.tv_way, R.id.tv_price, R.id.tv_orderSn).map { d.textOf(it) })
        service(d, "门店-售后详情-MR1001")
    }
}
