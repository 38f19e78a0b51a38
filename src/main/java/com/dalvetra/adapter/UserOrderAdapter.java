/*
 * Lists the user's orders and lets some of them be cancelled. Each row shows the name, the day
 * part of the stored date, and a price: the raw price for items named "Custom", otherwise a total
 * built from the price and the tax and fee rates in Prefs. The cancel button appears only when the
 * subscription id is neither "0" nor "1". Pressing it asks for confirmation and posts the cancel
 * request on a background thread. On success the row is removed once the user acknowledges the
 * dialog. The Context used for dialogs, toasts and Prefs comes from the constructor.
 */
package com.dalvetra.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvetra.R;
import com.dalvetra.model.MyOrderData;
import com.dalvetra.utils.Constant;
import com.dalvetra.utils.Prefs;
import com.dalvetra.utils.WebInterface;

import org.json.JSONObject;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class UserOrderAdapter extends RecyclerView.Adapter<UserOrderAdapter.MyViewHolder> {

    /**
     * Money pattern with thousands separators and two decimals, e.g. 1234.5 shows as "1,234.50".
     */
    private DecimalFormat df;

    class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_product_name, tv_menufacturer, tv_price;
        LinearLayout buttonsLayout, outerLayout;
        public Button btn_cancle_order;

        public MyViewHolder(View view) {
            super(view);
            tv_product_name = view.findViewById(R.id.tv_product_name);
            tv_menufacturer = view.findViewById(R.id.tv_manufacturer);
            tv_price = view.findViewById(R.id.tv_price);
            btn_cancle_order = view.findViewById(R.id.btn_cancle_order);
            buttonsLayout = (LinearLayout) view.findViewById(R.id.ll_btns);
            outerLayout = (LinearLayout) view.findViewById(R.id.outer_ll);
        }
    }

    /**
     * Kept by reference, so a removal here also shortens the caller's list.
     */
    private List<MyOrderData> orderList;
    Context context;
    private FragmentManager fragmentManager;

    public UserOrderAdapter(Context context, FragmentManager fragmentManager, List<MyOrderData> sub_list) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.orderList = sub_list;
        df = new DecimalFormat("###,###,###,###.00");
    }


    /**
     * Sends the subscription id and API token to the cancel endpoint off the main thread. Only
     * status "1" produces anything on screen; any other status is passed over without a message.
     */
    @SuppressLint("StaticFieldLeak")
    final void cancelOredr(final String SubpId ,final MyOrderData data) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String result = "";
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("subscription_id", SubpId);
                    Log.i("mytag", "Json cancel :" + jsonObject.toString());
                    jsonObject.put("api_token", Constant.api_token);
                    WebInterface wi = WebInterface.getInstance();
                    String res = wi.doPostRequest(Constant.CANCEL_ORDER, jsonObject.toString());
                    Log.i("mytag", "Response : " + res);
                    result = res;

                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.i("mytag","Response : "+result);
                return result;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                try {
                    // An empty body from a failed request throws here, the failure is shown, and
                    // the row stays.
                    JSONObject object = new JSONObject(s);
                    if (object.getString("status").equals("1"))
                    {
                        AlertDialog.Builder dialog=new AlertDialog.Builder(context);
                        dialog.setTitle("Success");
                        dialog.setCancelable(false);
                        dialog.setMessage("your Subscription plan has been succesfully canceld..");
                        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The row is found by the item itself, so it goes from its current
                                // index even if earlier rows were removed; -1 for an item already
                                // gone makes removeItem do nothing.
                                removeItem(orderList.indexOf(data));

                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, R.string.request_failed, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }.execute();
    }


    /**
     * Scales, rounds to the nearest whole number and scales back, e.g. round(7.456, 1) gives
     * 74.56, then 75, then 7.5. Negative places throw IllegalArgumentException.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();
        long factor = (long) Math.pow(10, places);
        value = value * factor;
        double tmp = Math.round(value);
        return tmp / factor;

    }

    @Override
    public int getItemCount() {
        return orderList.size();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final MyOrderData data = orderList.get(position);

        final String sub_name = data.getSub_name();
        String price = data.getPrice();
        String date=data.getDate();
        final String subscription_id =data.getSubscription_id();
        // Subscription ids "0" and "1" get no cancel button; every other id shows it.
        if (subscription_id.equals("0") || subscription_id.equals("1"))
        {
            holder.btn_cancle_order.setVisibility(View.GONE);
        } else {
            holder.btn_cancle_order.setVisibility(View.VISIBLE);
        }
        holder.tv_product_name.setText(sub_name);
        // Parses the full timestamp and reformats it as year-month-day, dropping the time of day.
        // A parse failure is only logged here.
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.ENGLISH);
        Date date1 = null;
        try {
            date1 = parser.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
        String format = formatter.format(date1);
        holder.tv_menufacturer.setText(format);
        // The name is trimmed and compared ignoring case, so " custom " matches too. Such rows
        // show the price as stored, with no tax or fees added.
        if (orderList.get(position).getSub_name().trim().equalsIgnoreCase("Custom")) {
            holder.tv_price.setText("$ " + price);
        } else {
            // Total = price + tax + percentage fee on (price + tax) + flat convenience fee
            double Subprice = Double.parseDouble(price);
            double Tax = Double.parseDouble(Prefs.getPrefInstance().getValue(context, "tax", ""));
            double convenience_fees_percent = Double.parseDouble(Prefs.getPrefInstance().getValue(context, "convenience_fees_percent", ""));
            double convenience_fees_value = Double.parseDouble(Prefs.getPrefInstance().getValue(context, "convenience_fees", ""));
            // Example: price 50, tax 10, percent 2, flat fee 1 give tax 5, a percentage charge of
            // 2 times 55 over 100 = 1.1, and a total of 56.1 + 1 = 57.1, shown as "$ 57.10".
            double tax_amount = (Tax * Subprice) / 100;
            double p_charge = (convenience_fees_percent * (round(Subprice, 2) + round(tax_amount, 2))) / 100;
            double total_count = round((round(Subprice, 2) + round(tax_amount, 2)) + round(p_charge, 2), 2) + round(convenience_fees_value, 2);
            holder.tv_price.setText("$ " + df.format(total_count));
        }


        // Set on every row, but it can fire only where the button is visible.
        holder.btn_cancle_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder ab = new AlertDialog.Builder(context);
                // Nothing is sent to the server unless the user taps Yes.
                ab.setMessage("Are you sure want to cancel order?");
                ab.setCancelable(false);
                ab.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    cancelOredr( subscription_id, data);
                        dialog.dismiss();
                    }
                });
                ab.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    }
                });
                ab.show();
            }
        });
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent, since RecyclerView adds the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_my_order, parent, false);

        return new MyViewHolder(itemView);
    }

    /**
     * Ignores a null list or an index outside 0..size-1; otherwise removes the item and redraws
     * every row.
     */
    public void removeItem(int position) {
        if (orderList != null && position >= 0 && position < orderList.size()) {
            orderList.remove(position);
            notifyDataSetChanged();
        }
    }
}
