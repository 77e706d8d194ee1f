// Part of the stand-in for the zhusx library, written from the app's call sites.
package com.zhusx.core.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list: one layout per view type, and one empty-layout row while the
 * list is empty and getEmptyLayoutResource() names a layout. Java, so that subclasses may declare
 * the item of bindViewHolder as T or as T?.
 */
public abstract class _BaseRecyclerAdapter<T> extends RecyclerView.Adapter<_ViewHolder> {
    private static final int TYPE_EMPTY = -1;

    private final int layoutRes;
    public final List<T> listData;

    public _BaseRecyclerAdapter(int layoutRes) {
        this(layoutRes, null);
    }

    public _BaseRecyclerAdapter(List<? extends T> list) {
        this(0, list);
    }

    /** The adapter works on the given list itself, so the caller's list sees its changes. */
    @SuppressWarnings("unchecked")
    public _BaseRecyclerAdapter(int layoutRes, List<? extends T> list) {
        this.layoutRes = layoutRes;
        this.listData = list != null ? (List<T>) list : new ArrayList<T>();
    }

    public abstract void bindViewHolder(_ViewHolder holder, int position, T item);

    public int getLayoutResource(int viewType) {
        return layoutRes;
    }

    public int __getItemViewType(int position) {
        return 0;
    }

    public int getEmptyLayoutResource() {
        return 0;
    }

    public void onBindEmptyViewHolder(_ViewHolder holder) {
    }

    public T getItem(int position) {
        return position >= 0 && position < listData.size() ? listData.get(position) : null;
    }

    private boolean showsEmptyRow() {
        return getEmptyLayoutResource() != 0 && listData.isEmpty();
    }

    @Override
    public int getItemCount() {
        return showsEmptyRow() ? 1 : listData.size();
    }

    @Override
    public int getItemViewType(int position) {
        return showsEmptyRow() ? TYPE_EMPTY : __getItemViewType(position);
    }

    @Override
    public _ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int res = viewType == TYPE_EMPTY ? getEmptyLayoutResource() : getLayoutResource(viewType);
        View view = LayoutInflater.from(parent.getContext()).inflate(res, parent, false);
        return new _ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(_ViewHolder holder, int position) {
        if (holder.getItemViewType() == TYPE_EMPTY) {
            onBindEmptyViewHolder(holder);
        } else {
            bindViewHolder(holder, position, getItem(position));
        }
    }

    public boolean _isEmpty() {
        return listData.isEmpty();
    }

    public void _setItemToUpdate(List<T> list) {
        if (list != listData) {
            listData.clear();
            if (list != null) {
                listData.addAll(list);
            }
        }
        notifyDataSetChanged();
    }

    public void _addItemToUpdate(T item) {
        listData.add(item);
        notifyDataSetChanged();
    }

    public void _addItemToUpdate(List<T> list) {
        if (list != null) {
            listData.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void _addItemToUpdate(int index, T item) {
        listData.add(index, item);
        notifyDataSetChanged();
    }

    public void _removeItemToUpdate(T item) {
        listData.remove(item);
        notifyDataSetChanged();
    }

    public void _clearItemToUpdate() {
        listData.clear();
        notifyDataSetChanged();
    }
}
