/*
 * Draws a full track, then overlays the current page's segment on it. setupWithViewPager must be
 * called first, because nothing is drawn without a pager. Redraws come only from onPageSelected,
 * so the bar jumps to the new page rather than following a swipe.
 */
package com.syrazo.nestle.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.syrazo.nestle.R

/**
 * A line split into one segment per page of a ViewPager; the segment of the current page is drawn
 * in the theme colour, the others in light gray.
 */
class LinePageIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    private var viewPager: ViewPager? = null
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x33000000 }
    private val currentPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ContextCompat.getColor(context, R.color.theme_bg) }

    private val pageListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) = invalidate()
    }

    fun setupWithViewPager(viewPager: ViewPager) {
        // Detaching from any earlier pager stops it from triggering redraws here.
        this.viewPager?.removeOnPageChangeListener(pageListener)
        this.viewPager = viewPager
        viewPager.addOnPageChangeListener(pageListener)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val pager = viewPager ?: return
        val count = pager.adapter?.count ?: 0
        if (count <= 0) return
        val left = paddingLeft.toFloat()
        val top = paddingTop.toFloat()
        val bottom = (height - paddingBottom).toFloat()
        // For example, a width of 300 px with no padding and 4 pages gives 75 px segments, so page
        // 2 spans 150 to 225.
        val segment = (width - paddingLeft - paddingRight).toFloat() / count
        canvas.drawRect(left, top, left + segment * count, bottom, trackPaint)
        // Clamping keeps the highlight inside the track even when currentItem is out of the
        // adapter's range.
        val current = pager.currentItem.coerceIn(0, count - 1)
        canvas.drawRect(left + segment * current, top, left + segment * (current + 1), bottom, currentPaint)
    }
}
