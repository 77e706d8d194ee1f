/*
 * Confirmation screen that returns RESULT_OK to its caller and closes when tv_confirm is tapped.
 * Leaving any other way sets no result here.
 */
package com.syrazo.nestle.ui.user

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseActivity

class RegisterStatusActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_status)
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_confirm -> {
                // The result is set before finish so that the caller receives RESULT_OK.
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }
}
