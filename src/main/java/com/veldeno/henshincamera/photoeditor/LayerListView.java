/*
 * Vertical RecyclerView that lists photo editor layers, one LayerListItemView row per entry.
 * Callers pass in the list and the selected layer through the setters and then call update to
 * redraw. Rows read both fields directly in bind. The setters refresh nothing themselves, so
 * update has to follow them.
 */
package com.veldeno.henshincamera.photoeditor;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EView;
import org.androidannotations.annotations.UiThread;

/**
 * レイヤーを表示するRecyclerView
 */
@EView
public class LayerListView extends RecyclerView {

    /** 表示するレイヤー */
    List<Layer> layerList = Collections.emptyList();

    /** 選択したレイヤー */
    Layer selectedLayer;

    public LayerListView(Context context) {
        super(context);
    }

    public LayerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LayerListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @AfterInject
    void init() {
        if (!isInEditMode()) { // XMLレイアウトエディタに表示するときはisInEditMode()がtrueになる
            setAdapter(new Adapter());
            setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            setItemAnimator(new DefaultItemAnimator());
            setHasFixedSize(true); // 表示サイズが固定なら、スクロール時に大きさを計算しないようにする
        }
    }

    public void setLayerList(List<Layer> layerList) {
        // Only the reference is stored. Later changes the caller makes to the list appear after
        // the next update, and they must keep getItemCount consistent with the list.
        this.layerList = layerList;
    }

    public void setSelectedLayer(Layer selectedLayer) {
        this.selectedLayer = selectedLayer;
    }

    @UiThread
    public void update() {
        // Rebinds every visible row, so selection highlights and eye icons refresh together.
        getAdapter().notifyDataSetChanged();
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        LayerListItemView itemView;

        public ViewHolder(LayerListItemView itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }

    private class Adapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // build has already run onFinishInflate, so the row arrives with its children and
            // listeners attached.
            return new ViewHolder(LayerListItemView_.build(getContext()));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.itemView.bind(LayerListView.this, position); // indexを渡す。indexから親の更に下（LayerListItemView.bind()内）でLayerにアクセスする。
        }

        @Override
        public int getItemCount() {
            // The empty default list gives zero rows until setLayerList is called.
            return layerList.size();
        }
    }

}
