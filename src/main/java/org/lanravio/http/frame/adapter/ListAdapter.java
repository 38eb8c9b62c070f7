/*
 * BaseAdapter over a List whose rows subclasses render. The list may be null until set, which
 * getCount treats as empty, and setList, addAll and reFill each notify observers so the attached
 * list view redraws.
 */
package org.lanravio.http.frame.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 以一个List为数据的列表适配器; 行视图由子类的getView给出
 */
public abstract class ListAdapter<T> extends BaseAdapter {

    protected Context mContext;

    protected List<T> mList;

    public ListAdapter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public List<T> getList() {
        return mList;
    }

    /**
     * Keeps the given list itself, not a copy, so later changes to it show up here once the
     * adapter is notified.
     */
    public void setList(List<T> list) {
        mList = list;
        notifyDataSetChanged();
    }

    /**
     * 追加到列表末尾
     */
    public void addAll(Collection<T> collection) {
        // Creates the list lazily when nothing was set yet.
        if (mList == null) {
            mList = new ArrayList<T>();
        }
        // Adds into the list setList received, so a caller's list is changed in place and an
        // unmodifiable one throws here.
        mList.addAll(collection);
        notifyDataSetChanged();
    }

    /**
     * 以collection的内容替换列表, 经由setList, 子类的setList也会执行
     */
    public void reFill(Collection<T> collection) {
        // Copies into a new list, so later changes to collection do not reach the adapter; a null
        // collection clears it.
        List<T> list = new ArrayList<T>();
        if (collection != null) {
            list.addAll(collection);
        }
        setList(list);
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when an item before them is added or removed.
        return position;
    }
}
