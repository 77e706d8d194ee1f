package com.syrazo.nestle.ui.user

import android.widget.TextView
import backend.Backend
import com.syrazo.nestle.R
import com.syrazo.nestle.loginAs
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.startBackend
import com.syrazo.nestle.waitFor
import kotlinx.android.synthetic.main.activity_logoff2.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LogoffAccount2ActivityTest {
    private val leave = "nestle-user/fore/shop/leave_from_platform"

    @Before
    fun setUp() {
        startBackend()
        loginAs("13800000002", "123456")
    }

    /** Agreements → close account → confirm → the SMS form, with the code sent to the phone typed. */
    private fun open(): LogoffAccount2Activity {
        val list = Robolectric.buildActivity(ProtocolActivity::class.java).setup().get()
        list.findViewById<TextView>(R.id.tv_destroy).performClick()
        val first = Robolectric.buildActivity(LogoffAccountActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        first.findViewById<TextView>(R.id.tv_confirm).performClick()
        val act = Robolectric.buildActivity(LogoffAccount2Activity::class.java, shadowOf(first).nextStartedActivity).setup().get()
        act.edit_phone.setText("13800000002")
        act.tv_getCode.performClick()
        waitFor { Backend.lastSmsCode("13800000002") != null && !act.tv_getCode.isEnabled }
        return act
    }

    private fun confirm(act: LogoffAccount2Activity) {
        act.tv_confirm.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("确认注销", dialog.findViewById<TextView>(R.id.tv_confirm).text.toString())
        dialog.findViewById<TextView>(R.id.tv_confirm).performClick()
    }

    /** J8: the code checks out, the account is closed at the backend and the session ends. */
    @Test
    fun closesTheAccount() {
        val act = open()
        act.edit_code.setText(Backend.lastSmsCode("13800000002"))
        confirm(act)
        waitFor { UserInfoManager.user == null }
        assertEquals("CANCELLATION", Backend.requests().last { it.path.endsWith("checkSmsCode") }.body["scene"])
        assertFalse(Backend.collection("users").any { it["userName"] == "13800000002" })
    }

    /** A wrong code shows the backend's message; nothing is closed. */
    @Test
    fun wrongCodeClosesNothing() {
        val act = open()
        act.edit_code.setText(if (Backend.lastSmsCode("13800000002") == "000000") "111111" else "000000")
        confirm(act)
        waitFor { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        assertFalse(Backend.requests().any { it.path == leave })
        assertNotNull(UserInfoManager.user)
    }
}
