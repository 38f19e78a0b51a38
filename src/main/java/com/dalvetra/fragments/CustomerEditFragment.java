/*
 * Loads the signed-in customer's billing and card details from the server into an edit form,
 * validates the user's changes, and posts them back. onCreateView stores the context, then init
 * binds the views, fills the month and year spinners and starts the fetch; listener then wires the
 * update button. The fetch stores the two profile IDs in fields, and the button handler passes
 * whatever is stored there, so both are null if it is tapped before a fetch succeeds. Network
 * calls run in AsyncTask background threads, and their results are applied on the UI thread.
 */
package com.dalvetra.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.dalvetra.R;
import com.dalvetra.utils.Constant;
import com.dalvetra.utils.Prefs;
import com.dalvetra.utils.Utils;
import com.dalvetra.utils.WebInterface;

import org.json.JSONObject;

public class CustomerEditFragment extends BaseFragment {
    private Button btn_update_profile;
    private Context context;
    private LinearLayout lin_bg;
    private EditText edt_firstname, edt_lastname, edt_address, edt_city, edt_state, edt_zipcode, edt_email, edt_phone, edt_cardnum, edt_cvv, edt_amount;
    private Spinner spn_month, spn_year, spn_choice;
    /**
     * Written only by the fetch's onPostExecute. They are later sent back unchanged to identify
     * the profile being updated.
     */
    private String customerProfileId, customerPaymentProfileId;
    private Bundle args;

    @Override
    protected void init() {
        super.init();
        // The bar starts hidden; the fetch started at the end of init shows it again in its
        // onPreExecute.
        progressBar.hide();
        edt_firstname = (EditText) rootView.findViewById(R.id.edt_firstname);
        edt_lastname = (EditText) rootView.findViewById(R.id.edt_lastname);
        edt_address = (EditText) rootView.findViewById(R.id.edt_address);
        edt_city = (EditText) rootView.findViewById(R.id.edt_city);
        edt_state = (EditText) rootView.findViewById(R.id.edt_state);
        edt_zipcode = (EditText) rootView.findViewById(R.id.edt_zipcode);
        edt_email = (EditText) rootView.findViewById(R.id.edt_email);
        edt_phone = (EditText) rootView.findViewById(R.id.edt_phone);
        edt_cardnum = (EditText) rootView.findViewById(R.id.edt_cardnum);
        edt_cvv = (EditText) rootView.findViewById(R.id.edt_cvv);
        edt_amount = (EditText) rootView.findViewById(R.id.edt_amount);
        spn_month = (Spinner) rootView.findViewById(R.id.spn_month);
        String[] month = getResources().getStringArray(R.array.month);
        // Uses the context field, so onCreateView must assign it before calling init. Each row is
        // inflated from row_state, with its text placed in tv_state.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.row_state, R.id.tv_state, month);
        spn_month.setAdapter(adapter);

        spn_year = (Spinner) rootView.findViewById(R.id.spn_year);
        String[] year = getResources().getStringArray(R.array.year);
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(context, R.layout.row_state, R.id.tv_state, year);
        spn_year.setAdapter(adapter1);

        btn_update_profile = (Button) rootView.findViewById(R.id.btn_update_profile);
        // Called last because onPostExecute writes into the views bound above.
        getuserdata();


    }

