/*
 * Drives LoginActivity under Robolectric by typing into edit_account and edit_pwd, tapping
 * iv_check to agree and tv_login to submit. It then checks the toast, the user that
 * UserInfoManager holds and the activity started next. splashTarget starts a fresh SplashActivity
 * and advances the main looper by 1100 ms. It then gives the class of the activity the splash
 * started, or null if none, so it shows where a new start would go with the login now stored.
 */
package com.syrazo.nestle.ui.user

import android.os.Looper
import com.syrazo.nestle.*
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.ui.SplashActivity
import com.syrazo.nestle.ui.main.MainActivity
import kotlinx.android.synthetic.main.activity_login.*
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    @Before
    fun setUp() = startBackend()

    private fun splashTarget(): String? {
        val splash = buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        return shadowOf(splash).nextStartedActivity?.component?.className
    }

    /**
     * An owner logs in, is stored and lands on MainActivity, whose options menu (MultiManager) offers the account;
     * the next start goes from Splash straight there, as it does for a clerk, but not for an owner under review.
     */
    @Test
    fun logsInAndTheNextStartSkipsLogin() {
        val login = buildActivity(LoginActivity::class.java).setup().get()
        login.edit_account.setText("13800000001")
        login.edit_pwd.setText("123456")
        login.iv_check.performClick()
        login.tv_login.performClick()
        // Login answers asynchronously, so the asserts below only hold once the activity has
        // finished.
        waitFor { login.isFinishing }
        assertNotNull(UserInfoManager.user?.token)
        // nextStartedActivity takes the intent off the shadow's queue, and that same intent builds
        // MainActivity below.
        val next = shadowOf(login).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertEquals(MainActivity::class.java.name, splashTarget())
        val main = buildActivity(MainActivity::class.java, next).create().get()
        val menu = RoboMenu(main).also { main.onCreateOptionsMenu(it) }
        assertEquals("13800000001", menu.getItem(0).title)
        loginAs("13800000002", "123456")
        assertEquals(MainActivity::class.java.name, splashTarget())
        loginAs("13800000003", "123456")
        assertEquals(LoginActivity::class.java.name, splashTarget())
    }

    /** The login checks in order, then the backend's answer to a wrong password. */
    @Test
    fun loginChecks() {
        val login = buildActivity(LoginActivity::class.java).setup().get()
        // Each triple fails one check, in order: a blank account (a single space counts as blank),
        // then a blank password, then, with both filled, the agreement not yet ticked. Each toast
        // is asserted right after the click, with no wait.
        for ((account, pwd, msg) in listOf(Triple(" ", "1", "请输入账号或手机号"), Triple("13800000001", " ", "请输入密码"), Triple("13800000001", "654321", "需同意相关协议"))) {
            login.edit_account.setText(account)
            login.edit_pwd.setText(pwd)
            login.tv_login.performClick()
            assertEquals(msg, ShadowToast.getTextOfLatestToast())
        }
        // Now agreed, 654321 reaches the backend, which finds no user with that password and
        // answers the message awaited below.
        login.iv_check.performClick()
        login.tv_login.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "账号或密码错误" }
        assertNull(UserInfoManager.user)
    }
}
