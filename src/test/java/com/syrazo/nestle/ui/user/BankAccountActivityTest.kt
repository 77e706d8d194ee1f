/*
 * Tests the bank account list and its add and edit form under Robolectric against the test
 * backend, signed in as the clerk 13800000002 unless a test logs in as the owner. The list comes
 * from openList, and the form is built by edit from the intent the list started for result. The
 * form's result code is then handed back through receiveResult, and the test waits for the list to
 * reload. What the form saved is read from the body of the last bank_card_save request, and the
 * form's checks are traced by the toast each confirm shows.
 */
package com.syrazo.nestle.ui.user

import android.content.Intent
import android.view.View
import backend.Backend
import com.syrazo.nestle.Constant
import com.syrazo.nestle.R
import com.syrazo.nestle.loginAs
import com.syrazo.nestle.pickPicture
import com.syrazo.nestle.rows
import com.syrazo.nestle.settle
import com.syrazo.nestle.startBackend
import com.syrazo.nestle.useSeededStore
import com.syrazo.nestle.waitFor
import com.syrazo.nestle.waitForAnswers
import kotlinx.android.synthetic.main.activity_account_bank_edit.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BankAccountActivityTest {
    @Before
    fun setUp() {
        startBackend()
        loginAs("13800000002", "123456") // a clerk, unless a test says otherwise
    }

    /** Opens the accounts as Mine's "提现账户" does and waits for the seeded one. */
    private fun openList(): BankAccountActivity {
        val list = Robolectric.buildActivity(BankAccountActivity::class.java).setup().get()
        // The list is settled before waiting for its single seeded account, so later row and
        // adapter checks see the loaded data.
        settle()
        waitFor { list.adapter.listData.size == 1 }
        return list
    }

    /**
     * An empty Intent carries no account id; the tests use it to open a blank form.
     */
    private fun edit(intent: Intent) = Robolectric.buildActivity(BankAccountEditActivity::class.java, intent).setup().get()

    /**
     * Returns the latest toast even when this click shows none, so each chained check relies on
     * its step producing a different message.
     */
    private fun confirmToast(edit: BankAccountEditActivity): CharSequence? {
        edit.tv_confirm.performClick()
        return ShadowToast.getTextOfLatestToast()
    }

    /**
     * The body is looked up again on every call, and the lookup throws if no save was sent.
     */
    private fun saved() = Backend.requests().last { it.path.endsWith("bank_card_save") }.body

    /** The account detail (opened by nothing in the app) asks for the account it is opened with. */
    @Test
    fun accountInfoAsksForTheOpenedAccount() {
        Robolectric.buildActivity(BankAccountInfoActivity::class.java, Intent().putExtra("EXTRA-ID", "B1")).setup()
        waitFor { Backend.requests().any { it.path.endsWith("bank_card_info") && it.body["id"] == "B1" } }
        // Pending answers are let through before the test ends, since nothing else here waits for
        // the detail response.
        waitForAnswers()
    }

    /** A clerk adds a private account with both ID card photos picked, uploaded and sent. */
    @Test
    fun clerkAddsAPrivateAccount() {
        val list = openList()
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.layout_bottom).visibility)
        list.findViewById<View>(R.id.tv_confirm).performClick()
        // The for-result start is taken so its intent can later carry the form's result code back
        // to the list.
        val started = shadowOf(list).nextStartedActivityForResult
        val edit = edit(started.intent)
        assertEquals("添加账户", edit.tv_titleBar_title.text.toString())
        edit.iv_faceFront.performClick()
        pickPicture(edit)
        // A non-null imageUrl on each photo view is taken as that photo's upload having finished.
        waitFor { edit.iv_faceFront.imageUrl != null }
        edit.iv_faceBack.performClick()
        pickPicture(edit)
        waitFor { edit.iv_faceBack.imageUrl != null }
        edit.edit_bank.setText("李店员")
        edit.edit_idCard.setText("310101199001011234")
        edit.edit_bankNo.setText("6222020000005678")
        edit.edit_bankName.setText("示例银行")
        edit.edit_phone.setText("13800000002")
        // Ticks the consent box; without it confirm stops at the first check, as privateFormChecks
        // shows.
        edit.iv_check.performClick()
        edit.tv_confirm.performClick()
        waitFor { edit.isFinishing }

        // bankType "2" is the private type a clerk's form sends; the owner's public form
        // corresponds to store.bankType "1".
        assertEquals("2", saved()["bankType"].toString())
        assertTrue(saved()["idCardFrontImage"].toString().startsWith(Constant.BASE_HOST + "files/"))
        assertTrue(saved()["idCardBackImage"].toString().startsWith(Constant.BASE_HOST + "files/"))
        // The form's result code goes back to the list with no data, which triggers the reload
        // checked next.
        shadowOf(list).receiveResult(started.intent, shadowOf(edit).resultCode, null)
        waitFor { list.adapter.listData.size == 2 } // the list reloads
    }

    /** The checks, in order, on the private form; the type can't be switched. */
    @Test
    fun privateFormChecks() {
        val edit = edit(Intent())
        edit.tv_public.performClick()
        assertEquals("不支持修改", ShadowToast.getTextOfLatestToast())
        // The checks run in this order: consent, card number, account holder name, then the ID
        // card front photo. Each step fills just enough fields to move the message on to the next
        // check.
        assertEquals("请勾选同意相关隐私政策说明后提交", confirmToast(edit))
        edit.iv_check.performClick()
        assertEquals("请输入银行卡号", confirmToast(edit))
        edit.edit_bankNo.setText("6222020000005678")
        edit.edit_bankName.setText("示例银行")
        assertEquals("请输入开户名", confirmToast(edit))
        edit.edit_bank.setText("李店员")
        edit.edit_idCard.setText("310101199001011234")
        assertEquals("请上传身份证人像面", confirmToast(edit))
        // No failed confirm may send a save.
        assertTrue(Backend.requests().none { it.path.endsWith("bank_card_save") })
    }

    /** The owner: no add bar once an account exists, the public form (store.bankType "1"), no delete or default. */
    @Test
    fun ownerGetsThePublicFormOnly() {
        loginAs("13800000001", "123456")
        useSeededStore()
        assertEquals(View.GONE, openList().findViewById<View>(R.id.layout_bottom).visibility)
        val edit = edit(Intent())
        assertTrue(edit.tv_public.isSelected)
        // The delete action in the title bar and the default switch are both hidden for the owner.
        assertEquals(listOf(View.GONE, View.GONE), listOf(edit.tv_titleBar_right.visibility, edit.tv_default.visibility))
        edit.iv_check.performClick()
        edit.edit_bankNo.setText("6222020000005678")
        edit.edit_bankName.setText("示例银行")
        edit.edit_bank2.setText("阳光母婴店")
        // With the public fields filled, the form stops at the bank branch code.
        assertEquals("请输入联行号", confirmToast(edit))
    }

    /** A clerk opens an account, makes it the default instead of the other one and saves it, then deletes it after confirming. */
    @Test
    fun clerkEditsSetsDefaultAndDeletes() {
        // The seeded card is given both ID photos so the loaded form can save without stopping at
        // the photo check.
        Backend.collection("bankCards")[0].putAll(mapOf("idCardFrontImage" to Constant.BASE_HOST + "files/front.png",
            "idCardBackImage" to Constant.BASE_HOST + "files/back.png"))
        val list = openList()
        // B2 is added only after the list has loaded, already marked default, so the list shows
        // two cards only after its next reload.
        Backend.collection("bankCards").add(mutableMapOf<String, Any?>("id" to "B2", "bankAccountName" to "李店员", "bankAccountCode" to "6222020000007777", "isDefault" to "1"))
        rows(list.findViewById(R.id.recyclerView))[0].performClick()
        val started = shadowOf(list).nextStartedActivityForResult
        val edit = edit(started.intent)
        // Waits until the form shows the seeded card's number, which confirms that B1's details
        // have loaded.
        waitFor { edit.edit_bankNo.text.toString() == "6222020000001234" }
        assertEquals("账户信息", edit.tv_titleBar_title.text.toString())
        assertEquals("310101199001011234", edit.edit_idCard.text.toString())
        edit.tv_default.performClick()
        edit.iv_check.performClick()
        edit.tv_confirm.performClick()
        waitFor { edit.isFinishing }
        assertEquals("B1", saved()["id"])
        shadowOf(list).receiveResult(started.intent, shadowOf(edit).resultCode, null)
        waitFor { list.adapter.listData.size == 2 } // the list reloads: the new default alone is marked
        // After the reload, B1 in the first row carries the default mark and B2 no longer does.
        assertEquals(listOf(View.VISIBLE, View.GONE), rows(list.findViewById(R.id.recyclerView)).map { it.findViewById<View>(R.id.iv_default).visibility })

        // The same intent reopens the form for B1.
        val again = edit(started.intent)
        waitFor { again.edit_bankNo.text.isNotEmpty() }
        assertEquals("删除", again.tv_titleBar_right.text.toString())
        again.tv_titleBar_right.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        waitFor { again.isFinishing }
        // After the confirmed delete, only B2 is left at the backend.
        assertEquals(listOf("B2"), Backend.collection("bankCards").map { it["id"] })
        shadowOf(list).receiveResult(started.intent, shadowOf(again).resultCode, null)
        waitFor { list.adapter.listData.size == 1 } // the list reloads
    }
}
