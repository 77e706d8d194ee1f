// Part of the stand-in for the zhusx library, written from the app's call sites.
package com.zhusx.kotlin

import android.content.Context
import android.content.res.Resources
import androidx.fragment.app.Fragment

/** This many dp in pixels, by the screen's density. */
val Int.dp: Int
    get() = (this * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

fun Int.dp(): Int = this.dp

fun Context.dp(value: Int): Int = (value * resources.displayMetrics.density + 0.5f).toInt()

fun Fragment.dp(value: Int): Int = requireContext().dp(value)
