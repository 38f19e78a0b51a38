/*
 * Prints the launcher screen's visible text: the backend starts first, the activity runs its full
 * lifecycle, and once the intro text is non-empty the window's view tree is walked depth-first
 * from the decor view.
 */
package com.dalvetra;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvetra.activities.VideoViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): the backend stand-in, then the launcher activity under Robolectric,
 * its screen text printed once the intro page has arrived.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void launch() throws Exception {
        // Must come before the activity is built, because start sets dalvetra.host and throws if
        // Constant was already loaded with another host.
        System.out.println("backend: " + TestBackend.start().baseUrl());
        VideoViewActivity activity = Robolectric.buildActivity(VideoViewActivity.class).setup().get();
        TextView intro = activity.findViewById(R.id.video_text);
        Ui.waitFor("the intro text", () -> intro.getText().length() > 0);
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Returning here skips the whole subtree, so text inside a hidden parent is never printed,
        // even when the child itself is visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
