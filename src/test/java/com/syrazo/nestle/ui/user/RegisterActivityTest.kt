/*
 * Drives store registration under Robolectric: RegisterPwdActivity's phone and SMS-code step, then
 * RegisterActivity's form, whose submission is read back from what Backend logged and stored.
 * Login and RegisterPwd screens are driven by view id through the click and type helpers, and the
 * register form through its synthetic views. agreeAndSubmit gives both password fields abc123,
 * ticks the four agreements and waits for the form to finish. registersAStore later logs in with
 * that password through logInUnderReview, which builds RegisterActivity from the intent the login
 * started and waits for the review status.
 */
package com.syrazo.nestle.ui.user

import android.app.Activity
import android.os.Environment
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.luck.picture.lib.basic.PickImageActivity
import com.syrazo.nestle.*
import com.syrazo.nestle.entity.AreaEntity
import com.syrazo.nestle.entity.RegisterInfoEntity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import kotlinx.android.synthetic.main.activity_register.*
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class RegisterActivityTest {
    @Before
    fun setUp() = startBackend()

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    private fun Activity.type(id: Int, text: String?) = findViewById<EditText>(id).setText(text)

    private fun RegisterActivity.agreeAndSubmit() {
        listOf(edit_pwd, edit_pwd2).forEach { it.setText("abc123") }
        listOf(tv_agree_1, tv_agree_2, tv_agree_3, tv_agree_4).forEach { it.performClick() }
        tv_submit.performClick()
        waitFor { isFinishing }
    }

    /**
     * Body of the newest request whose path ends in fore/shop/register, so after several submits
     * it is the latest one; last throws if none was logged.
     */
    private fun submitted() = Backend.requests().last { it.path.endsWith("fore/shop/register") }.body

    /** Logs in on the login form; a store under review lands on this form, which shows the status. */
    private fun logInUnderReview(account: String, password: String): RegisterActivity {
        val login = buildActivity(LoginActivity::class.java).setup().get()
        login.type(R.id.edit_account, account)
        login.type(R.id.edit_pwd, password)
        login.click(R.id.iv_check)
        login.click(R.id.tv_login)
        waitFor { login.isFinishing }
        val act = buildActivity(RegisterActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        // The status text arrives after the screen is built, so it is awaited before the checks
        // below.
        waitFor { act.tv_errorMessage.text.toString() == "平台审核中，请耐心等待" }
        assertEquals(View.VISIBLE, act.layout_context.visibility) // the form shows, its loading dialog gone
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
        return act
    }

    /**
     * The SMS step, then the form with its extras: a wrong SMS code shows the backend's message, the right one opens the form;
     * shop data, area from the dialog, seven photos picked and uploaded (licences read back by OCR), an invoice, a private
     * account, Register; the store then logs in with the form's password and sees its review status and its invoice.
     */
    @Test
    fun registersAStore() {
        val pwd = buildActivity(RegisterPwdActivity::class.java).setup().get()
        pwd.type(R.id.edit_phone, "13900000009")
        pwd.click(R.id.tv_getCode)
        // The button's countdown text ending in s后重新获取 is taken as the sign that a code was
        // issued.
        waitFor { pwd.findViewById<TextView>(R.id.tv_getCode).text.endsWith("s后重新获取") }
        val code = Backend.lastSmsCode("13900000009")!!
        // A code that can't match the issued one: 000000, or 111111 when 000000 is the issued
        // code; an issued 482913, for example, gets 000000.
        pwd.type(R.id.edit_code, if (code == "000000") "111111" else "000000")
        pwd.click(R.id.tv_confirm)
        waitFor { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        pwd.type(R.id.edit_code, code)
        pwd.click(R.id.tv_confirm)
        // peek leaves the started intent queued, so the next line can still take it.
        waitFor { shadowOf(pwd).peekNextStartedActivityForResult() != null }
        val step2 = shadowOf(pwd).nextStartedActivityForResult
        assertEquals(4242, step2.requestCode)
        // The extra under SFSAFAFS carries the phone typed above as the entity's userName, and the
        // same intent opens the form below.
        assertEquals("13900000009", (step2.intent.getSerializableExtra("SFSAFAFS") as RegisterInfoEntity).userName)

        val act = buildActivity(RegisterActivity::class.java, step2.intent).setup().get()
        assertEquals("13900000009", act.tv_phone.text.toString())
        act.edit_name.setText("赵六")
        act.edit_storeName.setText("星辰母婴店")
        act.edit_address.setText("人民路88号星辰大厦")
        /** The area dialog, shared by both fields, opens where it was left: at the districts the second time. */
        fun pickArea(field: TextView, vararg names: String) {
            field.performClick()
            val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv_list)
            val areas = list.adapter as _BaseRecyclerAdapter<*>
            // Holds the item tapped last, which the wait below uses to tell that the list has
            // moved on to the next level.
            var chosen: Any? = null
            for (name in names) {
                // Province and city are both named 上海市, so the name alone would match the old list
                // again. The wait therefore also requires that the list no longer holds, by
                // identity, the item just tapped.
                waitFor { areas.listData.none { it === chosen } && areas.listData.any { (it as AreaEntity).name == name } }
                val i = areas.listData.indexOfFirst { (it as AreaEntity).name == name }.also { chosen = areas.listData[it] }
                // Taps row i through a view holder created and bound by hand, not through a
                // laid-out row.
                areas.createViewHolder(list, 0).also { areas.bindViewHolder(it, i) }.itemView.findViewById<View>(R.id.tv_content).performClick()
            }
            assertEquals("上海市 上海市 黄浦区", field.text.toString())
        }
        pickArea(act.tv_address, "上海市", "上海市", "黄浦区")

        // One 8 by 8 PNG in the public Pictures folder gives the gallery an item at position 0 for
        // every picture below.
        val pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply { mkdirs() }
        ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", File(pictures, "photo.png"))
        act.tv_open.performClick()
        // Each tap opens PickImageActivity; its first item is chosen and the view's imageUrl is
        // awaited before the next picture.
        for (view in listOf(act.iv_storeHeader, act.iv_store, act.iv_foodLicenseImage, act.iv_business, act.iv_front, act.iv_back,
                act.iv_invoiceLicenseImg)) {
            view.performClick()
            val gallery = buildActivity(PickImageActivity::class.java, shadowOf(act).nextStartedActivity).setup().get()
            gallery.listView.performItemClick(gallery.listAdapter.getView(0, null, gallery.listView), 0, 0)
            waitFor { view.imageUrl != null }
        }
        // Neither licence name is typed, so both are awaited; Backend answers licenseOcrIdentify
        // from its licenses records.
        waitFor { act.edit_businessName.text.toString() == "阳光母婴用品店" && act.edit_invoiceLicenseName.text.toString() == "阳光母婴用品店" }
        act.edit_legalNumber.setText("310101199001011234")
        act.tv_private.performClick()
        act.edit_invoiceContacts.setText("钱七")
        act.edit_invoicePhone.setText("13900000010")
        // With only this one tap, the invoice field must still end up reading 上海市 上海市 黄浦区, as
        // asserted inside pickArea.
        pickArea(act.tv_invoiceAddress, "黄浦区")
        act.edit_invoiceAddress.setText("人民路88号")
        act.agreeAndSubmit()
        // Each key is read from the latest register body; idCardBackImage must equal the URL that
        // iv_back got from its upload.
        assertEquals(listOf("星辰母婴店", "310101", "2", "1", "91310101MA1FL00000", act.iv_back.imageUrl),
            listOf("shopName", "areaCode3", "bankType", "isOpenVote", "shopLicenseNumber", "idCardBackImage").map { submitted()[it] })
        assertEquals(RegisterStatusActivity::class.java.name, shadowOf(act).nextStartedActivity.component?.className)
        // Hands the form's result code back to the SMS screen under step2's request intent, which
        // must make that screen finish.
        shadowOf(pwd).receiveResult(step2.intent, shadowOf(act).resultCode, null)
        assertTrue(pwd.isFinishing) // the status screen leads back to Login
        // The new store logs in with the abc123 that agreeAndSubmit set, and the form comes back
        // filled from what was submitted.
        val again = logInUnderReview("13900000009", "abc123")
        assertEquals(listOf("星辰母婴店", "钱七", "上海市 上海市 黄浦区"),
            listOf(again.edit_storeName, again.edit_invoiceContacts, again.tv_invoiceAddress).map { it.text.toString() })
        assertTrue(again.tv_private.isSelected)
    }

    /** The owner under review logs in onto this form, filled from RegisterInfo with the status; corrected, it is resubmitted as the same record. */
    @Test
    fun ownerUnderReviewSeesStatusAndResubmits() {
        val act = logInUnderReview("13800000003", "123456")
        assertEquals("星星母婴店", act.edit_storeName.text.toString())
        act.edit_storeName.setText("星星母婴生活馆")
        act.agreeAndSubmit()
        // The posted id R3 and the changed shopName on the stored R3 record show that the
        // submission went to the same record.
        assertEquals("R3", submitted()["id"])
        assertEquals("星星母婴生活馆", Backend.collection("registers").first { it["id"] == "R3" }["shopName"])
    }
}
