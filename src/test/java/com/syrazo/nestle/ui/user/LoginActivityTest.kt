package com.syrazo.nestle.ui.user

import android.os.Looper
import com.syrazo.nestle.Constant
import com.syrazo.nestle.loginAs
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.startBackend
import com.syrazo.nestle.ui.SplashActivity
import com.syrazo.nestle.ui.main.MainActivity
import com.syrazo.nestle.waitFor
import kotlinx.android.synthetic.main.activity_login.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    @Before
    fun setUp() {
        startBackend()
        Constant.hasCheckVersion = false
    }

    private fun splashTarget(): String? {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        return shadowOf(splash).nextStartedActivity?.component?.className
    }

    /** J1: a seeded owner logs in, is stored and lands on MainActivity, whose options menu (MultiManager) offers the account; the next start goes from Splash straight to MainActivity. */
    @Test
    fun logsInAndTheNextStartSkipsLogin() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.edit_account.setText("13800000001")
        login.edit_pwd.setText("123456")
        login.iv_check.performClick()
        login.tv_login.performClick()
        waitFor { login.isFinishing }
        assertNotNull(UserInfoManager.user?.token)
        assertEquals("13800000001", UserInfoManager.userName)
        val next = shadowOf(login).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertEquals(MainActivity::class.java.name, splashTarget())

        val main = Robolectric.buildActivity(MainActivity::class.java, next).create().get()
        val menu = RoboMenu(main)
        main.onCreateOptionsMenu(menu)
        assertEquals("13800000001", menu.getItem(0).title)
    }

    /** J1's checks, in order: blank account, blank password, unticked agreement; then a wrong password shows the backend's message. */
    @Test
    fun loginChecks() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.edit_account.setText(" ")
        login.edit_pwd.setText("123456")
        login.tv_login.performClick()
        assertEquals("请输入账号或手机号", ShadowToast.getTextOfLatestToast())
        login.edit_account.setText("13800000001")
        login.edit_pwd.setText(" ")
        login.tv_login.performClick()
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast())
        login.edit_pwd.setText("654321")
        login.tv_login.performClick()
        assertEquals("需同意相关协议", ShadowToast.getTextOfLatestToast())
        login.iv_check.performClick()
        login.tv_login.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "账号或密码错误" }
        assertNull(UserInfoManager.user)
    }

    /** Splash: a stored owner goes on to MainActivity only with status "1"; a clerk always does. */
    @Test
    fun splashLetsOnlyApprovedOwnersThrough() {
        loginAs("13800000003", "123456")
        assertEquals(LoginActivity::class.java.name, splashTarget())
        loginAs("13800000002", "123456")
        assertEquals(MainActivity::class.java.name, splashTarget())
    }
}
