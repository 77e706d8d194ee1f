package com.syrazo.nestle.ui.main

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.syrazo.nestle.Constant
import com.syrazo.nestle.R
import com.syrazo.nestle.loginAs
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.startBackend
import com.syrazo.nestle.waitFor
import com.syrazo.nestle.widget.dialog.PrivateProtocolDialog
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val version = "nestle-misc/misc/appVersion/newest/detail"

    @Before
    fun setUp() {
        startBackend()
        loginAs("13800000001", "123456")
        Constant.hasCheckVersion = true
        Constant.isAgreePrivate2 = true
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Opened on a tab other than home, as the coupon screen does ("ASDFASDFASF" = 1, the goods tab). */
    private fun openOnGoods() = Robolectric.buildActivity(MainActivity::class.java, Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("ASDFASDFASF", 1)).setup().get()

    private fun MainActivity.shown() = supportFragmentManager.fragments.filter { it.isVisible }.map { it.javaClass }

    private inline fun <reified T : Fragment> MainActivity.tab(): View = supportFragmentManager.fragments.first { it is T }.requireView()

    /** The four tabs switch the fragment shown; the extra picks the first one. */
    @Test
    fun tabsSwitchTheFragmentShown() {
        val main = openOnGoods()
        idle()
        assertEquals(listOf(GoodsFragment::class.java), main.shown())
        main.tab_store.performClick(); idle()
        assertEquals(listOf(StoreFragment::class.java), main.shown())
        main.tab_mine.performClick(); idle()
        assertEquals(listOf(MineFragment::class.java), main.shown())
        main.tab_goods.performClick(); idle()
        assertEquals(listOf(GoodsFragment::class.java), main.shown())
    }

    /**
     * On open: system config and store info are stored (the store tab redraws its level), the privacy notice shows
     * until agreed, and the update the backend asks for (J10) waits in the DialogManager queue behind it; closing it
     * ends the version check for this start.
     */
    @Test
    fun storesConfigAndQueuesPrivacyNoticeThenUpdateOncePerStart() {
        Constant.isAgreePrivate2 = false
        Constant.hasCheckVersion = false
        Backend.collection("version")[0].putAll(mapOf("isNeedUpdate" to true, "appVersion" to "1.1.0", "description" to "修复问题"))
        val main = openOnGoods()
        waitFor { UserInfoManager.serviceTel != null && UserInfoManager.store != null }
        assertEquals("400-820-0000", UserInfoManager.serviceTel)
        assertEquals("阳光母婴店", UserInfoManager.store?.shopName)
        main.tab_store.performClick(); idle()
        assertEquals("金牌门店", main.tab<StoreFragment>().findViewById<TextView>(R.id.tv_level).text.toString())

        val privacy = ShadowDialog.getLatestDialog()
        assertTrue(privacy is PrivateProtocolDialog && privacy.isShowing)
        privacy.findViewById<View>(R.id.tv_agree).performClick()
        assertTrue(Constant.isAgreePrivate2)
        waitFor { ShadowDialog.getLatestDialog() !== privacy }
        val update = ShadowDialog.getLatestDialog()
        assertEquals("V1.1.0", update.findViewById<TextView>(R.id.tv_version).text.toString())
        assertEquals("修复问题", update.findViewById<TextView>(R.id.tv_message).text.toString())
        update.findViewById<View>(R.id.iv_close).performClick()
        assertTrue(Constant.hasCheckVersion)

        val asked = Backend.requests().count { it.path == version }
        openOnGoods()
        waitFor { UserInfoManager.store != null && Backend.requests().count { it.path.endsWith("getSystemConfig") } == 2 }
        assertEquals(asked, Backend.requests().count { it.path == version })
        assertTrue(ShadowDialog.getLatestDialog() === update && !update.isShowing)
    }

    /** Clicks grid item [i] through the app's own binding; answers the screen it started, or null. */
    private fun open(main: MainActivity, grid: RecyclerView, i: Int): String? {
        val adapter = grid.adapter!!
        val holder = adapter.createViewHolder(grid, adapter.getItemViewType(i))
        adapter.bindViewHolder(holder, i)
        holder.itemView.performClick()
        return shadowOf(main).nextStartedActivity?.component?.className?.substringAfterLast('.')
    }

    private fun names(grid: RecyclerView) = (0 until grid.adapter!!.itemCount).map { i ->
        val holder = grid.adapter!!.createViewHolder(grid, grid.adapter!!.getItemViewType(i))
        grid.adapter!!.bindViewHolder(holder, i)
        holder.itemView.findViewById<TextView>(R.id.tv_name).text.toString()
    }

    /** Mine shows the counts of OrderStatusCount; each item of the Store and Mine grids opens its screen (or says it is not there yet). */
    @Test
    fun mineCountsAndGridItemsOpenTheirScreens() {
        val main = openOnGoods()
        main.tab_mine.performClick(); idle()
        val mine = main.tab<MineFragment>()
        waitFor { mine.findViewById<View>(R.id.tv_unPayCount).visibility == View.VISIBLE }
        assertEquals("1", mine.findViewById<TextView>(R.id.tv_unPayCount).text.toString())
        assertEquals(View.GONE, mine.findViewById<View>(R.id.tv_unSendCount).visibility)

        val expected = mapOf(
            "分佣订单" to "OrderListActivity", "分佣退单" to "AfterOrderListActivity", "收益详情" to "MoneyManagerActivity",
            "销售详情" to "SalesDetailActivity", "员工管理" to "StaffManagerActivity", "会员管理" to "ClientManagerActivity",
            "优惠券" to "CouponActivity", "提现账户" to "BankAccountActivity", "收货地址" to "AddressActivity",
            "开票信息" to "InvoiceInfoActivity", "平台协议" to "ProtocolActivity", "帮助中心" to "HelpActivity",
            "个人设置" to "SettingActivity", "卖货素材" to "MaterialActivity", "扫码出库" to "ScanOutboundActivity",
            "礼品券核销" to "GiftVoucherWriteActivity", "门店医助" to "StoreHelpActivity", "专题活动" to "TopicListActivity",
            "专属客服" to "KefuActivity")
        val grids = listOf(mine.findViewById<RecyclerView>(R.id.recyclerView1), mine.findViewById(R.id.recyclerView2))
        main.tab_store.performClick(); idle()
        val all = grids + main.tab<StoreFragment>().findViewById<RecyclerView>(R.id.recyclerView)
        val opened = all.flatMap { grid -> names(grid).mapIndexed { i, name -> name to open(main, grid, i) } }
        assertEquals(25, opened.size)
        for ((name, screen) in opened) {
            assertEquals(name, expected[name], screen)
            if (screen == null) assertEquals("功能开发中", ShadowToast.getTextOfLatestToast())
        }
    }
}
