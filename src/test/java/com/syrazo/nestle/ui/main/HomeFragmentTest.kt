/*
 * Tests the home tab of MainActivity against the test backend. setUp logs in, opens the activity,
 * advances the main looper one second so the pull-to-refresh load runs, then waits until
 * statistics were requested and the store name is shown. The dashboard test changes the backend's
 * orders and members, refreshes, and checks the new totals. The notice test reads the HTML loaded
 * into the pop-up's WebView and restarts the app per user through startShowsNotice. The poster
 * test saves through the content resolver. The home view captured in setUp belongs to the first
 * activity only.
 */
package com.syrazo.nestle.ui.main

import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextSwitcher
import android.widget.TextView
import backend.Backend
import com.syrazo.nestle.Constant
import com.syrazo.nestle.R
import com.syrazo.nestle.confirm
import com.syrazo.nestle.laidOut
import com.syrazo.nestle.loginAs
import com.syrazo.nestle.settle
import com.syrazo.nestle.startBackend
import com.syrazo.nestle.submit
import com.syrazo.nestle.texts
import com.syrazo.nestle.ui.common.WebInfoActivity
import com.syrazo.nestle.ui.store.MoneyManagerActivity
import com.syrazo.nestle.ui.store.PurchaseDetailActivity
import com.syrazo.nestle.waitFor
import com.syrazo.nestle.waitForAnswers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import java.time.Duration
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {
    private lateinit var activity: MainActivity
    private lateinit var home: View

    @After
    fun tearDown() = waitForAnswers()

    @Before
    fun setUp() {
        startBackend()
        loginAs("13800000001", "123456")
        Constant.isAgreePrivate2 = true
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // HomeFragment is read with no tab click, since the activity opens on it.
        home = activity.supportFragmentManager.fragments.first { it is HomeFragment }.requireView()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the pull-to-refresh animation that loads Home
        // Both the statistics request and a filled tv_name are needed before the dashboard is
        // read.
        waitFor { Backend.requests().any { it.path.endsWith("data_statistics") } && text(R.id.tv_name).isNotEmpty() }
    }

    private fun text(id: Int) = home.findViewById<TextView>(id).text.toString()

    /**
     * The notice is HTML loaded into tv_notify, a WebView, by loadDataWithBaseURL; the shadow
     * keeps the last data passed.
     */
    private fun notice() = shadowOf(ShadowDialog.getLatestDialog().findViewById<WebView>(R.id.tv_notify)).lastLoadDataWithBaseURL.data

    /**
     * Home, then StoreSales, fill the dashboard from the store's orders, its members and its earnings; the shortcuts
     * pass the tab of the figure they show; the refresh icon reloads the figures, with an order made and a member joined.
     */
    @Test
    fun dashboard() {
        waitFor { text(R.id.tv_totalSales) == "2144.00" }
        // After total sales reads 2144.00, the other figures come from the same seeded orders,
        // members and earnings.
        assertEquals(listOf("350.00", "38.80", "120.00", "1", "阳光母婴店", "金牌门店"),
            listOf(R.id.tv_totalEarnings, R.id.tv_monthEarnings, R.id.tv_canEarnings, R.id.tv_totalUser, R.id.tv_name, R.id.tv_level).map(::text))
        for ((id, screen) in listOf(R.id.layout_12 to PurchaseDetailActivity::class.java, R.id.layout_23 to MoneyManagerActivity::class.java)) {
            home.findViewById<View>(id).performClick()
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(screen.name, started.component!!.className)
            // Each shortcut sends its tab in ASDFASDFASF, 1 for layout_12 and 2 for layout_23; the
            // default -1 would show a missing extra.
            assertEquals(if (id == R.id.layout_12) 1 else 2, started.getIntExtra("ASDFASDFASF", -1))
        }
        Backend.collection("appOrders").forEach { it["createTime"] = "2023-06-01 10:00:00" } // the seeded orders date from before this month
        // Adds an order of two G2001: total sales go from 2144.00 to 2342.00, a rise of 198.00,
        // and today's sales read 198.00.
        submit(confirm("""[{"buyCount":2,"goodsId":"G2001"}]"""))
        // A member created today lifts the total from 1 to 2 and makes today's and this month's
        // counts 1.
        Backend.collection("members").add(mutableMapOf<String, Any>("id" to "2", "nickName" to "新会员", "createTime" to LocalDate.now().toString()))
        // layout_refresh reloads every figure without reopening the screen.
        home.findViewById<View>(R.id.layout_refresh).performClick()
        waitFor { text(R.id.tv_totalSales) == "2342.00" }
        assertEquals("198.00", texts(home.findViewById(R.id.layout_12)).first()) // the month figure opens the month tab
        assertEquals(listOf("198.00", "2", "1", "1"), listOf(R.id.tv_todaySales, R.id.tv_totalUser, R.id.tv_todayUser, R.id.tv_monthUser).map(::text))
    }

    /** Starts the app anew and answers whether Home opens with its notice. */
    private fun startShowsNotice(): Boolean {
        // The count is taken first, so the wait below sees this new start's own aggregation
        // request.
        val loads = Backend.requests().count { it.path.endsWith("aggregation") }
        Robolectric.buildActivity(MainActivity::class.java).setup()
        settle()
        waitFor { Backend.requests().count { it.path.endsWith("aggregation") } > loads }
        // The new start's answers must be handled before the shown dialogs are checked.
        waitForAnswers()
        // Only dialogs still showing count, so earlier notices that were confirmed or dismissed
        // don't.
        return ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<View>(R.id.tv_notify) != null }
    }

    /**
     * The pop-up notice is confirmed, and no longer opens for this user, while another user still gets it; the ticker
     * opens WebInfoActivity; a banner shows its notice (clickAdvert).
     */
    @Test
    fun noticesAndBanners() {
        assertTrue(notice().contains("暂停发货"))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        // Confirming sends confirmNotice with advId AD1, which later stops the notice for this
        // user.
        waitFor { Backend.requests().any { it.path.endsWith("confirmNotice") && it.body["advId"] == "AD1" } }

        home.findViewById<TextSwitcher>(R.id.textSwitcher).performClick()
        // The intent started by the ticker is replayed into a built WebInfoActivity to read the
        // date and title it loads.
        val info = Robolectric.buildActivity(WebInfoActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        waitFor { info.findViewById<TextView>(R.id.tv_date).text.toString() == "2026-12-10 09:00" }
        assertEquals("新品上架：进口婴儿米粉", info.findViewById<TextView>(R.id.tv_title).text.toString())

        // The banner image opens its notice in the same tv_notify dialog.
        home.findViewById<View>(R.id.viewPager).laidOut().findViewById<View>(R.id.iv_image).performClick()
        assertTrue(notice().contains("满1000减50"))
        // This notice is dismissed, not confirmed, so only the confirm above governs the next
        // start.
        ShadowDialog.getLatestDialog().dismiss()

        assertFalse(startShowsNotice())
        loginAs("13800000002", "123456")
        // The second user has confirmed nothing, so the notice opens for them.
        assertTrue(startShowsNotice())
    }

    /** The store poster (WxStoreQR); without WeChat the share fails; saving inserts a picture into the gallery. */
    @Test
    fun storePoster() {
        home.findViewById<View>(R.id.tv_share).performClick()
        // tv_share opens the store poster; it is ready once tv_shareWx exists.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tv_shareWx) != null }
        val poster = ShadowDialog.getLatestDialog()
        // The store name and its id are shown together as name(ID:id).
        assertEquals("阳光母婴店(ID:S1001)", poster.findViewById<TextView>(R.id.tv_name).text.toString())
        poster.findViewById<View>(R.id.tv_shareWx).performClick()
        assertEquals("分享失败，请确认已安装微信", ShadowToast.getTextOfLatestToast())

        home.findViewById<View>(R.id.tv_share).performClick()
        // A second click builds a new dialog; comparing with poster keeps the wait from matching
        // the old one.
        waitFor { ShadowDialog.getLatestDialog() != poster && ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tv_save) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_save).performClick()
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast())
        // Exactly one gallery insert, typed image/png.
        assertEquals("image/png", shadowOf(activity.contentResolver).insertStatements.single().contentValues.getAsString("mime_type"))
    }
}
