/*
 * Drives the goods search screen under Robolectric against the in-process test backend: each test
 * opens the activity, types and submits keywords, then checks the skuSearch requests logged by
 * Backend and the rows the adapters hold. setUp starts the backend and logs in before any activity
 * is built, and tearDown calls waitForAnswers after every test. The search history outlives an
 * activity instance, so a later open() in the same test sees keywords saved by the earlier one.
 * The helpers cast both lists' adapters to _BaseRecyclerAdapter and read its listData.
 */
package com.syrazo.nestle.ui.goods

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import backend.Backend
import com.syrazo.nestle.R
import com.syrazo.nestle.entity.GoodsListEntity
import com.syrazo.nestle.laidOut
import com.syrazo.nestle.loginAs
import com.syrazo.nestle.startBackend
import com.syrazo.nestle.waitFor
import com.syrazo.nestle.waitForAnswers
import com.zhusx.core.adapter._BaseRecyclerAdapter
import kotlinx.android.synthetic.main.activity_goods_search.*
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GoodsSearchActivityTest {
    @After
    fun tearDown() = waitForAnswers()

    @Before
    fun setUp() {
        startBackend()
        // Every search below runs as this logged-in account against the backend started just
        // before.
        loginAs("13800000001", "123456")
    }

    /** Opened as GoodsFragment's layout_search opens it: no extras. */
    private fun open() = Robolectric.buildActivity(GoodsSearchActivity::class.java).setup().get()

    /** Searches [word]; a second passes before the next action, as between a user's taps. */
    private fun GoodsSearchActivity.search(word: String) {
        edit_query.setText(word)
        tv_search.performClick()
        // Advancing the main looper's clock by one second lets the click's work and any delayed
        // posts run before the next search; the history test makes thirteen searches in a row this
        // way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /**
     * Keeps only the search endpoint's requests from the backend's log, so lastSearch ignores the
     * screen's other calls.
     */
    private fun searches() = Backend.requests().filter { it.path == "nestle-goods/d2b/mall/skuSearch" }

    /**
     * last() throws NoSuchElementException on an empty list, so this is only read after a search
     * has been sent.
     */
    private fun lastSearch() = searches().last().body

    /**
     * Reads the rows held by the adapter, not the views laid out, so the counts don't depend on
     * screen size.
     */
    private fun GoodsSearchActivity.results() = (recyclerView.adapter as _BaseRecyclerAdapter<*>).listData

    private fun GoodsSearchActivity.history() = (recyclerViewHistory.adapter as _BaseRecyclerAdapter<*>).listData

    /** A keyword finds the goods whose name holds it, the sort switches order them, an empty result, a row; the history is kept and cleared. */
    @Test
    fun searchesSortsAndKeepsHistory() {
        val a = open()
        // With no history stored yet, the history title starts hidden.
        assertEquals(View.GONE, a.layout_historyTitle.visibility)
        a.search("奶粉")
        waitFor { a.results().size == 2 }
        // The typed keyword is sent twice, as both goodsName and key.
        assertEquals(listOf("奶粉", "奶粉"), listOf(lastSearch()["goodsName"], lastSearch()["key"]))

        // price up, down (268.00, 278.00); sales down, up (120, 20); default
        for ((tab, sort, first) in listOf(Triple(a.tv_price, "3", "SKU1001"), Triple(a.tv_price, "4", "SKU1002"),
                Triple(a.tv_sales, "5", "SKU1001"), Triple(a.tv_sales, "6", "SKU1002"), Triple(a.tv_default, "1", "SKU1001"))) {
            // A second click on the same tab flips its direction, which is why tv_price and
            // tv_sales each appear twice in a row.
            tab.performClick()
            // Waiting on the first skuId as well as sortType keeps the check from reading rows
            // left over from the previous sort's answer.
            waitFor { lastSearch()["sortType"] == sort && (a.results().firstOrNull() as GoodsListEntity.Item?)?.skuId == first }
        }

        // findViewHolderForAdapterPosition only finds rows that are laid out, hence laidOut()
        // first; the click starts the details screen with the row's skuId in EXTRA-ID.
        a.recyclerView.laidOut().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("SKU1001", shadowOf(a).nextStartedActivity.getStringExtra("EXTRA-ID"))

        a.search("不存在的商品")
        waitFor { lastSearch()["key"] == "不存在的商品" && a.results().isEmpty() }
        // The result list is empty, yet position 0 still has a holder: the adapter shows a
        // placeholder row whose tv_name holds the no-results text.
        assertEquals("暂无搜索结果", a.recyclerView.laidOut().findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<TextView>(R.id.tv_name).text.toString())

        val again = open()
        // A new instance reads the stored history newest first, so the keyword with no results
        // comes before 奶粉.
        assertEquals(listOf("不存在的商品", "奶粉"), again.history())
        // iv_del clears the stored list and not just this screen, so the third instance opened
        // below also starts empty.
        again.iv_del.performClick()
        assertEquals(View.GONE, again.layout_historyTitle.visibility)
        assertEquals(emptyList<String>(), open().history())
    }

    /** The history keeps each keyword once, newest first, and shows 10 until expanded; it stays hidden under a search opened with a keyword. */
    @Test
    fun historyKeepsEachKeywordOnceAndShowsTenUntilExpanded() {
        val a = open()
        // Twelve distinct keywords, then 奶粉1 again: thirteen searches, each followed by the
        // one-second idle in search().
        for (word in (1..12).map { "奶粉$it" } + "奶粉1") a.search(word)

        val again = open()
        // The repeated 奶粉1 moves to the front instead of being stored twice, leaving 12 entries:
        // 奶粉1, then 奶粉12 down to 奶粉2.
        assertEquals((listOf(1) + (12 downTo 2)).map { "奶粉$it" }, again.history())
        // The adapter reports 10 items while collapsed, though history() holds all 12; tv_expand
        // lifts that cap.
        assertEquals(10, again.recyclerViewHistory.adapter!!.itemCount)
        assertEquals(View.VISIBLE, again.tv_expand.visibility)
        again.tv_expand.performClick()
        assertEquals(12, again.recyclerViewHistory.adapter!!.itemCount)

        // An SFSAFAFS extra carries a keyword in, and the screen searches for it at once with no
        // tap.
        val byWord = Robolectric.buildActivity(GoodsSearchActivity::class.java, Intent().putExtra("SFSAFAFS", "奶粉")).setup().get()
        waitFor { byWord.results().size == 2 }
        // Opened with a keyword, the whole history block stays hidden.
        assertEquals(View.GONE, byWord.layout_history.visibility)
    }
}
