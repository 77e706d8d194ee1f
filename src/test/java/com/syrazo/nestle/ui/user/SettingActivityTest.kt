package com.syrazo.nestle.ui.user

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import backend.Backend
import com.syrazo.nestle.R
import com.syrazo.nestle.loginAs
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.startBackend
import com.syrazo.nestle.ui.SplashActivity
import com.syrazo.nestle.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {
    @Before
    fun setUp() {
        startBackend()
        loginAs("13800000001", "123456")
    }

    /** J9: confirming log out sends Logout with the session, clears the user and starts the app again. */
    @Test
    fun logsOut() {
        val act = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val token = UserInfoManager.user!!.token
        act.findViewById<TextView>(R.id.tv_logout).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("确认退出登录吗?", dialog.findViewById<TextView>(R.id.tv_message).text.toString())
        dialog.findViewById<TextView>(R.id.tv_confirm).performClick()
        waitFor { UserInfoManager.user == null }
        assertEquals(token, Backend.requests().last { it.path == "nestle-user/account/logout" }.headers["token"])
        assertNull(UserInfoManager.store)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(SplashActivity::class.java.name, shadowOf(act).nextStartedActivity.component?.className)
    }

    /** J10's second half: "check for update" shows the backend's version and remark; confirming opens its file in the browser. */
    @Test
    fun checksForAnUpdate() {
        Backend.collection("version")[0].putAll(mapOf("appVersion" to "1.1.0", "description" to "修复问题", "url" to "http://download.example/app-1.1.0.apk"))
        val act = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        assertEquals("当前版本V1.0.9", act.findViewById<TextView>(R.id.tv_version).text.toString())
        act.findViewById<TextView>(R.id.tv_check).performClick()
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_message) != null }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("是否升级到 V1.1.0\n修复问题", dialog.findViewById<TextView>(R.id.tv_message).text.toString())
        dialog.findViewById<TextView>(R.id.tv_confirm).performClick()
        val browser = shadowOf(act).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("http://download.example/app-1.1.0.apk", browser.dataString)
    }
}
