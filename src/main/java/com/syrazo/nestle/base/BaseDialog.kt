package com.syrazo.nestle.base

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import com.syrazo.nestle.R

/**
 * The base of the app's dialogs: window colour and position, and a callback for what the dialog
 * hands back.
 */
open class BaseDialog(activity: Activity, themeResId: Int = R.style.dialog_base) : Dialog(activity, themeResId) {

    fun interface OnCallBackListener {
        fun callBack(what: Int, obj: Any?)
    }

    protected var _callBackListener: OnCallBackListener? = null

    fun _setOnCallBackListener(listener: OnCallBackListener) {
        _callBackListener = listener
    }

    fun _setBackgroundColor(color: Int) {
        window?.setBackgroundDrawable(ColorDrawable(color))
    }

    fun _setGravity(gravity: Int) {
        window?.setGravity(gravity)
    }

    /** A transparent window as wide as the screen. */
    fun _initFullTransparent() {
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
