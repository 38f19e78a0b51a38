/*
 * Binds NetworkData items into row_network rows and reports taps on a row's person image to the
 * listener set through setListener. The listener receives the row position and its item, and the
 * host implements OnItemClickListener to decide what an image tap does.
 */
package com.dalvetra.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvetra.R;
import com.dalvetra.model.NetworkData;

import java.util.List;

public class NetworkAdapter extends RecyclerView.Adapter<NetworkAdapter.MyViewHolder> {

    private List<NetworkData> networkDataList;
    private Context context;

    /**
     * Callback for taps on the person image; position is the value captured when the row was last
     * bound.
     */
    public interface OnItemClickListener {
        void onImageClick(int position, NetworkData networkData);
    }

    private OnItemClickListener onItemClickListener;

    /**
     * Must be called before any image is tapped, because the click handler calls the listener
     * directly.
     */
    public void setListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public NetworkAdapter(List<NetworkData> networkDataList, Context context) {
        this.networkDataList = networkDataList;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_network, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // The item is captured along with the position, so the callback gets the bound item even
        // if that position has since shifted.
        final NetworkData networkData = networkDataList.get(position);
        holder.updateView(networkData);
        holder.imgPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onImageClick(position,networkData);
            }
        });
    }

    @Override
    public int getItemCount() {
        return networkDataList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txtName, txtReferralCode, txtEarnings;
        private ImageView imgPerson;

        /**
         * Looks up the image and the text views once per inflated row.
         */
        public MyViewHolder(View view) {
            super(view);
            imgPerson = view.findViewById(R.id.img_person);
            txtName = view.findViewById(R.id.txt_name);
            txtReferralCode = view.findViewById(R.id.txt_referral_code);
            txtEarnings = view.findViewById(R.id.txt_earnings);
        }

        public void updateView(NetworkData networkData) {

        }
    }
}