    private void getuserdata() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                // Stays empty if building or sending the request throws. An empty string is not
                // valid JSON, so the parse in onPostExecute then throws, and the failure toast is
                // shown.
                String userresponse = "";
                JSONObject obj = new JSONObject();
                try {
                    // The user id is read from preferences under the key exactly as written, with
                    // an empty-string default when it is absent.
                    obj.put("user_id", Prefs.getPrefInstance().getValue(context, "uer_reg_id", ""));
                    obj.put("api_token", Constant.api_token);
                    userresponse = WebInterface.getInstance().doGetPost(Constant.GET_CUSTOMER_DATA, "POST", obj.toString());
                    Utils.getInstance().d("mytag" + "getcustomer request sent");
                } catch (Exception e) {

                }
                return userresponse;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                progressBar.smoothToHide();
                try {
                    JSONObject mainobj = new JSONObject(s);
                    // A missing status key throws and leads to the failure toast. Any status other
                    // than "1" just hides the bar and leaves the form empty, with no message.
                    String status = mainobj.getString("status");
                    if (status.equals("1")) {
                        // optJSONObject returns null for a missing or non-object value; the next
                        // getString then throws a NullPointerException, which the generic catch
                        // turns into the failure toast.
                        JSONObject dataobj = mainobj.optJSONObject("data");


                        edt_email.setText(dataobj.getString("email"));
                        Log.i("mytag", "customerProfileId : " + dataobj.getString("customerProfileId"));
                        customerProfileId = dataobj.getString("customerProfileId");
                        // Read as a single object, not an array of profiles.
                        JSONObject jsonPay = dataobj.optJSONObject("paymentProfiles");
                        Log.i("mytag", "customerType : " + jsonPay.getString("customerType"));
                        // Fields fill in order, and getString throws on the first missing key. For
                        // example, if "state" is absent, first name through city are shown, state,
                        // zip and phone stay empty, and customerPaymentProfileId is never stored.
                        JSONObject jsonBill = jsonPay.optJSONObject("billTo");
                        edt_firstname.setText(jsonBill.getString("firstName"));
                        edt_lastname.setText(jsonBill.getString("lastName"));
                        edt_address.setText(jsonBill.getString("address"));
                        edt_city.setText(jsonBill.getString("city"));
                        edt_state.setText(jsonBill.getString("state"));
                        edt_zipcode.setText(jsonBill.getString("zip"));
                        edt_phone.setText(jsonBill.getString("phoneNumber"));
                        Log.i("mytag", "customerPaymentProfileId : " + jsonPay.getString("customerPaymentProfileId"));
                        // Stored only after every billTo field was read, so an incomplete billTo
                        // leaves this ID null.
                        customerPaymentProfileId = jsonPay.getString("customerPaymentProfileId");
                        JSONObject jsonPayment = jsonPay.optJSONObject("payment");
                        JSONObject jsonCredit = jsonPayment.optJSONObject("creditCard");
                        // The card number is shown as the server returns it, and updateprofile
                        // sends the field's text back.
                        edt_cardnum.setText(jsonCredit.getString("cardNumber"));
                        String expiredate = jsonCredit.getString("expirationDate");
                        Log.i("mytag", "cardType : " + jsonCredit.getString("cardType"));
                        Log.i("mytag", "IDSSSSSSSSSSS: " + customerProfileId + "," + customerPaymentProfileId);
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
        }.execute();
    }

    private void listener() {

        btn_update_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("mytag", "pay_id : " + customerPaymentProfileId);
                Log.i("mytag", "pro_id : " + customerProfileId);
                // Only email and phone are trimmed, so a name or address made only of spaces is
                // not empty and passes its check below.
                String f_name = edt_firstname.getText().toString();
                String l_name = edt_lastname.getText().toString();
                String address = edt_address.getText().toString();
                String city = edt_city.getText().toString();
                String state = edt_state.getText().toString();
                String zip = edt_zipcode.getText().toString();
                String email = edt_email.getText().toString().trim();
                String month = spn_month.getSelectedItem().toString();
                String year = spn_year.getSelectedItem().toString();
                String phone_num = edt_phone.getText().toString().trim();
                // Fields are checked in order; the first invalid one is reported and stops the update.
                if (!f_name.equals(null) && !f_name.equals("")) {

                } else {
                    // setError shows the message on the field, requestFocus moves the cursor
                    // there, and return keeps the later fields unchecked.
                    edt_firstname.setError("Pleae enter valid firstname.");
                    edt_firstname.requestFocus();
                    return;
                }

                if (!l_name.equals(null) && !l_name.equals("")) {

                } else {
                    edt_lastname.setError("Please enter valid lastname.");
                    edt_lastname.requestFocus();
                    return;
                }

                if (!address.equals(null) && !address.equals("")) {

                } else {
                    edt_address.setError("Please enter valid address.");
                    edt_address.requestFocus();
                    return;
                }

                if (!city.equals(null) && !city.equals("")) {

                } else {
                    edt_city.setError("Please enter valid city.");
                    edt_city.requestFocus();
                    return;
                }

                if (!state.equals(null) && !state.equals("")) {

                } else {
                    edt_state.setError("Please enter valid state.");
                    edt_state.requestFocus();
                    return;
                }
                if (!zip.equals(null) && !zip.equals("")) {

                } else {
                    edt_zipcode.setError("Please enter valid zipcode.");
                    edt_zipcode.requestFocus();
                    return;
                }
                // The email rule lives entirely in Utils.isValidEmail.
                if (Utils.getInstance().isValidEmail(email)) {

                } else {
                    edt_email.setError("Please enter valid email.");
                    edt_email.requestFocus();
                    return;
                }

                // The check is on length alone after trimming, not on digits: "555-123-45" has 10
                // characters and passes, while "+15551234567" has 12 and fails.
                if (!phone_num.equals(null) && !phone_num.equals("") && phone_num.length() == 10) {

                } else {
                    edt_phone.setError("Please enter valid phone number.");
                    edt_phone.requestFocus();
                    return;
                }

                // The selection counts as missing only when its text equals "month", ignoring
                // case. The year check below works the same way with "year".
                if (!month.equalsIgnoreCase("month")) {

                } else {
                    Toast.makeText(context, "Please select month.", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!year.equalsIgnoreCase("year")) {

                } else {
                    Toast.makeText(context, "Please select year.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Passes the IDs the fetch stored, which are null if no fetch has succeeded yet.
                updateprofile(customerProfileId, customerPaymentProfileId);

            }
        });

    }


