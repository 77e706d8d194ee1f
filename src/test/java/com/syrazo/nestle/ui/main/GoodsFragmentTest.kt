/*
 * Tests the goods tab of the main screen against the test backend. setUp logs in, marks the
 * privacy agreement as given, opens MainActivity, switches to the goods tab and waits for its
 * first page. Both tests then read rows through the adapter's listData and through laid-out view
 * holders, and check the requests Backend logged for the category, sort and share calls. Every
 * helper relies on the fields set in setUp, so setUp's waits must be done before any helper is
 * used.
 */
package com.syrazo.nestle.ui.main

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.syrazo.nestle.Constant
import com.syrazo.nestle.R
import com.syrazo.nestle.laidOut
import com.syrazo.nestle.loginAs
import com.syrazo.nestle.startBackend
import com.syrazo.nestle.waitFor
import com.syrazo.nestle.waitForAnswers
import com.zhusx.core.adapter._BaseRecyclerAdapter
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class GoodsFragmentTest {
    /**
     * Set anew for each test in setUp: goods is the fragment's root view, list its goods
     * RecyclerView.
     */
    private lateinit var activity: MainActivity
    private lateinit var goods: View
    private lateinit var list: RecyclerView

    @After
    fun tearDown() = waitForAnswers()

    @Before
    fun setUp() {
        startBackend()
        loginAs("13800000001", "123456")
        // Set before the activity is built; left false, the activity shows PrivateProtocolDialog,
        // as MainActivityTest shows.
        Constant.isAgreePrivate2 = true
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.tab_goods).performClick()
        // The fragment appears only after the tab click's transaction has run, hence the wait.
        waitFor { activity.supportFragmentManager.fragments.any { it is GoodsFragment } }
        goods = activity.supportFragmentManager.fragments.first { it is GoodsFragment }.requireView()
        list = goods.findViewById(R.id.recyclerView)
        // Three goods rows and four entries in recyclerViewTab mark the first page as loaded.
        waitFor { rows() == 3 && goods.findViewById<RecyclerView>(R.id.recyclerViewTab).adapter!!.itemCount == 4 }
    }

    private fun rows() = (list.adapter as _BaseRecyclerAdapter<*>).listData.size

    /**
     * Only laid-out positions have a holder, so the list is laid out first and a missing row fails
     * on !!.
     */
    private fun row(position: Int) = list.laidOut().findViewHolderForAdapterPosition(position)!!.itemView

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Banners, category and ranking tabs, rows with the owner's commission, the cart badge; a row opens its details. */
    @Test
    fun browsesByCategoryAndRanking() {
        waitFor { goods.findViewById<View>(R.id.layout_banner).visibility == View.VISIBLE } // the banner answers on its own request
        // The badge reads 6 from the seeded cart.
        waitFor { goods.text(R.id.tv_count) == "6" }
        // The third row's price, tax and commission texts, read in that order.
        assertEquals(listOf("¥99.00", "税金:¥9.10起", "¥8.00"), listOf(R.id.tv_price, R.id.tv_buyParts, R.id.tv_earnings).map { row(2).text(it) })

        val tabs = goods.findViewById<RecyclerView>(R.id.recyclerViewTab)
        tabs.laidOut().findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        // Tab 3 filters by category: the request carries categoryId1 GC2 and the list shrinks to
        // one row.
        waitFor { Backend.requests().any { it.body["categoryId1"] == "GC2" } && rows() == 1 }
        assertEquals("图标 进口婴儿米粉", row(0).text(R.id.tv_name))
        tabs.laidOut().findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Tab 1 sends sortType 5, and the list is back to three rows.
        waitFor { Backend.requests().any { it.body["sortType"] == "5" } && rows() == 3 }

        row(0).performClick()
        val detail = shadowOf(activity).nextStartedActivity
        // The started details screen gets the row's skuId in EXTRA-ID and "6" in SFSAFAFS.
        assertEquals(listOf("SKU1001", "6"), listOf(detail.getStringExtra("EXTRA-ID"), detail.getStringExtra("SFSAFAFS")))
    }

    /** A row's share icon loads WxGoodsQR; the poster masks the price, can't share without WeChat, and saves. */
    @Test
    fun sharesAGoodsPoster() {
        // On this row, iv_car opens the share poster; the dialog is ready once tv_switch exists.
        row(2).findViewById<View>(R.id.iv_car).performClick()
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tv_switch) != null }
        // The share-info request carries exactly these two fields.
        assertEquals(mapOf("skuId" to "SKU2001", "quantity" to "1"), Backend.requests().last { it.path.endsWith("getAppSkuShareInfo") }.body)
        val poster = ShadowDialog.getLatestDialog()
        assertEquals("阳光母婴店", poster.findViewById<TextView>(R.id.tv_storeName).text.toString())
        poster.findViewById<View>(R.id.tv_switch).performClick()
        // tv_switch replaces the shown price with five asterisks.
        assertEquals("*****", poster.findViewById<TextView>(R.id.tv_price).text.toString())
        poster.findViewById<View>(R.id.tv_shareWWx).performClick()
        assertEquals("分享失败，请确认已安装微信", ShadowToast.getTextOfLatestToast())

        row(2).findViewById<View>(R.id.iv_car).performClick()
        // A second click builds a new dialog; comparing with poster keeps the wait from matching
        // the old one.
        waitFor { ShadowDialog.getLatestDialog() != poster && ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tv_save) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_save).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "已保存到相册" }
        // Saving inserts exactly one row through the content resolver.
        assertEquals(1, shadowOf(activity.contentResolver).insertStatements.size)
    }
}
