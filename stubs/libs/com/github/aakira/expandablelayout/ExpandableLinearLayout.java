/*
 * Stand-in for ExpandableLinearLayout from the ExpandableLayout library
 * (com.github.aakira.expandablelayout), written for this project. A LinearLayout that starts
 * collapsed; when collapsed it measures itself 0 pixels high, so its content is clipped away,
 * and when expanded it measures like a normal LinearLayout. toggle() switches at once, with no
 * animation. XML attributes of the real library (ael_expanded, ael_duration, ...) are not read.
 */
package com.github.aakira.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ExpandableLinearLayout extends LinearLayout implements ExpandableLayout {

    private boolean expanded = false;

    public ExpandableLinearLayout(Context context) {
        super(context);
    }

    public ExpandableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void toggle() {
        expanded = !expanded;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!expanded) {
            setMeasuredDimension(getMeasuredWidth(), 0);
        }
    }
}
