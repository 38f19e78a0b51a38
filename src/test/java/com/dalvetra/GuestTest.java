/*
 * Robolectric test of the guest path: skipping login opens SkipActivity, which asks the guest to
 * log in on its own and again when share is tapped. Its menu has five entries, choosing FAQ swaps
 * in FaqsFragment and hides the top layout, and logout returns to LoginActivity. A TestBackend is
 * started before each test.
 */
package com.dalvetra;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalvetra.activities.LoginActivity;
import com.dalvetra.activities.SkipActivity;
import com.dalvetra.fragments.FaqsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuestTest {

    @Before
    public void backend() {
        // The returned handle is not kept, as this test never posts to the backend directly.
        TestBackend.start();
    }

    /** A guest's five-entry menu, sharing asks to log in, logout goes back to login. */
    @Test
    public void guestBrowsesMenuAndIsAskedToLogIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_skip).performClick();
        // SkipActivity is built from the Intent the skip button recorded.
        SkipActivity skip = Robolectric.buildActivity(SkipActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // The login prompt appears without any tap, so it is polled for.
        Ui.waitFor("the login prompt", () -> "Please login/register to get your own Referral Code.".equals(Ui.dialogMessage()));

        skip.findViewById(R.id.share_btn).performClick();
        // Tapping share shows the same prompt, so no wait is needed.
        assertEquals("Please login/register to get your own Referral Code.", Ui.dialogMessage());

        Ui.tapNavigation(skip.findViewById(R.id.toolbar_member_home));
        // The top layout is visible before any menu entry is chosen and is hidden once FAQ is
        // opened.
        assertEquals(View.VISIBLE, skip.findViewById(R.id.rel_top).getVisibility());
        assertEquals(5, ((RecyclerView) skip.findViewById(R.id.rv_menu)).getAdapter().getItemCount());
        Ui.openMenu(skip, "FAQ");
        assertTrue(skip.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FaqsFragment);
        assertEquals(View.GONE, skip.findViewById(R.id.rel_top).getVisibility());

        skip.findViewById(R.id.logout_btn).performClick();
        // Logout starts LoginActivity at once, so its Intent is read without waiting.
        assertEquals(LoginActivity.class.getName(), shadowOf(skip).getNextStartedActivity().getComponent().getClassName());
    }
}
