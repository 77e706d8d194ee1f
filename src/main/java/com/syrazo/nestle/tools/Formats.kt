package com.syrazo.nestle.tools

import android.content.res.Resources
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.util.TypedValue
import java.math.RoundingMode
import java.text.DecimalFormat

/** "¥" + this, the "¥" at [textSizeSp] sp; the value keeps the view's own text size. */
fun String.formatRMB(textSizeSp: Int): CharSequence =
    SpannableStringBuilder().appendSized("¥", textSizeSp).append(this)

@JvmName("formatRMBOf")
fun formatRMB(value: String?, textSizeSp: Int): CharSequence = value.orEmpty().formatRMB(textSizeSp)

/** "¥" + this, the "¥" at [symbolSizeSp] sp and the value at [valueSizeSp] sp. */
fun String.formatRMBPrice(symbolSizeSp: Int, valueSizeSp: Int): CharSequence =
    SpannableStringBuilder().appendSized("¥", symbolSizeSp).appendSized(this, valueSizeSp)

@JvmName("formatRMBPriceOf")
fun formatRMBPrice(value: String?, symbolSizeSp: Int, valueSizeSp: Int): CharSequence =
    value.orEmpty().formatRMBPrice(symbolSizeSp, valueSizeSp)

/** An amount with two decimals; from 10000 on in units of 10000: "12345.6" gives "1.23万". */
fun formatBigDoubleValue(value: String?): CharSequence {
    val number = value?.toDoubleOrNull() ?: return value.orEmpty()
    return if (number >= 10000) twoDecimals(number / 10000) + "万" else twoDecimals(number)
}

/** A count as it is; from 10000 on in units of 10000 with two decimals: "25000" gives "2.50万". */
fun formatBigIntValue(value: String?): CharSequence {
    val number = value?.toDoubleOrNull() ?: return value.orEmpty()
    return if (number >= 10000) twoDecimals(number / 10000) + "万" else number.toLong().toString()
}

/** Two decimals, cut off rather than rounded up, so a figure is never shown larger than it is. */
private fun twoDecimals(number: Double): String =
    DecimalFormat("0.00").apply { roundingMode = RoundingMode.DOWN }.format(number)

private fun SpannableStringBuilder.appendSized(text: CharSequence, sizeSp: Int): SpannableStringBuilder {
    val start = length
    append(text)
    val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sizeSp.toFloat(), Resources.getSystem().displayMetrics)
    setSpan(AbsoluteSizeSpan(px.toInt()), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    return this
}
