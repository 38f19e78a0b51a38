/*
 * Takes card details for cart rows handed over by the cart and posts one payment request for them.
 * The constructor stores the rows, their quantities and the recurring flag, and the amount comes
 * from the "price" argument. init shows that amount and wires Pay, which checks the card number
 * and expiry before pay builds the body. Rows go out as comma-joined cart ids in the same order as
 * quantity, and recurring picks the single or monthly endpoint.
 */
package com.dalvetra.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvetra.R;
import com.dalvetra.model.MyCartData;
import com.dalvetra.utils.Constant;
import com.dalvetra.utils.JsonPostTask;
import com.dalvetra.utils.Prefs;
import com.dalvetra.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Card form that pays cart rows: the one-time cart as a whole (recurring "0") or one monthly row
 * (recurring "1"). The amount is the fee-inclusive total the cart handed on as "price".
 */
public class PaymentFragment extends BaseFragment {

    private ArrayList<MyCartData> items;
    private String quantity, recurring;
    private EditText edt_cardnum, edt_cvv;
    private Spinner spn_month, spn_year;

    public PaymentFragment() {
    }

    /**
     * quantity holds the rows' quantities in the order of items, comma separated.
     */
    @SuppressLint("ValidFragment")
    public PaymentFragment(ArrayList<MyCartData> items, boolean wholeCart, String quantity, String recurring, boolean oneTime) {
        this.items = items;
        this.quantity = quantity;
        // recurring is read in pay: "0" selects the single endpoint and any other value the
        // monthly one.
        this.recurring = recurring;
    }

    @Override
    protected void init() {
        super.init();
        ((TextView) rootView.findViewById(R.id.tv_amount)).setText("$" + amount());
        edt_cardnum = (EditText) rootView.findViewById(R.id.edt_cardnum);
        edt_cvv = (EditText) rootView.findViewById(R.id.edt_cvv);
        spn_month = (Spinner) rootView.findViewById(R.id.spn_month);
        spn_month.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.row_state, R.id.tv_state, getResources().getStringArray(R.array.month)));
        spn_year = (Spinner) rootView.findViewById(R.id.spn_year);
        spn_year.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.row_state, R.id.tv_state, getResources().getStringArray(R.array.year)));
        ((Button) rootView.findViewById(R.id.btn_pay)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cardNumber = edt_cardnum.getText().toString().trim();
                // Only the length is checked: 13 to 19 characters after trimming pass. A 13-digit
                // number is accepted; a 12- or 20-digit one is refused.
                if (cardNumber.length() < 13 || cardNumber.length() > 19) {
                    edt_cardnum.setError("Please enter valid card number.");
                    edt_cardnum.requestFocus();
                } else if (spn_month.getSelectedItemPosition() == 0 || spn_year.getSelectedItemPosition() == 0) {
                    Toast.makeText(getContext(), "Please select expiry month and year.", Toast.LENGTH_SHORT).show();
                } else {
                    pay(cardNumber);
                }
            }
        });
    }

    /** The price in dollars to two decimals: the one-time cart hands on its shown total, a monthly row its raw double total. */
    private String amount() {
        // Commas are stripped before formatting, so a shown total such as "1,234.50" reaches
        // getDisplayPrice as "1234.50". The arguments must carry "price", or this throws.
        return Utils.getDisplayPrice(getArguments().getString("price").replace(",", ""));
    }

    private void pay(String cardNumber) {
        StringBuilder cartIds = new StringBuilder();
        for (MyCartData item : items) {
            // A separator is added only when the builder already holds an id, so cart ids 12 and
            // 15 give "12,15" with no leading comma.
            cartIds.append(cartIds.length() > 0 ? "," : "").append(item.getCart_id());
        }
        JSONObject body = new JSONObject();
        try {
            body.put("user_id", Prefs.getPrefInstance().getValue(getContext(), Constant.USER_REG_ID, ""));
            body.put("cart_id", cartIds.toString());
            body.put("quantity", quantity);
            // Recomputed from the same argument, so the amount sent matches the one shown.
            body.put("amount", amount());
            body.put("cardNumber", cardNumber);
            // The month item is followed directly by the year item, with no separator between
            // them.
            body.put("expDate", spn_month.getSelectedItem().toString() + spn_year.getSelectedItem().toString());
            body.put("cvv", edt_cvv.getText().toString());
            body.put("api_token", Constant.api_token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        progressBar.smoothToShow();
        new JsonPostTask(recurring.equals("0") ? Constant.PAYMENT_SINGLE : Constant.PAYMENT_MONTHLY, body) {
            @Override
            protected void onResult(JSONObject response) throws JSONException {
                progressBar.smoothToHide();
                // Every reply shows the server's msg; only the title tells success from failure.
                new AlertDialog.Builder(getContext())
                        .setTitle(response.getString("status").equals("1") ? "Success" : "Failed")
                        .setMessage(response.getString("msg"))
                        .setPositiveButton("OK", null).show();
            }
        }.execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_payment, container, false);
        init();
        return rootView;
    }
}
