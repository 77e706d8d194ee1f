/*
 * Drives the gift-voucher write-off screen under Robolectric against the in-test backend, after a
 * login done before each test. Each test builds the activity, waits for its list to load, then
 * taps views and fills dialogs. It checks the outcome three ways: the latest toast, the body of
 * the last matching backend request, and the texts the views show afterwards.
 */
package com.syrazo.nestle.ui.store

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.syrazo.nestle.*
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GiftVoucherWriteTest {
    @Before
    fun setUp() {
        startBackend()
        loginAs("13800000001", "123456")
    }

    /** The history holds written-off vouchers only; a voucher's code is scanned from a picture and written off; the reloaded history shows its time; a second write-off is refused. */
    @Test
    fun writesOffAScannedCode() {
        val activity = Robolectric.buildActivity(GiftVoucherWriteActivity::class.java).setup().get()
        waitFor { "兑换码：GV0001" in activity.window.decorView.texts() }
        // GV0002 is not yet written off, so it must be missing from the history before the scan
        // and show up only after the write-off below.
        assertTrue("兑换码：GV0002" !in activity.window.decorView.texts())
        activity.findViewById<View>(R.id.iv_QRCode).performClick()
        scanQr(activity, "GV0002")
        assertEquals("GV0002", activity.findViewById<EditText>(R.id.edit_code).text.toString())
        activity.findViewById<View>(R.id.tv_confirm).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "核销成功" }
        // Taking the last request on that path makes the check hold even if earlier write-off
        // calls were logged.
        assertEquals("GV0002", Backend.requests().last { it.path.endsWith("giftVoucherReceive/writeOff") }.body["code"])
        // A successful write-off clears the field, so the repeat attempt below has to type the
        // code in again.
        assertEquals("", activity.findViewById<EditText>(R.id.edit_code).text.toString())
        // Only the date prefix is compared, because the time of day in the row cannot be known in
        // advance.
        waitFor { activity.window.decorView.texts().any { it.startsWith("核销时间：${LocalDate.now()}") } }
        activity.findViewById<EditText>(R.id.edit_code).setText("GV0002")
        activity.findViewById<View>(R.id.tv_confirm).performClick()
        // The same code sent a second time must be refused by the backend with this message, not
        // written off again.
        waitFor { ShadowToast.getTextOfLatestToast() == "该礼品券已核销" }
    }

    /** Delivery: an express hand-over needs the carrier and number, is recorded (its button goes, the voucher shows it). */
    @Test
    fun shipsAWrittenOffGift() {
        val activity = Robolectric.buildActivity(GiftVoucherWriteActivity::class.java).setup().get()
        waitFor { "快递发货" in activity.window.decorView.texts() }
        val rows = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // The first row's button opens the hand-over dialog for GV0001, the code the request check
        // below expects.
        rows.getChildAt(0).findViewById<View>(R.id.tv_confirm).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        // The empty dialog is stopped by the carrier check before any delivery request is sent.
        assertEquals("请输入快递公司", ShadowToast.getTextOfLatestToast())
        dialog.findViewById<EditText>(R.id.edit_company).setText("顺丰速运")
        dialog.findViewById<EditText>(R.id.edit_express).setText("SF100200300")
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "操作成功" }
        assertEquals("GV0001", Backend.requests().last { it.path.endsWith("giftVoucherReceive/delivery") }.body["redeemCode"])
        // The list reloads after the hand-over, so this waits until the button's label is gone.
        waitFor { "快递发货" !in activity.window.decorView.texts() }
        rows.getChildAt(0).performClick()
        val detail = opened(activity, GiftVoucherDetailActivity::class.java)
        waitFor { "SF100200300" in detail.window.decorView.texts() }
        assertEquals("王妈妈 13900000001", detail.findViewById<TextView>(R.id.tv_name).text.toString())
    }
}
