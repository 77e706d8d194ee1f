package com.syrazo.nestle.ui.store

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.syrazo.nestle.R
import com.syrazo.nestle.loginAs
import com.syrazo.nestle.opened
import com.syrazo.nestle.pickPicture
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TopicListTest {
    @Before
    fun setUp() {
        startBackend()
        loginAs("13800000001", "123456")
    }

    /** J57: an in-progress topic is opened from the list; a display photo is picked, uploaded and submitted. */
    @Test
    fun submitsADisplayPhoto() {
        val list = Robolectric.buildActivity(TopicListActivity::class.java).setup().get()
        val page = list.supportFragmentManager.fragments.first { (it as TopicListActivity.FragmentItem).status == "1" }.requireView()
        waitFor { "春季陈列大赛" in page.texts() }
        assertTrue("冬季陈列大赛" !in page.texts())
        page.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).performClick()
        val info = opened(list, TopicInfoActivity::class.java)
        waitFor { info.findViewById<View>(R.id.tv_upload)?.isShown == true }
        assertEquals("累计3人为您助力 · 浏览10次", info.findViewById<TextView>(R.id.tv_likes).text.toString())
        info.findViewById<View>(R.id.tv_upload).performClick()
        pickPicture(info, Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) })
        waitFor { info.findViewById<View>(R.id.tv_confirm).isEnabled }
        info.findViewById<View>(R.id.tv_confirm).performClick()
        waitFor { Backend.requests().last().path.endsWith("displayAssistSignUp/edit") }
        val sent = Backend.requests().last().body
        assertEquals("T1", sent["assistId"])
        assertTrue((sent["displayUrl"] as String).startsWith(Backend.start() + "files/"))
    }

    /** J57 by status: ended and not started say so; a joined topic shows its poster, which saves; a ranking row opens that store's poster. */
    @Test
    fun showsEachTopicByItsStatus() {
        assertEquals("活动已结束，请期待下次活动！", topic("T2").findViewById<TextView>(R.id.tv_empty).text.toString())
        assertEquals("活动未开始，敬请期待~", topic("T3").findViewById<TextView>(R.id.tv_empty).text.toString())
        val joined = topic("T4")
        assertTrue(joined.findViewById<View>(R.id.layout_2).isShown)
        joined.findViewById<View>(R.id.tv_save).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "已保存到相册" }
        val ranked = topic("T1")
        waitFor { "快乐宝贝店" in ranked.findViewById<View>(R.id.recyclerView).texts() }
        ranked.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(1).performClick()
        val poster = opened(ranked, TopicPreImageActivity::class.java)
        assertEquals("快乐宝贝店", poster.findViewById<TextView>(R.id.tv_name).text.toString())
    }

    /** The topic screen as a list row opens it (EXTRA-ID), once its part of the page is shown. */
    private fun topic(id: String): TopicInfoActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), TopicInfoActivity::class.java).putExtra("EXTRA-ID", id)
        val info = Robolectric.buildActivity(TopicInfoActivity::class.java, intent).setup().get()
        waitFor { info.findViewById<View>(R.id.tv_empty) != null && info.findViewById<View>(R.id.tv_date)?.let { "活动时间" in (it as TextView).text } == true }
        return info
    }
}
