/*
 * Sets a new password for the user id that the launching intent passes under "user_id". The submit
 * button checks the new password against a pattern and against its confirmation, then posts
 * user_id, password and api_token in the background. Status "1" returns to LoginActivity, and "0"
 * shows the server's message. Back also goes to LoginActivity rather than to the previous screen.
 */
package com.dalvetra.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalvetra.R;
import com.dalvetra.utils.Constant;
import com.dalvetra.utils.Prefs;
import com.dalvetra.utils.WebInterface;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class PasswordRecoveryActivity extends AppCompatActivity {
    Button submitButton;
    EditText newPasswordEditText, confirmPasswordEditText;
    private ProgressDialog progressDialog;
    /**
     * Set in onCreate from the intent extra. If the extra is missing it is null, and
     * JSONObject.put with a null value leaves user_id out of the request.
     */
    String userId;

    private void restorePassword() {
        // Taken on the main thread before the task starts, so the background thread only uses this
        // final copy.
        final String new_pass = newPasswordEditText.getText().toString();
        Prefs.getPrefInstance().getValue(PasswordRecoveryActivity.this, "user_email", "");
        Prefs.getPrefInstance().getValue(PasswordRecoveryActivity.this, "secu_ans", "");


        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... voids) {


                JSONObject jsonObject = new JSONObject();
                String result = null;
                try {
                    jsonObject.put("user_id", userId);
                    jsonObject.put("password", new_pass);
                    jsonObject.put("api_token", Constant.api_token);
                    // Exceptions are swallowed, leaving result null. onPostExecute then fails to
                    // parse it and ends in the catch, which shows the request_failed toast.
                    result = WebInterface.getInstance().doPostRequest(Constant.USER_RESTOREPASSWORD, jsonObject.toString());
                    Log.i("mytag", " New Object : user_id " + userId);
                } catch (Exception e) {

                }
                Log.i("mytag", " New Response Object :\n\n\n" + result);

                return result;

            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Dismissed first so that the spinner closes whatever the response turns out to
                // be.
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    Log.i("mytag", " Json Object :" + jsonObject.toString());
                    // Status "1" opens LoginActivity and finishes this screen, and "0" shows a
                    // dismissable message dialog. Any other value only closes the spinner, and a
                    // missing status key falls into the catch.
                    if (jsonObject.getString("status").equals("1")) {

                        jsonObject.optJSONObject("data");
                        Intent intent = new Intent(PasswordRecoveryActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    if (jsonObject.getString("status").equals("0")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(PasswordRecoveryActivity.this);
                        builder.setTitle("Failed");
                        builder.setMessage(jsonObject.getString("msg"));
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
                    Toast.makeText(PasswordRecoveryActivity.this, R.string.request_failed, Toast.LENGTH_SHORT).show();
                }


            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = new ProgressDialog(PasswordRecoveryActivity.this);
                progressDialog.setMessage("Loading..");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                progressDialog.show();
            }
        }.execute();

    }


    private void init() {
        submitButton = (Button) findViewById(R.id.btnsubmit);
        newPasswordEditText = (EditText) findViewById(R.id.edt_new);
        confirmPasswordEditText = (EditText) findViewById(R.id.edt_confirm);
        Prefs.getPrefInstance().getValue(PasswordRecoveryActivity.this, "user_email", "");
        Prefs.getPrefInstance().getValue(PasswordRecoveryActivity.this, "secu_ans", "");


    }

    // 6 to 20 characters with at least one digit and one of @#$%!
    private boolean isValidPassword(String password){
        // Two lookaheads require a digit and one of @#$%! anywhere in the string, and .{6,20}
        // under matches() bounds the whole length. "abc1!x" passes; "abcdef" fails for lack of a
        // digit and a special character; "a1!" is too short; a 21-character string is too long.
        // "." does not match line breaks.
        Pattern pattern = Pattern.compile("((?=.*\\d)(?=.*[@#$%!]).{6,20})");
        if (!password.isEmpty() && pattern.matcher(password).matches()){
            return true;
        }else {
            return false;
        }
    }
    private void listener() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String newpassword = newPasswordEditText.getText().toString();
                String confirmpassword = confirmPasswordEditText.getText().toString();
                // The new password is checked first and the confirmation only if it passes, so
                // only the first failing field gets the error and the focus.
                if (newpassword.equals(null) || newpassword.equals("")||!isValidPassword(newpassword)) {
                    newPasswordEditText.setError("Please use at least 1 special character & 1 number.");
                    newPasswordEditText.requestFocus();
                } else {
                    // Compared exactly, with no trimming, so a trailing space in either field
                    // makes the two differ.
                    if (confirmpassword.equals(null) || !confirmpassword.equals(newpassword)) {
                        confirmPasswordEditText.setError("Enter same new password.");
                        confirmPasswordEditText.requestFocus();
                    } else {
                        restorePassword();
                    }
                }

            }
        });
    }
    @Override
    public void onBackPressed() {
        // Back always opens LoginActivity and finishes this screen, instead of returning to
        // whatever launched it.
        Intent intent = new Intent(PasswordRecoveryActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_password_recovery);
        // Read before listener() attaches the click handler, so userId is set before any submit
        // can run.
        userId = getIntent().getStringExtra("user_id");
        init();
        listener();
    }

}
