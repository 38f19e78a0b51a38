/*
 * Binds EarningData entries into row_earning rows, and the holder's updateView does all the text
 * setting. Each row shows the name, the entry's date in the product-information field, and the
 * display amount as dollars with two decimals.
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
import com.dalvetra.model.EarningData;

import java.text.DecimalFormat;
import java.util.List;

public class EarningAdapter extends RecyclerView.Adapter<EarningAdapter.MyViewHolder> {

    private List<EarningData> earningDataList;
    private Context context;

    public EarningAdapter(List<EarningData> earningDataList, Context context) {
        this.earningDataList = earningDataList;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_earning, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        EarningData earningData = earningDataList.get(position);
        // Binding is handed to updateView, so the holder's view fields can stay private.
        holder.updateView(earningData);
    }

    @Override
    public int getItemCount() {
        return earningDataList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txtName, txtProductInformation, txtDuration, txtEarnings;
        private ImageView imgPerson;

        public MyViewHolder(View view) {
            super(view);
            txtName = view.findViewById(R.id.txt_name);
            txtProductInformation = view.findViewById(R.id.txt_product_information);
            txtDuration = view.findViewById(R.id.txt_duration);
            txtEarnings = view.findViewById(R.id.txt_earnings);
            imgPerson = view.findViewById(R.id.img_person);
        }

        public void updateView(EarningData earningData) {
            // A null entry sets nothing, so the recycled row keeps whatever it showed last.
            if (earningData != null) {
                txtName.setText(earningData.getName());
                txtProductInformation.setText(earningData.getDate());
                // getDisplayAmount must parse as a number, since Double.parseDouble throws on null
                // or on text. The pattern "0.00" keeps a leading zero and rounds half-even to two
                // places: "12.5" shows as "$12.50" and "0.125" as "$0.12".
                Double amount=Double.parseDouble(earningData.getDisplayAmount());
                txtEarnings.setText("$"+new DecimalFormat("0.00").format(amount));
            }
        }
    }
}
