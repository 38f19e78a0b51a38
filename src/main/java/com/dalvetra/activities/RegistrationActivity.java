/*
 * Collects a new member's name, email, phone and password, checks them field by field and posts
 * them to the registration endpoint. A reply with status "1" goes to LoginActivity.startSession
 * with the typed password, so sign-up ends in the same stored session and next screen as a login.
 * Any other reply shows the server's msg through LoginActivity.showFailed. The Terms and Privacy
 * links leave this screen for TermsAndPrivacyActivity.
 */
package com.dalvetra.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvetra.R;
import com.dalvetra.utils.Constant;
import com.dalvetra.utils.JsonPostTask;
import com.dalvetra.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Pattern;

/**
 * Sign-up form. A new member is logged in at once; Terms and Privacy open TermsAndPrivacyActivity,
 * which comes back here.
 */
public class RegistrationActivity extends AppCompatActivity {

    private EditText edt_first_name, edt_last_name, edt_email, edt_phone, edt_password;
    private Button btn_register;
    private TextView tv_terms, tv_privacy;

    private void init() {
        edt_first_name = (EditText) findViewById(R.id.edt_first_name);
        edt_last_name = (EditText) findViewById(R.id.edt_last_name);
        edt_email = (EditText) findViewById(R.id.edt_email);
        edt_phone = (EditText) findViewById(R.id.edt_phone);
        edt_password = (EditText) findViewById(R.id.edt_password);
        btn_register = (Button) findViewById(R.id.btn_register);
        tv_terms = (TextView) findViewById(R.id.tv_terms);
        tv_privacy = (TextView) findViewById(R.id.tv_privacy);
    }

    private void listener() {
        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The && chain stops at the first failing check, so only that field gets an error
                // and focus. register runs only when all five checks pass.
                if (isFilled(edt_first_name, "Please enter first name.")
                        && isFilled(edt_last_name, "Please enter last name.")
                        && check(edt_email, Utils.getInstance().isValidEmail(edt_email.getText().toString().trim()), "Please enter valid email.")
                        && check(edt_phone, edt_phone.getText().length() == 10, "Please enter valid phone number.")
                        && check(edt_password, Pattern.matches("((?=.*\\d)(?=.*[@#$%!]).{6,20})", edt_password.getText()),
                        "Please use at least 1 special character & 1 number.")) {
                    register();
                }
            }
        });
        tv_terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage(Constant.ACTION_TERMS);
            }
        });
        tv_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPage(Constant.ACTION_PRIVACY_POLICY);
            }
        });
    }

    /**
     * The text is trimmed first, so a field of only spaces counts as empty.
     */
    private boolean isFilled(EditText editText, String error) {
        return check(editText, !TextUtils.isEmpty(editText.getText().toString().trim()), error);
    }

    /**
     * Marks the field on failure and returns the same flag, so checks can be chained with &&.
     */
    private boolean check(EditText editText, boolean valid, String error) {
        if (!valid) {
            editText.setError(error);
            editText.requestFocus();
        }
        return valid;
    }

    /**
     * TermsAndPrivacyActivity opens a new registration when it is left, so this one finishes.
     */
    private void openPage(String action) {
        Intent intent = new Intent(this, TermsAndPrivacyActivity.class);
        intent.putExtra("action", action);
        startActivity(intent);
        finish();
    }

    /**
     * Names and email are sent trimmed; phone and password are sent as typed, matching what the
     * checks measured.
     */
    private void register() {
        final String password = edt_password.getText().toString();
        JSONObject body = new JSONObject();
        try {
            body.put("f_name", edt_first_name.getText().toString().trim());
            body.put("l_name", edt_last_name.getText().toString().trim());
            body.put("email", edt_email.getText().toString().trim());
            body.put("phone", edt_phone.getText().toString());
            body.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new JsonPostTask(Constant.USER_REGISTER, body) {
            @Override
            protected void onResult(JSONObject response) throws JSONException {
                if (response.getString("status").equals("1")) {
                    LoginActivity.startSession(RegistrationActivity.this, response.getJSONObject("data"), password);
                } else {
                    LoginActivity.showFailed(RegistrationActivity.this, response.getString("msg"));
                }
            }
        }.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        init();
        listener();
    }
}
