package com.syrazo.nestle.ui.order

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import backend.Backend
import com.syrazo.nestle.*
import org.junit.Assert.*
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Date

/** Purchase orders and their after-sales. */
@RunWith(RobolectricTestRunner::class)
class PurchaseOrderTest {
    @After
    fun tearDown() = waitForAnswers()

    @Before
    fun setUp() {
        startBackend()
        loginAs("13800000001", "123456")
    }

    private fun after(sn: String) = Backend.collection("appAfterOrders").single { it["refundOrderSn"] == sn }

    private fun code(c: String) = Intent().putExtra("JASJFSALFJSA", c)

    /** The rows of the order tab [index] (status filter [status]) once [code] shows there. */
    private fun tab(act: AppOrderListActivity, index: Int, status: String, code: String): RecyclerView {
        act.findViewById<ViewPager>(R.id.viewPager).currentItem = index
        val rows = { act.supportFragmentManager.fragments.map { it as AppOrderListActivity.OrderFragment }.firstOrNull { it.status == status }?.view?.findViewById<RecyclerView>(R.id.recyclerView) }
        waitFor { rows()?.texts()?.any { code in it } == true }
        return rows()!!
    }

    private fun orders() = start<AppOrderListActivity>(Intent().putExtra("ASDFASDFASF", 0))

    /** Confirms the dialog on top. */
    private fun confirm() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()

