package com.veldeno.henshincamera.common;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * ListAdapter for GridView and ListView that shows each element of a list in a view built by the
 * subclass; views are reused as the list scrolls.
 */
public abstract class BaseListAdapter<T, V extends View> extends android.widget.BaseAdapter {
    private List<T> list = new ArrayList<>();

    /**
     * The list is kept by reference and shown at once; call notifyDataSetChanged after changing
     * its elements.
     */
    public void setList(List<T> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public List<T> getList() {
        return list;
    }

    protected abstract V createView();

    protected abstract void bind(V view, T item, int position);

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        V view = convertView == null ? createView() : (V) convertView;
        bind(view, getItem(position), position);
        return view;
    }
}
