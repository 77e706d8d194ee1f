package com.syrazo.nestle.ui.store

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.syrazo.nestle.R
import com.syrazo.nestle.confirm
import com.syrazo.nestle.loginAs
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.rows
import com.syrazo.nestle.settle
import com.syrazo.nestle.startBackend
import com.syrazo.nestle.submit
import com.syrazo.nestle.tap
import com.syrazo.nestle.textOf
import com.syrazo.nestle.texts
import com.syrazo.nestle.ui.user.BankAccountActivity
import com.syrazo.nestle.useSeededStore
import com.syrazo.nestle.waitFor
import com.syrazo.nestle.waitForAnswers
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.zhusx.core.adapter._BaseRecyclerAdapter
import kotlinx.android.synthetic.main.activity_manager_money.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class MoneyTest {
    @After
    fun tearDown() = waitForAnswers()

    @Before
    fun setUp() {
        startBackend()
        loginAs("13800000001", "123456")
        useSeededStore()
    }

    /** As Home's earnings figures open it. */
    private fun openMoney() =
        Robolectric.buildActivity(MoneyManagerActivity::class.java, Intent().putExtra("ASDFASDFASF", 1)).setup().get()

    private fun pageList(fragment: StatusListFragment<*>) = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)

    private fun shown(list: RecyclerView) = (list.adapter as _BaseRecyclerAdapter<*>).listData.size

    /** Picks the seeded account in the list that [withdraw] opened and hands it back. */
    private fun pickAccount(withdraw: WithdrawActivity) {
        withdraw.tap(R.id.tv_account)
        val pick = shadowOf(withdraw).nextStartedActivityForResult
        val accounts = Robolectric.buildActivity(BankAccountActivity::class.java, pick.intent).setup().get()
        settle()
        waitFor { accounts.adapter.listData.size == 1 }
        rows(accounts.findViewById(R.id.recyclerView))[0].performClick()
        shadowOf(withdraw).receiveResult(pick.intent, shadowOf(accounts).resultCode, shadowOf(accounts).resultIntent)
    }

    /** The figures, the commission orders filtered by status, the withdrawals on the second page; pull to refresh. */
    @Test
    fun showsEarningsOrdersAndWithdrawals() {
        val money = openMoney()
        waitFor { money.tv_amount.text.toString() == "120.00" }
        assertEquals("30.00", money.tv_un.text.toString())
        waitFor { money.orderFragment.adapter.listData.size == 2 }
        rows(money.recyclerViewTab)[1].performClick() // 待入账
        waitFor { money.orderFragment.adapter.listData.size == 1 }
        assertEquals("0", Backend.requests().last().body["status"])
        assertTrue(texts(rows(pageList(money.orderFragment))[0]).containsAll(listOf("待入账", "订单号：R2023070200002")))

        money.tv_history.performClick()
        assertEquals("打款成功", texts(rows(money.recyclerViewTab)[4])[0])
        waitFor { money.historyFragment.adapter.listData.size == 1 }
        val row = rows(pageList(money.historyFragment))[0]
        assertTrue(texts(row).containsAll(listOf("¥200.00", "提现编号：W1")))
        row.performClick()
        assertEquals("W1", shadowOf(money).nextStartedActivity.getStringExtra("EXTRA-ID"))

        for (amount in listOf("150.50", "99.90")) { // a pull reloads the figures and ends, so the next pull reloads again
            Backend.collection("earnings")[0]["canApplyAmount"] = amount
            money.smartRefreshLayout.autoRefresh()
            settle()
            waitFor { money.tv_amount.text.toString() == amount }
            settle()
            assertEquals(RefreshState.None, money.smartRefreshLayout.state)
        }
    }

    /** Only a store of shopType "1" may withdraw. */
    @Test
    fun withdrawOnlyForShopTypeOne() {
        assertEquals(View.VISIBLE, openMoney().tv_withdraw.visibility)
        UserInfoManager.store = UserInfoManager.store!!.copy(shopType = "2")
        assertEquals(View.GONE, openMoney().tv_withdraw.visibility)
    }

    /**
     * The preview of what the earnings allow, less tax, the account picked, the withdrawal the backend receives; the
     * money screen comes back to 提现记录 with the amount moved out of 可提现 and the withdrawal waiting for review, loaded
     * once; the withdrawal takes the credited orders, which move to 已提现, and nothing is left to withdraw.
     */
    @Test
    fun withdrawsToThePickedAccount() {
        Backend.collection("earnings")[0]["canApplyAmount"] = "333.30"
        Backend.collection("earningOrders").add(mutableMapOf<String, Any>("orderCode" to "R2023080100003", "amount" to "306.50", "status" to "1"))
        val screen = Robolectric.buildActivity(MoneyManagerActivity::class.java, Intent().putExtra("ASDFASDFASF", 1)).setup()
        val money = screen.get()
        money.tv_history.performClick()
        waitFor { money.historyFragment.adapter.listData.size == 1 }
        money.tv_withdraw.performClick()
        screen.pause()
        val started = shadowOf(money).nextStartedActivityForResult
        val withdraw = Robolectric.buildActivity(WithdrawActivity::class.java, started.intent).setup().get()
        waitFor { withdraw.textOf(R.id.tv_withdraw) == "333.30" }
        assertEquals(listOf("¥20.00", "¥313.30"), listOf(withdraw.textOf(R.id.tv_tax), withdraw.textOf(R.id.tv_get)))
        pickAccount(withdraw)
        waitFor { withdraw.textOf(R.id.tv_account) == "622*********1234" }
        withdraw.tap(R.id.iv_select)
        withdraw.tap(R.id.tv_confirm)
        waitFor { withdraw.isFinishing }
        assertEquals("提现申请成功", ShadowToast.getTextOfLatestToast())
        val apply = Backend.requests().last { it.path.endsWith("account/apply") }.body
        assertEquals("333.30", apply["balanceUsable"])
        assertEquals("B1", (apply["bankCard"] as Map<*, *>)["id"])

        shadowOf(money).receiveResult(started.intent, shadowOf(withdraw).resultCode, null)
        screen.resume()
        assertEquals(Activity.RESULT_OK, shadowOf(money).resultCode)
        waitFor { money.historyFragment.adapter.listData.size == 2 && money.tv_amount.text.toString() == "0.00" }
        waitForAnswers()
        assertEquals(1, Backend.requests().dropWhile { !it.path.endsWith("account/apply") }.count { it.path.endsWith("apply_pages") })
        rows(money.recyclerViewTab)[1].performClick() // 待审核
        waitFor { money.historyFragment.adapter.listData.size == 1 }
        val row = rows(pageList(money.historyFragment))[0]
        assertTrue(texts(row).contains("¥313.30"))
        row.performClick()
        val detail = Robolectric.buildActivity(WithdrawDetailActivity::class.java, shadowOf(money).nextStartedActivity).setup().get()
        settle()
        waitFor { shown(detail.findViewById(R.id.recyclerView)) == 2 }
        assertTrue(rows(detail.findViewById(R.id.recyclerView)).flatMap(::texts).containsAll(listOf("订单号：R2023070100001", "订单号：R2023080100003")))
        money.tv_order.performClick()
        rows(money.recyclerViewTab)[3].performClick() // 已提现
        waitFor { money.orderFragment.adapter.listData.size == 2 }
        val again = Robolectric.buildActivity(WithdrawActivity::class.java).setup().get()
        waitFor { again.textOf(R.id.tv_withdraw) == "0.00" }
    }

    /** The checks before a withdrawal is sent: the agreement, an account, a balance above 0. */
    @Test
    fun withdrawChecks() {
        val withdraw = Robolectric.buildActivity(WithdrawActivity::class.java).setup().get()
        waitFor { withdraw.textOf(R.id.tv_withdraw) == "120.00" }
        withdraw.tap(R.id.tv_confirm)
        assertEquals("请阅读并勾选同意提现订单明细和提现规则", ShadowToast.getTextOfLatestToast())
        withdraw.tap(R.id.iv_select)
        withdraw.tap(R.id.tv_confirm)
        assertEquals("请选择提现账户", ShadowToast.getTextOfLatestToast())
        Backend.collection("earnings")[0]["canApplyAmount"] = "0.00"
        pickAccount(withdraw)
        waitFor { withdraw.textOf(R.id.tv_withdraw) == "0.00" }
        withdraw.tap(R.id.tv_confirm)
        assertEquals("提现金额必须大于0", ShadowToast.getTextOfLatestToast())
        assertTrue(Backend.requests().none { it.path.endsWith("account/apply") })
    }

    /** The orders to be withdrawn, and those of a past withdrawal (its id); a row opens its order. */
    @Test
    fun showsTheOrdersOfAWithdrawal() {
        val preview = Robolectric.buildActivity(WithdrawDetailActivity::class.java).setup().get()
        settle()
        waitFor { shown(preview.findViewById(R.id.recyclerView)) == 1 } // the credited one, not the one still pending
        assertTrue(rows(preview.findViewById(R.id.recyclerView)).flatMap(::texts).contains("订单号：R2023070100001"))
        val past = Robolectric.buildActivity(WithdrawDetailActivity::class.java, Intent().putExtra("EXTRA-ID", "W1")).setup().get()
        settle()
        waitFor { shown(past.findViewById(R.id.recyclerView)) == 1 }
        assertEquals("W1", Backend.requests().last().body["id"])
        val row = rows(past.findViewById(R.id.recyclerView))[0]
        assertTrue(texts(row).containsAll(listOf("订单号：R2023060100001", "+¥200.00")))
        row.performClick()
        assertEquals("R2023060100001", shadowOf(past).nextStartedActivity.getStringExtra("JASJFSALFJSA"))
    }

    /** Purchases as Home's 累计 opens them: the label and orders, the one made at checkout first, opening its order; then a range picked in the date dialog keeps this month's. */
    @Test
    fun showsPurchasesByPeriod() {
        val buys = openPurchases(0, "2023-06-01 10:00:00")
        assertEquals("2023.05.25 - " + SimpleDateFormat("yyyy.MM.dd", Locale.CHINESE).format(Date()), buys.textOf(R.id.tv_date))
        assertEquals("All", lastQuery()["timeScope"])
        val row = rows(buys.findViewById(R.id.recyclerView))[0]
        assertTrue(texts(row).containsAll(listOf("订单编号：$made", "待付款", "进口婴儿米粉")))
        row.performClick()
        assertEquals(made, shadowOf(buys).nextStartedActivity.getStringExtra("JASJFSALFJSA"))

        buys.tap(R.id.tv_filter)
        val dialog = ShadowDialog.getLatestDialog()
        val start = dialog.findViewById<TextView>(R.id.tv_start).text.toString()
        val end = dialog.findViewById<TextView>(R.id.tv_end).text.toString()
        dialog.findViewById<View>(R.id.tv_ok).performClick()
        waitFor { reloads == 1 && shown(buys.findViewById(R.id.recyclerView)) == 1 }
        assertEquals(listOf(null, start, end), listOf("timeScope", "startDate", "endDate").map { lastQuery()[it] })
        assertEquals("${start.replace("-", ".")} - ${end.replace("-", ".")}", buys.textOf(R.id.tv_date))
    }

    /** Cancelling the date dialog brings the earlier tab back and sends nothing; a goods search keeps the orders holding it; cleared, all. */
    @Test
    fun purchaseCancelAndSearch() {
        val buys = openPurchases(1, "")
        buys.tap(R.id.tv_filter)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.iv_close).performClick()
        settle(0) // the dismiss comes through the main looper
        assertTrue(buys.findViewById<View>(R.id.tv_month).isSelected)
        buys.findViewById<TextView>(R.id.edit_query).text = "奶粉"
        buys.tap(R.id.tv_search)
        waitFor { reloads == 1 && shown(buys.findViewById(R.id.recyclerView)) == 2 }
        assertEquals(listOf("奶粉", "Month"), listOf(lastQuery()["goodsName"], lastQuery()["timeScope"]))
        buys.findViewById<TextView>(R.id.edit_query).text = ""
        waitFor { reloads == 2 && shown(buys.findViewById(R.id.recyclerView)) == 3 }
        assertNull(lastQuery()["goodsName"])
        assertEquals(3, Backend.requests().count { it.path.endsWith("goods/statistics") })
    }

    private var reloads = 0
    private var made = ""

    /**
     * Dates the two seeded orders (奶粉) [at] (blank: now) and makes one of 米粉 at checkout ([made]); opens the purchase
     * statistics as a Home purchase figure does, waits for the three orders, then counts reloads.
     */
    private fun openPurchases(tab: Int, at: String): PurchaseDetailActivity {
        Backend.collection("appOrders").forEach { it["createTime"] = at.ifEmpty { SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE).format(Date()) } }
        made = submit(confirm("""[{"buyCount":2,"goodsId":"G2001"}]"""))
        val buys = Robolectric.buildActivity(PurchaseDetailActivity::class.java, Intent().putExtra("ASDFASDFASF", tab)).setup().get()
        val list = buys.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { shown(list) == 3 }
        list.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                reloads++
            }
        })
        return buys
    }

    private fun lastQuery() = Backend.requests().last { it.path.endsWith("goods/statistics") }.body
}
