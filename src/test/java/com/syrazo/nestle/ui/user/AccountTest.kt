package com.syrazo.nestle.ui.user

import android.app.ProgressDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import backend.Backend
import com.syrazo.nestle.*
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.ui.SplashActivity
import com.syrazo.nestle.ui.common.WebActivity
import org.junit.Assert.*
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.URLEncoder
import java.time.Duration

/** The account screens opened from Login and from Mine's agreements and settings. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    @After
    fun tearDown() = waitForAnswers()

    @Before
    fun setUp() = startBackend()

    private fun <T : android.app.Activity> T.click(id: Int) = apply { findViewById<View>(id).performClick() }

    private fun <T : android.app.Activity> T.type(id: Int, text: String?) = apply { findViewById<EditText>(id).setText(text) }

    private fun next(from: android.app.Activity) = shadowOf(from).nextStartedActivity

    /** Types the phone, asks for the code and waits until the countdown runs; answers the code the backend sent. */
    private fun <T : android.app.Activity> T.smsCode(phone: String): String {
        type(R.id.edit_phone, phone).click(R.id.tv_getCode)
        waitFor { Backend.lastSmsCode(phone) != null && !findViewById<View>(R.id.tv_getCode).isEnabled }
        return Backend.lastSmsCode(phone)!!
    }

    /** The SMS code and a new password typed twice alike reset it, and it logs in. */
    @Test
    fun resetsThePasswordBySms() {
        val act = buildActivity(FindPwdActivity::class.java).setup().get()
        act.type(R.id.edit_code, act.smsCode("13800000002")).type(R.id.edit_pwd, "654321").type(R.id.edit_pwd2, "654322").click(R.id.tv_confirm)
        assertEquals("输入的两次密码不一致", ShadowToast.getTextOfLatestToast())
        act.type(R.id.edit_pwd2, "654321").click(R.id.tv_confirm)
        waitFor { act.isFinishing }
        assertEquals("APP_RESET_PWD", Backend.requests().first { it.path.endsWith("sendSmsCode") }.body["scene"])
        loginAs("13800000002", "654321")
        assertNotNull(UserInfoManager.user)
    }

    /** A row of the agreements opens the article its id names, loaded through ArticleInfo into the X5 page. */
    @Test
    fun opensTheAgreementItNames() {
        loginAs("13800000001", "123456")
        val list = buildActivity(ProtocolActivity::class.java).setup().get().click(R.id.tv_9)
        val page = buildActivity(WebActivity::class.java, next(list)).setup().get()
        assertEquals("客户信息保护承诺书", page.findViewById<TextView>(R.id.tv_title).text.toString())
        val web = page.findViewById<com.tencent.smtt.sdk.WebView>(R.id.webView).view as WebView
        waitFor { shadowOf(web).lastLoadDataWithBaseURL != null }
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("本页为《客户信息保护承诺书》正文。"))
        assertEquals("16", Backend.requests().last { it.path.endsWith("agreement/getInfo") }.body["id"])
    }

    /** SMS code, then "确认注销": the account is closed at the backend and the session ends. */
    @Test
    fun closesTheAccount() {
        loginAs("13800000002", "123456")
        val act = buildActivity(LogoffAccount2Activity::class.java).setup().get()
        act.type(R.id.edit_code, act.smsCode("13800000002")).click(R.id.tv_confirm)
        val confirm = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_confirm)
        assertEquals("确认注销", confirm.text.toString())
        confirm.performClick()
        waitFor { UserInfoManager.user == null }
        assertEquals("CANCELLATION", Backend.requests().last { it.path.endsWith("checkSmsCode") }.body["scene"])
        assertFalse(Backend.collection("users").any { it["userName"] == "13800000002" })
    }

    /** Confirmed, log out sends Logout with the session, clears the user and starts the app again. */
    @Test
    fun logsOut() {
        loginAs("13800000001", "123456")
        val token = UserInfoManager.user!!.token
        val act = buildActivity(SettingActivity::class.java).setup().get().click(R.id.tv_logout)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        waitFor { UserInfoManager.user == null }
        assertEquals(token, Backend.requests().last { it.path.endsWith("account/logout") }.headers["token"])
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(SplashActivity::class.java.name, next(act).component?.className)
    }

    /**
     * Settings' "check for update" offers nothing while the app is the newest; with a newer version
     * it shows that version and its remark; confirmed, its file opens in the browser.
     */
    @Test
    fun checksForAnUpdate() {
        loginAs("13800000001", "123456")
        val act = buildActivity(SettingActivity::class.java).setup().get().click(R.id.tv_check)
        waitFor { Backend.requests().any { it.path.endsWith("newest/detail") } && ShadowDialog.getLatestDialog()?.isShowing == false }
        assertTrue(ShadowDialog.getLatestDialog() is ProgressDialog)
        Backend.collection("version")[0].putAll(mapOf("appVersion" to "1.1.0", "description" to "修复问题", "url" to "http://download.example/app.apk"))
        act.click(R.id.tv_check)
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_message) != null }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("是否升级到 V1.1.0\n修复问题", dialog.findViewById<TextView>(R.id.tv_message).text.toString())
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        val browser = next(act)
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("http://download.example/app.apk", browser.dataString)
    }

    /** Opened with Mine's tag, the chat page loads in the X5 view with the tag appended (its host is not reachable here). */
    @Test
    fun opensTheChatPageWithTheCallersTag() {
        val tag = "TAG=" + URLEncoder.encode("门店-我的页面", "UTF-8")
        val chat = buildActivity(KefuActivity::class.java, Intent(RuntimeEnvironment.getApplication(), KefuActivity::class.java).putExtra("SFSAFAFS", tag)).setup().get()
        val x5 = chat.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as com.tencent.smtt.sdk.WebView
        assertEquals(Constant.SERVICE_LINK + "&" + tag, shadowOf(x5.view as WebView).lastLoadedUrl)
    }
}
