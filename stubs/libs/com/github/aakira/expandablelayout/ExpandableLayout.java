/*
 * Stand-in for the ExpandableLayout library (com.github.aakira.expandablelayout), written for
 * this project. Only the toggle() call the app makes; no listeners, durations or animation.
 */
package com.github.aakira.expandablelayout;

public interface ExpandableLayout {

    /** Expands the layout if it is collapsed, collapses it if it is expanded. */
    void toggle();
}