    private void pushFragment(Fragment fragment, String tag, boolean isBackStack) {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.replace(R.id.container, fragment, tag);
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        if (isBackStack) {
            ft.addToBackStack(tag);
        }
        ft.commitAllowingStateLoss();
    }

    private void pushInnerFragment(Fragment fragment, String tag, boolean isBackStack) {
        FragmentManager manager = getFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.replace(R.id.container, fragment, tag);
        if (isBackStack) {
            ft.addToBackStack(tag);
        }
        ft.commitAllowingStateLoss();
    }

    private void updateprofile(final String customerProfileId, final String customerPaymentProfileId) {
        // The form is read here on the UI thread into finals, so the background thread works on a
        // fixed snapshot rather than touching views.
        final String f_name = edt_firstname.getText().toString();
        final String l_name = edt_lastname.getText().toString();
        final String address = edt_address.getText().toString();
        final String city = edt_city.getText().toString();
        final String state = edt_state.getText().toString();
        final String zip = edt_zipcode.getText().toString();
        final String email = edt_email.getText().toString().trim();
        final String month = spn_month.getSelectedItem().toString();
        final String year = spn_year.getSelectedItem().toString();
        final String phone_num = edt_phone.getText().toString().trim();
        final String cardno = edt_cardnum.getText().toString().trim();
        final String cardNumber;
        // The card number is the only field checked here. An empty value sets the error and
        // returns before any request is made.
        if (cardno.equals("") || cardno.equals(null)) {
            edt_cardnum.setError("please enter cardnum");
            edt_cardnum.requestFocus();
            return;
        } else {
            // Re-read without trim, so a value with surrounding spaces passes the trimmed check
            // but is sent with its spaces.
            cardNumber = edt_cardnum.getText().toString();
        }

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                JSONObject obj = new JSONObject();
                String response = "";
                try {

                    obj.put("f_name", f_name);
                    obj.put("l_name", l_name);
                    obj.put("address", address);
                    obj.put("city", city);
                    obj.put("state", state);
                    obj.put("zip", zip);
                    // The country is always sent as "US", whatever the address fields hold.
                    obj.put("country", "US");
                    obj.put("phone", phone_num);
                    obj.put("cardNumber", cardNumber);
                    // The two spinner strings are joined with no separator, e.g. items "05" and
                    // "30" give "0530".
                    obj.put("expDate", month + year);
                    // JSONObject.put with a null value removes the key, so a null ID is left out
                    // of the body rather than sent as null.
                    obj.put("customerProfileId", customerProfileId);
                    obj.put("customerPaymentProfileId", customerPaymentProfileId);
                    obj.put("api_token", Constant.api_token);
                    // This call uses doPostRequest, unlike the fetch, which goes through doGetPost
                    // with an explicit "POST".
                    response = WebInterface.getInstance().doPostRequest(Constant.UPDATE_CUSTOMER_DATA, obj.toString());
                    Log.i("mytag", "inside json response :: updatepaymentprofile request sent");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.i("mytag", "Response ::" + response);
                // Empty if the request threw, which makes the parse in onPostExecute fail and
                // shows the failure toast.
                return response;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                progressBar.smoothToHide();
                try {

                    JSONObject mainobj = new JSONObject(s);
                    String status = mainobj.getString("status");
                    // Only status "1" gives feedback; any other status hides the bar and shows
                    // nothing.
                    if (status.equals("1")) {
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
                        builder1.setTitle("Success");
                        builder1.setMessage("User Profile saved");
                        // The dialog cannot be dismissed with back or an outside tap, only with
                        // OK, which just closes it and leaves the form as it is.
                        builder1.setCancelable(false);
                        builder1.setPositiveButton(
                                "OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                        progressBar.smoothToHide();
                        AlertDialog alert11 = builder1.create();
                        alert11.show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, R.string.request_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Shown on the UI thread before the background work starts, and hidden again in
                // onPostExecute.
                progressBar.smoothToShow();
            }
        }.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_customer_edit_profile, container, false);
        // Captured before init and listener, since the spinner adapters, async tasks, toasts and
        // dialog all use this field.
        context = getContext();
        init();
        // Must follow init, which binds the button this method attaches the click handler to.
        listener();
        return rootView;
    }
}
