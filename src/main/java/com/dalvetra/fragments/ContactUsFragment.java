/*
 * A contact form with four topic checkboxes and name, email and message fields. onCreateView binds
 * the views, prefills name and email from saved preferences, and wires the send button, whose
 * checks must all pass before sendmail runs. sendmail turns the checked topics into one
 * space-separated string of resource text, posts it with the form fields, and answers with a
 * dialog. OK on the success dialog starts MainActivity. The three push helpers replace the
 * fragment shown in R.id.container.
 */
package com.dalvetra.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalvetra.R;
import com.dalvetra.activities.MainActivity;
import com.dalvetra.utils.Constant;
import com.dalvetra.utils.Prefs;
import com.dalvetra.utils.Utils;
import com.dalvetra.utils.WebInterface;

import org.json.JSONObject;

public class ContactUsFragment extends BaseFragment {
    private Uri mImageCaptureUri;
    private EditText edt_name, edt_email, edt_message;
    private Button btn_mail;
    private ImageView iv_product_img;
    /**
     * Each box maps to one resource text in sendmail: customer to question_about_app, developer to
     * question_about_promoting, commission to question_about_purchase and investor to
     * general_inquiry.
     */
    CheckBox customerCheck, commissionCheck, developerCheck, investorCheck;
    /**
     * Set in onCreateView and used for the validation toast and both result dialogs.
     */
    private Context context;
    private AppCompatDialog dialog;

    @Override
    protected void init() {
        super.init();
        customerCheck = rootView.findViewById(R.id.check_customer);
        commissionCheck = rootView.findViewById(R.id.check_commission);
        developerCheck = rootView.findViewById(R.id.check_developer);
        investorCheck = rootView.findViewById(R.id.check_investor);


        edt_name = rootView.findViewById(R.id.edt_name);
        edt_email = rootView.findViewById(R.id.edt_email);
        edt_message = rootView.findViewById(R.id.edt_message);
        btn_mail = rootView.findViewById(R.id.btn_email);

        Log.i("mytag", "in init");
    }

    /**
     * Checks in order: at least one topic, a non-empty name, an email that passes isValidEmail,
     * then a non-empty message. A missing topic shows a toast; any other failure marks and focuses
     * its field. On any failure nothing is sent.
     */
    private void listner() {

        btn_mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String eml = edt_email.getText().toString();
                String msg = edt_message.getText().toString();
                String nm = edt_name.getText().toString();
                Log.i("mytag", "before sendmail function");

                if (!customerCheck.isChecked() && !developerCheck.isChecked() && !commissionCheck.isChecked() && !investorCheck.isChecked()) {
                    Toast.makeText(context, "Please choose any option.", Toast.LENGTH_LONG).show();
                } else if (nm.equals(null) || nm.equals("")) {
                    edt_name.setError("Please enter valid name.");
                    edt_name.requestFocus();
                } else if (!Utils.getInstance().isValidEmail(eml)) {
                    edt_email.setError("Please enter valid email.");
                    edt_email.requestFocus();
                } else if (msg.equals(null) || msg.equals("")) {
                    edt_message.setError("Please enter valid message.");
                    edt_message.requestFocus();
                } else {
                    sendmail();
                }

                // Logged on every tap, whether or not validation let sendmail run.
                Log.i("mytag", "after sendmail function");


            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init must come before initViewsWithData and listner, because both use the views it
        // binds. context is also set before initViewsWithData reads preferences with it.
        rootView = inflater.inflate(R.layout.fragment_contact_us, container, false);
        context = getContext();
        init();
        initViewsWithData();
        listner();
        return rootView;
    }

    private void initViewsWithData() {
        // Fills the email field from the "user_email" preference. The user can still edit it, and
        // it is validated on send.
        edt_email.setText(Prefs.getPrefInstance().getValue(context, "user_email", ""));
        String fName = Prefs.getPrefInstance().getValue(getContext(), "full_name", "");
        String lName = Prefs.getPrefInstance().getValue(getContext(), "last_name", "");
        // Trimmed, so with both name prefs empty the field is empty and the name check asks for one.
        String userName = (fName + " " + lName).trim();
        edt_name.setText(userName);
    }

