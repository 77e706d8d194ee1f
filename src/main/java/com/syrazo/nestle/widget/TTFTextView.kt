package com.syrazo.nestle.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * The text view for figures (prices, totals). The project carries no font file for it, so it
 * draws with the theme's typeface.
 */
class TTFTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle) :
    AppCompatTextView(context, attrs, defStyleAttr)
