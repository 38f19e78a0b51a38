/*
 * A DrawerLayout subclass that adds no behaviour; both constructors only pass their arguments on
 * to DrawerLayout.
 */
package com.dalvetra.utils;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

public class FullDrawerLayout extends DrawerLayout {

    public FullDrawerLayout(Context context) {
        super(context);
    }

    public FullDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
