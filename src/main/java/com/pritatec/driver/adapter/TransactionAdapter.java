/*
 * Binds a list of TransactionModel to rows of date, distance, fare and driver pay. The adapter
 * keeps the list and context given to it, inflates one row layout per holder, and on each bind
 * fills the holder's four text views and sets a click that opens TranscationDetailActivity with
 * the trip's id.
 */
package com.pritatec.driver.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pritatec.driver.R;
import com.pritatec.driver.activity.TranscationDetailActivity;
import com.pritatec.driver.model.TransactionModel;

import java.util.ArrayList;

/**
 * One row per transaction: date, distance, fare and the driver's pay. A row opens the trip's
 * money breakdown.
 */
public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.Holder> {
    Context context;
    /**
     * Held by reference; getItemCount reads its size each time.
     */
    ArrayList<TransactionModel> arrayListTransaction;

    public TransactionAdapter(Context context, ArrayList<TransactionModel> arrayListTransaction) {
        this.context = context;
        this.arrayListTransaction = arrayListTransaction;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.row_transaction, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        TransactionModel model = arrayListTransaction.get(position);
        holder.tvDate.setText(model.getTransactionDate());
        holder.tvDistance.setText(model.getTransactionDistance());
        // Amounts are shown as stored after a rupee sign, e.g. "150" shows as "₹ 150", with no
        // formatting or rounding.
        holder.tvFare.setText("₹ " + model.getTransactionFare());
        holder.tvDriverPay.setText("₹ " + model.getDriverPay());
        // The listener is set on every bind, so a recycled row opens the trip it currently shows.
        holder.itemView.setOnClickListener(v -> context.startActivity(new Intent(context, TranscationDetailActivity.class).putExtra("trip_id", model.getFkTrip())));
    }

    @Override
    public int getItemCount() {
        return arrayListTransaction.size();
    }

    /**
     * Looks up the four text views once per inflated row, so binds only set text.
     */
    public class Holder extends RecyclerView.ViewHolder {
        TextView tvDate, tvDistance, tvFare, tvDriverPay;

        public Holder(@NonNull View itemView) {
            super(itemView);
            tvDate = itemView.findViewById(R.id.tv_date);
            tvDistance = itemView.findViewById(R.id.tv_distance);
            tvFare = itemView.findViewById(R.id.tv_price);
            tvDriverPay = itemView.findViewById(R.id.tv_total_earn);
        }
    }
}
