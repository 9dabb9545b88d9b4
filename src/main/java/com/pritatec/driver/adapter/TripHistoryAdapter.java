/*
 * Binds a list of trips to rows of row_triphistory and lets the driver act on each one.
 * onBindViewHolder hands every row to onclick, which picks the visible button strip from the trip
 * status, fills the text fields and wires four click handlers. Accept goes straight to
 * UpdateTripStatusAPI, reject first opens showRejectDialog to pick a reason, tapping the row opens
 * TripDetailActivity, and the mail icon calls RequestToMail. Both network methods post form fields
 * through the Volley queue from KatchDriver, show a spinner until a reply or error arrives, and
 * read the driver id and token from SharedPrefs.
 */
package com.pritatec.driver.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pritatec.driver.KatchDriver;
import com.pritatec.driver.Interface.ItemClick;
import com.pritatec.driver.R;
import com.pritatec.driver.activity.MainActivity;
import com.pritatec.driver.activity.TripDetailActivity;
import com.pritatec.driver.model.TripModel;
import com.pritatec.driver.util.Constant;
import com.pritatec.driver.util.SharedPrefs;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class TripHistoryAdapter extends RecyclerView.Adapter<TripHistoryAdapter.Holder> {

    LayoutInflater inflater;
    /**
     * Used to get the inflater and colours, to start activities, to build dialogs and toasts, and
     * to reach the request queue.
     */
    Context context;
    /**
     * The caller's list is kept by reference, so removing a row here also changes the caller's
     * list.
     */
    ArrayList<TripModel> tripHistoryArraylist;
    ItemClick itemClick;

    public class Holder extends RecyclerView.ViewHolder {

        TextView tv_time, tv_start_address, tv_end_address, tv_distance,
                txt_accept, txt_reject, tv_price, tv_mode, tv_trip_id,tvStatus;
        LinearLayout linAcceptReject, linDetail;
        ImageView btnEmail;

        /**
         * Looks up every view once per inflated row so rebinding a recycled holder needs no
         * further findViewById calls.
         */
        public Holder(@NonNull View itemView) {
            super(itemView);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_start_address = itemView.findViewById(R.id.tv_start_address);
            tv_end_address = itemView.findViewById(R.id.tv_end_address);
            tv_distance = itemView.findViewById(R.id.tv_distance);
            linAcceptReject = itemView.findViewById(R.id.trip_accept_reject);
            linDetail = itemView.findViewById(R.id.trip_detail_view);
            txt_accept = itemView.findViewById(R.id.txt_accept);
            txt_reject = itemView.findViewById(R.id.txt_reject);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_mode = itemView.findViewById(R.id.tv_mode);
            tv_trip_id = itemView.findViewById(R.id.tv_trip_id);
            btnEmail = itemView.findViewById(R.id.btn_email);
            tvStatus = itemView.findViewById(R.id.tv_status);
        }
    }

    public TripHistoryAdapter(Context context, ArrayList<TripModel> tripHistoryArraylist) {
        this.context = context;
        this.tripHistoryArraylist = tripHistoryArraylist;
    }


    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The inflater is fetched again on every call and stored in the field, which no other
        // method reads.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.row_triphistory, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        onclick(holder, position);
    }

    /**
     * Does all the binding for one position; the trip is captured as final so the click handlers
     * set here act on the trip shown at bind time.
     */
    private void onclick(Holder holder, int mPosition) {
        final TripModel tripModel = tripHistoryArraylist.get(mPosition);

        // Status P shows the accept/reject strip, status W hides both strips, and any other status
        // shows the detail strip instead.
        if (tripModel.getTripStatus().equalsIgnoreCase("P")) {
            holder.linAcceptReject.setVisibility(View.VISIBLE);
            holder.linDetail.setVisibility(View.GONE);
        } else if (tripModel.getTripStatus().equalsIgnoreCase("W")) {
            holder.linAcceptReject.setVisibility(View.GONE);
            holder.linDetail.setVisibility(View.GONE);
        } else {
            holder.linAcceptReject.setVisibility(View.GONE);
            holder.linDetail.setVisibility(View.VISIBLE);
        }
        // Each trip value goes through Constant.translator together with the TextView that should
        // display it.
        Constant.translator(context, tripModel.getTripId(),holder.tv_trip_id);
        Constant.translator(context, tripModel.getPayment_type(),holder.tv_mode);
        Constant.translator(context, tripModel.getDt_createddate(),holder.tv_time);
        Constant.translator(context, tripModel.getSource_address(),holder.tv_start_address);
        Constant.translator(context, tripModel.getDestination_address(),holder.tv_end_address);
        Constant.translator(context, tripModel.getDistance(),holder.tv_distance);
        // The status label is N for No-Reply in one colour, D for Complete in green, and every
        // other status, P and W included, for Rejected in red.
        if (tripModel.getTripStatus().equalsIgnoreCase("N")){
            Constant.translator(context,"No-Reply",holder.tvStatus);
            holder.tvStatus.setTextColor(context.getResources().getColor(R.color.colorNoInternetGradEndH));
        } else if (tripModel.getTripStatus().equalsIgnoreCase("D")){
            Constant.translator(context,"Complete",holder.tvStatus);
            holder.tvStatus.setTextColor(context.getResources().getColor(R.color.colorGreen));
        } else {
            Constant.translator(context,"Rejected",holder.tvStatus);
            holder.tvStatus.setTextColor(context.getResources().getColor(R.color.colorRed));
        }

        DecimalFormat df = new DecimalFormat("#.##");
        // The price string must parse as a float, otherwise parseFloat throws and binding stops;
        // "#.##" keeps at most two decimals and drops trailing zeros, so "123.456" shows as 123.46
        // and "50.0" as 50.
        Constant.translator(context, context.getResources().getString(R.string.Rs) + " " + df.format(Float.parseFloat(tripModel.getVar_price())),holder.tv_price);

        holder.txt_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accept passes the row position so that, if the server refuses, the response
                // handler can drop this row from the list.
                UpdateTripStatusAPI(mPosition, tripModel.getInt_glcode(), "A", "");
            }
        });
        holder.txt_reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRejectDialog(tripModel.getInt_glcode());
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen receives the trip's int_glcode under the "trip_id" extra, not
                // the trip id shown in tv_trip_id.
                context.startActivity(new Intent(context, TripDetailActivity.class).putExtra("trip_id", tripModel.getInt_glcode()));
            }
        });

        holder.btnEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestToMail(tripModel.getInt_glcode());
            }
        });
    }

    @Override
    public int getItemCount() {
        return tripHistoryArraylist.size();
    }

    /**
     * Posts a status change for one trip; pos is the row to remove if the server refuses, and a
     * negative pos leaves the list alone.
     */
    private void UpdateTripStatusAPI(final int pos, final String id, final String status, final String reason) {
        RequestQueue requestQueue = KatchDriver.getRequestQueue(context);
        // A spinner is shown for the whole request and dismissed in both the response and the
        // error listener.
        ACProgressFlower dialog_main = new ACProgressFlower.Builder(context)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .petalThickness(6)
                .fadeColor(Color.DKGRAY).build();
        dialog_main.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constant.ChangeRequestStatusAPI,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // On success the app restarts MainActivity in a new, cleared task;
                                // an accept also stores "Status" = "True" in shared preferences
                                // first.
                                if (jsonObject.getString("success").equalsIgnoreCase("1")) {
                                    if (status.equals("A")) {
                                        SharedPrefs.getSharedPref().edit().putString("Status", "True").apply();
                                        if (status.equalsIgnoreCase("A")) {
                                            context.startActivity(new Intent(context, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                        }
                                    } else {
                                        context.startActivity(new Intent(context, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                    }

                                } else if (jsonObject.getString("message").equalsIgnoreCase("Invalid Token")) {
                                    SharedPrefs.Clear(context);
                                } else {
                                    // Any other refusal removes the row only when pos is a valid
                                    // index, so the -1 sent for rejects never touches the list;
                                    // the server message is then shown.
                                    if (pos >= 0 && tripHistoryArraylist.size() > pos) {
                                        tripHistoryArraylist.remove(pos);
                                        notifyDataSetChanged();
                                    }
                                    Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A reply that is not valid JSON, or lacks the "success" or
                                // "message" keys, ends here and the exception text is shown as a
                                // toast.
                                Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Placed after the null check, so the spinner closes even when the
                        // response body is null.
                        dialog_main.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog_main.dismiss();
                Toast.makeText(context, "Please check your internet connection and try it again", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The driver id and auth token fall back to empty strings when they are not
                // stored; the reason is empty for accepts.
                Map<String, String> params = new HashMap<>();
                params.put("trip_id", id);
                params.put("fk_driver", SharedPrefs.getSharedPref().getString("user_id", ""));
                params.put("auth_token", SharedPrefs.getSharedPref().getString("authToken", ""));
                params.put("status", status);
                params.put("var_reason", reason);
                return params;
            }
        };
        // The socket timeout is raised to 60 seconds; the retry count and backoff keep Volley's
        // defaults.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * Builds a modal reason picker; because it cannot be cancelled, only the reject button or the
     * close icon dismisses it.
     */
    private void showRejectDialog(final String trip_id) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requireNonNull throws if the dialog has no window, rather than failing later on a null.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_decline);

        RadioGroup rg = dialog.findViewById(R.id.rg);
        final RadioButton rb1 = dialog.findViewById(R.id.rb_1);
        RadioButton rb2 = dialog.findViewById(R.id.rb_2);
        RadioButton rb3 = dialog.findViewById(R.id.rb_3);
        TextView btnReject = dialog.findViewById(R.id.btn_reject);
        ImageView ivClose = dialog.findViewById(R.id.img_cancel);


        // A one-element array lets the listeners change the reason. Until another button is
        // checked, the reason is rb1's text.
        final String[] reason = {rb1.getText().toString()};
        // Each checked button copies its own label into the reason, so the text sent is whatever
        // the layout shows.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (R.id.rb_1 == checkedId) {
                    reason[0] = rb1.getText().toString();
                } else if (R.id.rb_2 == checkedId) {
                    reason[0] = rb2.getText().toString();
                } else if (R.id.rb_3 == checkedId) {
                    reason[0] = rb3.getText().toString();
                }
            }
        });

        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current reason is sent with status R and position -1, then the dialog closes
                // without waiting for the reply.
                UpdateTripStatusAPI(-1, trip_id, "R", reason[0]);
                dialog.dismiss();
            }
        });

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /*-------------mthod : RequestToMail ------------*/
    private void RequestToMail(final String id) {
        RequestQueue requestQueue = KatchDriver.getRequestQueue(context);
        ACProgressFlower dialog_main = new ACProgressFlower.Builder(context)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .petalThickness(6)
                .fadeColor(Color.DKGRAY).build();
        dialog_main.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constant.RequestToMail,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // Success and an ordinary refusal both show the server's message;
                                // only "Invalid Token" clears preferences instead.
                                if (jsonObject.getString("success").equalsIgnoreCase("1")) {
                                    Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                } else if (jsonObject.getString("message").equalsIgnoreCase("Invalid Token")) {
                                    SharedPrefs.Clear(context);
                                } else {
                                    Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                // Unlike UpdateTripStatusAPI, a JSON error here is only printed
                                // and the user sees nothing.
                                e.printStackTrace();
                            }
                        }
                        dialog_main.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error just closes the spinner, with no toast.
                dialog_main.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("trip_id", id);
                // The driver id is sent under "driver_id" here, while the status request uses
                // "fk_driver".
                params.put("driver_id", SharedPrefs.getSharedPref().getString("user_id", ""));
                params.put("auth_token", SharedPrefs.getSharedPref().getString("authToken", ""));

                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }
}
