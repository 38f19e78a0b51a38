/*
 * Checks the intro screen: it waits until the About text fills the intro view, taps skip, and
 * expects LoginActivity to be started while the intro finishes.
 */
package com.dalvetra;

import android.widget.TextView;

import com.dalvetra.activities.LoginActivity;
import com.dalvetra.activities.VideoViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoViewActivityTest {

    @Before
    public void backend() {
        // Run before each test, start builds the server only on the first call, then rechecks the
        // host and resets paid to false.
        TestBackend.start();
    }

    /** The intro shows the About page; skip goes on to login. */
    @Test
    public void introShowsAboutTextAndSkipOpensLogin() throws Exception {
        VideoViewActivity activity = Robolectric.buildActivity(VideoViewActivity.class).setup().get();
        TextView intro = activity.findViewById(R.id.video_text);
        Ui.waitFor("the About text", () -> intro.getText().length() > 0);

        activity.findViewById(R.id.tv_skip).performClick();

        // Robolectric only records the started intent, so LoginActivity itself is never created
        // here.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
