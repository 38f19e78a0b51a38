/*
 * Fetches a content page from the server and shows its text in the terms layout. onCreateView
 * inflates the layout and binds the title and description views through init, then starts
 * loadPage. loadPage's background task posts a JSON body with page id "5" and the API token to
 * Constant.TEARMS. A status of "1" puts the data string into tv_pagedesc. Any other status opens a
 * "Failed" dialog with the server's msg, and any parse error shows a short toast. rootView and
 * progressBar come from BaseFragment.
 */
package com.dalvetra.fragments;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvetra.R;
import com.dalvetra.utils.Constant;
import com.dalvetra.utils.Utils;
import com.dalvetra.utils.WebInterface;

import org.json.JSONObject;

public class TermsFragment extends BaseFragment {

    private TextView tv_privacy,tv_pagetitle,tv_pagedesc;
    private WebView wv_tearms;

    private void loadPage() {  @SuppressLint("StaticFieldLeak")
    AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {
        // Starts null and stays null if the request throws, so doInBackground then returns null.
        // The JSONObject constructor in onPostExecute fails on that null and the toast branch
        // runs.
        private String response = null;

        @Override
        protected String doInBackground(Void... voids) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("page_id", "5");
                jsonObject.put("api_token", Constant.api_token);
                // Runs on the task's worker thread, so the blocking network call stays off the UI
                // thread.
                response = WebInterface.getInstance().doPostRequest(Constant.TEARMS, jsonObject.toString());
                // the request body carries the api token, so only the page id is logged
                Utils.getInstance().d("mytag" + jsonObject.optString("page_id"));

            } catch (Exception e) {
            }
             // Logs the raw server reply, or null when the request failed.
             Utils.getInstance().d("Terms & Conditionds : :" + response);

            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Hidden before parsing, so the bar goes away on success, on a failed status and on a
            // parse error alike.
            progressBar.smoothToHide();
            try {
                JSONObject jsonObject = new JSONObject(s);
                Utils.getInstance().d("json Object" + jsonObject.toString());
                Utils.getInstance().d("status" + jsonObject.getString("status"));

                // Status is compared as the string "1". If the key is missing, getString throws
                // and the toast is shown instead of a dialog.
                if (jsonObject.getString("status").equals("1")) {

                    tv_pagedesc.setText(jsonObject.getString("data"));


                } else {
                    // setCancelable(false) means the dialog closes only through its OK button.
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                    alertDialog.setTitle("Failed");
                    alertDialog.setMessage(jsonObject.getString("msg"));
                    alertDialog.setCancelable(false);
                    alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    alertDialog.show();

                }

            } catch (Exception e) {
                Toast.makeText(rootView.getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before doInBackground starts, so the bar is
            // visible for the whole request.
            progressBar.smoothToShow();

        }
    };
        asyncTask.execute();
    }

    @Override
    protected void init() {
        super.init();
        // super.init runs first so BaseFragment's own setup happens before these views are looked
        // up in rootView.
        tv_pagetitle= (TextView) rootView.findViewById(R.id.tv_pagetitle);
        tv_pagedesc= (TextView) rootView.findViewById(R.id.tv_pagedesc);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_terms, container, false);
        // init runs before loadPage so tv_pagedesc is bound before onPostExecute writes to it.
        init();
        loadPage();
        return rootView;
    }
}
