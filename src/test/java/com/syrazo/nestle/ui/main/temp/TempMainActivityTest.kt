/*
 * Checks visitor mode. On LoginActivity the visitor button is refused until the agreement box is
 * ticked, and then it starts TempMainActivity. The test builds TempMainActivity from the intent
 * LoginActivity started, shows each tab through show(), and checks the placeholders and the
 * prompts to log in. Cancelling a prompt leaves the screen open; confirming one finishes it.
 */
package com.syrazo.nestle.ui.main.temp

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.nestle.*
import com.syrazo.nestle.ui.user.LoginActivity
import kotlinx.android.synthetic.main.activity_login.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TempMainActivityTest {

    /** Login (agreement ticked) → visitor mode: placeholders on the tabs; goods and taps ask to log in, the dialog's confirm goes back. */
    @Test
    fun visitorBrowsesAndIsAskedToLogIn() {
        // No login here: visitor mode runs with only the backend started.
        startBackend()
        Constant.hasCheckVersion = true
        val login = buildActivity(LoginActivity::class.java).setup().get()
        login.tv_visitor.performClick()
        // Without the box ticked, the tap only shows a toast.
        assertEquals("需同意相关协议", ShadowToast.getTextOfLatestToast())
        login.iv_check.performClick()
        login.tv_visitor.performClick()
        val temp = buildActivity(TempMainActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        fun show(tab: Int, cls: Class<*>): View {
            temp.findViewById<View>(tab).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // Clicks a tab, runs the looper, and returns the visible fragment of the given class.
            return temp.supportFragmentManager.fragments.first { cls.isInstance(it) && it.isVisible }.requireView()
        }
        assertEquals("游客状态，请先登录", show(R.id.tab_home, TempHomeFragment::class.java).findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals("暂无等级", show(R.id.tab_store, TempStoreFragment::class.java).findViewById<TextView>(R.id.tv_level).text.toString())
        val mine = show(R.id.tab_mine, TempMineFragment::class.java)
        assertEquals("账号：--", mine.findViewById<TextView>(R.id.tv_loginName).text.toString())

        temp.findViewById<View>(R.id.tab_goods).performClick()
        // The goods tab adds no TempGoodsFragment; it asks the visitor to log in instead.
        assertTrue(temp.supportFragmentManager.fragments.none { it is TempGoodsFragment })
        val ask = ShadowDialog.getLatestDialog()
        ask.findViewById<View>(R.id.tv_cancel).performClick()
        // Cancel closes the prompt and leaves the screen open.
        assertFalse(ask.isShowing || temp.isFinishing)

        val grid = mine.findViewById<RecyclerView>(R.id.recyclerView1)
        grid.adapter!!.createViewHolder(grid, 0).also { grid.adapter!!.bindViewHolder(it, 0) }.itemView.performClick()
        // Tapping the first item of Mine's first grid opens a new prompt, not the cancelled one.
        assertNotSame(ask, ShadowDialog.getLatestDialog())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        // Confirming that prompt finishes TempMainActivity.
        assertTrue(temp.isFinishing)
    }
}