    /** Picks [text] in the selection dialog on top and takes it. */
    private fun choose(text: String) {
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<RecyclerView>(R.id.rv_list)?.texts()?.contains(text) == true }
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<RecyclerView>(R.id.rv_list).row(text).tap(R.id.tv_content)
        dialog.findViewById<View>(R.id.tv_ok).performClick()
    }

    /** "全部" (Mine's "more") lists every order with its state and actions, "待付款" the unpaid one only. */
    @Test
    fun ordersByStatus() {
        val act = orders()
        val all = tab(act, 0, "0", "D2B1002")
        assertTrue(all.row("D2B1001").texts().contains("待支付") && all.row("D2B1001").findViewById<View>(R.id.tv_paid).isShown)
        assertTrue(all.row("D2B1002").texts().contains("待收货") && all.row("D2B1002").findViewById<View>(R.id.tv_received).isShown)
        all.row("D2B1001").tap(R.id.tv_paid)
        val pay = shadowOf(act).nextStartedActivity
        assertEquals(OrderPayActivity::class.java.name to "D2B1001", pay.component!!.className to pay.getStringExtra("JASJFSALFJSA"))
        assertTrue(tab(act, 1, "20", "D2B1001").texts().none { "D2B1002" in it })
    }

    /** A shipped order shows its state, the masked receiver (shown on tap), total, payment rows and parcel. */
    @Test
    fun orderDetail() {
        val d = start<AppOrderDetailActivity>(code("D2B1002"))
        waitFor { d.textOf(R.id.tv_status) == "待收货" }
        assertEquals(listOf("张*长 138****0001", "¥536.00", "顺丰速运 SF1002"), listOf(R.id.tv_name, R.id.tv_orderAmount, R.id.tv_logisticsName).map { d.textOf(it) })
        d.tap(R.id.iv_toggle)
        assertEquals("张店长 13800000001", d.textOf(R.id.tv_name))
        waitFor { d.findViewById<View>(R.id.recyclerViewInfo).texts().containsAll(listOf("微信支付", "WX20261210001")) }
    }

    /** An unpaid order counts down from its creation plus the auto-cancel minutes; after that it says so. */
    @Test
    fun payCountdown() {
        order("D2B1001")["createTime"] = "2020-01-01 00:00:00"
        val late = start<AppOrderDetailActivity>(code("D2B1001"))
        waitFor { late.textOf(R.id.tv_status) == "待支付" }
        assertEquals("已超过支付时间，请重新下单！", late.textOf(R.id.tv_statusDesc))
        order("D2B1001")["createTime"] = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
        val open = start<AppOrderDetailActivity>(code("D2B1001"))
        waitFor { open.textOf(R.id.tv_statusDesc).startsWith("请在") }
        assertTrue(open.textOf(R.id.tv_statusDesc).matches(Regex("请在 0时2\\d分\\d+秒 内支付～")))
    }

    /** Cancelling: submit waits for a reason; its label is sent, the order closes and the caller reloads. */
    @Test
    fun cancelWithAReason() {
        val c = start<OrderCancelActivity>(code("D2B1001"))
        assertFalse(c.findViewById<View>(R.id.tv_submit).isEnabled)
        val reasons = c.findViewById<RadioGroup>(R.id.radio)
        (0 until reasons.childCount).map { reasons.getChildAt(it) as RadioButton }.first { it.text == "信息填写错误" }.performClick()
        c.tap(R.id.tv_submit)
        waitFor { c.isFinishing }
        assertEquals("信息填写错误", sent("orderCancel")["cancelReason"])
        assertEquals("10" to Activity.RESULT_OK, order("D2B1001")["status"] to shadowOf(c).resultCode)
    }

    /** Receipt confirmed from a row after the dialog; the lists reload with the order done. */
    @Test
    fun confirmReceipt() {
        val all = tab(orders(), 0, "0", "D2B1002")
        all.row("D2B1002").tap(R.id.tv_received)
        assertTrue(ShadowDialog.getLatestDialog().window!!.decorView.texts().contains("确定收到商品？"))
        confirm()
        waitFor { all.row("D2B1002").texts().contains("已完成") }
        assertEquals("D2B1002" to "100", sent("confirmReceipt")["orderCode"] to order("D2B1002")["status"])
    }

    /** The parcel shows its carrier, number and trace; one carrier needs no tabs. */
    @Test
    fun trackShipment() {
        val l = start<AppOrderLogisticsActivity>(code("D2B1002"))
        val page = l.findViewById<View>(R.id.viewPager)
        waitFor { page.texts().contains("快递单号：SF1002") }
        assertTrue(page.texts().containsAll(listOf("顺丰速运", "【上海市】快件已到达黄浦营业点")))
        assertFalse(l.findViewById<View>(R.id.tabLayout).isShown)
    }

    /** An order of six cans made at checkout, then shipped (the seller's part). */
    private fun shipped() = submit(confirm("""[{"buyCount":6,"goodsId":"G1001"}]""")).also { order(it)["status"] = "40" }

    private fun afterRequest(order: String, left: Int) = start<AppAfterRequestActivity>(code(order)).also { a ->
        waitFor { a.textOf(R.id.tv_afterCount) == "剩余可退数量 $left" && a.list(R.id.recyclerViewGoods).childCount == 1 }
    }

    private fun way(a: Activity, choice: Int) {
        a.tap(R.id.tv_way)
        ShadowDialog.getLatestDialog().apply { findViewById<View>(choice).performClick(); findViewById<View>(R.id.tv_ok).performClick() }
    }

    /**
     * One can of an order made on the app returned with a reason, a note and a photo (way and reason asked for
     * first) at the order's price; the request shows in the list and its detail, waiting for review, and leaves five.
     */
    @Test
    fun applyForAfterSales() {
        val order = shipped()
        val a = afterRequest(order, 6)
        a.tap(R.id.tv_submit)
        assertEquals("退单方式未选择", toast())
        way(a, R.id.rb_2)
        a.tap(R.id.tv_submit)
        assertEquals("退款原因未选择", toast())
        a.list(R.id.recyclerViewGoods).getChildAt(0).tap(R.id.tv_add)
        waitFor { a.textOf(R.id.tv_afterCount) == "剩余可退数量 5" && a.textOf(R.id.tv_afterAmount) == "¥268.00" }
        assertEquals(listOf(mapOf("goodsId" to "G1001", "reNum" to 1L)), sent("aftersalererefund")["goodsList"])
        a.tap(R.id.tv_cause)
        choose("错发")
        waitFor { a.list().childCount == 1 }
        a.list().getChildAt(0).performClick()
        pickPicture(a)
        waitFor { a.list().childCount == 2 }
        a.findViewById<EditText>(R.id.edit_note).setText("罐身凹陷")
        a.tap(R.id.tv_submit)
        waitFor { a.isFinishing }
        assertEquals(listOf("2", "错发", "2"), sent("createMaker").let { listOf(it["reType"], it["reReason"], it["sourceFrom"]) })
        assertTrue((sent("createMaker")["attachments"] as List<*>).single().toString().contains("/files/"))
        val sn = Backend.collection("appAfterOrders")[0]["refundOrderSn"] as String
        val list = start<AppAfterOrderListActivity>().list()
        waitFor { list.texts().contains("退单编号：$sn") }
        assertTrue(list.row(sn).texts().containsAll(listOf("待审核", "¥268.00", "婴儿配方奶粉 1段")))
        val d = start<AppAfterOrderDetailActivity>(Intent().putExtra("EXTRA-ID", sn))
        waitFor { d.textOf(R.id.tv_status) == "待审核" }
        assertEquals(listOf("¥268.00", "错发", "罐身凹陷", "退款退货"), listOf(R.id.tv_price, R.id.tv_cause, R.id.tv_note, R.id.tv_way).map { d.textOf(it) })
        assertEquals(listOf("默认 上海市闵行区仓库路1号", "售后仓  021-60000000"), listOf(R.id.tv_address, R.id.tv_name).map { d.textOf(it) })
        assertEquals(1, rows(d.list(R.id.recyclerViewAttachments)).size)
        afterRequest(order, 5)
    }

    /** "Refund only" takes every refundable can and refuses changes; "refund and return" then counts on from them. */
    @Test
    fun refundOnlyTakesEveryCan() {
        val a = afterRequest(shipped(), 6)
        way(a, R.id.rb_1)
        waitFor { a.textOf(R.id.tv_afterCount) == "剩余可退数量 0" }
        a.list(R.id.recyclerViewGoods).getChildAt(0).tap(R.id.tv_del)
        assertEquals("仅退款方式不支持修改", toast())
        way(a, R.id.rb_2)
        a.list(R.id.recyclerViewGoods).getChildAt(0).tap(R.id.tv_del)
        waitFor { a.textOf(R.id.tv_afterCount) == "剩余可退数量 1" && a.textOf(R.id.tv_refundNum) == "5" }
    }

    private fun afterList() = start<AppAfterOrderListActivity>().also { a -> waitFor { a.list().texts().contains("退单编号：R1002") } }

    /** An after-sales row opens its detail; one being refunded shows the return address and shipment. */
    @Test
    fun afterSalesListAndDetail() {
        val list = afterList()
        list.list().row("R1002").performClick()
        val d = start<AppAfterOrderDetailActivity>(shadowOf(list).nextStartedActivity)
        waitFor { d.textOf(R.id.tv_status) == "退款中" }
        assertEquals(listOf("卖家正在打款中，请耐心等待", "售后仓  021-60000000", "中通快递 ZT3001"),
            listOf(R.id.tv_statusDesc, R.id.tv_name, R.id.tv_logistics).map { d.textOf(it) })
    }

    /** A request waiting for review is withdrawn after the dialog, from the list and from the detail, and reads 已取消. */
    @Test
    fun cancelAfterSales() {
        val rows = afterList().list()
        rows.row("R1001").tap(R.id.btnCancel)
        confirm()
        waitFor { !rows.row("R1001").findViewById<View>(R.id.btnCancel).isShown }
        assertEquals("CLOSE", after("R1001")["reStatu"])
        assertTrue(rows.row("R1001").texts().contains("已取消"))
        after("R1001")["reStatu"] = "WAIT_AUDIT"
        val d = start<AppAfterOrderDetailActivity>(Intent().putExtra("EXTRA-ID", "R1001"))
        waitFor { d.findViewById<View>(R.id.tv_cancel).isShown }
        d.tap(R.id.tv_cancel)
        confirm()
        waitFor { d.isFinishing }
        assertEquals("CLOSE" to Activity.RESULT_OK, after("R1001")["reStatu"] to shadowOf(d).resultCode)
        val closed = start<AppAfterOrderDetailActivity>(Intent().putExtra("EXTRA-ID", "R1001"))
        waitFor { closed.textOf(R.id.tv_title) == "已取消" }
        assertEquals("售后流程已取消~", closed.textOf(R.id.tv_statusDesc))
    }

    /** The return shipment needs a carrier and a number, is sent, and joins the detail's parcels, which track it. */
    @Test
    fun returnShipment() {
        afterList().list().row("R1002").tap(R.id.btnLogistics)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals("请选择物流公司", toast())
        dialog.findViewById<View>(R.id.tv_company).performClick()
        choose("顺丰速运")
        dialog.findViewById<EditText>(R.id.edit_code).setText("SF9001")
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        waitFor { toast() == "提交成功" }
        assertEquals(listOf("R1002", "SF", "SF9001"), sent("return_logistics_upload").let { listOf(it["refundOrderSn"], it["logisticsCompanyCode"], it["trackingCode"]) })

        val d = start<AppAfterOrderDetailActivity>(Intent().putExtra("EXTRA-ID", "R1002"))
        waitFor { d.textOf(R.id.tv_logistics) == "有2条快递信息，请注意查看" }
        d.tap(R.id.tv_logistics)
        val track = Robolectric.buildActivity(AppOrderLogisticsActivity::class.java, shadowOf(d).nextStartedActivity).setup()
        val tracked = { track.get().findViewById<View>(R.id.viewPager).texts().containsAll(listOf("顺丰速运", "快递单号：SF9001")) }
        waitFor(done = tracked)
        track.recreate() // turned: the parcels show again
        waitFor(done = tracked)
        assertEquals(listOf("R1002", "1"), sent("logisticsRraceInfo").let { listOf(it["orderCode"], it["orderCodeType"]) })
    }
}
