/*
 * Horizontal toolbar fragment for the photo editor whose buttons come from the
 * photo_editor_controllers XML resource rather than from code. Once views are ready, init parses
 * every Controller element into a ControllerConfig, hands the list to the adapter and attaches a
 * horizontal LinearLayoutManager. Each button later turns its config into a controller and posts
 * an OnClickEvent on the shared bus. invalidate redraws the buttons on the main thread.
 */
package com.veldeno.henshincamera.photoeditor;

import android.content.res.XmlResourceParser;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.veldeno.henshincamera.R;
import com.veldeno.henshincamera.framework.HenshinCameraFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@EFragment(R.layout.fragment_photoeditor_bottom_toolbar)
public class BottomToolbarFragment extends HenshinCameraFragment {
    @ViewById
    RecyclerView scrollView;

    @Bean
    BottomToolbarAdapter adapter;

    @AfterViews
    void init() {
        List<ControllerConfig> configs = getControllerConfigs();
        adapter.setList(configs);
        scrollView.setAdapter(adapter);
        // The layout manager lays buttons out left to right; the false argument keeps them in list
        // order rather than reversed.
        scrollView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
    }

    private List<ControllerConfig> getControllerConfigs() {
        List<ControllerConfig> configs = new ArrayList<>();
        // Pull-parser loop: each pass handles the current event and then advances with next,
        // stopping at END_DOCUMENT.
        XmlResourceParser parser = getActivity().getResources().getXml(R.xml.photo_editor_controllers);
        try {
            while (parser.getEventType() != XmlResourceParser.END_DOCUMENT) {
                switch (parser.getEventType()) {
                    case XmlPullParser.START_TAG:
                        switch (parser.getName()) {
                            // Only Controller start tags create configs; all other tags, end tags
                            // and text are skipped.
                            case "Controller":
                                ControllerConfig controller = new ControllerConfig();
                                // コントローラーのデータを読み込む
                                for (int i = 0; i < parser.getAttributeCount(); i++) {
                                    switch (parser.getAttributeName(i)) {
                                        case "title":
                                            // title and icon are read as resource references; an
                                            // attribute that isn't a reference yields the default
                                            // 0.
                                            controller.title = parser.getAttributeResourceValue(i, 0);
                                            break;

                                        case "icon":
                                            controller.icon = parser.getAttributeResourceValue(i, 0);
                                            break;

                                        case "class":
                                            // class is kept as a plain string, later loaded by
                                            // name through Class.forName in BottomToolbarButton.
                                            controller.className = parser.getAttributeValue(i);
                                            break;
                                    }
                                }
                                // Missing attributes keep their defaults (0 for title and icon,
                                // null for className), and the config is still added, in document
                                // order.
                                configs.add(controller);
                                break;
                        }
                        break;
                }
                parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            // Malformed XML or read errors become an unchecked exception, so init fails instead of
            // showing a partial toolbar.
            throw new RuntimeException(e);
        } finally {
            // The parser is released in every case, whether parsing succeeded or threw.
            parser.close();
        }
        return configs;
    }


    @UiThread
    public void invalidate() {
        adapter.notifyDataSetChanged();
    }

    public static class ControllerConfig {
        public int title;
        public int icon;
        public String className;
    }

    /**
     * Posted by BottomToolbarButton carrying the controller instance it just constructed.
     */
    public static class OnClickEvent {
        public final PhotoEditorActivity.Controller controller;

        public OnClickEvent(PhotoEditorActivity.Controller controller) {
            this.controller = controller;
        }
    }
}
