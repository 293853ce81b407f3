package com.veldeno.henshincamera.photoeditor.controller;

import com.veldeno.henshincamera.photoeditor.PhotoEditorActivity;
import com.veldeno.henshincamera.top.MainActivity_;

public class MoreHenshinController extends PhotoEditorActivity.Controller {

    public MoreHenshinController(PhotoEditorActivity activity) {
        super(activity);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void init() {
        // Opens the main screen expecting a result under REQUEST_ADD_ITEM, then ends this controller
        // at once.
        MainActivity_.intent(activity).returnResult(true).startForResult(PhotoEditorActivity.REQUEST_ADD_ITEM);
        finish();
    }
}
