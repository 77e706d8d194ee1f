/*
 * Drives the topic list, topic detail and ranking screens under Robolectric against the test
 * backend, clicking views and then checking both what is shown and the requests the backend
 * recorded. Every test starts from setUp's backend and login as 13800000001, then builds its first
 * activity itself. List pages are found by FragmentItem.status, "1" for in-progress topics and "2"
 * for ended ones. Activities started by a click are picked up through opened, and submitted data
 * is read back from Backend.requests().
 */
package com.syrazo.nestle.ui.store

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import backend.Backend
import com.syrazo.nestle.*
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TopicListTest {
    @Before
    fun setUp() {
        // The backend is started before loginAs so the login has something to answer it.
        startBackend()
        loginAs("13800000001", "123456")
    }

    /** An in-progress topic is opened from the list; a display photo is picked, uploaded and submitted; the topic then shows as joined. */
    @Test
    fun submitsADisplayPhoto() {
        val list = Robolectric.buildActivity(TopicListActivity::class.java).setup().get()
        // The page is chosen by status rather than by tab position; the cast throws if any
        // fragment is not a FragmentItem.
        val page = list.supportFragmentManager.fragments.first { (it as TopicListActivity.FragmentItem).status == "1" }.requireView()
        waitFor { "春季陈列大赛" in page.texts() }
        // The ended topic's title must be absent from the in-progress page, so the list has to be
        // filtered by status.
        assertTrue("冬季陈列大赛" !in page.texts())
        page.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).performClick()
        val info = opened(list, TopicInfoActivity::class.java)
        waitFor { info.findViewById<View>(R.id.tv_upload)?.isShown == true }
        // The likes line is compared as an exact string, so any change to its wording or separator
        // fails here.
        assertEquals("累计3人为您助力 · 浏览10次", info.findViewById<TextView>(R.id.tv_likes).text.toString())
        info.findViewById<View>(R.id.tv_upload).performClick()
        // A 400x300 bitmap filled with blue is used as the picked image.
        pickPicture(info, Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) })
        waitFor { info.findViewById<View>(R.id.tv_confirm).isEnabled }
        info.findViewById<View>(R.id.tv_confirm).performClick()
        waitFor { info.findViewById<View>(R.id.tv_save)?.isShown == true } // the topic reloads, joined: its poster shows
        // single throws on zero or on several edit requests, so a double submit also fails the
        // test.
        val sent = Backend.requests().single { it.path.endsWith("displayAssistSignUp/edit") }.body
        assertEquals("T1", sent["assistId"])
        // The display URL must be one the backend serves under files/, not a local path to the
        // picked picture.
        assertTrue((sent["displayUrl"] as String).startsWith(Backend.start() + "files/"))
    }

    /** A tab whose page was rebuilt (swiped away and back) loads its own status again. */
    @Test
    fun aRebuiltTabLoadsItsStatus() {
        val list = Robolectric.buildActivity(TopicListActivity::class.java).setup().get()
        val pager = list.findViewById<ViewPager>(R.id.viewPager)
        // The pager goes to tab 2, back to 0, then to 2 again without animation, settling after
        // each move so the status-2 page is built twice.
        for (item in listOf(2, 0, 2)) pager.setCurrentItem(item, false).also { settle() }
        val ended = list.supportFragmentManager.fragments.first { (it as TopicListActivity.FragmentItem).status == "2" }
        waitFor { ended.requireView().texts().let { "冬季陈列大赛" in it && "春季陈列大赛" !in it } }
        // Exactly 2 status-"2" page requests are expected: one for each time the ended page was
        // built.
        assertEquals(2, Backend.requests().count { it.path.endsWith("assist/appPage") && it.body["status"] == "2" })
    }

    /** Ranking: the stores by supporters, most first; a store's row opens that store's poster. */
    @Test
    fun aRankingRowOpensThatStoresPoster() {
        // SU1 gets 9 supporters and every other sign-up 12, so a most-first ranking must put the
        // 12-supporter store above SU1's store.
        Backend.collection("topicSignUps").forEach { it["boostNum"] = if (it["id"] == "SU1") "9" else "12" }
        val intent = Intent(RuntimeEnvironment.getApplication(), TopicInfoActivity::class.java).putExtra("EXTRA-ID", "T1")
        val info = Robolectric.buildActivity(TopicInfoActivity::class.java, intent).setup().get()
        waitFor { "快乐宝贝店" in info.findViewById<View>(R.id.recyclerView).texts() }
        // The rows read as rank, store name and supporter text, in that order.
        assertEquals(listOf("1", "快乐宝贝店", "12人助力", "2", "阳光母婴店", "9人助力"), info.findViewById<View>(R.id.recyclerView).texts())
        info.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).performClick()
        assertEquals("快乐宝贝店", opened(info, TopicPreImageActivity::class.java).findViewById<TextView>(R.id.tv_name).text.toString())
    }
}
