/*
 * Lets a signed-in user change the password. The save button checks the old entry against the
 * password stored under "user_pass" and validates the new one and its confirmation; changepassword
 * then posts the change on a background thread. Success stores the new password under "user_pass",
 * so later checks compare against it, and either outcome shows the server's message in a dialog.
 * The progress indicator found by BaseFragment.init is shown while the request runs.
 */
package com.dalvetra.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.dalvetra.R;
import com.dalvetra.utils.Constant;
import com.dalvetra.utils.Prefs;
import com.dalvetra.utils.Utils;
import com.dalvetra.utils.WebInterface;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ChangePasswordFragment extends BaseFragment {
    private Context context;
    private EditText ed_old, ed_new, ed_confirm;
    private Button btnsave;



    /**
     * Accepts 6 to 20 characters with at least one digit and one of @ # $ % !; for example
     * "pass1@" passes, while "password1" fails for lack of a special character. An empty string
     * returns false without matching.
     */
    private boolean isValidPassword(final String password) {
        Pattern pattern;
        Matcher matcher;

        final String PASSWORD_PATTERN = "((?=.*\\d)(?=.*[@#$%!]).{6,20})";
        pattern = Pattern.compile(PASSWORD_PATTERN);
        if (!password.isEmpty()) {


            matcher = pattern.matcher(password);
            return matcher.matches();
        }
        return false;
    }


    private void listener() {

        btnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An absent stored password reads as an empty string, which an empty old-password
                // entry matches.
                String password_checking = Prefs.getPrefInstance().getValue(context, "user_pass", "");

                // All three entries are trimmed, so leading or trailing spaces never count in the
                // comparisons or the pattern.
                String ed_oldpass = ed_old.getText().toString().trim();
                String ed_newpass = ed_new.getText().toString().trim();
                String ed_confpass = ed_confirm.getText().toString().trim();


                // Checks run in order: old password, then new password format, then confirmation.
                // The first failure sets an error and focus on that field, and no request is sent.
                if (password_checking.equals(ed_oldpass)) {
                    if (ed_newpass.equals(null) || ed_newpass.equals("") || !isValidPassword(ed_newpass)) {
                        ed_new.setError("Please use one capital letter and one special character.");
                        ed_new.requestFocus();

                    }
                    else if (ed_confpass.equals(null) || !ed_confpass.equals(ed_newpass)) {
                        ed_confirm.setError("Enter confirm password same as new password.");
                        ed_confirm.requestFocus();
                    }

                    else {
                        changepassword(ed_newpass, ed_confpass, password_checking);

                    }
                }
                else {
                    ed_old.setError("Please enter valid old password");
                    ed_old.requestFocus();
                }

            }
        });
    }

    private void pushFragment(Fragment newFragment, String tag, boolean addToBackStack) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.container, newFragment, tag);
        // The pop is queued before the commit, so the whole back stack is emptied before the
        // replace takes effect.
        fragmentManager.popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commitAllowingStateLoss();

    }

    /**
     * Calls super.init first, so the shared progress indicator is found and hidden before the form
     * views are looked up.
     */
    @Override
    protected void init() {
        super.init();
        ed_old = (EditText) rootView.findViewById(R.id.edt_old);
        ed_new = (EditText) rootView.findViewById(R.id.edt_new);
        ed_confirm = (EditText) rootView.findViewById(R.id.edt_confirm);
        btnsave = (Button) rootView.findViewById(R.id.btnsave);
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container,
                      Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_change_password, container, false);
        // context is captured here and later read on the background thread to get the stored user
        // id.
        context = getContext();
        init();
        listener();

        return rootView;
    }


    /**
     * Sends the request only when the two new entries match; otherwise it shows a failure dialog
     * and returns without contacting the server.
     */
    private void changepassword(final String newPassword, final String confirmPassword, final String old_pass) {

        if(newPassword.equals(confirmPassword)) {
            new AsyncTask<Void, Void, String>() {

                @Override
                protected String doInBackground(Void... voids) {

                    JSONObject json = new JSONObject();
                    String res = null;
                    try {
                        // The user id is read from the "uer_reg_id" preference; any exception
                        // while building or sending leaves res null.
                        String user_id = Prefs.getPrefInstance().getValue(context, "uer_reg_id", "");
                        Log.d("id",user_id.toString());
                        json.put("user_id", user_id);
                        json.put("new_password",newPassword);
                        json.put("old_password",old_pass);
                        json.put("api_token", Constant.api_token);
                        res = WebInterface.getInstance().doGetPost(Constant.USER_CHANGEPASSWORD, "POST", json.toString());
                        Utils.getInstance().d("MemberProfile Info:: " + res);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Utils.getInstance().d("MemberProfile Info:: " + res);
                    return res;
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    // The indicator is hidden before parsing, so it disappears even when the
                    // response cannot be read.
                    progressBar.smoothToHide();
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        Utils.getInstance().d("json Object MemberProfile" + jsonObject.toString());
                        AlertDialog.Builder builder;
                        // Status "1" saves the new password locally, then shows the server's msg
                        // under a Success title; any other status shows it as Failed. Both dialogs
                        // can be closed only with OK.
                        if (jsonObject.getString("status").equals("1")) {
                            Prefs.getPrefInstance().setValue(context,"user_pass",newPassword);
                            builder=new AlertDialog.Builder(context);
                            builder.setTitle("Success");
                            builder.setMessage(jsonObject.getString("msg"));
                            builder.setCancelable(false);
                            builder.setPositiveButton(
                                    "OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });

                        } else {

                            builder=new AlertDialog.Builder(context);
                            builder.setTitle("Failed");
                            builder.setMessage(jsonObject.getString("msg"));
                            builder.setCancelable(false);
                            builder.setPositiveButton(
                                    "OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });

                        }
                        builder.show();

                    } catch (Exception e) {
                        // A response that cannot be parsed ends here with only a stack trace, and
                        // no dialog appears.
                        e.printStackTrace();
                    }

                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressBar.smoothToShow();

                }
            }.execute();
        }
        else {
            // Uses the framework AlertDialog builder here, unlike the support builder used for the
            // server result.
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
            builder.setTitle("Failed");
            builder.setMessage("Please Enter Same New Password And Confirm New Password");
            builder.setPositiveButton(
                    "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            builder.show();


        }
    }
}
