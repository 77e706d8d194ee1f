package com.syrazo.nestle.ui.user

import android.widget.EditText
import android.widget.TextView
import backend.Backend
import com.syrazo.nestle.R
import com.syrazo.nestle.entity.RegisterInfoEntity
import com.syrazo.nestle.startBackend
import com.syrazo.nestle.waitFor
import kotlinx.android.synthetic.main.activity_login.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RegisterPwdActivityTest {
    @Before
    fun setUp() = startBackend()

    private fun open(): RegisterPwdActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.iv_check.performClick()
        login.tv_register.performClick()
        val intent = shadowOf(login).nextStartedActivityForResult
        assertEquals(33, intent.requestCode)
        return Robolectric.buildActivity(RegisterPwdActivity::class.java, intent.intent).setup().get()
    }

    /** J3: Login → register; the code the backend sent checks out and opens step 2 with the phone, the code and the register record. */
    @Test
    fun checksTheSmsCodeAndOpensStep2() {
        val act = open()
        act.findViewById<EditText>(R.id.edit_phone).setText("13900000009")
        act.findViewById<TextView>(R.id.tv_getCode).performClick()
        waitFor { act.findViewById<TextView>(R.id.tv_getCode).text.endsWith("s后重新获取") }
        val sent = Backend.requests().last { it.path == "nestle-user/account/sendSmsCode" }.body
        assertEquals("APP_REGISTER", sent["scene"])
        assertEquals(2L, sent["sysType"])
        val code = Backend.lastSmsCode("13900000009")
        act.findViewById<EditText>(R.id.edit_code).setText(code)
        act.findViewById<TextView>(R.id.tv_confirm).performClick()
        waitFor { shadowOf(act).peekNextStartedActivityForResult() != null }
        val next = shadowOf(act).nextStartedActivityForResult
        assertEquals(4242, next.requestCode)
        assertEquals(RegisterActivity::class.java.name, next.intent.component?.className)
        assertEquals("13900000009", next.intent.getStringExtra("userName"))
        assertEquals(code, next.intent.getStringExtra("smsCode"))
        assertEquals("13900000009", (next.intent.getSerializableExtra("SFSAFAFS") as RegisterInfoEntity).userName)
    }

    /** A phone that is not a mobile number is refused before any request; a wrong code shows the backend's message and goes no further. */
    @Test
    fun refusesBadPhoneAndWrongCode() {
        val act = open()
        act.findViewById<EditText>(R.id.edit_phone).setText("1390000")
        act.findViewById<EditText>(R.id.edit_code).setText("000000")
        act.findViewById<TextView>(R.id.tv_confirm).performClick()
        assertEquals("手机号有误，请重新输入", ShadowToast.getTextOfLatestToast())
        act.findViewById<EditText>(R.id.edit_phone).setText("13900000009")
        act.findViewById<TextView>(R.id.tv_getCode).performClick()
        waitFor { Backend.lastSmsCode("13900000009") != null }
        act.findViewById<EditText>(R.id.edit_code).setText(if (Backend.lastSmsCode("13900000009") == "000000") "111111" else "000000")
        act.findViewById<TextView>(R.id.tv_confirm).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        assertTrue(generateSequence { shadowOf(act).nextStartedActivity }.none { it.component?.className == RegisterActivity::class.java.name })
    }
}
