/*
 * Is a menu of two entries, each opening its screen without extras.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import android.view.View
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.zhusx.kotlin.Intents
import kotlinx.android.synthetic.main.activity_store_help.*

/** 门店医助: opens the questionnaire or the baby height check. */
class StoreHelpActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_store_help)
        tv_help.setOnClickListener(this)
        tv_baby.setOnClickListener(this)
    }

    // Only tv_help and tv_baby are wired to this listener; any other view would fall through with
    // no action.
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_help -> Intents.internalStartActivity(this, StoreHelpDetailActivity::class.java)
            R.id.tv_baby -> Intents.internalStartActivity(this, BabyCheckActivity::class.java)
        }
    }
}
