/*
 * setupWithViewPager hooks a page listener and an adapter observer. A data change rebuilds every
 * tab from the adapter's count, and a page change only moves the selection. Each tab is a TextView
 * of equal weight whose click sets the pager's currentItem, and that in turn comes back through
 * the page listener.
 */
package com.syrazo.nestle.widget

import android.content.Context
import android.database.DataSetObserver
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.syrazo.nestle.R

/**
 * A row of equal tabs, one per page of a ViewPager, titled by the adapter's page titles, else by
 * the layout's android:entries. A tap turns to the page; the tab of the current page is selected.
 */
class TabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    private var viewPager: ViewPager? = null
    private var adapter: PagerAdapter? = null
    /**
     * Read once at construction, and null when the layout gives no android:entries.
     */
    private val titles = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.entries)).run {
        getTextArray(0).also { recycle() }
    }

    private val pageListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) = selectTab(position)
    }

    private val adapterObserver = object : DataSetObserver() {
        override fun onChanged() = buildTabs()
    }

    init {
        orientation = HORIZONTAL
    }

    fun setupWithViewPager(viewPager: ViewPager) {
        this.viewPager?.removeOnPageChangeListener(pageListener)
        // Unhooking the previous pager and adapter first stops their events from rebuilding or
        // reselecting these tabs.
        adapter?.unregisterDataSetObserver(adapterObserver)
        this.viewPager = viewPager
        adapter = viewPager.adapter
        viewPager.addOnPageChangeListener(pageListener)
        adapter?.registerDataSetObserver(adapterObserver)
        buildTabs()
    }

    private fun buildTabs() {
        // Views are removed before the null checks, so with no pager or adapter the row is left
        // empty.
        removeAllViews()
        val pager = viewPager ?: return
        val adapter = pager.adapter ?: return
        for (i in 0 until adapter.count) {
            addView(TextView(context).apply {
                // Adapter titles win, and entries fill in only where getPageTitle is null; a tab
                // past the end of entries gets no text.
                text = adapter.getPageTitle(i) ?: titles?.getOrNull(i)
                gravity = Gravity.CENTER
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                setTextColor(ContextCompat.getColorStateList(context, R.color.sel_text_theme))
                setBackgroundResource(R.drawable.sel_tab_bg)
                // This is 10 dp in pixels, for example 30 px at density 3, giving 15 px sides and
                // 30 px top and bottom.
                val padding = (10 * resources.displayMetrics.density).toInt()
                setPadding(padding / 2, padding, padding / 2, padding)
                setOnClickListener { pager.currentItem = i }
            }, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        }
        // New tabs start unselected, so the current page has to be marked again.
        selectTab(pager.currentItem)
    }

    private fun selectTab(position: Int) {
        for (i in 0 until childCount) getChildAt(i).isSelected = i == position
    }
}
