// Part of the stand-in for the zhusx library, written from the app's call sites.
package com.zhusx.kotlin

import android.content.Context
import android.graphics.Typeface
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.google.gson.Gson
import com.zhusx.core.utils._Colors

fun Context.toast(text: CharSequence?) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()

/** This text, or [hint] when it is null or empty. */
fun String?.nullOrEmptyHint(hint: String?): String? = if (isNullOrEmpty()) hint else this

@JvmName("nullOrEmptyHintOf")
fun nullOrEmptyHint(value: String?, hint: String?): String? = value.nullOrEmptyHint(hint)

fun TextView.setTextBold(bold: Boolean) {
    typeface = Typeface.create(typeface, if (bold) Typeface.BOLD else Typeface.NORMAL)
}

@JvmName("setTextBoldOf")
fun setTextBold(textView: TextView, bold: Boolean) = textView.setTextBold(bold)

/** Fills the image with a random solid colour. */
fun ImageView.randomColor() = setImageDrawable(_Colors.randomColorDrawable())

fun <T> List<T>?.getItemOrNull(index: Int): T? = this?.getOrNull(index)

fun Any?.toJsonString(): String = Gson().toJson(this)
