package com.syrazo.nestle.ui.user

import backend.Backend
import com.syrazo.nestle.loginAs
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.startBackend
import com.syrazo.nestle.waitFor
import kotlinx.android.synthetic.main.activity_find_pwd.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FindPwdActivityTest {
    @Before
    fun setUp() = startBackend()

    private fun open(): FindPwdActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<android.view.View>(com.syrazo.nestle.R.id.tv_findPwd).performClick()
        return Robolectric.buildActivity(FindPwdActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
    }

    private fun FindPwdActivity.getCode(phone: String): String {
        edit_phone.setText(phone)
        tv_getCode.performClick()
        waitFor { Backend.lastSmsCode(phone) != null && !tv_getCode.isEnabled }
        return Backend.lastSmsCode(phone)!!
    }

    /** J6: Login → forgot password; the SMS code and a new password reset it, and the new password logs in. */
    @Test
    fun resetsThePasswordBySms() {
        val act = open()
        act.edit_code.setText(act.getCode("13800000002"))
        act.edit_pwd.setText("654321")
        act.edit_pwd2.setText("654321")
        act.tv_confirm.performClick()
        waitFor { act.isFinishing }
        assertEquals("成功", ShadowToast.getTextOfLatestToast())
        assertEquals("APP_RESET_PWD", Backend.requests().first { it.path.endsWith("sendSmsCode") }.body["scene"])
        loginAs("13800000002", "654321")
        assertNotNull(UserInfoManager.user)
    }

    /** Two different passwords are refused; a wrong code shows the backend's message and keeps the old password. */
    @Test
    fun refusesMismatchAndWrongCode() {
        val act = open()
        val code = act.getCode("13800000002")
        act.edit_code.setText(if (code == "000000") "111111" else "000000")
        act.edit_pwd.setText("654321")
        act.edit_pwd2.setText("654322")
        act.tv_confirm.performClick()
        assertEquals("输入的两次密码不一致", ShadowToast.getTextOfLatestToast())
        act.edit_pwd2.setText("654321")
        act.tv_confirm.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        assertFalse(act.isFinishing)
        assertEquals("123456", Backend.collection("users").first { it["userName"] == "13800000002" }["password"])
    }
}
