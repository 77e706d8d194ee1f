/*
 * No backend or login is used. The test advances the main looper's clock so the delayed answer
 * arrives, checks the list and the first row's price, then starts the deal screen from the intent
 * the row's click recorded.
 */
package com.syrazo.nestle.ui.goods

import android.os.Looper
import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.laidOut
import com.zhusx.core.adapter._BaseRecyclerAdapter
import kotlinx.android.synthetic.main.activity_goods_group.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GoodsGroupActivityTest {
    /** Nothing opens the deals; Api.Test answers nine local rows after a second, and a row opens the deal. */
    @Test
    fun browsesCombinationDeals() {
        val a = Robolectric.buildActivity(GoodsGroupActivity::class.java).setup().get()
        // Moves the looper's own clock forward one second, so the delayed rows are posted without
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(9, (a.recyclerView.adapter as _BaseRecyclerAdapter<*>).listData.size)
        // The list is laid out so position 0 has a bound row to read.
        val row = a.recyclerView.laidOut().findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("组合立省 ¥199.00", row.findViewById<TextView>(R.id.tv_price).text.toString())
        row.performClick()
        // Under Robolectric the click only records the start, and this takes that intent off the
        // list.
        val deal = shadowOf(a).nextStartedActivity
        assertEquals(GoodsGroupDetailActivity::class.java.name, deal.component!!.className)
        // The detail screen is built with the row's own intent, so it gets whatever extras the row
        // put in.
        val detail = Robolectric.buildActivity(GoodsGroupDetailActivity::class.java, deal).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Only the MIME type of the last loadDataWithBaseURL call is checked, not the HTML itself.
        assertEquals("text/html", shadowOf(detail.findViewById<android.webkit.WebView>(R.id.webView)).lastLoadDataWithBaseURL.mimeType)
    }
}
