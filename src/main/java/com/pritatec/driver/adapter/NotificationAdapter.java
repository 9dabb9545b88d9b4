/*
 * Lists trip notifications in a RecyclerView, showing each item's pickup and destination
 * addresses. Binding a row also attaches a click listener. A tap on any row opens
 * TripRequestActivity and finishes the screen hosting the list.
 */
package com.pritatec.driver.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pritatec.driver.Interface.ItemClick;
import com.pritatec.driver.R;
import com.pritatec.driver.activity.TripRequestActivity;
import com.pritatec.driver.model.NotificationModel;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.Holder> {
    Context context;

    ArrayList<NotificationModel> notificationModelList;
    LayoutInflater inflater;
    ItemClick itemClick;

    /**
     * context must be an Activity, because the row click casts it in order to finish the host
     * screen. Any other context would throw ClassCastException on a tap.
     */
    public NotificationAdapter(Context context, ArrayList<NotificationModel> notificationModelList, ItemClick itemClick) {
        this.context = context;
        this.notificationModelList = notificationModelList;
        this.itemClick = itemClick;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.row_notification, viewGroup, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int i) {

        NotificationModel model = notificationModelList.get(i);
        // The destination view gets the destination address and the pickup view gets the source
        // address.
        holder.tv_destination.setText(model.getDestination_address());
        holder.tv_pickup.setText(model.getSource_address());


        // The listener is set again on every bind, so a recycled holder acts for its current row.
        onclick(holder, i);
    }

    private void onclick(Holder holder, int i) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent carries no extras, so every row opens the same trip request screen.
                // Finishing the host right after takes the list off the back stack.
                context.startActivity(new Intent(context, TripRequestActivity.class));
                ((Activity) context).finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count is the list size, so an empty list gives no rows to tap.
        return notificationModelList.size();
    }

    public class Holder extends RecyclerView.ViewHolder {
        TextView tv_destination, tv_pickup;

        public Holder(@NonNull View itemView) {
            super(itemView);

            tv_destination = itemView.findViewById(R.id.tv_destination);
            tv_pickup = itemView.findViewById(R.id.tv_pickup);
        }
    }

}
