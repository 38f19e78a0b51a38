/*
 * Shows each MyConnectionData as a row with a name and a circular avatar, and a tap swaps a
 * ChildProfileFragment into R.id.container. The avatar address is built by prefixing the item's
 * image file name with a fixed uploads base, and the same address is handed to the profile
 * fragment. The row's registration id and name travel to that fragment as arguments under
 * "user_id" and "name".
 */
package com.dalvetra.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvetra.R;
import com.dalvetra.fragments.ChildProfileFragment;
import com.dalvetra.model.MyConnectionData;
import com.dalvetra.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ConnectionAdapter extends RecyclerView.Adapter<ConnectionAdapter.ViewHolder> {
    private ArrayList<MyConnectionData> ConnectionList = new ArrayList<>();
    private Context context;
    private FragmentManager fragmentManager;
    private DisplayImageOptions options;

    public ConnectionAdapter(Context context, FragmentManager fragmentManager, ArrayList<MyConnectionData> ConnectionList) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.ConnectionList = ConnectionList;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_connection, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final MyConnectionData data = ConnectionList.get(position);
        final String name = data.getName();
        Log.i("mytag", "Adapter in name : " + name);
        // Built even when getImg() is empty, in which case it is only the base path; the check
        // below decides whether it gets loaded.
        final String imageUrl = "https://portal.media-host.example/admin/uploads/" + data.getImg();
        final String regId = data.getReg_id();


        holder.name.setText(name);
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pushInnerFragment(new ChildProfileFragment(context,imageUrl), "child", true, regId, name);
            }
        });
        // A null or empty image name shows the all_pro_back drawable instead; setting it in the
        // else branch also replaces an avatar left behind by a recycled row.
        if(ConnectionList.get(position).getImg()!=null && ConnectionList.get(position).getImg().length()>0) {

            Utils.getInstance().loadImageCircle(context, holder.img, imageUrl);

        } else {
            holder.img.setImageResource(R.drawable.all_pro_back);
        }



    }

    /**
     * The fragment replaces whatever R.id.container holds, and with shouldAdd true, as the only
     * caller passes, Back pops back to the list. commitAllowingStateLoss lets the commit run even
     * after the host has saved its state, but that change is lost if the state is later restored.
     */
    private void pushInnerFragment(Fragment fragment, String tag, boolean shouldAdd, String regId, String name) {

        FragmentTransaction ft = fragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("user_id", regId);
        bundle.putString("name", name);

        // The new bundle replaces any arguments the fragment already had, and it is set before the
        // transaction adds the fragment.
        fragment.setArguments(bundle);
        ft.replace(R.id.container, fragment, tag);
        if (shouldAdd) {
            ft.addToBackStack(tag);
        }
        ft.commitAllowingStateLoss();

    }

    @Override
    public int getItemCount() {
        return ConnectionList.size();
    }

    public void addItem(MyConnectionData clinicData) {
        // The constructor keeps the caller's list rather than a copy, so this append shows up
        // there too.
        ConnectionList.add(clinicData);
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView name;
        public CardView cardView;
        public CircleImageView img;

        public ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.connection_tv);
            img = view.findViewById(R.id.connectionimg);
            cardView = view.findViewById(R.id.card_view);
        }
    }
}