    private void sendmail() {


        // The field values are copied into finals at tap time, so the background task posts what
        // was validated, even if the user types afterwards.
        final String name = edt_name.getText().toString();
        final String email = edt_email.getText().toString();
        final String message = edt_message.getText().toString();

        // Topics are appended in a fixed order, each with a leading space, and the result is never
        // trimmed. With customer and investor checked it is " " + app text + " " + general-inquiry
        // text.
        String subcribeList = "";
        if (customerCheck.isChecked()) {
            subcribeList += " " + getActivity().getResources().getString(R.string.question_about_app);
        }
        if (developerCheck.isChecked()) {
            subcribeList += " " + getActivity().getResources().getString(R.string.question_about_promoting);
        }
        if (commissionCheck.isChecked()) {
            subcribeList += " " + getActivity().getResources().getString(R.string.question_about_purchase);
        }
        if (investorCheck.isChecked()) {
            subcribeList += " " + getActivity().getResources().getString(R.string.general_inquiry);
        }
        Log.i("mytag", "SUBCART==" + subcribeList);

        final String subCategories = subcribeList;

        @SuppressLint("StaticFieldLeak") AsyncTask<Void, Void, String> contactUsTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String response = "";
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("sub_categories", subCategories);
                    jsonObject.put("name", name);
                    jsonObject.put("email", email);
                    // The form has no phone field, so mobile is always sent empty.
                    jsonObject.put("mobile", "");
                    jsonObject.put("message", message);

                    Log.i("mytag", "" + jsonObject.toString());

                    jsonObject.put("api_token", Constant.api_token);

                    // A failed request is only printed. response stays "", the JSON parse in
                    // onPostExecute throws, and the failure toast is shown.
                    response = WebInterface.getInstance().doPostRequest(Constant.CONTACTUS, jsonObject.toString());

                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.i("mytag", "" + response);
                return response;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Hidden before parsing, so a failed request still stops the progress bar. It
                // shows no dialog, only a toast.
                progressBar.smoothToHide();
                try {
                    JSONObject jsonObject = new JSONObject(s);

                    Utils.getInstance().d("json Object " + jsonObject.toString());
                    String status = jsonObject.getString("status");
                    if (status.equals("1")) {
                        // The success dialog cannot be cancelled, so the user must press OK, which
                        // starts MainActivity before dismissing.
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                        alertDialog.setTitle("SUCCESS");
                        alertDialog.setMessage(jsonObject.getString("msg"));
                        alertDialog.setCancelable(false);
                        alertDialog.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, int which) {
                                        openMainScreen();
                                        dialog.dismiss();
                                    }
                                });
                        alertDialog.show();

                    } else {
                        // The failure dialog uses the framework AlertDialog and keeps the default
                        // cancelable setting. Pressing OK only dismisses it and leaves the form
                        // filled for another try.
                        final android.app.AlertDialog.Builder alertDialog1 = new android.app.AlertDialog.Builder(context);
                        alertDialog1.setTitle("Failed");
                        alertDialog1.setMessage(jsonObject.getString("msg"));
                        alertDialog1.setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        alertDialog1.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, R.string.request_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.smoothToShow();
            }
        };
        contactUsTask.execute();

    }

    private void openMainScreen() {
        // Starts MainActivity on top of the current activity, which is not finished here.
        startActivity(new Intent(getActivity(), MainActivity.class));
    }

    /**
     * Returns silently without an activity. The whole back stack is popped inclusively, and the
     * new fragment replaces R.id.container, saved under tag only when addToBackStack is true.
     */
    private void pushFragment(Fragment fragment, String tag, boolean addToBackStack) {
        if (getActivity() == null || getActivity().getSupportFragmentManager() == null)
            return;

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.container, fragment, tag);
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        if (addToBackStack)
            ft.addToBackStack(tag);

        // commitAllowingStateLoss commits even after the activity saved its state, at the cost
        // that the change may be lost if that state is restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * Uses the manager that holds this fragment and keeps the back stack, so Back can return here
     * when addToBackStack is true.
     */
    private void pushInnerFragment(Fragment fragment, String tag, boolean addToBackStack) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.container, fragment, tag);
        if (addToBackStack)
            ft.addToBackStack(tag);

        ft.commitAllowingStateLoss();
    }

    /**
     * Behaves exactly like pushInnerFragment: it replaces R.id.container and optionally adds the
     * change to the back stack under tag.
     */
    private void pushInnerFragment2(Fragment fragment, String tag, boolean addToBackStack) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.container, fragment, tag);
        if (addToBackStack)
            ft.addToBackStack(tag);

        ft.commitAllowingStateLoss();
    }
}
