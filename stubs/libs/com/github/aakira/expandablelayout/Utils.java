/*
 * Stand-in for Utils of the ExpandableLayout library (com.github.aakira.expandablelayout),
 * written for this project. Only createInterpolator(int): type 8 (the one the app asks for) is
 * the linear interpolator; other type numbers are not modelled and also get a linear one.
 */
package com.github.aakira.expandablelayout;

import android.animation.TimeInterpolator;
import android.view.animation.LinearInterpolator;

public class Utils {

    public static final int LINEAR_INTERPOLATOR = 8;

    private Utils() {
    }

    public static TimeInterpolator createInterpolator(int interpolatorType) {
        switch (interpolatorType) {
            case LINEAR_INTERPOLATOR:
            default:
                return new LinearInterpolator();
        }
    }
}
