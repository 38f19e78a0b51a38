/*
 * Lists InboxData messages, showing each one's text and date string exactly as stored, with no
 * parsing or formatting. The adapter keeps the list passed in, so removeItem removes from the
 * caller's list as well and then redraws every row.
 */
package com.dalvetra.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvetra.R;
import com.dalvetra.model.InboxData;

import java.util.ArrayList;

public class InboxAdapter extends RecyclerView.Adapter<InboxAdapter.ViewHolder> {
    private ArrayList<InboxData> arrayList;
    private Context context;
    private FragmentManager fragmentManager;
    private ProgressDialog mProgressDialog ,mProgressDialog1;
    private LinearLayout ll_header;

    private RelativeLayout custom_header;

    public InboxAdapter(Context context, RelativeLayout custom_header, ArrayList<InboxData> arrayList, FragmentManager fragmentManager) {
        this.context = context;
        this.custom_header = custom_header;
        // The list is stored, not copied, so the caller and the adapter see the same entries.
        this.arrayList = arrayList;
        this.fragmentManager = fragmentManager;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_inbox, parent, false);
        return new ViewHolder(itemView);
    }

    public void removeItem(int position) {
        // Positions outside 0 to size-1 are ignored, so a stale position or -1 does nothing.
        if (arrayList != null && (position >= 0 && position < arrayList.size())) {
            arrayList.remove(position);
            notifyDataSetChanged();
        }
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final InboxData inboxData = arrayList.get(position);
        final String tv_msg = inboxData.getMsg();
        // The date goes to the view unchanged, in whatever format InboxData holds it.
        String tv_date_and_time = inboxData.getDate();

        holder.tv_msg.setText(tv_msg);
        holder.tv_date_and_time.setText(tv_date_and_time);


    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_msg,tv_date_and_time;

        /**
         * Finds the two text views once per inflated row_inbox, so binding only sets their text.
         */
        public ViewHolder(View view) {
            super(view);
            tv_msg = view.findViewById(R.id.tv_msg);
            tv_date_and_time = view.findViewById(R.id.tv_date_and_time);

        }
    }

}
