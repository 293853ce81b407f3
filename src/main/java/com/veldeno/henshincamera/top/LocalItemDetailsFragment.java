/*
 * Shows a locally stored category, either favorites or history, as chosen by the type argument. On
 * resume it subscribes to the event bus and asks CategoryFactory to build the category. The
 * factory answers through onCreate(Category), which stores the category and binds it. While the
 * fragment is resumed, a favorite or history update event rebuilds the category, but only when it
 * matches this fragment's type.
 */
package com.veldeno.henshincamera.top;

import com.veldeno.henshincamera.R;
import com.veldeno.henshincamera.data.Category;
import com.veldeno.henshincamera.event.FavoriteUpdateEvent;
import com.veldeno.henshincamera.event.HistoryUpdateEvent;
import com.veldeno.henshincamera.utils.CategoryFactory;

import java.util.Arrays;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

@EFragment(R.layout.fragment_category_details)
public class LocalItemDetailsFragment extends CategoryDetailsFragment implements CategoryFactory.CategoryListener {

    public enum Type {FAVORITE, HISTORY}

    @FragmentArg
    Type type;

    @Bean
    CategoryFactory categoryFactory;

    @Override
    public void onResume() {
        super.onResume();
        eventBus.register(this);
        // type must be supplied through the fragment arguments, because a switch on a null enum
        // throws NullPointerException.
        switch (type) {
            case FAVORITE:
                categoryFactory.fromFavorite(this);
                break;
            case HISTORY:
                categoryFactory.fromHistory(this);
                break;
        }
    }

    @Override
    public void onPause() {
        // Unregistering before super.onPause pairs with the register in onResume, so update events
        // stop arriving while the fragment is paused.
        eventBus.unregister(this);
        super.onPause();
    }

    @Override
    protected int getContexualActionModeMenuRes() {
        switch (type) {
            case FAVORITE:
                return R.menu.selection_mode_favorite;
            case HISTORY:
                return R.menu.selection_mode_history;
            default:
                return super.getContexualActionModeMenuRes();
        }
    }

    @Override
    public void onCreate(Category category) {
        setCategory(category);
        bindCategory();
    }

    public void onEvent(FavoriteUpdateEvent e) {
        if (type == Type.FAVORITE) {
            categoryFactory.fromFavorite(this);
        }
    }

    public void onEvent(HistoryUpdateEvent e) {
        if (type == Type.HISTORY) {
            categoryFactory.fromHistory(this);
        }
    }

    @Override
    void checkItems() {
        // Items are taken straight from the category's own array. Arrays.asList gives a fixed-size
        // list backed by that array.
        setItems(Arrays.asList(getCategory().items));
    }
}
