package com.syrazo.nestle.tools

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syrazo.nestle.entity.MaterialListEntity
import java.util.Collections
import java.util.WeakHashMap

/** Items whose text the user expanded; kept across row rebinds. */
private val expandedItems: MutableSet<MaterialListEntity.Item> = Collections.newSetFromMap(WeakHashMap())

/**
 * Shows [text] cut to [lines] lines with [textViewAction] at the end, or whole with
 * [textViewActionHide] when expanded; text that fits shows as it is. The action (in [color])
 * toggles the view's selected state, which is the row's expanded flag, and redraws [adapter].
 */
fun TextView.clipExpandToTextView(adapter: RecyclerView.Adapter<*>, text: String?, lines: Int, textViewAction: String,
                                  textViewActionHide: String, s: MaterialListEntity.Item, color: Int) {
    // The row's own "+N" cell may have expanded it by selecting this view: keep that.
    if (tag === s && isSelected) expandedItems.add(s)
    tag = s
    isSelected = expandedItems.contains(s)
    movementMethod = LinkMovementMethod.getInstance()
    maxLines = Int.MAX_VALUE
    setText(text.orEmpty())
    post {
        // The view may have been rebound to another item before this runs.
        if (tag !== s) return@post
        val layout = layout ?: return@post
        if (layout.lineCount <= lines) return@post
        val full = text.orEmpty()
        val action = if (isSelected) textViewActionHide else textViewAction
        val shown = if (isSelected) full else {
            // Leaves room on the last line for "…" and the action.
            val end = layout.getLineEnd(lines - 1)
            val cut = maxOf(0, end - action.length - 2)
            full.substring(0, cut).trimEnd() + "…"
        }
        val span = SpannableStringBuilder(shown)
        val start = span.length
        span.append(action)
        span.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                isSelected = !isSelected
                if (isSelected) expandedItems.add(s) else expandedItems.remove(s)
                adapter.notifyDataSetChanged()
                clipExpandToTextView(adapter, text, lines, textViewAction, textViewActionHide, s, color)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = color
                ds.isUnderlineText = false
            }
        }, start, span.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        setText(span)
    }
}
