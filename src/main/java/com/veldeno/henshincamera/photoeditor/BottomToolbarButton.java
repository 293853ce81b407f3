/*
 * Toolbar button view that displays one controller's title and icon. When tapped, it instantiates
 * that controller by reflection and posts it on the event bus. bind must run before any tap,
 * because the click handler reads the stored config.
 */
package com.veldeno.henshincamera.photoeditor;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldeno.henshincamera.R;
import com.veldeno.henshincamera.utils.CustomEventBus;

import java.lang.reflect.InvocationTargetException;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.bottom_toolbar_button)
public class BottomToolbarButton extends FrameLayout {
    @ViewById
    ImageView icon;
    @ViewById
    TextView text;
    @Bean
    CustomEventBus eventBus;

    private BottomToolbarFragment.ControllerConfig config;

    public BottomToolbarButton(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed for the height too, so both dimensions are measured under the
        // same constraint; given an exact width of 96px, the button is 96px tall as well.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Click
    void btnContainer() {
        try {
            // Loads the class named in the XML config and calls its constructor that takes a
            // PhotoEditorActivity, passing this view's context, which therefore has to be that
            // activity.
            PhotoEditorActivity.Controller controller = (PhotoEditorActivity.Controller) Class.forName(config.className)
                    .getConstructor(PhotoEditorActivity.class)
                    .newInstance(getContext());
            eventBus.post(new BottomToolbarFragment.OnClickEvent(controller));
        } catch (NoSuchMethodException | InvocationTargetException | ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the adapter for each position; storing the config is what the later click relies
     * on.
     */
    public void bind(BottomToolbarFragment.ControllerConfig config) {
        this.config = config;
        text.setText(config.title);
        icon.setImageResource(config.icon);
    }
}
