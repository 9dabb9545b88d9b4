/*
 * Shows withdraw requests as rows of row_withdraw, each with a status word and an amount.
 */
package com.pritatec.driver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pritatec.driver.R;
import com.pritatec.driver.model.WithdrawRequestModel;

import java.util.ArrayList;

public class WithdrawAdapter extends RecyclerView.Adapter<WithdrawAdapter.Holder> {

    LayoutInflater inflater;
    Context context;
    ArrayList<WithdrawRequestModel> arrayListWithdraw;

    public class Holder extends RecyclerView.ViewHolder {

        TextView tvRefDate, tvRefAmount;

        public Holder(@NonNull View itemView) {
            super(itemView);

            tvRefDate = itemView.findViewById(R.id.tv_ref_date);
            tvRefAmount = itemView.findViewById(R.id.tv_ref_amount);
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.row_withdraw, parent, false);
        return new Holder(view);
    }

    public WithdrawAdapter(Context context, ArrayList<WithdrawRequestModel> arrayListWithdraw) {
        this.context = context;
        this.arrayListWithdraw = arrayListWithdraw;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // A status of "Y" in any case reads Complete; every other value, empty included, reads
        // Pending, and the word goes into the view named tvRefDate.
        if (arrayListWithdraw.get(position).getChr_status().equalsIgnoreCase("Y")) {
            holder.tvRefDate.setText("Complete");
        } else {
            holder.tvRefDate.setText("Pending");
        }
        // The amount string is shown after the rupee sign exactly as stored, with no number
        // formatting.
        holder.tvRefAmount.setText("₹ " + arrayListWithdraw.get(position).getVar_amount());
    }

    @Override
    public int getItemCount() {
        return arrayListWithdraw.size();
    }
}
