package com.syrazo.nestle.ui.order

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import backend.Backend
import com.syrazo.nestle.*
import com.syrazo.nestle.ui.main.MainActivity
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Cart, checkout, payment, offline voucher, addresses, coupons. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h800dp")
class CartPayTest {
    @Before
    fun setUp() {
        startBackend()
        loginAs("13800000001", "123456")
    }

    private fun cart() = start<ShopCarActivity>().also { c -> waitFor { c.list().childCount == 1 } }

    private fun pay(code: String) = start<OrderPayActivity>(Intent().putExtra("JASJFSALFJSA", code)).also { p -> waitFor { p.list().childCount == 3 } }

    /** A checked line, raised one step, makes the total and goes to checkout. */
    @Test
    fun cartTotalAndCheckout() {
        val cart = cart()
        val row = cart.list().getChildAt(0)
        row.tap(R.id.iv_check)
        row.tap(R.id.tv_add)
        waitFor { cart.textOf(R.id.tv_total) == "¥3216.00" }
        assertEquals(listOf("已选：12个", "结算(12)"), listOf(cart.textOf(R.id.tv_totalCount), cart.textOf(R.id.tv_submit)))
        assertEquals(12L, Backend.collection("cartItems")[0]["buyCount"])
        cart.tap(R.id.tv_submit)
        assertEquals("""[{"buyCount":12,"goodsId":"G1001","shoppingCartId":"C1"}]""", shadowOf(cart).nextStartedActivity.getStringExtra("SFSAFAFS"))
    }

    /** Cart rules: "−" stops at the minimum, a typed count keeps minimum and step, a removed line leaves. */
    @Test
    fun cartCountRules() {
        val cart = cart()
        val row = cart.list().getChildAt(0)
        row.tap(R.id.tv_del)
        assertEquals("该宝贝不能再减少了", toast())
        val num = row.findViewById<EditText>(R.id.ed_num)
        for ((typed, told) in listOf("3" to "起购数量6", "9" to "起购数量6，按6累加")) {
            num.requestFocus()
            num.setText(typed)
            num.clearFocus()
            assertEquals(told to "6", toast() to num.text.toString())
        }
        row.performLongClick()
        row.tap(R.id.tv_remove)
        waitFor { cart.findViewById<View>(R.id.layout_empty).isShown }
        assertTrue(Backend.collection("cartItems").isEmpty())
    }

    /**
     * The preview totals the lines passed, with the default address, the first carrier and the usable coupon
     * (shown in its dialog); an address tapped in the picker holds; the order made uses the coupon, leaves the cart and
     * its detail lists its goods.
     */
    @Test
    fun checkout() {
        val confirm = confirm("""[{"buyCount":12,"goodsId":"G1001","shoppingCartId":"C1"},{"buyCount":2,"goodsId":"G2001"}]""")
        waitFor { confirm.textOf(R.id.tv_payAmount) == "¥3394.00" }
        assertEquals(listOf("顺丰速运", "张店长 13800000001", "-¥20.00"), listOf(R.id.tv_express, R.id.tv_name, R.id.tv_discount).map { confirm.textOf(it) })
        confirm.tap(R.id.tv_discount)
        waitFor { ShadowDialog.getLatestDialog().window!!.decorView.texts().containsAll(listOf("满500减20", "-¥20.00")) }
        confirm.tap(R.id.layout_address)
        val intent = shadowOf(confirm).nextStartedActivity
        val pick = start<AddressActivity>(intent)
        waitFor { pick.list().texts().any { it.startsWith("李*") } }
        pick.list().row("李*").performClick()
        shadowOf(confirm).receiveResult(intent, shadowOf(pick).resultCode, shadowOf(pick).resultIntent)
        waitFor { confirm.textOf(R.id.tv_name) == "李四 13900000001" }
        confirm.findViewById<EditText>(R.id.edit_note).setText("周末送货")
        val code = submit(confirm)
        assertEquals(listOf("A2", "SF", "周末送货"), sent("createOrder").let { b -> listOf(b["addressId"], b["expressCode"], b["message"]) })
        assertEquals(listOf("20", "李四"), listOf(order(code)["status"], order(code)["receiver"]))
        assertTrue(Backend.collection("cartItems").isEmpty() && Backend.collection("couponsUsable").isEmpty())
        assertEquals(listOf("CP2", "1"), Backend.collection("couponsUsed")[0].let { listOf(it["couponId"], it["isUse"]) })
        val detail = start<AppOrderDetailActivity>(Intent().putExtra("JASJFSALFJSA", code))
        waitFor { detail.textOf(R.id.tv_status) == "待支付" }
        assertEquals("¥3394.00", detail.textOf(R.id.tv_orderAmount))
        assertTrue(detail.list().texts().containsAll(listOf("x12", "x2")))
    }

