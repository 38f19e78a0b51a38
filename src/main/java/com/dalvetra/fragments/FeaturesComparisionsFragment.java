/*
 * Shows a remote document inside a WebView whose address comes from the server rather than from
 * the app. onCreateView binds the WebView and progress indicator in init, then loadLink posts id
 * "8" to the link endpoint. On status "1" the returned URL is loaded with JavaScript enabled; on
 * status "0" the server's message is shown in an alert dialog.
 */
package com.dalvetra.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.dalvetra.R;
import com.dalvetra.utils.Constant;
import com.dalvetra.utils.WebInterface;
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONObject;

public class FeaturesComparisionsFragment extends Fragment {

    private View rootView;
    private AVLoadingIndicatorView progresBar;
    private WebView web_pdf;
    private String url = "https://site.example/admin/uploads/pdf/App_and_Web_Features.pdf";
    private AppCompatDialog dialog;

    public FeaturesComparisionsFragment() {
    }


    private void init() {
        web_pdf = (WebView) rootView.findViewById(R.id.web);
        // JavaScript is switched on before any page is loaded, so it applies to the URL that
        // loadLink later sends to this view.
        web_pdf.getSettings().setJavaScriptEnabled(true);
        web_pdf.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        progresBar = (AVLoadingIndicatorView) rootView.findViewById(R.id.progress_bar);
        new AlertDialog.Builder(getContext()).create();
    }

    private void loadLink() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                JSONObject jasonObj = new JSONObject();
                String response = null;
                // Request failures are swallowed, so a null response reaches onPostExecute and
                // ends in the failure toast.
                try {
                    jasonObj.put("id", "8");
                    response = WebInterface.getInstance().doPostRequest(Constant.GET_LINK, jasonObj.toString());
                    Log.i("mytag", "Json : " + jasonObj);

                } catch (Exception e) {

                }
                Log.i("mytag", "exampleapp response : " + response);
                return response;
            }

            @Override
            protected void onPostExecute(String s) {
                progresBar.smoothToHide();
                super.onPostExecute(s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    Log.i("mytag", "JsonObject ::" + jsonObject.toString());
                    // The two status checks are independent, and a status that is neither "1" nor
                    // "0" only hides the progress indicator.
                    if (jsonObject.getString("status").equals("1")) {
                        String data = jsonObject.getString("data");
                        web_pdf.loadUrl(data);
                    }
                    if (jsonObject.getString("status").equals("0")) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                        alertDialog.setTitle("Sorry");
                        // The dialog text comes straight from the server's "msg" field; a missing
                        // field throws and shows the failure toast instead.
                        alertDialog.setMessage(jsonObject.getString("msg"));
                        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        alertDialog.show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(rootView.getContext(), R.string.request_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progresBar.smoothToShow();
            }
        }.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_web_view, container, false);
        init();
        loadLink();

        return rootView;
    }
}
