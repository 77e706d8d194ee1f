package com.syrazo.nestle.ui.user

import android.webkit.WebView
import android.widget.TextView
import backend.Backend
import com.syrazo.nestle.R
import com.syrazo.nestle.loginAs
import com.syrazo.nestle.startBackend
import com.syrazo.nestle.ui.common.WebActivity
import com.syrazo.nestle.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProtocolActivityTest {

    /** J7: a row of the agreements list opens the article its id names, loaded through ArticleInfo into the page. */
    @Test
    fun opensTheAgreementItNames() {
        startBackend()
        loginAs("13800000001", "123456")
        val list = Robolectric.buildActivity(ProtocolActivity::class.java).setup().get()
        list.findViewById<TextView>(R.id.tv_9).performClick()
        val intent = shadowOf(list).nextStartedActivity
        assertEquals(WebActivity::class.java.name, intent.component?.className)
        assertEquals("16", intent.getStringExtra("EXTRA-ID"))

        val page = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
        assertEquals("客户信息保护承诺书", page.findViewById<TextView>(R.id.tv_title).text.toString())
        val web = page.findViewById<com.tencent.smtt.sdk.WebView>(R.id.webView).view as WebView
        waitFor { shadowOf(web).lastLoadDataWithBaseURL != null }
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("本页为《客户信息保护承诺书》正文。"))
        assertEquals("16", Backend.requests().last { it.path == "nestle-misc/agreement/getInfo" }.body["id"])
    }
}
