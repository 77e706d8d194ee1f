package com.syrazo.nestle.ui.store

import android.os.Bundle
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.zhusx.core.utils._Colors
import kotlinx.android.synthetic.main.activity_live_detail.*

/** A live stream: a placeholder, as the live list is, until streams exist. */
class LiveDetailActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_detail)
        iv_image.setImageDrawable(_Colors.randomColorDrawable())
        tv_title.text = "这里显示直播名称的全称这里显示直播的全称"
    }
}
