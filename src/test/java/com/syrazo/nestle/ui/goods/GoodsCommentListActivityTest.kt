package com.syrazo.nestle.ui.goods

import android.content.Intent
import android.os.Looper
import android.widget.RatingBar
import android.widget.TextView
import backend.Backend
import com.syrazo.nestle.R
import com.syrazo.nestle.laidOut
import com.syrazo.nestle.loginAs
import com.syrazo.nestle.startBackend
import com.syrazo.nestle.waitFor
import com.zhusx.core.adapter._BaseRecyclerAdapter
import kotlinx.android.synthetic.main.activity_comment_list.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GoodsCommentListActivityTest {
    /** Nothing opens the reviews; started as a host would, with EXTRA-ID = skuId, it pages that goods' reviews. */
    @Test
    fun showsTheReviewsOfAGoods() {
        startBackend()
        loginAs("13800000001", "123456")
        // The screen reads its goods id from the "EXTRA-ID" extra of the intent it is built with.
        val a = Robolectric.buildActivity(GoodsCommentListActivity::class.java, Intent().putExtra("EXTRA-ID", "SKU1001")).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the pull-to-refresh animation that loads the first page
        // The answer comes on a background thread, so the test loops the main looper until the
        // adapter holds exactly one review.
        waitFor { (a.recyclerView.adapter as _BaseRecyclerAdapter<*>).listData.size == 1 }
        val body = Backend.requests().last { it.path == "nestle-goods/reviews/pageForGoodsDetail" }.body
        // The request must name the same sku and ask for page 1.
        assertEquals(listOf("SKU1001", 1L), listOf(body["skuId"], body["pageCurrent"]))
        // The list is laid out first; without a layout pass no view holder exists for position 0.
        val row = a.recyclerView.laidOut().findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("王妈妈", row.findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals("宝宝很爱喝，发货快。", row.findViewById<TextView>(R.id.tv_message).text.toString())
        // The rating is read from the RatingBar as a float, so 5 stars is 5f.
        assertEquals(5f, row.findViewById<RatingBar>(R.id.ratingBar).rating)
    }
}
