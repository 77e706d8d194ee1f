package com.syrazo.nestle.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.luck.picture.lib.basic.PickImageActivity
import com.syrazo.nestle.R
import com.syrazo.nestle.entity.AreaEntity
import com.syrazo.nestle.startBackend
import com.syrazo.nestle.waitFor
import com.syrazo.nestle.widget.UploadImageView
import com.zhusx.core.adapter._BaseRecyclerAdapter
import kotlinx.android.synthetic.main.activity_register.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class RegisterActivityTest {
    private val register = "nestle-user/fore/shop/register"

    @Before
    fun setUp() = startBackend()

    /** Step 1 as the user does it; answers the intent it opens step 2 with. */
    private fun step1(phone: String): Intent {
        val act = Robolectric.buildActivity(RegisterPwdActivity::class.java).setup().get()
        act.findViewById<EditText>(R.id.edit_phone).setText(phone)
        act.findViewById<TextView>(R.id.tv_getCode).performClick()
        waitFor { Backend.lastSmsCode(phone) != null }
        act.findViewById<EditText>(R.id.edit_code).setText(Backend.lastSmsCode(phone))
        act.findViewById<TextView>(R.id.tv_confirm).performClick()
        waitFor { shadowOf(act).peekNextStartedActivity() != null }
        return shadowOf(act).nextStartedActivity
    }

    private fun pick(act: RegisterActivity, view: UploadImageView) {
        view.performClick()
        val gallery = Robolectric.buildActivity(PickImageActivity::class.java, shadowOf(act).nextStartedActivity).setup().get()
        gallery.listView.performItemClick(gallery.listAdapter.getView(0, null, gallery.listView), 0, 0)
        waitFor { view.imageUrl != null }
    }

    /** Picks province, city and district in the area dialog, each from the list loaded for the level. */
    private fun chooseArea(vararg names: String) {
        val list = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv_list)
        val adapter = list.adapter as _BaseRecyclerAdapter<*>
        var shown: Any? = null
        for (name in names) {
            waitFor { adapter.listData.none { it === shown } && adapter.listData.any { (it as AreaEntity).name == name } }
            val i = adapter.listData.indexOfFirst { (it as AreaEntity).name == name }
            shown = adapter.listData[i]
            val holder = adapter.createViewHolder(list, 0).also { adapter.bindViewHolder(it, i) }
            holder.itemView.findViewById<View>(R.id.tv_content).performClick()
        }
    }

    private fun fillAccount(act: RegisterActivity) {
        act.edit_pwd.setText("abc123")
        act.edit_pwd2.setText("abc123")
    }

    private fun agreeAll(act: RegisterActivity) = listOf(act.tv_agree_1, act.tv_agree_2, act.tv_agree_3, act.tv_agree_4).forEach { it.performClick() }

    /**
     * J4: step 2 with the extras step 1 passes: shop data, area from the dialog, six photos picked and uploaded (the
     * licence read back by OCR), invoice off, agreements; Register is sent and the status screen follows.
     */
    @Test
    fun submitsTheStoreApplication() {
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply { mkdirs() }
        ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", File(dir, "photo.png"))
        val act = Robolectric.buildActivity(RegisterActivity::class.java, step1("13900000009")).setup().get()
        assertEquals("13900000009", act.tv_phone.text.toString())
        act.edit_name.setText("赵六")
        fillAccount(act)
        act.edit_storeName.setText("星辰母婴店")
        act.tv_address.performClick()
        chooseArea("上海市", "上海市", "黄浦区")
        assertEquals("上海市 上海市 黄浦区", act.tv_address.text.toString())
        act.edit_address.setText("人民路88号星辰大厦")
        for (view in listOf(act.iv_storeHeader, act.iv_store, act.iv_foodLicenseImage, act.iv_business, act.iv_front, act.iv_back)) pick(act, view)
        waitFor { act.edit_businessName.text.toString() == "星辰母婴用品有限公司" }
        assertEquals("赵六", act.edit_legalName.text.toString())
        act.edit_legalNumber.setText("310101199001011234")
        act.tv_close.performClick()
        act.tv_submit.performClick()
        assertEquals("请阅读并同意《个人信息保护政策》", ShadowToast.getTextOfLatestToast())
        agreeAll(act)
        act.tv_submit.performClick()
        waitFor { act.isFinishing }

        val sent = Backend.requests().last { it.path == register }.body
        assertEquals("星辰母婴店", sent["shopName"])
        assertEquals("310101", sent["areaCode3"])
        assertEquals("1", sent["bankType"])
        assertEquals("0", sent["isOpenVote"])
        assertEquals("91310000MA1FL0001X", sent["shopLicenseNumber"])
        assertEquals(act.iv_back.imageUrl, sent["idCardBackImage"])
        assertEquals(RegisterStatusActivity::class.java.name, shadowOf(act).nextStartedActivity.component?.className)
        assertEquals(Activity.RESULT_OK, shadowOf(act).resultCode)
    }

    /** J4's address rules: five characters or fewer, or digits only, are refused before the photos are looked at. */
    @Test
    fun refusesAShortOrNumericAddress() {
        val act = Robolectric.buildActivity(RegisterActivity::class.java, step1("13900000008")).setup().get()
        act.edit_name.setText("赵六")
        fillAccount(act)
        act.edit_pwd2.setText("abc124")
        act.tv_submit.performClick()
        assertEquals("输入的两次密码不一致", ShadowToast.getTextOfLatestToast())
        fillAccount(act)
        act.edit_storeName.setText("星辰母婴店")
        act.tv_address.performClick()
        chooseArea("北京市", "北京市", "海淀区")
        act.edit_address.setText("人民路8号")
        act.tv_submit.performClick()
        assertEquals("请输入完整详细地址", ShadowToast.getTextOfLatestToast())
        act.edit_address.setText("12345678")
        act.tv_submit.performClick()
        assertEquals("详细地址输入有误", ShadowToast.getTextOfLatestToast())
        act.edit_address.setText("人民路88号星辰大厦")
        act.tv_submit.performClick()
        assertEquals("请上传门店正面照", ShadowToast.getTextOfLatestToast())
    }

    /** J5: the owner under review logs in and lands on this form, filled from RegisterInfo with the review status; corrected and resubmitted under the same record. */
    @Test
    fun ownerUnderReviewSeesStatusAndResubmits() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.edit_account).setText("13800000003")
        login.findViewById<EditText>(R.id.edit_pwd).setText("123456")
        login.findViewById<View>(R.id.iv_check).performClick()
        login.findViewById<View>(R.id.tv_login).performClick()
        waitFor { login.isFinishing }
        val act = Robolectric.buildActivity(RegisterActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        waitFor { act.tv_errorMessage.text.toString() == "平台审核中，请耐心等待" }
        assertEquals("星星母婴店", act.edit_storeName.text.toString())
        assertEquals("上海市 上海市 徐汇区", act.tv_address.text.toString())
        act.edit_storeName.setText("星星母婴生活馆")
        fillAccount(act)
        agreeAll(act)
        act.tv_submit.performClick()
        waitFor { act.isFinishing }
        val sent = Backend.requests().last { it.path == register }.body
        assertEquals("R3", sent["id"])
        assertEquals("星星母婴生活馆", Backend.collection("registers").first { it["id"] == "R3" }["shopName"])
    }

    /** J5's other statuses: 0 disabled, 3 the backend's message, 4 awaiting opening with the whole form read-only. */
    @Test
    fun reviewStatusMessages() {
        com.syrazo.nestle.loginAs("13800000003", "123456")
        val record = Backend.collection("registers").first { it["id"] == "R3" }
        for ((status, message) in listOf(0L to "账户已禁用", 3L to "营业执照不清晰", 4L to "待开通，请耐心等待")) {
            record["status"] = status
            record["message"] = "营业执照不清晰"
            val act = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
            waitFor { act.tv_errorMessage.text.toString() == message }
            assertEquals(status != 4L, act.tv_submit.isEnabled && act.edit_storeName.isEnabled && act.iv_front.isEnabled)
        }
        assertFalse(Backend.requests().any { it.path == register })
    }
}
