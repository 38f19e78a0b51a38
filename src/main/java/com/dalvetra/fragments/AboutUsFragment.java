/*
 * Fetches the About text from the server and shows it under a fixed title in the shared page
 * layout. onCreateView inflates rootView and calls init before listener, which looks up views in
 * rootView and uses progressBar. The progress bar shows from the request until its reply arrives.
 */
package com.dalvetra.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvetra.R;
import com.dalvetra.utils.Constant;
import com.dalvetra.utils.JsonPostTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the server page with page_id "1", the About text, in the page layout of TermsFragment.
 */
public class AboutUsFragment extends BaseFragment {

    private void listener() {
        final TextView tv_pagedesc = (TextView) rootView.findViewById(R.id.tv_pagedesc);
        JSONObject body = new JSONObject();
        try {
            // Page id "1" selects the About text; the token is added by hand to the body.
            body.put("page_id", "1");
            body.put("api_token", Constant.api_token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        progressBar.smoothToShow();
        new JsonPostTask(Constant.ABOUTUS, body) {
            @Override
            protected void onResult(JSONObject response) throws JSONException {
                // Hidden on every reply before the status check, so a reply with another status
                // does not leave it showing. Only status "1" replaces the text.
                progressBar.smoothToHide();
                if (response.getString("status").equals("1")) {
                    tv_pagedesc.setText(response.getString("data"));
                }
            }
        }.execute();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_terms, container, false);
        init();
        ((TextView) rootView.findViewById(R.id.tv_pagetitle)).setText("About Us");
        listener();
        return rootView;
    }
}
