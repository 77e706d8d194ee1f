/*
 * Tests MainActivity's tabs, its start-up dialogs and the shortcuts in the Mine and Store grids
 * against the test backend. setUp logs in and sets hasCheckVersion and isAgreePrivate2 to true;
 * the one test that turns both back to false sees the privacy notice and the update prompt. Each
 * test opens the activity through open(), which passes ASDFASDFASF 1. After a tab click, idle()
 * runs the main looper so the fragment transaction is done before fragments are read.
 */
package com.syrazo.nestle.ui.main

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.syrazo.nestle.*
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.widget.dialog.PrivateProtocolDialog
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.*
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @After
    fun tearDown() = waitForAnswers()

    @Before
    fun setUp() {
        startBackend()
        loginAs("13800000001", "123456")
        Constant.hasCheckVersion = true
        Constant.isAgreePrivate2 = true
    }

    /**
     * Runs everything queued on the main looper without moving its clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Opened on the goods tab, as the coupon screen opens it ("ASDFASDFASF" = 1). */
    private fun open() = buildActivity(MainActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("ASDFASDFASF", 1)).setup().get()

    /**
     * Root view of the first fragment of type T; requireView throws if that fragment has no view
     * yet.
     */
    private inline fun <reified T : Fragment> MainActivity.tab(): View = supportFragmentManager.fragments.first { it is T }.requireView()

    /** The tabs switch the fragment shown. */
    @Test
    fun tabsSwitchTheFragmentShown() {
        val main = open()
        for ((tab, shown) in listOf(main.tab_goods to GoodsFragment::class.java, main.tab_store to StoreFragment::class.java,
                main.tab_mine to MineFragment::class.java, main.tab_goods to GoodsFragment::class.java)) {
            tab.performClick(); idle()
            // Exactly one fragment is visible after each click; goods comes again last to check it
            // can be shown a second time.
            assertEquals(listOf(shown), main.supportFragmentManager.fragments.filter { it.isVisible }.map { it.javaClass })
        }
    }

    /**
     * On open system config and store info are stored (the store tab shows the level); the privacy notice shows
     * until agreed and the update asked for waits behind it in DialogManager; closed, it is not asked again.
     */
    @Test
    fun storesConfigAndQueuesPrivacyNoticeThenUpdateOncePerStart() {
        Constant.isAgreePrivate2 = false
        Constant.hasCheckVersion = false
        // The seeded version record now asks for an update to 1.1.0, which the dialog shows as
        // V1.1.0.
        Backend.collection("version")[0].putAll(mapOf("isNeedUpdate" to true, "appVersion" to "1.1.0"))
        val main = open()
        // The config and store answers are kept in UserInfoManager, which is read here directly.
        waitFor { UserInfoManager.serviceTel == "400-820-0000" && UserInfoManager.store?.shopName == "阳光母婴店" }
        main.tab_store.performClick(); idle()
        assertEquals("金牌门店", main.tab<StoreFragment>().findViewById<TextView>(R.id.tv_level).text.toString())

        val privacy = ShadowDialog.getLatestDialog()
        // The update was also asked for, yet the privacy dialog is the latest one shown: the
        // update waits behind it.
        assertTrue(privacy is PrivateProtocolDialog && privacy.isShowing)
        privacy.findViewById<View>(R.id.tv_agree).performClick()
        assertTrue(Constant.isAgreePrivate2)
        // Agreeing lets the queued update dialog show; the check uses identity to tell the two
        // dialogs apart.
        waitFor { ShadowDialog.getLatestDialog() !== privacy }
        val update = ShadowDialog.getLatestDialog()
        assertEquals("V1.1.0", update.findViewById<TextView>(R.id.tv_version).text.toString())
        update.findViewById<View>(R.id.iv_close).performClick()

        val asked = Backend.requests().count { it.path.endsWith("newest/detail") }
        open()
        waitFor { Backend.requests().count { it.path.endsWith("getSystemConfig") } == 2 }
        assertEquals(asked, Backend.requests().count { it.path.endsWith("newest/detail") })
        // The second start sends getSystemConfig again, two in all, but not newest/detail, and
        // shows no new dialog, so the closed update dialog stays the latest.
        assertSame(update, ShadowDialog.getLatestDialog())
    }

    /** Mine shows OrderStatusCount; each item of the Mine and Store grids opens its screen or says it is not there yet. */
    @Test
    fun mineCountsAndGridItemsOpenTheirScreens() {
        val main = open()
        main.tab_mine.performClick(); idle()
        val mine = main.tab<MineFragment>()
        waitFor { mine.findViewById<TextView>(R.id.tv_unPayCount).text.toString() == "1" }
        assertEquals(View.VISIBLE, mine.findViewById<View>(R.id.tv_unPayCount).visibility)
        // With no unsent orders, that badge stays hidden.
        assertEquals(View.GONE, mine.findViewById<View>(R.id.tv_unSendCount).visibility)
        main.tab_store.performClick(); idle()
        val grids = listOf(mine.findViewById<RecyclerView>(R.id.recyclerView1), mine.findViewById(R.id.recyclerView2),
            main.tab<StoreFragment>().findViewById(R.id.recyclerView))
        val opened = grids.flatMap { grid ->
            (0 until grid.adapter!!.itemCount).map { i ->
                val holder = grid.adapter!!.createViewHolder(grid, 0).also { grid.adapter!!.bindViewHolder(it, i) }
                holder.itemView.performClick()
                // Each click yields the simple class name of the activity it started or, if none
                // started, the latest toast's text.
                shadowOf(main).nextStartedActivity?.component?.className?.substringAfterLast('.') ?: ShadowToast.getTextOfLatestToast()
            }
        }
        // One entry per grid item, in order; each dash stands for an item answered with the toast
        // 功能开发中.
        assertEquals(("OrderList AfterOrderList MoneyManager SalesDetail StaffManager ClientManager " + // Mine, grid 1
            "Coupon BankAccount Address InvoiceInfo Protocol Help Setting " + // Mine, grid 2
            "Material ScanOutbound GiftVoucherWrite StoreHelp TopicList - - - - - - Kefu") // Store
            .split(" ").map { if (it == "-") "功能开发中" else it + "Activity" }, opened)
    }
}
