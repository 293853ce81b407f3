/*
 * Ties a controller's lifetime to a support action mode: init opens the mode and adds the optional
 * custom view to the controller container, and onFinish removes that view and closes the mode.
 * Ending can start from either side, and actionMode is cleared before each hand-over so finish and
 * the mode's destruction do not call each other again.
 */
package com.veldeno.henshincamera.photoeditor.controller;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.veldeno.henshincamera.R;
import com.veldeno.henshincamera.photoeditor.PhotoEditorActivity;

/**
 * Controller that runs inside a support action mode, with createCustomView's view shown over the
 * editor in R.id.controllerView. Closing the action mode finishes the controller.
 */
public abstract class ActionModeController extends PhotoEditorActivity.Controller implements ActionMode.Callback {

    private ActionMode actionMode;
    private View customView;

    public ActionModeController(PhotoEditorActivity activity) {
        super(activity);
    }

    public ActionMode getActionMode() {
        return actionMode;
    }

    @Override
    public void init() {
        // Started before the custom view is made, so createCustomView can already use
        // getActionMode().
        actionMode = activity.startSupportActionMode(this);
        customView = createCustomView();
        if (customView != null) {
            ((ViewGroup) activity.findViewById(R.id.controllerView)).addView(customView);
        }
    }

    @Override
    protected void onFinish() {
        if (customView != null) {
            ((ViewGroup) activity.findViewById(R.id.controllerView)).removeView(customView);
        }
        // Cleared first, so onDestroyActionMode does not finish a second time.
        ActionMode mode = actionMode;
        actionMode = null;
        if (mode != null) {
            mode.finish();
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False: the menu is left as created.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // No menu items are handled here.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // A null actionMode means onFinish already ran, so the closing mode is not fed back into
        // finish.
        if (actionMode != null) {
            actionMode = null;
            finish();
        }
    }
}
