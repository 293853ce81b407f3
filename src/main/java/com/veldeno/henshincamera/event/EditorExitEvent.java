/*
 * Event carrying the index tapped in EditorExitConfirmDialog's list of choices.
 */
package com.veldeno.henshincamera.event;

public class EditorExitEvent {
    public final int selected;

    public EditorExitEvent(int selected) {
        this.selected = selected;
    }
}
