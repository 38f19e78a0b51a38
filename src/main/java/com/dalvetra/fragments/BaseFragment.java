/*
 * Holds the shared root view and an optional progress indicator; subclasses set rootView before
 * calling init, which hides the indicator if the layout contains one.
 */
package com.dalvetra.fragments;

import android.support.v4.app.Fragment;
import android.view.View;

import com.dalvetra.R;
import com.wang.avi.AVLoadingIndicatorView;

public class BaseFragment extends Fragment {

    protected AVLoadingIndicatorView progressBar;

    protected View rootView;

    protected void init() {
        progressBar = (AVLoadingIndicatorView) rootView.findViewById(R.id.progress_bar);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

}
