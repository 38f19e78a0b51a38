/*
 * Shows the terms or privacy page during registration. onCreate calls init, which wires the
 * toolbar back arrow, then reads the url, page_id and action extras. openFragments shows
 * PrivacyFragment when action is "privacy_policy" and TermsFragment otherwise, and sets the
 * matching title. The toolbar arrow and system Back both start RegistrationActivity and finish.
 * getData posts page_id to url in the background and, when the reply's status is "1", puts its
 * data into tv_terms_privacy.
 */
package com.dalvetra.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvetra.R;
import com.dalvetra.fragments.PrivacyFragment;
import com.dalvetra.fragments.TermsFragment;
import com.dalvetra.utils.Utils;
import com.dalvetra.utils.WebInterface;

import org.json.JSONObject;

public class TermsAndPrivacyActivity extends AppCompatActivity {
    private TextView tv_terms_privacy;
    private ProgressDialog progressDialog;
    private WebView wv_privacy;
    private String action, url, page_id,title;
    private Toolbar toolbar;
    private TextView tvToolbarTitle;



    /**
     * Sends {"page_id": page_id} as a JSON body to url off the main thread. Any exception during
     * the request leaves result null.
     */
    private void getData() {
        AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {

                JSONObject tempjon = new JSONObject();
                String result = null;
                try {

                    tempjon.put("page_id", page_id);

                    result = WebInterface.getInstance().doPostRequest(url, tempjon.toString());
                    Utils.getInstance().d("mytag" + tempjon.toString());

                } catch (Exception e) {

                }

                Utils.getInstance().d("Privacy Response : :" + result);
                return result;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // The dialog is dismissed before parsing, so it closes even when the reply cannot
                // be read.
                progressDialog.dismiss();

                try {
                    // A parse failure or a missing key is swallowed and the text stays unchanged.
                    // getString also turns a numeric status of 1 into "1".
                    JSONObject jsonObject = new JSONObject(s);
                    Utils.getInstance().d("json Object" + jsonObject.toString());
                    Utils.getInstance().d("status" + jsonObject.getString("status"));
                    if (jsonObject.getString("status").equals("1")) {

                        tv_terms_privacy.setText(jsonObject.getString("data"));

                    }


                } catch (Exception e) {
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(TermsAndPrivacyActivity.this);

                progressDialog.setMessage("Loading..");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setIndeterminate(true);
                // Back can cancel the dialog, but a touch outside cannot. Cancelling does not stop
                // the task.
                progressDialog.setCancelable(true);
                progressDialog.show();
            }
        }.execute();
    }

    private void init() {



        tv_terms_privacy = (TextView) findViewById(R.id.tv_terms_privacy);


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            ImageView ivToolbarBack = (ImageView) toolbar.findViewById(R.id.img_back);
            tvToolbarTitle = (TextView) toolbar.findViewById(R.id.txt_title);
            // Returns to registration by starting RegistrationActivity anew and finishing this
            // screen.
            ivToolbarBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(TermsAndPrivacyActivity.this, RegistrationActivity.class));
                    finish();
                }
            });
        }


        ImageView iv_cart = (ImageView) findViewById(R.id.iv_cart);

    }

    private void openFragments(String tag) {
        // Any action other than "privacy_policy", for example "terms", shows the terms page.
        if (tag.equals("privacy_policy")) {
            tvToolbarTitle.setText("Privacy Policy");
            getSupportFragmentManager().beginTransaction().replace(R.id.main_contenier, new PrivacyFragment()).commit();
        } else {
            tvToolbarTitle.setText("Terms & Conditions");
            getSupportFragmentManager().beginTransaction().replace(R.id.main_contenier, new TermsFragment()).commit();
        }

    }

    @Override
    public void onBackPressed() {
        // super already finishes this activity; the start that follows opens RegistrationActivity
        // in its place.
        super.onBackPressed();
        startActivity(new Intent(this, RegistrationActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_privacy);
        // init must run first, because openFragments writes to tvToolbarTitle, which init sets.
        init();
        Intent i = getIntent();
        url = i.getStringExtra("url");
        page_id = i.getStringExtra("page_id");
        action = i.getStringExtra("action");


        openFragments(action);
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the link in the same view and returning true keeps every navigation inside
            // the WebView.
            view.loadUrl(url);
            return true;
        }
    }
}
