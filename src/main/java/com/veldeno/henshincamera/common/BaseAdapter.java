package com.veldeno.henshincamera.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter that shows each element of a list in a view built by the subclass.
 */
public abstract class BaseAdapter<T, V extends View> extends RecyclerView.Adapter<BaseAdapter.ViewHolder<V>> {
    private List<T> list = new ArrayList<>();

    /**
     * The list is kept by reference and shown at once.
     */
    public void setList(List<T> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    protected abstract V createView(Context context);

    protected abstract void bind(V view, T item);

    @Override
    public ViewHolder<V> onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder<>(createView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(ViewHolder<V> holder, int position) {
        bind(holder.view, list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder<V extends View> extends RecyclerView.ViewHolder {
        final V view;

        public ViewHolder(V view) {
            super(view);
            this.view = view;
        }
    }
}
