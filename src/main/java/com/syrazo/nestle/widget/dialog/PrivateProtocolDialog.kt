package com.syrazo.nestle.widget.dialog

import android.app.Activity
import android.graphics.Color
import android.view.View
import com.syrazo.nestle.Constant
import com.syrazo.nestle.R
import com.syrazo.nestle.base.BaseDialog

/**
 * The privacy notice: "同意" records the consent (Constant.isAgreePrivate2) and closes it, "不同意"
 * closes the screen that showed it. It cannot be cancelled otherwise.
 */
class PrivateProtocolDialog(activity: Activity) : BaseDialog(activity) {

    init {
        setContentView(R.layout.dialog_private_protocol)
        _setBackgroundColor(Color.TRANSPARENT)
        setCancelable(false)
        findViewById<View>(R.id.tv_agree).setOnClickListener {
            Constant.isAgreePrivate2 = true
            dismiss()
        }
        findViewById<View>(R.id.tv_refuse).setOnClickListener {
            dismiss()
            activity.finish()
        }
    }
}
