/*
 * Shows one layer as a list row: a thumbnail plus an eye icon that reflects whether the layer is
 * hidden. The hosting LayerListView calls bind with itself and a position, and the row reads the
 * layer from the parent's layerList, stores it in binded and highlights itself when it is the
 * parent's selectedLayer. Tapping the row makes the layer visible and posts a SelectLayerEvent.
 * Tapping the eye flips the hidden flag, redraws the icon and posts a LayerStateChangeEvent. Both
 * events go out through the shared CustomEventBus, so other code reacts to them rather than to
 * this view.
 */
package com.veldeno.henshincamera.photoeditor;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veldeno.henshincamera.R;
import com.veldeno.henshincamera.utils.CustomEventBus;

import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * レイヤーリストの各アイテムView
 * <p/>
 * TODO 長押しで編集ができるようにする。レイヤーの順番変更・名称変更・複製・削除。
 * TODO 長押し時にレイヤーの編集もできると思う。例えば、カラーオーバーレイとか、ルックアップテーブルとか
 */
@EViewGroup(R.layout.photoeditor_layer_list_item)
public class LayerListItemView extends LinearLayout {

    /**
     * 自分が現在表示しているLayer
     */
    private Layer binded;

    /**
     * Looked up by id from the row layout once the children are attached, and null until then.
     */
    @ViewById
    ImageView layerThumbnail;

    @ViewById
    ImageView layerShow;

    /**
     * Assigned during construction, before initLayoutParams runs, and used by both click handlers.
     */
    @Bean
    CustomEventBus eventBus;

    public LayerListItemView(Context context) {
        super(context);
    }

    public LayerListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LayerListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs during construction, before the children exist. RecyclerView.LayoutParams makes the row
     * fill the list's width and take its content's height.
     */
    @AfterInject
    void initLayoutParams() {
        setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOrientation(HORIZONTAL);
        setBackgroundResource(R.drawable.bg_layer_list_item);
    }

    /**
     * Runs once the row's children are in place. Showing the layer before posting the event means
     * a hidden layer becomes visible as soon as it is selected.
     */
    @AfterViews
    void init() {
        // アイテムをクリックされたら、このLayerを選択する
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                binded.hide(false); // 非表示にされていたら、選択時に明示的に表示する
                eventBus.post(new SelectLayerEvent(binded));
            }
        });
    }

    /**
     * layerShow（目のアイコン）をクリックされた時の処理
     */
    @Click
    void layerShow() {
        // Rows that have not been bound yet ignore the tap.
        if (binded != null) {
            binded.hide(!binded.hidden()); // Layerの表示・非表示のフラグを切り替える
            updateShowState(); // Layerの表示・非表示状態が変わったので、目のアイコンの表示を変える
            eventBus.post(new LayerStateChangeEvent(binded));
        }
    }

    /**
     * 親のLayerListView.layerListの指定したindexのLayerを表示に使う。
     */
    public void bind(LayerListView parent, int position) {
        // Reads straight from the parent's list, so position must be below layerList.size().
        // LayerListView's getItemCount supplies that range.
        List<Layer> layerList = parent.layerList;
        Layer layer = layerList.get(position);

        binded = layer;

        layerThumbnail.setImageBitmap(layer.bitmap());
        // Uses identity comparison, so only the exact Layer instance held as selectedLayer
        // highlights the row; an equal but different object would not.
        setSelected(parent.selectedLayer == layer); // 選択状態ならTrueにする（背景色が変わる）
        updateShowState();
    }

    /**
     * Layer（binded）の「表示・非表示」状態に合わせて、目のアイコンを変更する。
     */
    private void updateShowState() {
        if (binded.hidden()) {
            // アイテムは非表示状態
            layerShow.setImageResource(R.drawable.ic_eye_off_grey600_36dp);
        } else {
            // アイテムは表示状態
            layerShow.setImageResource(R.drawable.ic_eye_grey600_36dp);
        }
    }

    /**
     * EventBus用
     */
    public static class SelectLayerEvent {
        /**
         * Carries the layer the user tapped; the row click handler posts it.
         */
        public final Layer layer;

        public SelectLayerEvent(Layer layer) {
            this.layer = layer;
        }
    }

    /**
     * Posted after the eye icon flips a layer's hidden flag, carrying that same layer.
     */
    public static class LayerStateChangeEvent {
        public final Layer layer;

        public LayerStateChangeEvent(Layer layer) {
            this.layer = layer;
        }
    }

}
