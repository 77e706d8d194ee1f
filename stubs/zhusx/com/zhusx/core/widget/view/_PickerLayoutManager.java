// Part of the stand-in for the zhusx library, written from the app's call sites.
package com.zhusx.core.widget.view;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A wheel picker: a list whose rows snap to the middle of the RecyclerView. Rows shrink by up to
 * {@code scale} and fade by up to {@code alpha} as they move from the middle to
 * {@code visibleCount / 2} rows away. When scrolling stops the listener gets the middle row.
 */
public class _PickerLayoutManager extends LinearLayoutManager {
    private final int visibleCount;
    private final float scale;
    private final float alpha;
    private final LinearSnapHelper snapHelper = new LinearSnapHelper();
    private RecyclerView recyclerView;
    private OnSelectedViewListener listener;
    private int pending = RecyclerView.NO_POSITION;

    public _PickerLayoutManager(Context context, int orientation, boolean reverseLayout, int visibleCount, float scale, float alpha) {
        super(context, orientation, reverseLayout);
        this.visibleCount = visibleCount;
        this.scale = scale;
        this.alpha = alpha;
    }

    public void _setOnSelectedViewListener(OnSelectedViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = view;
        snapHelper.attachToRecyclerView(view);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        if (recyclerView == null || getChildCount() == 0) {
            return;
        }
        // room before the first and after the last row, so that both can reach the middle
        View child = getChildAt(0);
        int padding = getOrientation() == VERTICAL
                ? (getHeight() - child.getHeight()) / 2 : (getWidth() - child.getWidth()) / 2;
        if (padding > 0 && padding != (getOrientation() == VERTICAL ? getPaddingTop() : getPaddingLeft())) {
            recyclerView.setClipToPadding(false);
            if (getOrientation() == VERTICAL) {
                recyclerView.setPadding(getPaddingLeft(), padding, getPaddingRight(), padding);
            } else {
                recyclerView.setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
            }
        }
        transformChildren();
        if (pending != RecyclerView.NO_POSITION) {
            // with the padding in place, a row at the start of the padded box is in the middle; RecyclerView
            // drops a scroll asked for during its layout pass, so it is asked for after it
            int position = pending;
            recyclerView.post(() -> scrollToPositionWithOffset(position, 0));
            pending = RecyclerView.NO_POSITION;
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        transformChildren();
        return scrolled;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        transformChildren();
        return scrolled;
    }

    private void transformChildren() {
        float middle = getOrientation() == VERTICAL ? getHeight() / 2f : getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float center = getOrientation() == VERTICAL
                    ? (getDecoratedTop(child) + getDecoratedBottom(child)) / 2f
                    : (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f;
            float size = getOrientation() == VERTICAL ? child.getHeight() : child.getWidth();
            float reach = Math.max(1, visibleCount / 2) * size;
            float fraction = reach > 0 ? Math.min(1f, Math.abs(center - middle) / reach) : 0f;
            child.setScaleX(1 - scale * fraction);
            child.setScaleY(1 - scale * fraction);
            child.setAlpha(1 - alpha * fraction);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == RecyclerView.SCROLL_STATE_IDLE && listener != null) {
            View selected = snapHelper.findSnapView(this);
            if (selected != null) {
                listener.onSelectedView(selected, getPosition(selected));
            }
        }
    }

    /** Scrolls until the row at {@code position} is in the middle; before the first layout, puts it there. */
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        if (getChildCount() == 0) {
            pending = position;
            return;
        }
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                return (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    public interface OnSelectedViewListener {
        void onSelectedView(View view, int position);
    }
}
