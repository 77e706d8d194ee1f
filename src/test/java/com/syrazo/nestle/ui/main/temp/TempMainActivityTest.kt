package com.syrazo.nestle.ui.main.temp

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.nestle.Constant
import com.syrazo.nestle.R
import com.syrazo.nestle.startBackend
import com.syrazo.nestle.ui.user.LoginActivity
import kotlinx.android.synthetic.main.activity_login.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TempMainActivityTest {

    /** J2: from Login (agreement ticked) into visitor mode; the tabs show visitor placeholders, goods and taps ask to log in, and the dialog's confirm goes back to Login. */
    @Test
    fun visitorBrowsesAndIsAskedToLogIn() {
        startBackend()
        Constant.hasCheckVersion = true
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.tv_visitor.performClick()
        assertEquals("需同意相关协议", ShadowToast.getTextOfLatestToast())
        login.iv_check.performClick()
        login.tv_visitor.performClick()
        val intent = shadowOf(login).nextStartedActivity
        assertEquals(TempMainActivity::class.java.name, intent.component?.className)

        val temp = Robolectric.buildActivity(TempMainActivity::class.java, intent).setup().get()
        val idle = { shadowOf(Looper.getMainLooper()).idle() }
        idle()
        fun page(cls: Class<*>) = temp.supportFragmentManager.fragments.first { cls.isInstance(it) && it.isVisible }.requireView()
        assertEquals("游客状态，请先登录", page(TempHomeFragment::class.java).findViewById<TextView>(R.id.tv_name).text.toString())
        temp.findViewById<View>(R.id.tab_store).performClick(); idle()
        assertEquals("暂无等级", page(TempStoreFragment::class.java).findViewById<TextView>(R.id.tv_level).text.toString())
        temp.findViewById<View>(R.id.tab_mine).performClick(); idle()
        val mine = page(TempMineFragment::class.java)
        assertEquals("账号：--", mine.findViewById<TextView>(R.id.tv_loginName).text.toString())

        temp.findViewById<View>(R.id.tab_goods).performClick(); idle()
        assertTrue(temp.supportFragmentManager.fragments.none { it is TempGoodsFragment })
        val ask = ShadowDialog.getLatestDialog()
        assertTrue(ask.isShowing)
        ask.findViewById<View>(R.id.tv_cancel).performClick()
        assertFalse(ask.isShowing || temp.isFinishing)

        val grid = mine.findViewById<RecyclerView>(R.id.recyclerView1)
        val holder = grid.adapter!!.createViewHolder(grid, 0)
        grid.adapter!!.bindViewHolder(holder, 0)
        holder.itemView.performClick()
        val again = ShadowDialog.getLatestDialog()
        assertTrue(again !== ask && again.isShowing)
        again.findViewById<View>(R.id.tv_confirm).performClick()
        assertTrue(temp.isFinishing)
    }
}
