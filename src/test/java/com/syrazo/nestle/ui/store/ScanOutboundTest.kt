/*
 * Runs the scan-outbound screens under Robolectric against the local backend, logged in as the
 * store owner, with the cached store rebuilt from the backend's first storeInfo record. One test
 * goes the whole way: the reward rule is loaded into Constant.rule, a member code and two can
 * codes are scanned into the detail screen, and the outbound is sent with its gift dialog
 * confirmed. It then checks the history tab, narrows it to this month and writes off the record's
 * voucher. The other tests check the code rules that refuse input, and the history filtered by
 * operator. Each test polls screen text or the recorded requests, and tearDown calls
 * waitForAnswers after each one.
 */
package com.syrazo.nestle.ui.store

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.google.gson.Gson
import com.syrazo.nestle.*
import com.syrazo.nestle.entity.StoreInfoEntity
import com.syrazo.nestle.manager.UserInfoManager
import org.junit.Assert.*
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScanOutboundTest {
    @After
    fun tearDown() = waitForAnswers()

    @Before
    fun setUp() {
        startBackend()
        loginAs("13800000001", "123456")
        // The store is a Gson round trip of the backend record into StoreInfoEntity; the outbound
        // later sends its shopId, checked against S1001.
        UserInfoManager.store = Gson().fromJson(Gson().toJson(Backend.collection("storeInfo")[0]), StoreInfoEntity::class.java)
    }

    /**
     * The reward rule is shown; the member's code and two can codes are scanned from pictures; the outbound is
     * sent, meets the rule and gives its gift; it shows in the history with the totals, alone in this month's, and opens
     * with its member and the gift's voucher, which 礼品券核销 writes off.
     */
    @Test
    fun scansGoodsOutToAMember() {
        // The first rule gets a condition of 2 and a single gift. The two can codes scanned below
        // meet it, the success dialog names that gift, and the rule page quotes the 2.
        Backend.collection("rewardRules")[0].putAll(mapOf("ruleCondition" to "2", "giftList" to listOf(mapOf("name" to "奶瓶", "price" to "39.00"))))
        val host = Robolectric.buildActivity(ScanOutboundActivity::class.java).setup().get()
        // The rule arrives asynchronously, so its page is opened only once Constant.rule holds it.
        waitFor { Constant.rule != null }
        host.findViewById<View>(R.id.tv_rule).performClick()
        val rule = opened(host, ScanOutboundRuleActivity::class.java)
        waitFor { "以下商品单品出库录入2件，所有礼品券各发一张，上不封顶" in rule.window.decorView.texts() }
        host.findViewById<View>(R.id.tv_scan).performClick()
        // A 19-character member code is accepted; the other test shows a 16-character one refused.
        // This scan opens the detail screen.
        scanQr(host, "1000000000000000001")
        val detail = opened(host, ScanOutboundDetailActivity::class.java)
        assertEquals("王妈妈", detail.findViewById<TextView>(R.id.tv_name).text.toString())
        // Each can code is wrapped in a URL and scanned after tapping the scan button again; the
        // count check after the loop shows both were taken.
        for (code in listOf("NN1A2B3C.0001", "NN1A2B3C.0002")) {
            detail.findViewById<View>(R.id.tv_qrcode).performClick()
            scanQr(detail, "https://trace.example/q/$code")
        }
        waitFor { detail.findViewById<TextView>(R.id.tv_count).text.toString() == "已扫 2 件商品" }
        detail.findViewById<View>(R.id.layout_submit).performClick()
        // The dialog appears only after the backend answers, so the latest dialog's message is
        // polled with safe calls until it matches.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_message)?.text?.toString() == "出库成功，会员获得礼品券：奶瓶" }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        // Confirming the dialog finishes the detail screen at once, without a further wait.
        assertTrue(detail.isFinishing)
        val sent = Backend.requests().last { it.path.endsWith("outbound/create") }.body
        // The request carries the scanned member code, the id of the rule set above and the
        // store's id.
        assertEquals(listOf("1000000000000000001", "RR1", "S1001"), listOf(sent["memberId"], sent["rewardRuleId"], sent["shopId"]))
        assertEquals(2, (sent["goodsTraceabilityList"] as List<*>).size)
        // The second child of the tab layout switches to the history fragment, which is then found
        // among the host's fragments by class.
        host.findViewById<ViewGroup>(R.id.tabLayout).getChildAt(1).performClick()
        val page = host.supportFragmentManager.fragments.first { it is ScanOutBoundHistoryFragment }.requireView()
        // Unfiltered, the totals cover the seeded record and the new one. The new one holds 2
        // goods, so 4 in all means the seeded one holds 2.
        waitFor { "共计 2 条出库记录，4 件出库商品" in page.texts() }
        page.findViewById<View>(R.id.tv_date).performClick()
        settle() // the wheels are laid out and stop on this month
        val now = java.time.LocalDate.now()
        // The wheels must settle on the current month. Pressing OK then filters to it, which
        // leaves only the new outbound: 1 record, 2 goods.
        assertEquals(listOf("${now.year}年", "${now.monthValue}月"), wheels(R.id.rv_year, R.id.rv_month))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ok).performClick()
        waitFor { "共计 1 条出库记录，2 件出库商品" in page.texts() }
        // A record's can codes appear in a single text, joined by a newline.
        assertTrue("NN1A2B3C.0001\nNN1A2B3C.0002" in page.texts())
        page.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).performClick()
        val info = opened(host, ScanOutboundHistoryInfoActivity::class.java)
        waitFor { "王妈妈" in info.window.decorView.texts() }
        assertTrue(info.window.decorView.texts().containsAll(listOf("能恩满3罐送好礼", "是", "奶瓶")))
        // The voucher code is read from the record's gift block and typed into the write-off
        // screen. That screen then lists it as its redemption code.
        val code = info.findViewById<View>(R.id.layout_gift).findViewById<TextView>(R.id.tv_code).text.toString()
        val write = Robolectric.buildActivity(GiftVoucherWriteActivity::class.java).setup().get()
        write.findViewById<EditText>(R.id.edit_code).setText(code)
        write.findViewById<View>(R.id.tv_confirm).performClick()
        waitFor { "兑换码：$code" in write.window.decorView.texts() }
    }

    /** Scanning rules: a member code has 19 characters, or a typed phone finds the member; a can code needs one "." and a tail, and is taken once. */
    @Test
    fun memberAndCanCodeRules() {
        val host = Robolectric.buildActivity(ScanOutboundActivity::class.java).setup().get()
        host.findViewById<View>(R.id.tv_scan).performClick()
        // A 16-character code is refused with a toast and opens nothing.
        scanQr(host, "1000000000000000")
        assertEquals("请扫正确的会员码", ShadowToast.getTextOfLatestToast())
        // A phone typed into the input dialog finds the member instead, and the detail screen
        // shows that member's id.
        host.findViewById<View>(R.id.tv_input).performClick()
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.edit_phone).setText("13900000001")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        val detail = opened(host, ScanOutboundDetailActivity::class.java)
        assertEquals("会员ID：1000000000000000001", detail.findViewById<TextView>(R.id.tv_idCard).text.toString())
        // Submitting before any can code is scanned is refused.
        detail.findViewById<View>(R.id.layout_submit).performClick()
        assertEquals("请扫罐底码信息", ShadowToast.getTextOfLatestToast())
        // A code ending in the dot has no tail and gets the format toast. The wait skips it, since
        // the count never changes for it. The valid code is counted once, and its repeat gets the
        // already-exists dialog.
        for (code in listOf("NN1A2B3C.", "NN1A2B3C.0001", "NN1A2B3C.0001")) {
            detail.findViewById<View>(R.id.tv_qrcode).performClick()
            scanQr(detail, code)
            waitFor { code.endsWith(".") || detail.findViewById<TextView>(R.id.tv_count).text.toString() == "已扫 1 件商品" }
        }
        assertEquals("扫描的罐底码二维码格式错误", ShadowToast.getTextOfLatestToast())
        assertTrue("罐底码已存在" in ShadowDialog.getLatestDialog().window!!.decorView.texts())
        // Only one existence check reaches the backend. The malformed code is refused before any
        // request, and the repeat is caught against the codes already taken.
        assertEquals(1, Backend.requests().count { it.path.endsWith("isExistCode") })
    }

    /** The owner filters the history by operator (here the store itself); a row opens the record with its reward. */
    @Test
    fun showsOutboundHistoryAndARecord() {
        val host = Robolectric.buildActivity(ScanOutboundActivity::class.java).setup().get()
        host.findViewById<ViewGroup>(R.id.tabLayout).getChildAt(1).performClick()
        val page = host.supportFragmentManager.fragments.first { it is ScanOutBoundHistoryFragment }.requireView()
        page.findViewById<View>(R.id.tv_user).performClick()
        // The operator dialog loads its list; three rows must be laid out before one is picked.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<RecyclerView>(R.id.rv_list)?.childCount == 3 }
        val dialog = ShadowDialog.getLatestDialog()
        // The second row is the store itself. Choosing it sends operatorType 003 with the store's
        // id as operatorId.
        dialog.findViewById<RecyclerView>(R.id.rv_list).getChildAt(1).findViewById<View>(R.id.tv_content).performClick()
        dialog.findViewById<View>(R.id.tv_ok).performClick()
        waitFor { Backend.requests().last().body["operatorType"] == "003" && "张店长" in page.texts() }
        assertEquals("S1001", Backend.requests().last().body["operatorId"])
        assertTrue("NN1A2B3C.0009\nNN1A2B3C.0010" in page.texts())
        page.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).performClick()
        val info = opened(host, ScanOutboundHistoryInfoActivity::class.java)
        waitFor { "王妈妈" in info.window.decorView.texts() }
        assertTrue("能恩满3罐送好礼" in info.window.decorView.texts())
        // the clerk has no outbounds: the totals line goes with the records
        assertTrue(page.findViewById<View>(R.id.tv_count).isShown)
        // Picking the third row reloads the list with nothing in it. The empty text replaces the
        // records, and the totals line goes to GONE.
        page.findViewById<View>(R.id.tv_user).performClick()
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<RecyclerView>(R.id.rv_list)?.childCount == 3 }
        ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv_list).getChildAt(2).findViewById<View>(R.id.tv_content).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_ok).performClick()
        waitFor { "暂无出库信息记录" in page.texts() }
        assertEquals(View.GONE, page.findViewById<View>(R.id.tv_count).visibility)
    }
}
