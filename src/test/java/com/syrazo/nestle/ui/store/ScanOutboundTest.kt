package com.syrazo.nestle.ui.store

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import android.widget.EditText
import android.widget.TextView
import backend.Backend
import com.google.gson.Gson
import com.syrazo.nestle.Constant
import com.syrazo.nestle.R
import com.syrazo.nestle.entity.StoreInfoEntity
import com.syrazo.nestle.loginAs
import com.syrazo.nestle.opened
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.scanQr
import com.syrazo.nestle.startBackend
import com.syrazo.nestle.texts
import com.syrazo.nestle.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScanOutboundTest {
    @Before
    fun setUp() {
        startBackend()
        loginAs("13800000001", "123456")
        UserInfoManager.store = Gson().fromJson(Gson().toJson(Backend.collection("storeInfo")[0]), StoreInfoEntity::class.java)
    }

    /** J51: the reward rule is shown; the member's code and two can codes are scanned from pictures; the outbound is sent. */
    @Test
    fun scansGoodsOutToAMember() {
        val host = Robolectric.buildActivity(ScanOutboundActivity::class.java).setup().get()
        waitFor { Constant.rule != null }
        host.findViewById<View>(R.id.tv_rule).performClick()
        val rule = opened(host, ScanOutboundRuleActivity::class.java)
        waitFor { "以下商品单品出库录入3件，所有礼品券各发一张，上不封顶" in rule.window.decorView.texts() }
        host.findViewById<View>(R.id.tv_scan).performClick()
        scanQr(host, "1000000000000000001")
        val detail = opened(host, ScanOutboundDetailActivity::class.java)
        assertEquals("王妈妈", detail.findViewById<TextView>(R.id.tv_name).text.toString())
        for (code in listOf("NN1A2B3C.0001", "NN1A2B3C.0002")) {
            detail.findViewById<View>(R.id.tv_qrcode).performClick()
            scanQr(detail, "https://trace.example/q/$code")
        }
        waitFor { detail.findViewById<TextView>(R.id.tv_count).text.toString() == "已扫 2 件商品" }
        detail.findViewById<View>(R.id.layout_submit).performClick()
        waitFor { detail.isFinishing }
        val sent = Backend.requests().last { it.path.endsWith("outbound/create") }.body
        assertEquals("1000000000000000001", sent["memberId"])
        assertEquals("RR1", sent["rewardRuleId"])
        assertEquals("S1001", sent["shopId"])
        assertEquals(2, (sent["goodsTraceabilityList"] as List<*>).size)
    }

    /**
     * J51 rules: a member code has 19 characters, or the member is found by a typed phone; a can code needs one "."
     * with a tail, a code already scanned is refused, and nothing is sent before a code is scanned.
     */
    @Test
    fun memberAndCanCodeRules() {
        val host = Robolectric.buildActivity(ScanOutboundActivity::class.java).setup().get()
        host.findViewById<View>(R.id.tv_scan).performClick()
        scanQr(host, "1000000000000000")
        assertEquals("请扫正确的会员码", ShadowToast.getTextOfLatestToast())
        host.findViewById<View>(R.id.tv_input).performClick()
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.edit_phone).setText("13900000001")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        val detail = opened(host, ScanOutboundDetailActivity::class.java)
        assertEquals("会员ID：1000000000000000001", detail.findViewById<TextView>(R.id.tv_idCard).text.toString())
        detail.findViewById<View>(R.id.layout_submit).performClick()
        assertEquals("请扫罐底码信息", ShadowToast.getTextOfLatestToast())
        for (code in listOf("NN1A2B3C.", "NN1A2B3C.0001", "NN1A2B3C.0001")) {
            detail.findViewById<View>(R.id.tv_qrcode).performClick()
            scanQr(detail, code)
            waitFor { detail.findViewById<TextView>(R.id.tv_count).text.toString() == "已扫 1 件商品" || code.endsWith(".") }
        }
        assertEquals("扫描的罐底码二维码格式错误", ShadowToast.getTextOfLatestToast())
        assertTrue("罐底码已存在" in ShadowDialog.getLatestDialog().window!!.decorView.texts())
        assertEquals(1, Backend.requests().count { it.path.endsWith("isExistCode") })
    }

    /** J52: the history tab lists the outbound records; a row opens the record with its reward. */
    @Test
    fun showsOutboundHistoryAndARecord() {
        val host = Robolectric.buildActivity(ScanOutboundActivity::class.java).setup().get()
        (host.findViewById<ViewGroup>(R.id.tabLayout)).getChildAt(1).performClick()
        waitFor { "张店长" in historyPage(host).texts() }
        assertTrue("NN1A2B3C.0009\nNN1A2B3C.0010" in historyPage(host).texts())
        historyPage(host).findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).performClick()
        val info = opened(host, ScanOutboundHistoryInfoActivity::class.java)
        waitFor { "王妈妈" in info.window.decorView.texts() }
        assertTrue("能恩满3罐送好礼" in info.window.decorView.texts())
    }

    /** J52 rule: the owner filters by operator (the store itself here); a clerk's tap on the operator does nothing. */
    @Test
    fun onlyTheOwnerPicksTheOperator() {
        val host = Robolectric.buildActivity(ScanOutboundActivity::class.java).setup().get()
        (host.findViewById<ViewGroup>(R.id.tabLayout)).getChildAt(1).performClick()
        waitFor { "张店长" in historyPage(host).texts() }
        historyPage(host).findViewById<View>(R.id.tv_user).performClick()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true && "阳光母婴店" in ShadowDialog.getLatestDialog().window!!.decorView.texts() }
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<RecyclerView>(R.id.rv_list).getChildAt(1).findViewById<View>(R.id.tv_content).performClick()
        dialog.findViewById<View>(R.id.tv_ok).performClick()
        waitFor { Backend.requests().last().path.endsWith("outbound/appPage") && Backend.requests().last().body["operatorId"] == "S1001" }
        assertEquals("003", Backend.requests().last().body["operatorType"])

        loginAs("13800000002", "123456")
        val clerk = Robolectric.buildActivity(ScanOutboundActivity::class.java).setup().get()
        clerk.findViewById<ViewGroup>(R.id.tabLayout).getChildAt(1).performClick()
        waitFor { "张店长" in historyPage(clerk).texts() }
        assertTrue("李店员" in historyPage(clerk).texts())
        historyPage(clerk).findViewById<View>(R.id.tv_user).performClick()
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(Backend.requests().none { it.path.endsWith("getShopEmployeeList") && it.headers["token"] == UserInfoManager.user!!.token })
    }

    private fun historyPage(host: ScanOutboundActivity) =
        host.supportFragmentManager.fragments.first { it is ScanOutBoundHistoryFragment }.requireView()
}
