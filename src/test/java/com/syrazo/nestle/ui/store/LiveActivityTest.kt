/*
 * Opens the live list after a login against the local backend. It takes the fragment whose type is
 * 0 and lets a second of main-looper time pass. Then it waits for that page's goods count, clicks
 * the first row and checks the title on the detail screen that opens.
 */
package com.syrazo.nestle.ui.store

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.nestle.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LiveActivityTest {
    /** The live list shows its placeholder streams with their goods; a stream opens its page. */
    @Test
    fun opensAPlaceholderStream() {
        startBackend()
        loginAs("13800000001", "123456")
        val live = Robolectric.buildActivity(LiveActivity::class.java).setup().get()
        // The cast is applied to every fragment searched, so a fragment of any other class here
        // would throw.
        val page = live.supportFragmentManager.fragments.first { (it as LiveActivity.LiveFragment).type == 0 }.requireView()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the local data lands after a second
        waitFor { "共5个商品" in page.texts() }
        page.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).performClick()
        val detail = opened(live, LiveDetailActivity::class.java)
        assertEquals("这里显示直播名称的全称这里显示直播的全称", detail.findViewById<TextView>(R.id.tv_title).text.toString())
    }
}
