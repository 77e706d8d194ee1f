/*
 * Exercises the marketing-material screen against the test backend: it seeds a material's image
 * and counter, switches category, downloads and shares a material, and checks both the requests
 * logged and the figures shown. The picture is written under target/backend-uploads as
 * material-mt1.png, and the material's imageList points at BASE_HOST + files/material-mt1.png, so
 * the download must return these same bytes. At the end the screen is built again, so the final
 * count is read from a fresh load and not from the first instance's rows.
 */
package com.syrazo.nestle.ui.goods

import android.content.ClipboardManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.syrazo.nestle.Constant
import com.syrazo.nestle.R
import com.syrazo.nestle.laidOut
import com.syrazo.nestle.loginAs
import com.syrazo.nestle.startBackend
import com.syrazo.nestle.tools.DownloadUtils
import com.syrazo.nestle.waitFor
import com.zhusx.core.adapter._BaseRecyclerAdapter
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class MaterialActivityTest {
    /** Categories and the list; a download writes the picture served by the backend and is counted; a share is counted; both stay counted on reload. */
    @Test
    fun browsesDownloadsAndSharesMaterials() {
        startBackend()
        loginAs("13800000001", "123456")
        // These bytes are compared, byte for byte, with the file the download writes.
        val picture = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGNgAAAAAgABSK+kcQAAAABJRU5ErkJggg==")
        File("target/backend-uploads").mkdirs()
        File("target/backend-uploads/material-mt1.png").writeBytes(picture)
        // Changes the first seeded material in place; starting from 4, the download below shows 5
        // and the share then 6.
        Backend.collection("materials")[0].putAll(mapOf("imageList" to listOf(Constant.BASE_HOST + "files/material-mt1.png"), "downloadTimes" to 4))

        val a = Robolectric.buildActivity(MaterialActivity::class.java).setup().get()
        val list = a.findViewById<RecyclerView>(R.id.recyclerView)
        // Both the material list and the category tabs must have loaded, with one material and two
        // categories.
        waitFor { (list.adapter as _BaseRecyclerAdapter<*>).listData.size == 1 && a.categoryAdapter.listData.size == 2 }
        val shown = (list.adapter as _BaseRecyclerAdapter<*>).listData[0]
        a.findViewById<RecyclerView>(R.id.recyclerViewTab).laidOut().findViewHolderForAdapterPosition(1)!!.itemView
            .findViewById<View>(R.id.tv_title).performClick()
        // The new answer also holds one row, so the wait compares identity with the row shown
        // before the category click.
        waitFor { (list.adapter as _BaseRecyclerAdapter<*>).listData.single() !== shown }
        // The list request carries the chosen category's id.
        assertEquals("M1", Backend.requests().last { it.path.endsWith("getMaterialArticleList") }.body["categoryId"])

        // Returns the first laid-out row of any list, this screen's by default.
        fun row(of: RecyclerView = list) = of.laidOut().findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("新品，奶粉", row().findViewById<TextView>(R.id.tv_tag).text.toString())
        assertEquals("婴儿配方奶粉 1段", row().findViewById<TextView>(R.id.tv_title).text.toString())
        row().findViewById<View>(R.id.tv_download).performClick()
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tv_confirm) != null }
        // Once the confirm dialog is up, the downloads folder holds exactly one file, equal to the
        // seeded picture.
        assertArrayEquals(picture, DownloadUtils.downloadDir().listFiles()!!.single().readBytes())
        assertEquals("MT1", Backend.requests().last { it.path.endsWith("downLoadArticle") }.body["id"])
        waitFor { row().findViewById<TextView>(R.id.tv_data).text.toString() == "分享次数：5" }
        assertEquals(View.VISIBLE, row().findViewById<View>(R.id.tv_downloaded).visibility)
        // The download also puts the material's text on the clipboard.
        assertEquals("新品上市，欢迎选购", a.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString())

        row().findViewById<View>(R.id.tv_copy).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_shareWx).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "分享失败，请确认已安装微信" }
        // Although the share fails with no WeChat installed, both the shareArticle and
        // getShareQrCode requests were sent for MT1.
        assertEquals(listOf("MT1", "MT1"), Backend.requests().filter { it.path.endsWith("shareArticle") || it.path.endsWith("getShareQrCode") }.map { it.body["id"] })
        val again = Robolectric.buildActivity(MaterialActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { (again.adapter as _BaseRecyclerAdapter<*>).listData.size == 1 }
        // The rebuilt screen shows 6: the seeded 4, plus the download, plus the share.
        assertEquals("分享次数：6", row(again).findViewById<TextView>(R.id.tv_data).text.toString())
    }
}
