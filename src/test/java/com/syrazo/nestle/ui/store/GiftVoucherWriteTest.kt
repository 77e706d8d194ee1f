package com.syrazo.nestle.ui.store

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.syrazo.nestle.R
import com.syrazo.nestle.loginAs
import com.syrazo.nestle.opened
import com.syrazo.nestle.scanQr
import com.syrazo.nestle.startBackend
import com.syrazo.nestle.texts
import com.syrazo.nestle.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GiftVoucherWriteTest {
    @Before
    fun setUp() {
        startBackend()
        loginAs("13800000001", "123456")
    }

    /** J53: a voucher's code is scanned from a picture and written off; the history is shown and reloaded. */
    @Test
    fun writesOffAScannedCode() {
        val activity = Robolectric.buildActivity(GiftVoucherWriteActivity::class.java).setup().get()
        waitFor { "兑换码：GV0001" in activity.window.decorView.texts() }
        activity.findViewById<View>(R.id.iv_QRCode).performClick()
        scanQr(activity, "GV0002")
        assertEquals("GV0002", activity.findViewById<EditText>(R.id.edit_code).text.toString())
        activity.findViewById<View>(R.id.tv_confirm).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "核销成功" }
        assertEquals("GV0002", Backend.requests().last { it.path.endsWith("giftVoucherReceive/writeOff") }.body["code"])
        assertEquals("", activity.findViewById<EditText>(R.id.edit_code).text.toString())
        waitFor { Backend.requests().last().path.endsWith("getShopWriteOffList") }
    }

    /** J53 checks: an empty code is not sent; an unknown one shows the backend's message. */
    @Test
    fun emptyAndUnknownCodes() {
        val activity = Robolectric.buildActivity(GiftVoucherWriteActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals("核销码不能为空", ShadowToast.getTextOfLatestToast())
        activity.findViewById<EditText>(R.id.edit_code).setText("NOPE")
        activity.findViewById<View>(R.id.tv_confirm).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "记录不存在" }
    }

    /** J53 delivery: an express hand-over needs the carrier and number, is recorded (its button goes, the voucher shows it). */
    @Test
    fun shipsAWrittenOffGift() {
        val activity = Robolectric.buildActivity(GiftVoucherWriteActivity::class.java).setup().get()
        waitFor { "快递发货" in activity.window.decorView.texts() }
        val row = activity.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0)
        row.findViewById<View>(R.id.tv_confirm).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals("请输入快递公司", ShadowToast.getTextOfLatestToast())
        dialog.findViewById<EditText>(R.id.edit_company).setText("顺丰速运")
        dialog.findViewById<EditText>(R.id.edit_express).setText("SF100200300")
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "操作成功" }
        val sent = Backend.requests().last { it.path.endsWith("giftVoucherReceive/delivery") }.body
        assertEquals("GV0001", sent["redeemCode"])
        assertEquals("SF100200300", sent["expressCode"])
        waitFor { "快递发货" !in activity.window.decorView.texts() }
        assertFalse(dialog.isShowing)
        activity.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).performClick()
        val detail = opened(activity, GiftVoucherDetailActivity::class.java)
        waitFor { "SF100200300" in detail.window.decorView.texts() }
        assertEquals("王妈妈 13900000001", detail.findViewById<TextView>(R.id.tv_name).text.toString())
    }
}
