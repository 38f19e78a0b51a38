/*
 * Shows the cart as a list of rows and drives what each row can do. Each bind computes the row's
 * total from its sub-price and the tax and fee rates in Prefs, writes that total back into the
 * item, and stores the row's Context in a shared field. The delete reply and the fee dialog use
 * that field, so a row must be bound before they run. The plus and minus buttons rewrite the
 * item's quantity and sub-price and rebind every row, which recomputes the totals. Pay opens a
 * payment screen for that one item, and delete confirms, asks the server, and drops the row once
 * the success dialog is acknowledged.
 */
package com.dalvetra.adapter;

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
import com.dalvetra.fragments.PaymentFragment;
import com.dalvetra.model.MyCartData;
import com.dalvetra.utils.Constant;
import com.dalvetra.utils.Prefs;
import com.dalvetra.utils.Utils;
import com.dalvetra.utils.WebInterface;

import org.json.JSONObject;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class UserCartAdapter extends RecyclerView.Adapter<UserCartAdapter.MyViewHolder> {
    /**
     * Formats money with thousands separators and exactly two decimals, e.g. 1234.5 becomes
     * "1,234.50"; no integer digit is required, so 0.5 becomes ".50".
     */
    private DecimalFormat df;

    /**
     * Holds the views of one cart row, looked up once when the row is created so binding does not
     * search the layout again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_name,tv_quantity,tv_price;
        public ImageView image;
        public Button btn_pay;
        public View btn_del;
        public Button btn_less,btn_plus;
        public ImageView  btn_info;

        public MyViewHolder(View view) {
            super(view);
            tv_name =  view.findViewById(R.id.tv_name);
            // A TextView scrolls as a marquee only while selected, so the name is selected here
            // for when the layout uses marquee ellipsizing.
            tv_name.setSelected(true);
            tv_price =  view.findViewById(R.id.tv_price);
            tv_quantity =  view.findViewById(R.id.tv_quantity);
            image= view.findViewById(R.id.img);
            btn_pay=view.findViewById(R.id.btn_pay);
            btn_del=view.findViewById(R.id.btn_del);
            btn_less=view.findViewById(R.id.btn_less);
            btn_plus=view.findViewById(R.id.btn_plus);
            btn_info=view.findViewById(R.id.btn_Info);

        }


    }
    /**
     * Set to "false" by the pay button and passed to the payment screen as its one-time flag.
     */
    private String onetime="";
    /**
     * Bounds for the quantity buttons: minus stops at 1 and plus stops at 100.
     */
    private int min=1;
    private int max=100;

    private ArrayList<MyCartData> orderList;
    private FragmentManager fragmentManager;
    /**
     * When true, the per-row pay button is hidden.
     */
    private Boolean IsSingle;
    /**
     * Replaced on each bind with the bound row's Context; the delete reply's dialog and toasts and
     * the fee dialog use whichever one was stored last.
     */
    Context context;
    private TextView amount;
    /**
     * Lowered by each removed item's total in removeItem.
     */
    private double cart_total;
    private String payment_status;

    /**
     * The list is kept by reference, so quantity, price and total changes made here are seen by
     * whoever passed it in.
     */
    public UserCartAdapter(FragmentManager fragmentManager, ArrayList<MyCartData> sub_list, TextView amount, Boolean IsSingle) {
        this.fragmentManager = fragmentManager;
        this.orderList = sub_list;
        this.amount = amount;
        this.IsSingle = IsSingle;
        df = new DecimalFormat("###,###,###,###.00");
    }


    /**
     * Posts the cart id with the API token to the delete endpoint on a background thread, then
     * handles the reply on the main thread. The row is taken out only when the user taps Ok in the
     * success dialog.
     */
    @SuppressLint("StaticFieldLeak")
    final void deletecart(final String cartid,final int positiont,final  MyCartData data) {

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                String result = "";
                JSONObject jsonObject =new JSONObject();
                try {
                    jsonObject.put("id",cartid);
                    Log.i("mytag","json object :: "+jsonObject.toString());
                    jsonObject.put("api_token", Constant.api_token);
                    WebInterface wi=WebInterface.getInstance();
                    result = wi.doPostRequest(Constant.DELETE_CART,jsonObject.toString());
                }catch (Exception e){
                    e.printStackTrace();
                }
                Log.i("mytag ","Response :: "+result);
                return result;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                try {
                    // A failed request leaves the body empty. Parsing it throws, the failure is
                    // shown, and the list stays as it was. Any other status shows the server's msg.
                    JSONObject object = new JSONObject(s);
                    Log.i("mytag","Status :: "+object.getString("status"));
                    if (object.getString("status").equals("1")){
                        AlertDialog.Builder dialog=new AlertDialog.Builder(context);
                        dialog.setTitle("Success");
                        dialog.setMessage(object.getString("msg"));
                        dialog.setCancelable(false);
                        dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // indexOf gives -1 if the item is no longer in the list, and
                                // removeItem then does nothing.
                                removeItem(orderList.indexOf(data),data);
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    } else {
                        Toast.makeText(context, object.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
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
     * Shows one row's price breakdown: base price and tax each on their own, the percentage charge
     * and flat fee added into one convenience-fee line, and the total computed at bind time. Each
     * figure goes through df, so it shows two decimals.
     */
    private void openInfoDialog(double Subprice, double tax_amount, double p_charge, double convenience_fees_value, double total_count) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_tax_info);
        TextView base_price = dialog.findViewById(R.id.base_price_text);
        TextView tax_price = dialog.findViewById(R.id.tax_price);
        TextView convenience_fee_price = dialog.findViewById(R.id.convenience_fee_price);
        TextView total_fee=dialog.findViewById(R.id.totle_fee);
        base_price.setText("$" + df.format(Subprice));
        tax_price.setText("$" + df.format(tax_amount));
        convenience_fee_price.setText("$" + df.format(
                p_charge + convenience_fees_value
        ));
        total_fee.setText("$" + df.format(
                total_count
        ));

        dialog.show();

    }


    /**
     * Passes the row's details to the new fragment as string arguments, then swaps it into the
     * container view in place of the current screen.
     */
    private void pushInnerFragment(Fragment fragment, String tag, boolean addToBackStack,String name,String price,String manufacturer,String id,String Cartid,String oneTimeButton,String Sub_Categories,String Type,String Total,String ID,String quantity) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Bundle bundle=new Bundle();
        bundle.putString("name", name);
        bundle.putString("price", price);
        bundle.putString("detail", manufacturer);
        bundle.putString("id",id);
        bundle.putString("cart_id",Cartid);
        bundle.putString("onetime_button",oneTimeButton);
        bundle.putString("sub_categories",Sub_Categories);
        bundle.putString("type",Type);
        bundle.putString("total",Total);
        bundle.putString("ID",ID);
        bundle.putString("quantity",quantity);
        fragment.setArguments(bundle);
        transaction.replace(R.id.container, fragment, tag);

        // The transaction goes on the back stack only when addToBackStack is true, and only then
        // does Back return to the cart.
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        // Unlike commit, this does not throw if the activity has already saved its state; the
        // change can then be lost when that state is restored.
        transaction.commitAllowingStateLoss();
    }
    /**
     * Rounds by scaling, rounding to the nearest whole number and scaling back, e.g.
     * round(12.3456, 2) gives 1234.56, then 1235, then 12.35. Negative places throw
     * IllegalArgumentException.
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
        final MyCartData data = orderList.get(position);
        context =holder.btn_del.getContext();
        // Pay appears on each row only when the cart is not in single mode.
        if (!IsSingle){
            holder.btn_pay.setVisibility(View.VISIBLE);
        }
        else {
            holder.btn_pay.setVisibility(View.GONE);
        }

        final String sub_name = data.getSub_name();
        final String sub_price = data.getSub_price();
        final String p_id = data.getP_id();
        String sub_img_1 = data.getSub_img_1();
        final String cart_id=data.getCart_id();
        holder.tv_name.setText(sub_name);
        Utils.getInstance().loadGlide(holder.tv_name.getContext(),
                holder.image,sub_img_1);
        holder.tv_quantity.setText(data.getQuantity());



        // Total = price + tax + percentage fee on (price + tax) + flat convenience fee
        final double Subprice = Double.parseDouble(sub_price);
        double Tax=Double.parseDouble( Prefs.getPrefInstance().getValue(context,"tax",""));
        double convenience_fees_percent=Double.parseDouble(Prefs.getPrefInstance().getValue(context,"convenience_fees_percent",""));
        final double convenience_fees_value=Double.parseDouble(Prefs.getPrefInstance().getValue(context,"convenience_fees",""));
      // Example: price 100, tax 8, percent 3, flat fee 0.5 give tax 8, a percentage charge of 3
      // times 108 over 100 = 3.24, and a total of 111.24 + 0.5 = 111.74. Each part is rounded to
      // cents before being added.
      final  double tax_amount = (Tax * Subprice) / 100;
      final double p_charge = (convenience_fees_percent * (round(Subprice, 2) + round(tax_amount, 2))) / 100;
        final double total_count = round(round(Subprice, 2)+round(tax_amount, 2)+round(p_charge, 2), 2)+round(convenience_fees_value, 2);
        // Stores the total, e.g. "111.74", on the item so the pay button and removeItem read it
        // without recomputing.
        orderList.get(position).setTotal_price(total_count+"");
        holder.tv_price.setText(df.format(total_count));

        Log.e("calculate tax",""+(round(Subprice, 2) + round(tax_amount, 2))+"====>"+""+(round(Subprice, 2) + round(tax_amount, 2)+round(p_charge, 2))+"===>"+total_count);

        holder.btn_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openInfoDialog(Subprice, tax_amount,p_charge,convenience_fees_value,total_count);
            }
        });
        holder.btn_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unhooks this listener at once so quick repeated taps count once; the rebind from
                // notifyDataSetChanged attaches a fresh listener.
                v.setOnClickListener(null);
                // Reads the quantity from the list item rather than the view, so earlier changes
                // are included.
                int selected_quentity=Integer.parseInt(orderList.get(position).getQuantity());
                if (selected_quentity < max){
                selected_quentity++;
                Log.d("mytag","after plus clicked Selected quentity : "+selected_quentity);
                // The new sub-price is the unit price times the new quantity, e.g. 25.0 times 3
                // stored as "75.0"; the next bind derives the total from it.
                double price=Double.parseDouble(orderList.get(position).getUpdated_sub_price());
                price=price*selected_quentity;

                orderList.get(position).setQuantity(String.valueOf(selected_quentity));
                orderList.get(position).setSub_price(String.valueOf(price));

                // Rebinding every row is what refreshes the shown quantity, price and total.
                notifyDataSetChanged();}

            }
        });
        holder.btn_less.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unhooked until the next bind, as with plus.
                v.setOnClickListener(null);
                int selected_quentity=Integer.parseInt(orderList.get(position).getQuantity());
                if (selected_quentity > min){
                    selected_quentity--;
                    Log.e("quantity",""+selected_quentity);
                    double price=Double.parseDouble(orderList.get(position).getUpdated_sub_price());
                    price=price*selected_quentity;
                    orderList.get(position).setQuantity(String.valueOf(selected_quentity));
                    orderList.get(position).setSub_price(String.valueOf(price));

                    notifyDataSetChanged();
                }
            }
        });
        holder.btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onetime = "false";
                payment_status ="0";

                // The payment screen gets a list holding only this row's item.
                ArrayList<MyCartData> list=new ArrayList<>();
                list.add(orderList.get(position));

                // The "price" argument carries the item's computed total and "total" carries its
                // sub-price; the quantity goes both to the constructor and into the arguments. The
                // screen is tagged "Small" and put on the back stack.
                pushInnerFragment(new PaymentFragment(list,false,list.get(0).getQuantity(),"1",false),"Small",true,sub_name
                        ,list.get(0).getTotal_price(),"",p_id,cart_id,onetime,"","",
                        list.get(0).getSub_price(),"",list.get(0).getQuantity());
            }
        });
        holder.btn_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder ab = new AlertDialog.Builder(holder.btn_del.getContext());
                ab.setMessage("Are you sure you want to remove item?");
                ab.setCancelable(false);
                ab.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The row is removed where it is when the server answers, as an
                        // earlier removal can have moved it.
                        deletecart(cart_id,position,data);
                         dialog.dismiss();
                    }
                }) ;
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
                .inflate(R.layout.temporary_cart_design, parent, false);

        return new MyViewHolder(itemView);
    }

    /**
     * Does nothing for a null list or a position outside 0..size-1, so -1 from indexOf is ignored.
     * Otherwise it subtracts the item's stored total from cart_total, removes the item and redraws
     * every row.
     */
    public void removeItem(int position,MyCartData data) {
        if (orderList != null && position >= 0 && position<orderList.size()) {
            cart_total=cart_total-Double.parseDouble(data.getTotal_price());
            orderList.remove(position);
            notifyDataSetChanged();
        }
    }
}
