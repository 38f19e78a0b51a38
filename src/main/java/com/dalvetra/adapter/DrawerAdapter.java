/*
 * Fills drawer menu rows from PojoMenuData items, each holding a label and an image resource id.
 * Items come either from the constructor's list or from addItem, and get_Offers hands out the live
 * backing list. Both removeItem and addItem redraw every row.
 */
package com.dalvetra.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvetra.R;
import com.dalvetra.model.PojoMenuData;

import java.util.ArrayList;

public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.ViewHolder> {
    public ImageView cancel;
    public TextView total_price;
    private ArrayList<PojoMenuData> arrOffer;
    private int count;
    private Context context;
    private FragmentManager fragmentManager;
    private Toolbar toolbar;
    private ProgressDialog progressDialog;
    private DrawerLayout drawerLayout;

    /**
     * Keeps the caller's list itself, so later changes to it show after the next notify.
     */
    public DrawerAdapter(Context context, ArrayList<PojoMenuData> menuDatas) {
        this.context = context;
        arrOffer = menuDatas;
    }

    /**
     * Leaves arrOffer null, so an instance built this way has no list to show or add to; only
     * removeItem allows for a null list.
     */
    public DrawerAdapter() {
    }

    /**
     * Starts with an empty list; rows come only through addItem.
     */
    public DrawerAdapter(Context context) {
        this.context = context;
        arrOffer = new ArrayList<>();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_menu, parent, false);
        return new ViewHolder(itemView);
    }

    public void removeItem(int position) {
        if (arrOffer != null && (position >= 0 && position < arrOffer.size())) {
            arrOffer.remove(position);
            notifyDataSetChanged();
        }
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final PojoMenuData data = arrOffer.get(position);

        final String tv_menu = data.getName();
        // getImg holds a drawable resource id, which is passed straight to setImageResource and
        // not loaded from a URL.
        int iv_menu = data.getImg();

        holder.tv_menu.setText(tv_menu);
        holder.iv_menu.setImageResource(iv_menu);


    }

    @Override
    public int getItemCount() {
        return arrOffer.size();
    }

    public void addItem(PojoMenuData order) {
        arrOffer.add(order);
        notifyDataSetChanged();
    }

    /**
     * Returns the backing list itself, so changes made through it bypass notifyDataSetChanged and
     * the caller has to refresh the adapter.
     */
    public ArrayList<PojoMenuData> get_Offers() {
        return arrOffer;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_menu;
        public ImageView iv_menu;
        public Button btnlogout;


        public ViewHolder(View view) {
            super(view);
            tv_menu = view.findViewById(R.id.tv_menu);
            iv_menu = view.findViewById(R.id.iv_menu);

        }
    }

}
