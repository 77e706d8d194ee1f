package com.syrazo.nestle.tools

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.zhusx.core.utils._EditTexts

object Utils {

    /**
     * [clean] shows while [edit] holds text and empties it on a tap; [eye] toggles the password
     * between masked and plain (selected = shown). Either may be null.
     */
    fun checkEditCleanEye(edit: EditText, clean: View?, eye: View?) {
        if (clean != null) {
            clean.visibility = if (edit.text.isNullOrEmpty()) View.GONE else View.VISIBLE
            clean.setOnClickListener { edit.setText("") }
            edit.addTextChangedListener(afterChanged {
                clean.visibility = if (edit.text.isNullOrEmpty()) View.GONE else View.VISIBLE
            })
        }
        eye?.setOnClickListener {
            eye.isSelected = !eye.isSelected
            if (eye.isSelected) _EditTexts.showPassword(edit) else _EditTexts.hidePassword(edit)
        }
    }

    /** [submit] is enabled only while every one of [edits] holds text. */
    fun checkSubmit(submit: View, vararg edits: EditText) {
        val check = { submit.isEnabled = edits.all { !it.text.isNullOrEmpty() } }
        edits.forEach { it.addTextChangedListener(afterChanged(check)) }
        check()
    }

    @JvmName("checkSubmitArray")
    fun checkSubmit(submit: View, edits: Array<EditText>) = checkSubmit(submit, *edits)

    private fun afterChanged(action: () -> Unit) = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) = action()
    }
}
