package com.syrazo.nestle.ui.user

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.syrazo.nestle.Constant
import com.syrazo.nestle.R
import com.syrazo.nestle.loginAs
import com.syrazo.nestle.startBackend
import com.syrazo.nestle.ui.main.MainActivity
import com.syrazo.nestle.ui.main.MineFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URLEncoder

@RunWith(RobolectricTestRunner::class)
class KefuActivityTest {

    private fun x5In(v: View): com.tencent.smtt.sdk.WebView? =
        v as? com.tencent.smtt.sdk.WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { x5In(g.getChildAt(it)) } }

    /** J59: Mine's service button opens the chat page with the caller's tag appended (the chat host is not reachable here). */
    @Test
    fun opensTheChatPageWithTheCallersTag() {
        startBackend()
        loginAs("13800000001", "123456")
        Constant.isAgreePrivate2 = true
        Constant.hasCheckVersion = true
        val main = Robolectric.buildActivity(MainActivity::class.java, android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("ASDFASDFASF", 3)).setup().get()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        main.supportFragmentManager.fragments.first { it is MineFragment }.requireView().findViewById<View>(R.id.tv_service).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(KefuActivity::class.java.name, intent.component?.className)

        val chat = Robolectric.buildActivity(KefuActivity::class.java, intent).setup().get()
        val web = x5In(chat.window.decorView)!!.view as WebView
        assertEquals(Constant.SERVICE_LINK + "&TAG=" + URLEncoder.encode("门店-我的页面", "UTF-8"), shadowOf(web).lastLoadedUrl)
    }
}
