/*
 * Keeps a bound header view level with the list by calling scrollTo on it with the list's
 * horizontal scroll offset, both when bound and after every scroll.
 */
package com.syrazo.nestle.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A list whose header row (outside the list) follows its horizontal scrolling. */
class HorizontalRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    RecyclerView(context, attrs, defStyleAttr) {

    private var header: View? = null

    fun bindHeadScrollView(header: View) {
        this.header = header
        // Syncing at bind time lines up a header bound to a list that has already been scrolled.
        header.scrollTo(computeHorizontalScrollOffset(), 0)
    }

    override fun onScrolled(dx: Int, dy: Int) {
        super.onScrolled(dx, dy)
        header?.scrollTo(computeHorizontalScrollOffset(), 0)
    }
}
