/*
 * Shows a submitted answer set's outcome, putting the entity's code in the score view and its
 * message in the result view. Confirm returns RESULT_OK to the caller and closes the screen.
 */
package com.syrazo.nestle.ui.store

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity
import com.syrazo.nestle.entity.StoreHelpResultEntity
import com.zhusx.core.utils._Activitys

class StoreHelpResultActivity : BaseActivity() {
    private lateinit var data: StoreHelpResultEntity


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initFullScreen()
        setContentView(R.layout.activity_store_help_result)
        // The entity must be present under this extra key, because a missing extra makes the
        // non-null cast throw.
        data = intent?.getSerializableExtra("SFSAFAFS") as StoreHelpResultEntity
        initView()
    }

    private fun initView() {
        _Activitys.setStatusBarTextColorWhite(this)
        findViewById<TextView>(R.id.tv_score).text = data.code
        findViewById<TextView>(R.id.tv_result).text = data.message
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_confirm -> {
                // RESULT_OK tells the starting screen that the user confirmed the result.
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }
}
