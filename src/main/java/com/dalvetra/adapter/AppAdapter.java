/*
 * Binds a list of ShopNowTypeData products into grid cards, each showing the first image, the
 * name, a formatted dollar price and an optional short description. A tap on a card copies the
 * product's string fields into Intent extras and starts ProductDetailActivity. addItem and
 * removeItem change the backing list and then refresh the whole grid with notifyDataSetChanged.
 */
package com.dalvetra.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvetra.R;
import com.dalvetra.activities.ProductDetailActivity;
import com.dalvetra.model.ShopNowTypeData;
import com.dalvetra.utils.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class AppAdapter extends RecyclerView.Adapter<AppAdapter.ViewHolder> {
    private FragmentManager fragmentManager;
    private Context context;
    /**
     * The constructor replaces this empty list with the caller's list, so the adapter and the
     * caller share one list.
     */
    private ArrayList<ShopNowTypeData> arrClinic = new ArrayList<>();


    public AppAdapter(Context context,FragmentManager fragmentManager,ArrayList<ShopNowTypeData> arrClinic) {
        this.context = context;
        this.arrClinic = arrClinic;
          this.fragmentManager = fragmentManager;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grid_item, parent, false);
        return new ViewHolder(itemView);
    }

    /**
     * Out-of-range positions, including RecyclerView's NO_POSITION of -1, are ignored instead of
     * throwing.
     */
    public void removeItem(int position) {
        if (arrClinic != null && (position >= 0 && position < arrClinic.size())) {
            arrClinic.remove(position);
            notifyDataSetChanged();
        }
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The fields are read into locals once per bind, and the click listener below captures
        // them, so a tap opens this row's product.
        final ShopNowTypeData data = arrClinic.get(position);
        final String name = data.getSub_name();
        final String image1 = data.getSub_img_1();
        final String image2 = data.getSub_img_2();
        final String image3 = data.getSub_img_3();
        final String image4 = data.getSub_img_4();
        String price = data.getSub_price();
        final String detail = data.getSub_details();
        final String packageId = data.getPackage_id();
        final String sub_fineprint = data.getSub_fineprint();
        final String recurring = data.getRecurring();
        final String shortDescription = data.getShortDescription();

        Utils.getInstance().loadGlide(context, holder.img, image1);

        // format the price value
        DecimalFormat df = new DecimalFormat("###,###,###,###.00");
        // The pattern adds grouping commas and exactly two decimals: price "1234.5" parses to
        // 1234.5f and shows as "1,234.50", and 0.5 shows as ".50" because the pattern has no
        // required integer digit. The price must be a numeric string, since Float.parseFloat
        // throws otherwise.
        String s = df.format(Float.parseFloat(price));

        holder.tv_name.setText(name);
        holder.tv_price.setText("$" +s);

        // Both an empty value and the literal text "null" leave the sell text empty.
        holder.tvSell.setText("");
        if (!TextUtils.isEmpty(shortDescription)) {
            if (!shortDescription.equals("null")) {
                Log.d("","shortDescription"+  shortDescription);
                holder.tvSell.setText(shortDescription);
            }
        }

        holder.ll_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The raw price string is passed on, not the formatted one; shortDescription is
                // not passed at all.
                pushInnerFragment(null, "App", true, packageId, name, price, detail, image1, image2, image3, image4, sub_fineprint, recurring);
            }

        });

    }

    /**
     * Only the string arguments reach the Intent: fragment, tag and shouldAdd are not read. The
     * Intent carries ten string extras, keyed by field name except packageId, which goes under
     * "id".
     */
    private void pushInnerFragment(Fragment fragment, String tag, boolean shouldAdd, String packageId, String name, String price, String detail, String image1, String image2, String image3, String image4, String sub_fineprint, String recurring) {
        Intent intent = new Intent(context, ProductDetailActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("id", packageId);
        intent.putExtra("price", price);
        intent.putExtra("detail", detail);
        intent.putExtra("image1", image1);
        intent.putExtra("image2", image2);
        intent.putExtra("image3", image3);
        intent.putExtra("image4", image4);
        intent.putExtra("sub_fineprint", sub_fineprint);
        intent.putExtra("recurring", recurring);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return arrClinic.size();
    }

    public void addItem(ShopNowTypeData clinicData) {
        // Because the list is shared, the new item also appears in the caller's list; every row is
        // then redrawn.
        arrClinic.add(clinicData);
        notifyDataSetChanged();
    }

    /**
     * Looks up the row views once per inflated grid_item so that binding only sets values; ll_row
     * is the view that takes the tap.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public CardView card_view;
        public TextView tv_name, tv_price, tvSell;
        public View ll_row;
        public ImageView img;

        public ViewHolder(View view) {
            super(view);
            img = view.findViewById(R.id.img);
            ll_row = view.findViewById(R.id.ll_row);
            tv_name = view.findViewById(R.id.tv_name);
            tvSell = view.findViewById(R.id.tv_sell_upto);
            tv_price = view.findViewById(R.id.tv_price);
        }
    }
}
