// Part of the stand-in for the zhusx library, written from the app's call sites.
package com.zhusx.core.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewPager adapter that inflates one layout per page and binds the page's item. Java, so that
 * subclasses may declare the item of bindViewHolder as T or as T?.
 */
public abstract class _BasePagerAdapter<T> extends PagerAdapter {
    private final int layoutRes;
    private final List<T> listData;

    public _BasePagerAdapter(int layoutRes, List<T> list) {
        this.layoutRes = layoutRes;
        this.listData = list != null ? list : new ArrayList<T>();
    }

    public abstract void bindViewHolder(_ViewsHolder holder, int position, T item);

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(layoutRes, container, false);
        bindViewHolder(new _ViewsHolder(view), position, listData.get(position));
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /** The views of one page, found by id and kept. */
    public static class _ViewsHolder {
        public final View rootView;
        private final SparseArray<View> views = new SparseArray<>();

        public _ViewsHolder(View rootView) {
            this.rootView = rootView;
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = rootView.findViewById(id);
                views.put(id, view);
            }
            return (V) view;
        }
    }
}
