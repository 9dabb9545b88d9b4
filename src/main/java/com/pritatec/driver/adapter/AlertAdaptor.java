/*
 * Binds NotificationModel items to alert rows in a RecyclerView. Each row fills three text views
 * through Constant.translator. The message and alert text are first converted from HTML to plain
 * characters; the time-ago string is passed as given.
 */
package com.pritatec.driver.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pritatec.driver.Interface.ItemClick;
import com.pritatec.driver.R;
import com.pritatec.driver.model.NotificationModel;
import com.pritatec.driver.util.Constant;

import java.util.ArrayList;

public class AlertAdaptor extends RecyclerView.Adapter<AlertAdaptor.Holder> {
    Context context;

    ArrayList<NotificationModel> notificationModelList;
    LayoutInflater inflater;
    ItemClick itemClick;

    /**
     * The caller's list is stored, not copied. Later changes to it reach the rows only once the
     * adapter is notified.
     */
    public AlertAdaptor(Context context, ArrayList<NotificationModel> notificationModelList, ItemClick itemClick) {
        this.context = context;
        this.notificationModelList = notificationModelList;
        this.itemClick = itemClick;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The inflater is fetched from the context on every call. Passing the parent without
        // attaching gives the row the parent's layout params and leaves it to RecyclerView to add
        // the view.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.row_alert_layout, viewGroup, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int i) {

        NotificationModel model = notificationModelList.get(i);
        // Html.fromHtml turns the markup into styled text, and String.valueOf keeps only its
        // characters, so the tags are not passed to translator. The message text goes into the
        // view with id tv_date.
        Constant.translator(context, String.valueOf(Html.fromHtml(model.getVarMessage())), holder.tvDate);
        Constant.translator(context, String.valueOf(Html.fromHtml(model.getAlertMsg())), holder.tvAlertMsg);
        Constant.translator(context, model.getTimeAgo(), holder.tvTimeAgo);
        onclick(holder, i);
    }

    @Override
    public int getItemCount() {
        // The row count follows the list size directly, so an empty list shows no rows.
        return notificationModelList.size();
    }

    private void onclick(Holder holder, int i) {
    }

    public class Holder extends RecyclerView.ViewHolder {
        TextView tvDate, tvAlertMsg, tvTimeAgo;

        public Holder(@NonNull View itemView) {
            super(itemView);

            tvDate = itemView.findViewById(R.id.tv_date);
            tvAlertMsg = itemView.findViewById(R.id.tv_alert);
            tvTimeAgo = itemView.findViewById(R.id.tv_time_ago);
        }
    }

}
