/*
 * Fetches the user's past subscription orders and lists them, showing a refund-request button only
 * when at least one order exists. onCreateView inflates the list layout, caches the context in
 * mContext and calls init, which wires the RecyclerView and the button and then starts
 * getorderdata. That AsyncTask posts the stored user id and API token. On the UI thread it turns a
 * status "1" reply into MyOrderData items, sets a new UserOrderAdapter and updates the button. The
 * refund button only opens an inquiry dialog.
 */
package com.dalvetra.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.dalvetra.R;
import com.dalvetra.adapter.UserOrderAdapter;
import com.dalvetra.model.MyOrderData;
import com.dalvetra.utils.Constant;
import com.dalvetra.utils.Prefs;
import com.dalvetra.utils.WebInterface;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyOrderFragment extends BaseFragment {
    private RecyclerView rv_my_orders;
    private UserOrderAdapter mAdapter;
    private Button btnRefund;
    /**
     * Set in onCreateView before init. Both init and the background request read it, so running
     * them earlier would hand them null.
     */
    private Context mContext;

    /**
     * Replaced by each reply with status "1", and read by showAndHideButton to decide the button's
     * visibility.
     */
    ArrayList<MyOrderData> orderList = new ArrayList<>();

    public MyOrderFragment() {
    }


    @SuppressLint("StaticFieldLeak")
    private void getorderdata() {
        // Reset before sending, so the list stays empty until a "1" reply fills it.
        orderList=new ArrayList<>();
        new AsyncTask<Void, Void, String>() {


            @Override
            protected String doInBackground(Void... voids) {

                String result = "";
                JSONObject jsonObject = new JSONObject();
                try {
                    Prefs prefs = Prefs.getPrefInstance();
                    // Uses the cached context. With no id stored under "uer_reg_id", the request
                    // goes out with an empty user_id.
                    String uid = prefs.getValue(mContext, "uer_reg_id", "");
                    Log.i("mytag", "uid :: " + uid);
                    jsonObject.put("user_id", uid);
                    jsonObject.put("api_token", Constant.api_token);
                    Log.i("mytag", "json object :: user_id=" + uid);
                    // On any exception result stays "". onPostExecute then fails to parse it and
                    // shows the request-failed toast.
                    result = WebInterface.getInstance().doPostRequest(Constant.MY_ORDER, jsonObject.toString());
                    Log.i("mytag ", "Response :: " + result);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Hidden before parsing, so the bar disappears on success, on failure and for
                // every status.
                progressBar.smoothToHide();
                try {
                    JSONObject resultObject = new JSONObject(s);
                    String status = resultObject.getString("status");
                    Log.i("mytag", "Status :: " + status);
                    // Only "1" and "0" are acted on. Any other status leaves the list and the
                    // button as they were and shows no message.
                    if (status.equals("1")) {
                        // This reply's own list, so an earlier request still running adds nothing
                        // to it.
                        orderList = new ArrayList<>();

                        JSONArray resultdata = resultObject.getJSONArray("data");

                        for (int i = 0; i < resultdata.length(); i++) {
                            JSONObject jsonObject = resultdata.optJSONObject(i);

                            // getString throws on a missing key, which aborts the whole list into
                            // the request-failed toast. Values are kept exactly as the server sent
                            // them, without trimming.
                            String title = jsonObject.getString("sub_name").toString();
                            String price = jsonObject.getString("price").toString();
                            String date = jsonObject.getString("date").toString();
                            String sub_id = jsonObject.getString("subscription_id").toString();
                            orderList.add(new MyOrderData(title,price,date,sub_id));
                            if(orderList != null){
                                orderList.isEmpty();
                            }
                        }

                        mAdapter = new UserOrderAdapter(mContext, getActivity().getSupportFragmentManager(), orderList);
                        rv_my_orders.setAdapter(mAdapter);
                        // Called after the adapter is set, so the button matches the list just
                        // shown. A "1" reply with an empty data array hides it.
                        showAndHideButton();
                    }
                    if (status.equals("0")) {
                        Toast.makeText(mContext, "No Previous Orders.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, R.string.request_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.smoothToShow();
            }
        }.execute();
    }

    /**
     * Shows dialog_inquiry as the dialog body, with a fixed prompt above it. The OK button closes
     * the dialog.
     */
    private void inquiryExplanationDialogBox(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        final View inflate = getLayoutInflater().inflate(R.layout.dialog_inquiry, null);
        alertDialogBuilder.setView(inflate);
        alertDialogBuilder.setMessage("Please give a brief explanation of your request or inquiry");
        alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
               dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void showAndHideButton(){
        // Visible for one or more orders. Otherwise the button is GONE, so it takes no layout
        // space.
        if(orderList != null && !orderList.isEmpty()){
            btnRefund.setVisibility(View.VISIBLE);
        }else {
            btnRefund.setVisibility(View.GONE);
        }
    }

    @Override
    protected void init() {
        super.init();
        rv_my_orders = (RecyclerView) rootView.findViewById(R.id.rv_app);
        // Both views come from fragment_list, so that layout must contain btn_refund_request.
        btnRefund = (Button) rootView.findViewById(R.id.btn_refund_request);
        rv_my_orders.setLayoutManager(new LinearLayoutManager(mContext));
        rv_my_orders.setItemAnimator(new DefaultItemAnimator());
        btnRefund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inquiryExplanationDialogBox();
            }
        });
        // The request starts last, so the RecyclerView and the button exist before its reply can
        // touch them.
        getorderdata();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_list, container, false);
        // Must come before init, which uses mContext for the layout manager and for the request.
        mContext = getContext();
        init();
        return rootView;
    }
}
