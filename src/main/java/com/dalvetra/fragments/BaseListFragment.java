/*
 * Loads a list off the main thread for subclasses. onCreateView inflates the shared list layout
 * and calls init, which sets up a vertical RecyclerView and starts getData. getData runs the
 * subclass's fetchData in the background, then hands the result to onDataLoaded on the main
 * thread. The progress indicator is shown for the duration of the request.
 */
package com.dalvetra.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvetra.R;
import com.dalvetra.adapter.AppAdapter;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

public abstract class BaseListFragment<T> extends Fragment {

    protected View rootView;

    protected RecyclerView recyclerView;

    protected ArrayList<T> items;

    protected AppAdapter adapter;

    protected AVLoadingIndicatorView progressBar;

    /**
     * Does nothing when the layout has no progress_bar view.
     */
    private void changeProgressBarVisibility(boolean isVisible) {
        if (progressBar != null){
            if(isVisible) {
                progressBar.smoothToShow();
            } else {
                progressBar.smoothToHide();
            }
        }
    }

    /**
     * Runs on a background thread, so it must not touch views; its return value, possibly null,
     * goes unchanged to onDataLoaded.
     */
    protected abstract String fetchData();

    protected abstract void onDataLoaded(String response);

    protected void getData() {

        // items is replaced by a fresh empty list before the task starts, so a subclass extending
        // init can use it as soon as super.init returns.
        items = new ArrayList<>();
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return fetchData();
            }

            @Override
            protected void onPostExecute(String response) {
                onDataLoaded(response);
                // The indicator is hidden only after onDataLoaded has returned.
                changeProgressBarVisibility(false);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                changeProgressBarVisibility(true);
            }
        }.execute();

    }


    public void init() {

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_app);
        progressBar = (AVLoadingIndicatorView) rootView.findViewById(R.id.progress_bar);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);

        getData();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container,
                      Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list, container, false);
        init();

        return rootView;
    }
}
