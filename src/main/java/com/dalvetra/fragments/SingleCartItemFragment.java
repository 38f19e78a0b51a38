/*
 * Shows the user's cart as a list, lets them change quantities or delete items, and moves on to
 * payment. init finds the views and starts getCartData, which posts the user id to the cart
 * endpoint off the main thread and, on status "1", fills cartItems and hands that same list to an
 * inner adapter. The adapter prices each row from the item's amount and from tax and fee settings
 * read from preferences. When the last row binds, it writes the cart total into the shared amount
 * view and the sub-price sum into the fragment's all_sub_total. Tapping total_pay reads that
 * amount and opens PaymentFragment with the list, a quantity string and the subtotal.
 */
package com.dalvetra.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvetra.R;
import com.dalvetra.model.MyCartData;
import com.dalvetra.utils.Constant;
import com.dalvetra.utils.Prefs;
import com.dalvetra.utils.Utils;
import com.dalvetra.utils.WebInterface;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SingleCartItemFragment extends BaseFragment {
    private RecyclerView rv_my_cart;
    private UserSingleCartAdapter mAdapter;
    private Context mContext;
    /**
     * Filled by getCartData and given to the adapter by reference, so the adapter's quantity and
     * price edits show up here and in what the pay button sends.
     */
    ArrayList<MyCartData> cartItems;
    /**
     * After getCartData, cartId, productId, productName, subImageUrl and priceAmount hold the last
     * item of the response, since each loop pass overwrites them.
     */
    String cartId, productId, productName, subImageUrl, priceAmount, recurring, subCategories, detail;
    String itemId;
    private TextView amount, total_pay;
    /**
     * Sum of every item's sub price, written by the adapter when the last row binds; it is sent to
     * payment as the total argument.
     */
    private double all_sub_total;
    private String onetime = "";
    private String total_with_text, cat_id;

    /**
     * Joins item quantities in list order with commas, so quantities 2, 1 and 3 give "2,1,3"; an
     * empty list gives an empty string.
     */
    private String getStringFromArray(final ArrayList<MyCartData> arrayList) {
        StringBuilder stringBuilder = new StringBuilder();
        for (final MyCartData item : arrayList) {
            stringBuilder.append(item.getQuantity()).append(",");
        }
        // drop the trailing comma
        if (stringBuilder.length() > 0) {
            stringBuilder.setLength(stringBuilder.length() - 1);
        }
        return stringBuilder.toString();
    }

    /**
     * Loads the cart in the background. A fresh empty list is assigned before the request, so a
     * reload never appends to old items.
     */
    @SuppressLint("StaticFieldLeak")
    private void getCartData() {

        cartItems = new ArrayList<>();
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... voids) {
                String response = "";
                JSONObject param = new JSONObject();

                try {
                    param.put("user_id", Prefs.getPrefInstance().getValue(mContext, "uer_reg_id", ""));
                    param.put("recurring", "0");
                    param.put("api_token", Constant.api_token);
                    // Any exception while building or posting leaves response empty, which the
                    // JSON parse in onPostExecute then rejects.
                    response = WebInterface.getInstance().doPostRequest(Constant.MY_CART, param.toString());

                    Log.i("mytag ", "Response :: " + response);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Log.i("mytag ", "Response :: " + response);


                return response;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Hidden before parsing so the progress bar goes away whether or not the response
                // is usable.
                progressBar.smoothToHide();

                try {
                    JSONObject object = new JSONObject(s);
                    // Only status "1" builds the list and the adapter. Any other status leaves
                    // cartItems empty and sets no adapter, and a body that is not JSON is caught
                    // and printed.
                    if (object.getString("status").equals("1")) {

                        JSONArray jsonArray = object.getJSONArray("data");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            // optJSONObject gives null for an entry that is not an object; the
                            // getString below then throws, and the catch skips the rest of the
                            // list and the adapter.
                            JSONObject obj = jsonArray.optJSONObject(i);


                            cartId = obj.getString("cart_id").toString();
                            Log.d("mytag", cartId);
                            productId = obj.getString("product_id").toString();
                            productName = obj.getString("product_name").toString();
                            subImageUrl = obj.getString("sub_img_1").toString();
                            priceAmount = obj.getString("amount").toString();
                            cat_id = obj.getString("category_id");
                            String sub_price = obj.getString("amount").toString();

                            cartItems.add(new MyCartData(cartId, productId, productName, subImageUrl, priceAmount, "1", sub_price, "", cat_id));
                        }
                        // The adapter receives the amount view so it can write the cart total
                        // there, and true for IsSingle, which hides the per-row pay buttons.
                        mAdapter = new UserSingleCartAdapter(getActivity().getSupportFragmentManager(), cartItems, amount, true);
                        rv_my_cart.setAdapter(mAdapter);
                    }
                } catch (Exception e) {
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

    /**
     * Puts the given strings into the new fragment's arguments under fixed keys, then swaps it
     * into R.id.container; with isAddToStack, back returns here. commitAllowingStateLoss lets the
     * commit run even after the activity saved its state, in which case the change is not part of
     * the saved state.
     */
    private void pushInnerFragment(final Fragment fragment, final String tag,
                                   final boolean isAddToStack, final String name, final String price,
                                   final String setDetails, final String productId, final String cartId, final String recurring, final String onetimeButton,
                                   final String subCategories, final String ID, final String total) {
        final FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        Bundle b = new Bundle();
        b.putString("name", name);
        b.putString("price", price);
        b.putString("detail", setDetails);
        b.putString("id", productId);
        b.putString("cart_id", cartId);
        b.putString("recurring", recurring);
        b.putString("onetime_button", onetimeButton);
        b.putString("sub_categories", subCategories);
        b.putString("ID", ID);
        b.putString("total", total);

        fragment.setArguments(b);
        transaction.replace(R.id.container, fragment, tag);
        if (isAddToStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void init() {
        super.init();

        rv_my_cart = (RecyclerView) rootView.findViewById(R.id.rv_my_cart);
        rv_my_cart.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_my_cart.setItemAnimator(new DefaultItemAnimator());
        amount = (TextView) rootView.findViewById(R.id.amount);
        total_pay = (TextView) rootView.findViewById(R.id.total_pay);

        // The adapter, and so mAdapter, exists only after a status "1" response has arrived.
        getCartData();

        total_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sent to the next screen as the onetime_button argument.
                onetime = "false";

                total_with_text = amount.getText().toString();

                // A cart whose total shows "0.00", such as one emptied by deletions, does not
                // proceed to payment.
                if (!total_with_text.equals("0.00")) {
                    // This is the same list object as cartItems, so both the list and the quantity
                    // string below reflect the adapter's current quantities.
                    ArrayList<MyCartData> arrayList = mAdapter.getCartItems();
                    String resultString = getStringFromArray(arrayList);
                    Utils.getInstance().d("result : " + resultString);

                    // The displayed, formatted total goes in as price and the raw sub-price sum as
                    // total; the other strings come from this fragment's fields.
                    pushInnerFragment(new PaymentFragment(cartItems, true, resultString, "0", true), "payment", true, productName, total_with_text, detail, productId, cartId, recurring, onetime, subCategories, itemId, "" + all_sub_total);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_mycart, container, false);
        // mContext must be set before init, because getCartData reads the user id through it.
        mContext = getContext();
        init();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    public class UserSingleCartAdapter extends RecyclerView.Adapter<UserSingleCartAdapter.MyViewHolder> {
        private ArrayList<MyCartData> orderList;

        /**
         * Quantities stay within 1 to 100 inclusive; plus and minus change nothing at these
         * bounds.
         */
        private int min = 1, max = 100;
        private TextView amount;

        private FragmentManager fragmentManager;
        private String payment_status;
        private DecimalFormat df;
        /**
         * Last computed cart total; removeItem lowers it when an item is deleted.
         */
        private double cart_total;
        private String onetime = "";
        private Boolean IsSingle;
        /**
         * Taken from a bound row view in onBindViewHolder. Dialogs, toasts and preference reads
         * here use it, so they work only after some row has been bound.
         */
        Context context;

        public UserSingleCartAdapter(FragmentManager fragmentManager, ArrayList<MyCartData> cartItems, TextView amount, Boolean IsSingle) {
            this.fragmentManager = fragmentManager;
            orderList = cartItems;
            this.amount = amount;
            this.IsSingle = IsSingle;
            // Values are grouped with commas and always show two decimals and an integer digit. For
            // example, 1234.5 formats as "1,234.50" and 0 as "0.00".
            df = new DecimalFormat("###,###,###,##0.00");
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView tv_name, tv_price, tv_quantity;
            public Button btn_pay, btn_less, btn_plus;
            public ImageView btn_info, image;
            public View btn_del;

            public MyViewHolder(View view) {
                super(view);
                tv_name = (TextView) view.findViewById(R.id.tv_name);
                tv_name.setSelected(true);
                tv_price = (TextView) view.findViewById(R.id.tv_price);
                tv_quantity = (TextView) view.findViewById(R.id.tv_quantity);
                image = (ImageView) view.findViewById(R.id.img);
                btn_pay = (Button) view.findViewById(R.id.btn_pay);
                btn_del = view.findViewById(R.id.btn_del);
                btn_less = (Button) view.findViewById(R.id.btn_less);
                btn_plus = (Button) view.findViewById(R.id.btn_plus);
                btn_info = (ImageView) view.findViewById(R.id.btn_Info);
            }
        }

        /**
         * Adds each item's total_price, as stored during binding, then stores the sum in
         * preferences, shows it in amount and keeps it in cart_total. For example, rows at 11.42
         * and 5.00 show "16.42".
         */
        private void allItemTotalPrice() {
            double total_pay = 0;
            for (int i = 0; i < orderList.size(); i++) {
                double total_price = Double.parseDouble(orderList.get(i).getTotal_price());
                total_pay = total_pay + total_price;
            }
            Prefs.getPrefInstance().setValue(context, "", total_pay + "");
            amount.setText(df.format(total_pay));
            cart_total = total_pay;
        }

        /**
         * Writes into the fragment's all_sub_total, so quantity changes reach the value the pay
         * button sends.
         */
        private void allItemsubTotalPrice() {
            double total_pay = 0;
            for (int i = 0; i < orderList.size(); i++) {
                double sub_price = Double.parseDouble(orderList.get(i).getSub_price());
                total_pay = total_pay + sub_price;
            }
            all_sub_total = total_pay;
        }


        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.temporary_cart_design, parent, false);
            return new MyViewHolder(itemView);
        }

        /**
         * Returns the live list rather than a copy, typed as a raw ArrayList.
         */
        public ArrayList getCartItems() {
            return orderList;
        }

        /**
         * Asks the server to delete a cart row by id in the background. The item is identified by
         * data, not by position, because positions can shift before the user confirms.
         */
        @SuppressLint("StaticFieldLeak")
        final void deletecart(final String cartId, final int position, final MyCartData data) {
            new AsyncTask<Void, Void, String>() {

                @Override
                protected String doInBackground(Void... voids) {
                    String response = "";
                    JSONObject param = new JSONObject();

                    try {
                        param.put("id", cartId);
                        param.put("api_token", Constant.api_token);
                        Log.i("mytag", "json object :: " + param.toString());
                        response = WebInterface.getInstance().doPostRequest(Constant.DELETE_CART, param.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Log.i("mytag ", "Response :: " + response);

                    return response;
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    try {
                        JSONObject object = new JSONObject(s);
                        Log.i("mytag", "Status :: " + object.getString("status"));

                        // The item is removed locally only after the server reports status "1" and
                        // the user taps Ok. Any other status, or a failed request, leaves the list
                        // unchanged and says so.
                        if (object.getString("status").equals("1")) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle("Success");
                            builder.setMessage(object.getString("msg"));
                            builder.setCancelable(false);

                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // indexOf finds where data sits now; if it is gone, the -1
                                    // makes removeItem do nothing.
                                    removeItem(orderList.indexOf(data), data);

                                    dialog.dismiss();

                                }
                            });
                            builder.show();
                        } else {
                            Toast.makeText(context, object.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failed request leaves an empty response, so the JSON parse fails and
                        // ends up here.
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
         * Shows one row's price breakdown with a dollar sign and df's two-decimal format. The
         * convenience line adds the percentage fee to the fixed fee, so 0.324 and 0.30 show
         * "$0.62".
         */
        private void openInfoDialog(double price, double tax_amount, double convenienceFeePerc, double convenienceFee, double total_price) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The transparent window background means only the layout's own background shows
            // around the content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_tax_info);

            TextView base_price = (TextView) dialog.findViewById(R.id.base_price_text);
            TextView tax_price = (TextView) dialog.findViewById(R.id.tax_price);
            TextView convenience_fee = (TextView) dialog.findViewById(R.id.convenience_fee_price);
            TextView totle_fee = (TextView) dialog.findViewById(R.id.totle_fee);

            base_price.setText("$" + df.format(price));
            tax_price.setText("$" + df.format(tax_amount));
            convenience_fee.setText("$" + df.format(convenienceFeePerc + convenienceFee));
            totle_fee.setText("$" + df.format(total_price));

            dialog.show();
        }


        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int i) {
            final MyCartData data = orderList.get(i);

            context = holder.btn_del.getContext();
            // The fragment always passes true, so pay buttons are hidden on this screen.
            if (!IsSingle) {
                holder.btn_pay.setVisibility(View.VISIBLE);
            } else {
                holder.btn_pay.setVisibility(View.GONE);
            }
            final String sub_name = data.getSub_name();
            final String sub_price = data.getSub_price();
            final String sub_id = data.getP_id();
            final String sub_img_1 = data.getSub_img_1();
            final String cart_id = data.getCart_id();
            holder.tv_name.setText(sub_name);
            Utils.getInstance().loadGlide(holder.tv_name.getContext(), holder.image, sub_img_1);
            holder.tv_quantity.setText(data.getQuantity());

            final double price = Double.parseDouble(sub_price);
            // These preference values must be numeric strings; the empty default makes parseDouble
            // throw and stops the bind.
            double tax = Double.parseDouble(Prefs.getPrefInstance().getValue(context, "tax", ""));
            double convenience_fees_percent = Double.parseDouble(Prefs.getPrefInstance().getValue(context, "convenience_fees_percent", ""));
            final double convenience_fees = Double.parseDouble(Prefs.getPrefInstance().getValue(context, "convenience_fees", ""));

            // price plus tax, then the percentage convenience fee, then the fixed convenience fee, rounding to cents along the way
            final double tax_amount = price * tax / 100;
            double new_price = round(price, 2);
            double new_tax = round(tax_amount, 2);
            double price_with_tax = new_price + new_tax;
            final double percent_fee = price_with_tax * convenience_fees_percent / 100;
            final double rounded_percent_fee = round(percent_fee, 2);
            final double subtotal = rounded_percent_fee + price_with_tax;
            final double rounded_subtotal = round(subtotal, 2);
            final double fixed_fee = round(convenience_fees, 2);
            // Example: price 10, tax 8, percent fee 3 and fixed fee 0.30 give tax 0.80, 10.80 with
            // tax, a percentage fee of 0.324 rounded to 0.32, subtotal 11.12 and total 11.42.
            final double total_price = rounded_subtotal + fixed_fee;
            // Stored on the item as a string so allItemTotalPrice and removeItem can read it back.
            orderList.get(i).setTotal_price(total_price + "");

            holder.tv_price.setText(df.format(total_price));

            Log.e("calculate tax", price_with_tax + "====>" + subtotal + "===>" + total_price);
            // Cart totals are recalculated only when the last position is bound. A change to any
            // row must therefore rebind the whole list, which is why the handlers below call
            // notifyDataSetChanged; the layout keeps every row laid out, so the last one rebinds.
            if (i == orderList.size() - 1) {
                /* This is the last item in the list of orderList's orders*/
                allItemsubTotalPrice();
                allItemTotalPrice();
            }

            holder.btn_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the unrounded price, tax and percentage fee; the dialog rounds them
                    // only for display.
                    openInfoDialog(price, tax_amount, percent_fee, convenience_fees, total_price);
                }
            });

            holder.btn_plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing this listener ignores repeat taps until notifyDataSetChanged
                    // rebinds the row and attaches a new one.
                    v.setOnClickListener(null);

                    // i is the position at bind time, while the quantity is read from the list at
                    // click time.
                    int selected_quantity_plus = Integer.parseInt(orderList.get(i).getQuantity());

                    if (selected_quantity_plus < max) {
                        selected_quantity_plus = selected_quantity_plus + 1;
                        Log.d("mytag", "after plus clicked Selected quentity : " + selected_quantity_plus);
                        double price = Double.parseDouble(orderList.get(i).getUpdated_sub_price());
                        // The row's sub price becomes the new quantity times the unit price from
                        // getUpdated_sub_price, so quantity 3 at 4.50 gives 13.5.
                        double tot_price_plus = selected_quantity_plus * price;

                        orderList.get(i).setQuantity(String.valueOf(selected_quantity_plus));
                        orderList.get(i).setSub_price(String.valueOf(tot_price_plus));
                        // The new sub price also feeds all_sub_total once the last row rebinds.
                        notifyDataSetChanged();
                    }
                }
            });

            holder.btn_less.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setOnClickListener(null);

                    int selected_quentity_minus = Integer.parseInt(orderList.get(i).getQuantity());

                    // At quantity 1 nothing changes; an item leaves the cart only through the
                    // delete button.
                    if (selected_quentity_minus > min) {
                        selected_quentity_minus = selected_quentity_minus - 1;
                        Log.e("quantity", selected_quentity_minus + "");
                        double sub_price = Double.parseDouble(orderList.get(i).getUpdated_sub_price());
                        // Going from 3 to 2 at a unit price of 4.50 gives a sub price of 9.0.
                        double tot_sub_price = selected_quentity_minus * sub_price;

                        orderList.get(i).setQuantity(String.valueOf(selected_quentity_minus));
                        orderList.get(i).setSub_price(String.valueOf(tot_sub_price));
                        notifyDataSetChanged();
                    }
                }
            });


            holder.btn_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion is confirmed first; only Yes sends the server request.
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(holder.btn_del.getContext());
                    builder.setMessage("Are you sure you want to remove item?");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deletecart(cart_id, i, data);
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            });
        }


        /**
         * Ignores a null list or an out-of-range pos, such as the -1 from a failed lookup.
         * Otherwise it subtracts the item's stored total from cart_total and drops the item; for a
         * list that is still non-empty, rebinding the last row recalculates every total.
         */
        public void removeItem(int pos, MyCartData data) {

            if (orderList != null && pos >= 0 && pos < orderList.size()) {
                double amount = Double.parseDouble(data.getTotal_price());
                cart_total = cart_total - amount;
                orderList.remove(pos);
                // No row is left to rebind and refresh the total, so show the empty cart's total.
                if (orderList.isEmpty()) this.amount.setText("0.00");
                notifyDataSetChanged();
            }
        }

        @Override
        public int getItemCount() {
            return orderList.size();
        }

        /**
         * Rounds half up to the given places by scaling with 10 to the power of places and
         * applying Math.round. For example, 1.236 with 2 places gives 123.6, then 124, then 1.24;
         * negative places throw.
         */
        public double round(double value, int places) {
            if (places < 0) throw new IllegalArgumentException();

            long factor = (long) Math.pow(10, places);
            value = value * factor;
            long tmp = Math.round(value);
            return (double) tmp / factor;
        }
    }

}
