/*
 * Checks the store's own screens under Robolectric against the local backend, logged in as the
 * owner with a cached service phone and the seeded store. Each screen is opened as another screen
 * would open it. The tests act through taps and set text, wait on text or adapter sizes, and read
 * back what the backend recorded through lastBody. A screen started for a result is built from the
 * intent its caller started, and its result is handed back with receiveResult so the caller
 * reloads. Covered are the store page and logo, the mini program, certification, invoices, staff,
 * members and sales.
 */
package com.syrazo.nestle.ui.store

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.syrazo.nestle.Constant
import com.syrazo.nestle.R
import com.syrazo.nestle.loginAs
import com.syrazo.nestle.manager.UserInfoManager
import com.syrazo.nestle.pickPicture
import com.syrazo.nestle.rows
import com.syrazo.nestle.startBackend
import com.syrazo.nestle.tap
import com.syrazo.nestle.textOf
import com.syrazo.nestle.texts
import com.syrazo.nestle.ui.common.PhotoViewActivity
import com.syrazo.nestle.useSeededStore
import com.syrazo.nestle.waitFor
import com.syrazo.nestle.waitForAnswers
import com.syrazo.nestle.wxapi.WXEntryActivity
import com.zhusx.core.adapter._BaseRecyclerAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import com.syrazo.nestle.widget.UploadImageView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class StoreSettingsTest {
    @After
    fun tearDown() = waitForAnswers()

    @Before
    fun setUp() {
        startBackend()
        loginAs("13800000001", "123456")
        UserInfoManager.serviceTel = "400-820-0000" // cached by the app's start from SystemConfig
        useSeededStore()
    }

    /**
     * A getter, so Constant.BASE_HOST is read each time; uploaded file URLs must start with it
     * plus files/.
     */
    private val files get() = Constant.BASE_HOST + "files/"

    /**
     * Takes the body of the latest recorded request whose path ends with path. last throws when
     * none matches, failing the test.
     */
    private fun lastBody(path: String) = Backend.requests().last { it.path.endsWith(path) }.body

    /**
     * Counts the items in the adapter rather than the laid-out rows, so rows off screen count too.
     * The adapter must be a _BaseRecyclerAdapter or the cast throws.
     */
    private fun shown(activity: android.app.Activity, id: Int = R.id.recyclerView) =
        (activity.findViewById<RecyclerView>(id).adapter as _BaseRecyclerAdapter<*>).listData.size

    /**
     * Reads a view's text from the newest dialog.
     */
    private fun dialogText(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id).text.toString()

    /**
     * Sets the text directly instead of sending key events.
     */
    private fun type(activity: android.app.Activity, id: Int, text: String) = activity.findViewById<TextView>(id).setText(text)

    /** Opens the store page as Mine's header does and waits for StoreInfo. */
    private fun openStore(): StoreManagerActivity {
        val store = Robolectric.buildActivity(StoreManagerActivity::class.java).setup().get()
        // The store name appearing is the sign that StoreInfo has loaded.
        waitFor { store.textOf(R.id.tv_name) == "阳光母婴店" }
        return store
    }

    /** The store page, the service phone dialled, a new logo picked, cropped, uploaded and saved; the store then shows it. */
    @Test
    fun changesTheLogo() {
        val store = openStore()
        // The address joins province, city and district with dashes, then a space and the street.
        assertEquals("上海市-上海市-黄浦区 南京东路100号", store.textOf(R.id.tv_address))
        assertEquals("对公提现", store.textOf(R.id.tv_account))
        store.tap(R.id.tv_phone)
        // The phone tap starts a tel: intent with the service phone cached in setUp.
        assertEquals("tel:400-820-0000", shadowOf(store).nextStartedActivity.dataString)
        store.tap(R.id.iv_header)
        pickPicture(store)
        // Picking, cropping, uploading and saving the logo end with the store page finishing and a
        // success toast.
        waitFor { store.isFinishing }
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast())
        // The saved URL comes from the logo_update request. A fresh store page must then update
        // the cached store until its shopLogo matches it.
        val logo = lastBody("logo_update")["sourceURL"].toString()
        assertTrue(logo.startsWith(files))
        openStore()
        waitFor { UserInfoManager.store?.shopLogo == logo }
    }

    /** WxStoreQR, then the WeChat entry, which answers that WeChat isn't there. */
    @Test
    fun opensTheMiniProgram() {
        val store = openStore()
        store.tap(R.id.iv_QRCode)
        // The intent starts only after an asynchronous step, so the test polls for it before
        // taking it.
        waitFor { shadowOf(store).peekNextStartedActivity() != null }
        val intent = shadowOf(store).nextStartedActivity
        assertEquals(WXEntryActivity::class.java.name, intent.component!!.className)
        // The page path carries the store id, and userName comes with it.
        assertEquals("pages/index/index?shopId=S1001", intent.getStringExtra("path"))
        assertEquals("gh_0000000000000", intent.getStringExtra("userName"))
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, intent).setup().get()
        // Under Robolectric WeChat is not installed, so the entry screen finishes during setup and
        // shows the failure toast.
        assertTrue(entry.isFinishing)
        assertEquals("打开微信小程序失败，请确认已安装微信", ShadowToast.getTextOfLatestToast())
    }

    /** The certification data of the stored store, masked until shown; the licence opens in the photo view. */
    @Test
    fun showsCertificationInfo() {
        // The id number is set on the seeded registerInfo map before the page opens, so its masked
        // and full forms can both be compared.
        @Suppress("UNCHECKED_CAST")
        (Backend.collection("storeInfo")[0]["registerInfo"] as MutableMap<String, Any?>)["idCardNumber"] = "310101199001011234"
        val store = openStore()
        store.tap(R.id.tv_store)
        val info = Robolectric.buildActivity(StoreInfoActivity::class.java, shadowOf(store).nextStartedActivity).setup().get()
        // Masking keeps the first 3 and last 4 characters of the phone and of the id, with stars
        // between.
        assertEquals(listOf("张店长", "138****0001", "310************1234"),
            listOf(R.id.tv_name, R.id.tv_phone, R.id.tv_identity).map { info.textOf(it) })
        // Each eye icon reveals its own field in full.
        info.tap(R.id.iv_show)
        info.tap(R.id.iv_show2)
        assertEquals(listOf("13800000001", "310101199001011234"), listOf(R.id.tv_phone, R.id.tv_identity).map { info.textOf(it) })
        info.tap(R.id.iv_business)
        assertEquals(PhotoViewActivity::class.java.name, shadowOf(info).nextStartedActivity.component!!.className)
    }

    /** Taps the invoice screen's button and opens the edit screen it starts. */
    private fun openInvoiceAdd(info: InvoiceInfoActivity): Pair<Intent, InvoiceAddActivity> {
        info.tap(R.id.tv_confirm)
        // The request intent is kept so the add screen's result can later be handed back to the
        // info screen.
        val request = shadowOf(info).nextStartedActivityForResult.intent
        return request to Robolectric.buildActivity(InvoiceAddActivity::class.java, request).setup().get()
    }

    /** Waits until the area list shows what [loaded] expects, then taps [name]. */
    private fun choose(list: RecyclerView, name: String, loaded: (List<String>) -> Boolean) {
        // Each level of the area list loads asynchronously, so the rows' texts are polled until
        // loaded accepts them.
        waitFor { loaded(rows(list).flatMap { texts(it) }) }
        // Only a row whose sole text is name matches, and it is clicked through its tv_content
        // view.
        rows(list).first { texts(it) == listOf(name) }.findViewById<View>(R.id.tv_content).performClick()
    }

    /** No record yet; a licence photo uploaded and read by OCR, an area picked, saved, then shown under review. */
    @Test
    fun addsInvoiceInformation() {
        val info = Robolectric.buildActivity(InvoiceInfoActivity::class.java).setup().get()
        // With no invoice record, the info screen shows its empty layout.
        waitFor { info.findViewById<View>(R.id.layout_empty).visibility == View.VISIBLE }
        val (request, add) = openInvoiceAdd(info)
        add.tap(R.id.iv_invoiceLicenseImg)
        pickPicture(add)
        // The licence upload triggers OCR, which fills the name and code fields.
        waitFor { add.textOf(R.id.edit_invoiceLicenseName) == "阳光母婴用品店" }
        assertEquals("91310101MA1FL00000", add.textOf(R.id.edit_invoiceLicenseCode))
        // OCR is asked about the exact URL the upload view holds.
        assertEquals(add.findViewById<UploadImageView>(R.id.iv_invoiceLicenseImg).imageUrl,
            Backend.requests().last { it.path.endsWith("licenseOcrIdentify") }.body["shopLicenseImg"])
        add.tap(R.id.tv_invoiceAddress)
        val areas = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv_list)
        // The same name is picked twice: first as the province while provinces are listed, then as
        // the city once the list no longer shows provinces.
        choose(areas, "上海市") { it.contains("广东省") }
        choose(areas, "上海市") { !it.contains("广东省") }
        choose(areas, "黄浦区") { it.contains("黄浦区") }
        assertEquals("上海市-上海市-黄浦区", add.textOf(R.id.tv_invoiceAddress))
        type(add, R.id.edit_invoiceContacts, "张店长")
        type(add, R.id.edit_invoicePhone, "13800000001")
        type(add, R.id.edit_invoiceAddress, "南京东路100号")
        add.tap(R.id.tv_confirm)
        waitFor { add.isFinishing }

        val sent = lastBody("invoice/create")
        // The request sends invoiceType 1, the picked district's code, the store id and updateType
        // 2.
        assertEquals(listOf("1", "310101", "S1001", "2"), listOf("invoiceType", "areaCode3", "shopId", "updateType").map { sent[it] })
        assertTrue(sent["licenseImg"].toString().startsWith(files))
        // Handing back the add screen's result makes the info screen reload and show the new
        // record under review.
        shadowOf(info).receiveResult(request, shadowOf(add).resultCode, null)
        waitFor { info.textOf(R.id.tv_tips) == "当前是审核中" }
        assertEquals("阳光母婴用品店", info.textOf(R.id.tv_invoiceLicenseName))
    }

    /** A rejected special invoice: its banner, the form filled from it, its checks, and a save that keeps its id. */
    @Test
    fun editsARejectedSpecialInvoice() {
        // A rejected record (status 3, with an audit message) of invoiceType 2 is seeded. The info
        // screen then shows the rejection banner and the special-invoice label.
        Backend.collection("invoice").add(mutableMapOf<String, Any?>("id" to "I1", "status" to "3", "auditMsg" to "执照不清晰",
            "invoiceType" to "2", "licenseImg" to files + "licence.png", "speciallyAuth" to files + "auth.png",
            "licenseName" to "阳光母婴用品店", "licenseNumber" to "91310101MA1FL00000", "companyAddress" to "南京东路100号",
            "companyContacts" to "021-00000000", "accountName" to "阳光母婴店", "accountCode" to "6222020000009999",
            "contacts" to "张店长", "phone" to "13800000001", "areaCode1" to "310000", "areaCode2" to "310100",
            "areaCode3" to "310101", "areaName1" to "上海市", "areaName2" to "上海市", "areaName3" to "黄浦区", "address" to "南京东路100号"))
        val info = Robolectric.buildActivity(InvoiceInfoActivity::class.java).setup().get()
        waitFor { info.textOf(R.id.tv_tips) == "当前是审核驳回状态\n原因:执照不清晰" }
        assertEquals("专用发票", info.textOf(R.id.tv_invoiceType))
        val (_, add) = openInvoiceAdd(info)
        // The add screen opens filled from the record, with the second type selected.
        assertTrue(add.findViewById<View>(R.id.tv_invoiceType2).isSelected)
        // Required fields are checked one at a time; an emptied one is refused with its own toast
        // before any save.
        type(add, R.id.edit_invoiceCompanyAddress, "")
        add.tap(R.id.tv_confirm)
        assertEquals("请输入单位地址", ShadowToast.getTextOfLatestToast())
        type(add, R.id.edit_invoiceCompanyAddress, "南京东路200号")
        type(add, R.id.edit_invoiceContacts, "")
        add.tap(R.id.tv_confirm)
        assertEquals("请输入发票收件人", ShadowToast.getTextOfLatestToast())
        type(add, R.id.edit_invoiceContacts, "王会计")
        add.tap(R.id.tv_confirm)
        waitFor { add.isFinishing }
        // The save sends the record's id, so the backend updates I1 instead of adding one. There
        // is still a single invoice, now at status 1.
        assertEquals(listOf("I1", "南京东路200号"), listOf(lastBody("invoice/create")["id"], lastBody("invoice/create")["companyAddress"]))
        assertEquals(listOf(1, "1"), listOf(Backend.collection("invoice").size, Backend.collection("invoice")[0]["status"]))
    }

    /** The staff with their sales, a member of staff's details, one added with its add time who logs in, a password reset that logs in. */
    @Test
    fun managesStaff() {
        val staff = Robolectric.buildActivity(StaffManagerActivity::class.java).setup().get()
        val list = staff.findViewById<RecyclerView>(R.id.recyclerView)
        // The row must show the seeded sales sum and order count.
        waitFor { shown(staff) == 1 && texts(rows(list)[0]).contains("销售额：¥1280.00（5单）") }
        rows(list)[0].performClick()
        // A row tap opens a dialog; its title view is awaited before the phone and add time are
        // read.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tv_title) != null }
        assertEquals("手机号：13800000002\n添加时间：2023-05-25 09:00:00", dialogText(R.id.tv_message))

        staff.tap(R.id.tv_append)
        val started = shadowOf(staff).nextStartedActivityForResult
        val append = Robolectric.buildActivity(StaffAppendActivity::class.java, started.intent).setup().get()
        // Confirm stays disabled while the fields are empty.
        assertTrue(!append.findViewById<View>(R.id.tv_confirm).isEnabled)
        type(append, R.id.edit_name, "赵店员")
        type(append, R.id.edit_phone, "13800000009")
        type(append, R.id.edit_pwd, "888888")
        type(append, R.id.edit_pwd2, "888889")
        append.tap(R.id.tv_confirm)
        // Mismatched passwords are refused with a toast and the screen stays open.
        assertEquals("输入的两次密码不一致", ShadowToast.getTextOfLatestToast())
        type(append, R.id.edit_pwd2, "888888")
        append.tap(R.id.tv_confirm)
        waitFor { append.isFinishing }
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast())
        // The saved employee is sent with status 1.
        assertEquals("1", lastBody("employee/save")["status"].toString())
        shadowOf(staff).receiveResult(started.intent, shadowOf(append).resultCode, null)
        waitFor { shown(staff) == 2 }
        rows(list)[1].performClick()
        // The new member of staff is the second row. Their add time begins with today's date and a
        // space before the time.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_message)?.text?.startsWith("手机号：13800000009") == true }
        assertTrue(dialogText(R.id.tv_message).contains("添加时间：${LocalDate.now()} "))
        loginAs("13800000009", "888888")
        // The new account logs in with role 004. Logging back in as the owner follows, before the
        // reset.
        assertEquals("004", UserInfoManager.user?.roleCode)
        loginAs("13800000001", "123456")
        rows(list)[1].findViewById<View>(R.id.tv_reset).performClick()
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tv_pwd) != null }
        assertEquals("账号：13800000009", dialogText(R.id.tv_account))
        // The reset dialog shows the account and a new password. Logging in with that password,
        // label removed, shows it took effect.
        loginAs("13800000009", dialogText(R.id.tv_pwd).removePrefix("密码："))
        assertEquals("004", UserInfoManager.user?.roleCode)
    }

    /** As Home's "today" figure opens it: today's members, then all; one member's details with the per-goods table, and a call. */
    @Test
    fun showsMembers() {
        // A member created today is added, so the Day scope lists that member alone while the
        // seeded member joined earlier.
        Backend.collection("members").add(mutableMapOf<String, Any?>("id" to "9", "nickName" to "新会员", "createTime" to "${LocalDate.now()} 09:00:00"))
        val members = Robolectric.buildActivity(ClientManagerActivity::class.java, Intent().putExtra("ASDFASDFASF", 1)).setup().get()
        waitFor { shown(members) == 1 }
        // With ASDFASDFASF set to 1, the list asks for timeScope Day.
        assertEquals("Day", lastBody("member/page_list")["timeScope"])
        assertTrue("新会员" in texts(rows(members.findViewById(R.id.recyclerView))[0]))
        // tv_total widens the list to all members: the seeded one first, then the new one.
        members.tap(R.id.tv_total)
        waitFor { shown(members) == 2 }
        val row = rows(members.findViewById(R.id.recyclerView))[0]
        assertTrue(texts(row).containsAll(listOf("王妈妈", "注册：2023-06-01 10:00:00")))
        row.performClick()
        val detail = Robolectric.buildActivity(ClientDetailActivity::class.java, shadowOf(members).nextStartedActivity).setup().get()
        waitFor { detail.textOf(R.id.tv_name) == "王妈妈" }
        assertEquals(listOf("最近一次购买时间：2023-07-01 12:00:00", "368.00"), listOf(R.id.tv_last, R.id.tv_total).map { detail.textOf(it) })
        val goods = rows(detail.findViewById(R.id.recyclerViewInfo))[0]
        // The per-goods row gives name, item count, amount and order count, read from those four
        // views.
        assertEquals(listOf("能恩奶粉", "2", "268.00", "1"),
            listOf(R.id.tv_clientGoodsName, R.id.tv_clientSkuCount, R.id.tv_clientGoodsAmount, R.id.tv_clientOrderCount)
                .map { goods.findViewById<TextView>(it).text.toString() })
        detail.tap(R.id.tv_call)
        // The call must be confirmed in a dialog before the dial intent starts.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_call).performClick()
        assertEquals("tel:13900000001", shadowOf(detail).nextStartedActivity.dataString)
    }

    /** A member with no phone can't be called; one with no goods shows the empty table. */
    @Test
    fun memberWithoutPhoneOrGoods() {
        // The first member's phone is emptied and their goods statistics cleared.
        Backend.collection("members")[0].putAll(mapOf("phone" to "", "goodsStatistics" to emptyList<Any>()))
        val detail = Robolectric.buildActivity(ClientDetailActivity::class.java,
            Intent().putExtra("EXTRA-ID", "1000000000000000001")).setup().get()
        waitFor { detail.textOf(R.id.tv_name) == "王妈妈" }
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.tv_empty).visibility)
        detail.tap(R.id.tv_call)
        // An empty phone stops the call with a toast.
        assertEquals("没有Ta的联系电话噢~", ShadowToast.getTextOfLatestToast())
    }

    /** The totals of the paid orders listed; a row opens its order. */
    @Test
    fun showsSales() {
        // A paid order of 99.50 is added, so the total 367.50 is the seeded 268.00 plus 99.50 and
        // the list holds 2 orders.
        Backend.collection("salesOrders")
            .add(mutableMapOf<String, Any>("orderCode" to "R2023080200004", "createTime" to "2023-08-02 09:30:00", "paymentMoney" to "99.50"))
        val sales = Robolectric.buildActivity(SalesDetailActivity::class.java).setup().get()
        waitFor { sales.textOf(R.id.tv_amount) == "367.50" && shown(sales) == 2 }
        assertEquals("订单数：2", sales.textOf(R.id.tv_count))
        val row = rows(sales.findViewById(R.id.recyclerView))[0]
        assertTrue(texts(row).containsAll(listOf("订单编号：R2023070100001", "¥268.00")))
        row.performClick()
        // The order code is passed under the JASJFSALFJSA extra.
        assertEquals("R2023070100001", shadowOf(sales).nextStartedActivity.getStringExtra("JASJFSALFJSA"))
    }
}
