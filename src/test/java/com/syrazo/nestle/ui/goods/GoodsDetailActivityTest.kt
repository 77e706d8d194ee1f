package com.syrazo.nestle.ui.goods

import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.syrazo.nestle.R
import com.syrazo.nestle.laidOut
import com.syrazo.nestle.loginAs
import com.syrazo.nestle.startBackend
import com.syrazo.nestle.texts
import com.syrazo.nestle.ui.common.ScanQrcodeActivity
import com.syrazo.nestle.ui.order.ShopCarActivity
import com.syrazo.nestle.waitFor
import com.syrazo.nestle.waitForAnswers
import kotlinx.android.synthetic.main.activity_goods_detail.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class GoodsDetailActivityTest {
    @After
    fun tearDown() = waitForAnswers()

    @Before
    fun setUp() {
        startBackend()
        loginAs("13800000001", "123456")
    }

    /** Opened as a goods row opens it: EXTRA-ID = skuId, SFSAFAFS = quantity. */
    private fun open(skuId: String, quantity: String): GoodsDetailActivity {
        val intent = Intent().putExtra("EXTRA-ID", skuId).putExtra("SFSAFAFS", quantity)
        val a = Robolectric.buildActivity(GoodsDetailActivity::class.java, intent).setup().get()
        waitFor { a.data != null }
        return a
    }

    private fun dialog() = ShadowDialog.getLatestDialog()

    private fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Sets the count in the spec dialog and submits it; answers the toast shown, if any. */
    private fun Dialog.submit(count: String): String? {
        ShadowToast.reset()
        findViewById<EditText>(R.id.edit_count).setText(count)
        findViewById<View>(R.id.tv_submit).performClick()
        return ShadowToast.getTextOfLatestToast()
    }

    private fun sent(path: String) = Backend.requests().last { it.path.endsWith(path) }.body

    /** The goods info and its rule; choosing another validity term reloads the goods for that sku. */
    @Test
    fun showsTheGoodsAndChoosesASpec() {
        val a = open("SKU1001", "6")
        assertEquals(mapOf("skuId" to "SKU1001", "quantity" to "6"), sent("goodsDetail"))
        assertEquals(listOf("起购数为6，按6的倍数累加", "800g， 6罐装， 2027-12-31", "加入购物车", "立即购买"),
            listOf(a.tv_rule, a.tv_date, a.tv_left, a.tv_right).map { it.text.toString() })
        waitFor { a.tv_count.text.toString() == "6" }

        a.tv_date.performClick()
        dialog().findViewById<RecyclerView>(R.id.recyclerView3).laidOut().findViewHolderForAdapterPosition(1)!!.itemView
            .findViewById<View>(R.id.tv_name).performClick()
        waitFor { a.tv_date.text.toString() == "800g， 6罐装， 2028-06-30" }
        assertEquals(mapOf("skuId" to "SKU1002", "quantity" to "6", "goodsId" to "G1002"), sent("goodsDetail"))
        assertEquals("¥278.00", dialog().text(R.id.tv_price))
    }

    /** The spec dialog's count: the lower limit, the step, the upper limit (0 = none), and +/- within them. */
    @Test
    fun specDialogKeepsTheCountWithinItsRules() {
        open("SKU1001", "6").tv_right.performClick()
        val d = dialog()
        assertEquals(listOf("不能低于最低购买数量:6", "最低购买6，按照6的倍数累加", "请选择商品数量"), listOf("3", "8", "").map { d.submit(it) })
        d.findViewById<EditText>(R.id.edit_count).setText("6")
        d.findViewById<View>(R.id.iv_del).performClick()
        d.findViewById<View>(R.id.iv_add).performClick()
        assertEquals("12", d.text(R.id.edit_count))

        open("SKU2001", "1").tv_left.performClick()
        assertEquals("不能高于最大购买数量:10", dialog().submit("11"))
        dialog().findViewById<View>(R.id.iv_add).performClick()
        assertEquals("11", dialog().text(R.id.edit_count))
    }

    /** Delisted goods, goods out of stock and goods without specs can't be chosen. */
    @Test
    fun unavailableGoodsCannotBeChosen() {
        val goods = Backend.collection("goods")
        goods.first { it["skuId"] == "SKU2001" }["status"] = "0"
        goods.first { it["skuId"] == "SKU1001" }["inventoryNumber"] = 0
        goods.first { it["skuId"] == "SKU1002" }["attrList"] = emptyList<Any>()

        assertEquals("商品已下架", open("SKU2001", "1").tv_right.text.toString())
        val empty = open("SKU1001", "6")
        assertEquals("缺货", empty.tv_right.text.toString())
        empty.tv_left.performClick()
        assertFalse(dialog().findViewById<View>(R.id.tv_submit).isEnabled)
        open("SKU1002", "6").tv_left.performClick()
        assertEquals("无规格数据", ShadowToast.getTextOfLatestToast())
    }

    /** From the details, "分享" → "确认分享" sends WxGoodsQR2 with shareType 2; the share card saves to the gallery. */
    @Test
    fun sharesTheGoodsFromItsDetails() {
        open("SKU2001", "1").tv_right.performClick()
        assertEquals(View.GONE, dialog().findViewById<View>(R.id.layout_count).visibility)
        dialog().findViewById<View>(R.id.tv_submit).performClick()
        waitFor { dialog()?.findViewById<View>(R.id.tv_desc) != null }
        assertEquals(mapOf("skuId" to "SKU2001", "goodsId" to "G2001", "shareType" to "2"), sent("getAppGoodsShareInfo"))
        dialog().findViewById<View>(R.id.tv_save).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "已保存到相册" }
    }

    /**
     * "代客下单" with a count sends WxGoodsQR2 with shareType 3 and the count; the card's QR code names the store, the
     * goods and the count; WeChat is not installed.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun ordersOnBehalfOfACustomer() {
        open("SKU2001", "1").tv_left.performClick()
        assertEquals("代客下单", dialog().text(R.id.tv_submit))
        assertEquals(null, dialog().submit("5"))
        waitFor { dialog()?.findViewById<View>(R.id.tv_desc) != null }
        assertEquals(mapOf("skuId" to "SKU2001", "goodsId" to "G2001", "shareType" to "3", "buyCount" to "5"), sent("getAppGoodsShareInfo"))
        assertEquals("预估税金：¥9.10起  |  最小起购：1", dialog().text(R.id.tv_desc))
        val qr = (dialog().findViewById<ImageView>(R.id.iv_qr).drawable as BitmapDrawable).bitmap
        assertEquals("shopId=S1001&skuId=SKU2001&goodsId=G2001&shareType=3&buyCount=5", ScanQrcodeActivity().getQRCodeText(qr))
        dialog().findViewById<View>(R.id.tv_shareWx).performClick()
        assertEquals("分享失败，请确认已安装微信", ShadowToast.getTextOfLatestToast())
    }

    /**
     * "加入购物车" sends ShopCarAdd with the count and the goods id and the cart badge is counted again; the count
     * joins the cart line of the same goods, other goods get a line of their own that the cart shows.
     */
    @Test
    fun addsTheGoodsToTheCart() {
        val a = open("SKU1001", "6")
        waitFor { a.tv_count.text.toString() == "6" }
        a.tv_left.performClick()
        dialog().submit("12")
        waitFor { a.tv_count.text.toString() == "18" }
        assertEquals(listOf(mapOf("buyCount" to "12", "d2bGoodsId" to "G1001")), sent("addShoppingCart")["itemList"])
        val b = open("SKU1002", "6")
        b.tv_left.performClick()
        dialog().submit("6")
        waitFor { b.tv_count.text.toString() == "24" }
        val rows = Robolectric.buildActivity(ShopCarActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { rows.laidOut().childCount == 2 }
        assertTrue(texts(rows.getChildAt(1)).containsAll(listOf("婴儿配方奶粉 1段", "800g；6件装；2028-06-30", "¥278.00", "6")))
    }
}
