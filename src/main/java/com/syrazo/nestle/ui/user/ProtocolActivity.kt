/*
 * Shows a list of agreement entries and opens the one that is tapped. The activity is the click
 * listener for all eleven text views wired in initView, and onClick maps each view id to a start
 * request. Ten entries open WebActivity with the same "ASDA" value, a title and an "EXTRA-ID"
 * string. tv_destroy opens LogoffAccountActivity with no extras.
 */
package com.syrazo.nestle.ui.user

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.ui.common.WebActivity
import com.zhusx.kotlin.Intents

class ProtocolActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_protocol)
        initView()
    }

    /**
     * Each view must be registered here, or its branch in onClick is never reached. A view added
     * to the layout needs both a line here and a when branch.
     */
    private fun initView() {
        findViewById<TextView>(R.id.tv_1).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_2).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_3).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_4).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_5).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_6).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_7).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_8).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_9).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_10).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_destroy).setOnClickListener(this)
    }

    /**
     * Ids not listed in the when do nothing. The "EXTRA-ID" sent is not the view number: tv_1 to
     * tv_8 send "1" to "8", but tv_9 sends "16" and tv_10 sends "17". Changing an entry therefore
     * means editing its id string, not renumbering views.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_destroy -> {
                // This branch passes an empty array, so LogoffAccountActivity gets no article key,
                // title or id.
                Intents.internalStartActivity(this, LogoffAccountActivity::class.java, emptyArray())
            }
            R.id.tv_1 -> {
                Intents.internalStartActivity(this, WebActivity::class.java, arrayOf("ASDA" to "article",
                    Intent.EXTRA_TITLE to "平台服务协议","EXTRA-ID" to "1"))
            }
            R.id.tv_10 -> {
                Intents.internalStartActivity(this, WebActivity::class.java, arrayOf("ASDA" to "article", Intent.EXTRA_TITLE to "年度销售合同","EXTRA-ID" to "17"))
            }
            R.id.tv_2 -> Intents.internalStartActivity(this, WebActivity::class.java, arrayOf("ASDA" to "article",
                Intent.EXTRA_TITLE to "个人信息保护政策","EXTRA-ID" to "2"))
            R.id.tv_3 -> Intents.internalStartActivity(this, WebActivity::class.java, arrayOf("ASDA" to "article",
                Intent.EXTRA_TITLE to "自由职业者协议","EXTRA-ID" to "3"))
            R.id.tv_4 -> Intents.internalStartActivity(this, WebActivity::class.java, arrayOf("ASDA" to "article",
                Intent.EXTRA_TITLE to "对私提现授权书模板","EXTRA-ID" to "4"))
            R.id.tv_5 -> Intents.internalStartActivity(this, WebActivity::class.java, arrayOf("ASDA" to "article", Intent.EXTRA_TITLE to "关于我们","EXTRA-ID" to "5"))
            R.id.tv_6 -> Intents.internalStartActivity(this, WebActivity::class.java, arrayOf("ASDA" to "article",
                Intent.EXTRA_TITLE to "用户购买协议","EXTRA-ID" to "6"))
            R.id.tv_7 -> Intents.internalStartActivity(this, WebActivity::class.java, arrayOf("ASDA" to "article", Intent.EXTRA_TITLE to "跨境法规告知书","EXTRA-ID" to "7"))
            R.id.tv_8 -> Intents.internalStartActivity(this, WebActivity::class.java, arrayOf("ASDA" to "article",
                Intent.EXTRA_TITLE to "平台售后政策","EXTRA-ID" to "8"))
            R.id.tv_9 -> Intents.internalStartActivity(this, WebActivity::class.java, arrayOf("ASDA" to "article",
                Intent.EXTRA_TITLE to "客户信息保护承诺书","EXTRA-ID" to "16"))
        }
    }
}
