/*
 * Fetches one text page from the server and shows it in tv_pagedesc, with the spinner from
 * BaseFragment running while the request is in flight. onCreateView inflates the layout, sets
 * context, finds the views in init and then starts loadPage. The reply is parsed on the main
 * thread: status "1" fills the description, and any other status shows the server's msg in a
 * dialog.
 */
package com.dalvetra.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvetra.R;
import com.dalvetra.utils.Constant;
import com.dalvetra.utils.Utils;
import com.dalvetra.utils.WebInterface;

import org.json.JSONObject;

public class PrivacyFragment extends BaseFragment {


    private Context context;
    private WebView wv_privacy;
    private TextView tv_privacy;
    private TextView tv_pagetitle;
    private TextView tv_pagedesc;

    /**
     * The request runs on a background thread through doGetPost with method "POST". The reply is
     * handled in onPostExecute on the main thread.
     */
    private void loadPage() {

        new AsyncTask<Void, Void, String>() {


            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.smoothToShow();

            }

            @Override
            protected String doInBackground(Void... voids) {

                // If the request throws, response stays null. Parsing then fails, the catch shows
                // the failure, and the page stays blank with no dialog.
                String response = null;
                JSONObject object = new JSONObject();
                try {
                    // page_id goes out as the JSON string "2", not as a number.
                    object.put("page_id", "2");
                    object.put("api_token", Constant.api_token);
                    response = WebInterface.getInstance().doGetPost(Constant.PRIVACY_POLICY, "POST", object.toString());
                    Log.i("mytag", "Json Object :: " + object.names());

                } catch (Exception e) {

                }
                Log.i("mytag", "Json Response :: " + response);

                return response;

            }

            @Override
            protected void onPostExecute(String response) {
                super.onPostExecute(response);

                // The spinner is hidden before parsing, so it disappears whether the page loads,
                // the server refuses or the reply cannot be parsed.
                progressBar.smoothToHide();

                try {


                    JSONObject obj = new JSONObject(response);


                    Utils.getInstance().d("json Object" + obj.toString());
                    Utils.getInstance().d("status" + obj.getString("status"));

                    // Any status other than "1" shows msg in a dialog. A missing status or msg
                    // throws, and the catch shows the failure.
                    if (obj.getString("status").equals("1")) {

                        // The data field is shown as plain text in the description view.
                        tv_pagedesc.setText(obj.getString("data"));

                    } else {

                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("Failed");

                        builder.setMessage(obj.getString("msg"));
                        builder.setCancelable(false);
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();
                    }
                } catch (Exception e) {
                    Toast.makeText(context, R.string.request_failed, Toast.LENGTH_SHORT).show();
                }

            }

        }.execute();
    }

    @Override
    protected void init() {
        super.init();
        // The views come from the layout inflated in onCreateView. init runs before loadPage, so
        // tv_pagedesc is already found when the reply arrives.
        tv_privacy = (TextView) rootView.findViewById(R.id.tv_privacy);
        tv_pagetitle = (TextView) rootView.findViewById(R.id.tv_pagetitle);
        tv_pagedesc = (TextView) rootView.findViewById(R.id.tv_pagedesc);
        // The spinner starts hidden, and loadPage shows it again once the request begins.
        progressBar.smoothToHide();


    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated first because init looks its views up in rootView.
        rootView = inflater.inflate(R.layout.fragment_privacy, container, false);
        // context must be assigned before loadPage runs, because the failure dialog is built with
        // it.
        context = getContext();

        init();
        loadPage();


        return rootView;
    }
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }}

}