    /**
     * An order just made is paid by offline transfer: the bank account shows, type 1 is recorded, the result page
     * asks for the voucher and the order list offers its upload.
     */
    @Test
    fun payOffline() {
        val code = submit(confirm("""[{"buyCount":12,"goodsId":"G1002"}]"""))
        val pay = pay(code)
        assertEquals("¥3316.00", pay.textOf(R.id.tv_money))
        assertTrue(pay.list().row("线下转账").texts().any { "示例银行上海分行" in it })
        pay.tap(R.id.tv_submit)
        waitFor { pay.isFinishing }
        assertEquals(1L, sent("paymentInfo")["paymentType"])
        assertEquals("请尽快上传凭证～", start<OrderPaySuccessActivity>(shadowOf(pay).nextStartedActivity).textOf(R.id.tv_desc))
        val list = start<AppOrderListActivity>(Intent().putExtra("ASDFASDFASF", 0))
        val rows = { list.supportFragmentManager.fragments.map { it as AppOrderListActivity.OrderFragment }.firstOrNull { it.status == "0" }?.view?.findViewById<RecyclerView>(R.id.recyclerView) }
        waitFor { rows()?.texts()?.any { code in it } == true }
        val row = rows()!!.row(code)
        assertTrue(row.texts().containsAll(listOf("待上传", "线下转账", "¥3316.00", "婴儿配方奶粉 1段")) && row.findViewById<TextView>(R.id.tv_contact).run { isShown && text == "上传凭证" })
    }

    /** An order just made gets its pay string for WeChat Pay (no WeChat app) and Alipay (the stand-in); both leave it unpaid. */
    @Test
    fun wechatAndAlipayLeaveTheOrderUnpaid() {
        val code = submit(confirm("""[{"buyCount":6,"goodsId":"G1001"}]"""))
        val pay = pay(code)
        for ((type, told) in listOf("微信支付" to "未能打开微信支付，订单未支付", "支付宝" to "用户中途取消")) {
            pay.list().row(type).performClick()
            pay.tap(R.id.tv_submit)
            waitFor { toast() == told }
        }
        assertFalse(pay.isFinishing)
        assertEquals("20", order(code)["status"])
    }

    /**
     * An order just made and paid by transfer: from the result page a voucher photo, the payer and a note are sent
     * (photo and payer asked for first); 修改凭证 reopens the form with them.
     */
    @Test
    fun uploadVoucher() {
        val pay = pay(submit(confirm("""[{"buyCount":6,"goodsId":"G1001"}]""")))
        pay.tap(R.id.tv_submit)
        waitFor { pay.isFinishing }
        val done = start<OrderPaySuccessActivity>(shadowOf(pay).nextStartedActivity)
        done.tap(R.id.tv_upload)
        val up = start<OrderOfflineUploadActivity>(shadowOf(done).nextStartedActivity)
        up.tap(R.id.tv_submit)
        assertEquals("请上传支付凭证", toast())
        waitFor { up.list().childCount == 1 }
        up.list().getChildAt(0).performClick()
        pickPicture(up)
        waitFor { up.list().childCount == 2 }
        up.tap(R.id.tv_submit)
        assertEquals("请填写打款人", toast())
        up.findViewById<EditText>(R.id.edit_name).setText("张店长")
        up.findViewById<EditText>(R.id.edit_note).setText("已转账")
        up.tap(R.id.tv_submit)
        waitFor { up.isFinishing }
        val code = sent("uploadVoucher")["orderCode"] as String
        assertTrue((sent("uploadVoucher")["proof"] as List<*>).single().toString().contains("/files/"))
        assertEquals("22", order(code)["status"])
        val detail = start<AppOrderDetailActivity>(Intent().putExtra("JASJFSALFJSA", code))
        waitFor { detail.findViewById<View>(R.id.tv_upload2).isShown }
        detail.tap(R.id.tv_upload2)
        val edit = start<OrderOfflineUploadActivity>(shadowOf(detail).nextStartedActivity)
        assertEquals(listOf("张店长", "已转账"), listOf(R.id.edit_name, R.id.edit_note).map { edit.textOf(it) })
    }

