/*
 * Fills a RecyclerView with due-payout rows, one per DuePayoutModel. Each row shows the payable
 * amount, created date and transaction id exactly as the model holds them. The only formatting is
 * a currency prefix on the amount.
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
import com.pritatec.driver.model.DuePayoutModel;

import java.util.ArrayList;

public class DuepayoutAdapter extends RecyclerView.Adapter<DuepayoutAdapter.Holder> {
    Context context;

    ArrayList<DuePayoutModel> arrayListTransaction;
    LayoutInflater inflater;

    /**
     * The list is kept by reference, so each bind reads the model as it is at that moment.
     */
    public DuepayoutAdapter(Context context, ArrayList<DuePayoutModel> arrayListTransaction) {
        this.context = context;
        this.arrayListTransaction = arrayListTransaction;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflating against the parent without attaching keeps the row's layout params.
        // RecyclerView adds the view itself.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.row_due_payout, viewGroup, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int i) {
        // The amount string gets the Indian rupee sign and a space in front. For example, a
        // payable amount of 250 is shown as ₹ 250.
        holder.tvRefAmount.setText("\u20b9 " + arrayListTransaction.get(i).getVar_payble_amount());
        holder.tvRefDate.setText(arrayListTransaction.get(i).getDt_createddate());
        holder.tvTranscationId.setText(arrayListTransaction.get(i).getVar_transaction_id());
    }

    @Override
    public int getItemCount() {
        // The row count equals the list size, so an empty list renders nothing.
        return arrayListTransaction.size();
    }

    public class Holder extends RecyclerView.ViewHolder {
        TextView tvRefDate, tvRefAmount, tvTranscationId;

        public Holder(@NonNull View itemView) {
            super(itemView);

            tvRefDate = itemView.findViewById(R.id.tv_ref_date);
            tvRefAmount = itemView.findViewById(R.id.tv_ref_amount);
            tvTranscationId = itemView.findViewById(R.id.tv_ref_transcation_id);
        }
    }

}
