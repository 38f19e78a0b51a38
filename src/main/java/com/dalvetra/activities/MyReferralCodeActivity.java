/*
 * Lets a user enter a referral code, prefilled from preferences, and either submit it or skip to
 * MainActivity. Submitting posts the code with the stored user id and api token on a background
 * thread. Back on the main thread, the result either opens MainActivity or shows the server's
 * message. The progressDialog field is created in onPreExecute and dismissed in onPostExecute.
 */
package com.dalvetra.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalvetra.R;
import com.dalvetra.utils.Constant;
import com.dalvetra.utils.Prefs;
import com.dalvetra.utils.WebInterface;

import org.json.JSONObject;

public class MyReferralCodeActivity extends AppCompatActivity {
    private Context context;
    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    private View rootView;

    private AppCompatDialog dialog;
    private Button btn_ref_code_submit;
    private Button btn_ref_code_skip;
    private EditText ed_refcode;
    private ProgressDialog progressDialog;

    private void init() {
        btn_ref_code_submit = (Button) findViewById(R.id.btn_ref_code_submit);
        btn_ref_code_skip = (Button) findViewById(R.id.btn_ref_code_skip);
        ed_refcode = (EditText) findViewById(R.id.ed_refcode);
        // Reads PREF_REFERRAL, with "" as the default, and shows it in a toast before filling the
        // field.
        String referral_code = Prefs.getPrefInstance().getValue(MyReferralCodeActivity.this,Prefs.PREF_REFERRAL, "");
        Toast.makeText(MyReferralCodeActivity.this, "Checking any referral code - " + referral_code, Toast.LENGTH_SHORT).show();
        if (referral_code != null)
            ed_refcode.setText(referral_code);

    }

    private void listener() {
        btn_ref_code_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is trimmed, so a field holding only spaces counts as empty and shows
                // the error instead of sending a request.
                String refcode = ed_refcode.getText().toString().trim();
                if (refcode.equals("") || refcode.equals(null)) {
                    ed_refcode.setError("Enter Valid Referral Code");
                    ed_refcode.requestFocus();
                } else {
                    submitdata();
                }
            }
        });
        btn_ref_code_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Skipping replaces this screen with MainActivity; finish() keeps Back from
                // returning to it.
                Intent intnet = new Intent(MyReferralCodeActivity.this, MainActivity.class);
                startActivity(intnet);
                finish();
            }
        });
    }

    private void submitdata() {
        // Read on the main thread before the task starts, so the background work uses only this
        // final copy.
        final String code = ed_refcode.getText().toString();
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... voids) {

                // The user id comes from the "uer_reg_id" preference, the same key
                // MyEarningActivity reads.
                String id = Prefs.getPrefInstance().getValue(MyReferralCodeActivity.this, "uer_reg_id", "");
                Log.i("mytag", "user ID ::" + id);
                JSONObject jsonObject = new JSONObject();
                String result = "";
                try {

                    jsonObject.put("user_id", id);
                    jsonObject.put("referal_code", code);
                    jsonObject.put("api_token", Constant.api_token);
                    Log.i("mytag", "Post Object ::" + jsonObject.toString());
                    // On any exception the error is printed and result stays "". That empty string
                    // then fails to parse in onPostExecute, which shows the request_failed toast.
                    result = WebInterface.getInstance().doPostRequest(Constant.USER_REFFEREL_CODE_POST, jsonObject.toString());
                    Log.i("mytag", "REferl Response Object ::" + jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.i("mytag", "Refeerel Response : :" + result);

                return result;

            }


            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Dismissed first so that the spinner goes away on every outcome, including a
                // parse failure.
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Status "1" opens MainActivity and finishes this screen, and "0" shows the
                    // message dialog below. Any other value only closes the spinner, and a missing
                    // status key falls into the catch.
                    if (jsonObject.getString("status").equals("1")) {

                        Intent intent = new Intent(MyReferralCodeActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    if (jsonObject.getString("status").equals("0")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MyReferralCodeActivity.this);
                        builder.setTitle("Failed");
                        builder.setMessage(jsonObject.getString("msg"));
                        // Not cancelable, so the user must press OK; the code field keeps its text
                        // and can be resubmitted.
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
                    e.printStackTrace();
                    Toast.makeText(MyReferralCodeActivity.this, R.string.request_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(MyReferralCodeActivity.this);
                progressDialog.setMessage("Loading..");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setIndeterminate(true);
                // Back can dismiss the spinner, but the request keeps running and its result is
                // still handled.
                progressDialog.setCancelable(true);
                progressDialog.show();
            }

        }.execute();
    }


    @Override
    public void onBackPressed() {
            super.onBackPressed();
        }

    @Override
    @SuppressLint("ValidFragment")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_referral_code);

        init();
        listener();
    }

}