    /** Addresses: masked rows; "default" and "delete" act on server and list; a new address takes the store's area and shows. */
    @Test
    fun addresses() {
        useSeededStore()
        val list = start<AddressActivity>()
        val rows = list.list()
        waitFor { rows.texts().contains("张*长  138****0001") }
        assertTrue(rows.texts().contains("上海市-上海市-黄浦区 南京******"))
        rows.row("李*").tap(R.id.iv_select)
        waitFor { rows.row("李*").findViewById<View>(R.id.iv_select).isSelected }
        assertEquals(listOf(0L, 1L), Backend.collection("addresses").map { it["isDefault"] })
        rows.row("张*长").tap(R.id.tv_delete)
        waitFor { rows.texts().none { it.startsWith("张*长") } }

        list.tap(R.id.tv_append)
        val intent = shadowOf(list).nextStartedActivity
        val add = start<AddressAppendActivity>(intent)
        add.tap(R.id.tv_submit)
        assertEquals("请输入收货人", toast())
        add.findViewById<EditText>(R.id.edit_name).setText("王收货")
        add.tap(R.id.tv_submit)
        assertEquals("请输入收货电话", toast())
        add.findViewById<EditText>(R.id.edit_phone).setText("13900000002")
        add.tap(R.id.tv_submit)
        waitFor { add.isFinishing }
        assertEquals(listOf("王收货", "上海市-上海市-黄浦区", "S1001"), sent("shopAddress/edit").let { b -> listOf(b["contact"], b["areaNames"], b["shopId"]) })
        shadowOf(list).receiveResult(intent, shadowOf(add).resultCode, null)
        waitFor { rows.texts().any { it.startsWith("王*货") } }
    }

    /** A claimed coupon leaves the claimable tab and is usable, leading to the goods tab; a used one has no action. */
    @Test
    fun coupons() {
        val screen = Robolectric.buildActivity(CouponActivity::class.java).setup()
        var act = screen.get()
        fun list(i: Int): RecyclerView? {
            act.findViewById<ViewPager>(R.id.viewPager).currentItem = i
            return act.supportFragmentManager.fragments.firstOrNull { (it as CouponActivity.CouponFragment).type == i && it.view != null }?.view?.findViewById(R.id.recyclerView)
        }
        fun tab(i: Int, text: String): View {
            waitFor { list(i)?.texts()?.contains(text) == true }
            return list(i)!!.row(text)
        }
        tab(0, "订单满1000元可用").apply { assertEquals("¥50", texts().first()) }.tap(R.id.tv_couponAction)
        waitFor { toast() == "成功" && list(0)!!.texts().none { it == "订单满1000元可用" } }
        assertEquals("CP1", sent("receiveD2bCoupon")["id"])
        act = screen.recreate().get() // turned: each tab lists its own coupons again
        tab(1, "订单满1000元可用").apply { assertTrue(texts().containsAll(listOf("领取7天后失效", "去使用"))) }.tap(R.id.tv_couponAction)
        val goods = shadowOf(act).nextStartedActivity
        assertEquals(MainActivity::class.java.name to 1, goods.component!!.className to goods.getIntExtra("ASDFASDFASF", 0))
        assertFalse(tab(2, "9.5折").findViewById<View>(R.id.tv_couponAction).isShown)
    }
}
