/*
 * Shows the height check result passed in by the previous screen and returns RESULT_OK when the
 * user confirms.
 */
package com.syrazo.nestle.ui.store

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.StoreHelpResultEntity
import com.zhusx.core.utils._Activitys
import com.zhusx.core.utils._Doubles
import java.text.DecimalFormat

class BabyCheckResultActivity : BaseActivity(), View.OnClickListener {
    private lateinit var data: StoreHelpResultEntity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_baby_check_result)
        // The extra under this key must hold a StoreHelpResultEntity, or the cast fails.
        data = intent?.getSerializableExtra("SFSAFAFS") as StoreHelpResultEntity
        initView()
    }

    private fun initView() {
        _Activitys.setStatusBarTextColorWhite(this)
        // A blank value leaves the label empty. Otherwise it is parsed and shown with one decimal,
        // e.g. "85" becomes "85.0".
        findViewById<TextView>(R.id.tv_height).text = if (data.data.isNullOrBlank()) "" else DecimalFormat("0.0").format(_Doubles.toDouble(data.data))
        findViewById<TextView>(R.id.tv_result).text = data.message
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_confirm -> {
                // The caller can read RESULT_OK to learn that the user finished viewing the
                // result.
                this.setResult(RESULT_OK)
                finish()
            }
        }
    }
}
