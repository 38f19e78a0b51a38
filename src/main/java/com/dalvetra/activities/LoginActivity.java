/*
 * Signs a member in with email and password, asks the server for a password reset, or leads on to
 * registration or the guest screen. Each server call is a JsonPostTask whose onResult branches on
 * the reply's status being "1". On success, startSession writes the user fields into Prefs, sets
 * Constant.api_token and opens the next screen in a cleared task; RegistrationActivity reuses the
 * same path. MainActivity's logout removes SESSION_KEYS, which undoes what startSession stored.
 */
package com.dalvetra.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvetra.R;
import com.dalvetra.utils.Constant;
import com.dalvetra.utils.InstallReferralUtils;
import com.dalvetra.utils.JsonPostTask;
import com.dalvetra.utils.Prefs;
import com.dalvetra.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Email and password login, the way to registration, the forgotten-password request and the guest
 * entry. A kept session goes straight on to MainActivity.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * The Prefs keys of a session, removed again at logout.
     */
    public static final String[] SESSION_KEYS = {Constant.USER_REG_ID, Constant.USER_FULLNAME, Constant.USER_LASTNAME,
            Constant.USER_EMAIL, Constant.USER_PASSWORD, Constant.USER_PROFILE_IMAGE, Constant.REF_CODE, Constant.ISFBUSER,
            Constant.customerProfileStatus, Constant.USER_REFFERL_STATUS, Constant.ACCESS_TOKEN};

    private EditText edt_email, edt_password;
    private Button btn_login, btn_register, btn_skip;
    private TextView tv_forgot;

    /**
     * Keeps the user that login or registration answered with as the session, then opens the
     * referral-code screen for a member without a referrer yet, else the member home.
     */
    public static void startSession(Activity activity, JSONObject user, String password) throws JSONException {
        // Each field is read with getString, so a reply missing any of them throws JSONException.
        // That stops the method before the in-memory token is set and before any screen opens.
        Prefs prefs = Prefs.getPrefInstance();
        prefs.setValue(activity, Constant.USER_REG_ID, user.getString("regi_id"));
        prefs.setValue(activity, Constant.USER_FULLNAME, user.getString("f_name"));
        prefs.setValue(activity, Constant.USER_LASTNAME, user.getString("l_name"));
        prefs.setValue(activity, Constant.USER_EMAIL, user.getString("email"));
        // The password comes from the caller, where it was typed, not from the reply.
        prefs.setValue(activity, Constant.USER_PASSWORD, password);
        prefs.setValue(activity, Constant.USER_PROFILE_IMAGE, user.getString("image"));
        prefs.setValue(activity, Constant.REF_CODE, user.getString("referral_code"));
        // Both callers are email logins, so every session started here is stored as a non-Facebook
        // user.
        prefs.setValue(activity, Constant.ISFBUSER, "0");
        prefs.setValue(activity, Constant.customerProfileStatus, user.getString("customer_profilestatus"));
        prefs.setValue(activity, Constant.USER_REFFERL_STATUS, user.getString("referral_status"));
        prefs.setValue(activity, Constant.ACCESS_TOKEN, user.getString("api_token"));
        // The static token is set as well, because DalvetraApplication copies it from Prefs only
        // when the process starts.
        Constant.api_token = user.getString("api_token");

        // Example: referral_status "0" leads to MyReferralCodeActivity, and any other value, such
        // as "1", leads to MainActivity.
        Class<?> next = user.getString("referral_status").equals("0") ? MyReferralCodeActivity.class : MainActivity.class;
        // NEW_TASK with CLEAR_TASK drops the login or registration screens beneath, so Back from
        // the next screen does not return to the form.
        activity.startActivity(new Intent(activity, next).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        activity.finish();
    }

    /**
     * Shared by login, password reset and RegistrationActivity to show the server's msg; OK only
     * dismisses the dialog.
     */
    public static void showFailed(Activity activity, String msg) {
        new AlertDialog.Builder(activity).setTitle("Failed").setMessage(msg)
                .setPositiveButton("OK", null).show();
    }

    private void init() {
        edt_email = (EditText) findViewById(R.id.edt_email);
        edt_password = (EditText) findViewById(R.id.edt_password);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_register = (Button) findViewById(R.id.btn_register);
        btn_skip = (Button) findViewById(R.id.btn_skip);
        tv_forgot = (TextView) findViewById(R.id.tv_forgot);
    }

    private void listener() {
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is trimmed but the password is sent as typed, so leading or trailing
                // spaces are part of it.
                String email = edt_email.getText().toString().trim();
                String password = edt_password.getText().toString();
                // Email is checked before password, and each tap marks only the first field that
                // fails.
                if (!Utils.getInstance().isValidEmail(email)) {
                    edt_email.setError("Please enter valid email.");
                    edt_email.requestFocus();
                } else if (TextUtils.isEmpty(password)) {
                    edt_password.setError("Please enter password.");
                    edt_password.requestFocus();
                } else {
                    login(email, password);
                }
            }
        });
        tv_forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = edt_email.getText().toString().trim();
                // The reset request takes its address from the login email field, so a valid email
                // must be typed there first.
                if (Utils.getInstance().isValidEmail(email)) {
                    forgotPassword(email);
                } else {
                    edt_email.setError("Enter your email to reset the password.");
                    edt_email.requestFocus();
                }
            }
        });
        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegistrationActivity.class));
            }
        });
        btn_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guest screen replaces this one, so Back does not come back to the login
                // form.
                startActivity(new Intent(LoginActivity.this, SkipActivity.class));
                finish();
            }
        });
    }

    private void login(String email, final String password) {
        JSONObject body = new JSONObject();
        try {
            body.put("email", email);
            body.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new JsonPostTask(Constant.USER_LOGIN, body) {
            @Override
            protected void onResult(JSONObject response) throws JSONException {
                if (response.getString("status").equals("1")) {
                    // The user object sits under "data". The typed password is passed along
                    // because the reply does not carry it and startSession stores it.
                    startSession(LoginActivity.this, response.getJSONObject("data"), password);
                } else {
                    showFailed(LoginActivity.this, response.getString("msg"));
                }
            }
        }.execute();
    }

    private void forgotPassword(String email) {
        JSONObject body = new JSONObject();
        try {
            body.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new JsonPostTask(Constant.USER_FORGOTPASSWORD, body) {
            @Override
            protected void onResult(JSONObject response) throws JSONException {
                if (response.getString("status").equals("1")) {
                    Intent intent = new Intent(LoginActivity.this, PasswordRecoveryActivity.class);
                    // The reply's user_id is handed to the recovery screen as the "user_id" extra,
                    // and the login screen closes.
                    intent.putExtra("user_id", response.getJSONObject("data").getString("user_id"));
                    startActivity(intent);
                    finish();
                } else {
                    showFailed(LoginActivity.this, response.getString("msg"));
                }
            }
        }.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-empty stored registration id means a session was kept. The return skips
        // setContentView, init and listener, so no view lookups run on an empty screen.
        if (!TextUtils.isEmpty(Prefs.getPrefInstance().getValue(this, Constant.USER_REG_ID, ""))) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        init();
        listener();
        // Only on the first creation, so recreating the activity does not start the
        // install-referral connection again.
        if (savedInstanceState == null) {
            InstallReferralUtils.initiateConnection(this);
        }
    }
}
