/*
 * Lists the driver's past trips in a vertical RecyclerView. onCreate binds views, starts the first
 * load with a progress spinner and registers a local broadcast receiver for "TAG_CHANGE_TRIP";
 * each such broadcast reloads the list without the spinner. setAdapter posts the driver id and
 * token, parses the trip_history array into TripModel rows and attaches a new TripHistoryAdapter.
 * The receiver is unregistered in onDestroy, and back navigates explicitly to MainActivity rather
 * than just closing this screen.
 */
package com.pritatec.driver.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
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
import com.pritatec.driver.R;
import com.pritatec.driver.adapter.TripHistoryAdapter;
import com.pritatec.driver.model.TripModel;
import com.pritatec.driver.util.Constant;
import com.pritatec.driver.util.SharedPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TripHistoryActivity extends AppCompatActivity {
    String TAG = "TripHistoryActivity";
    RecyclerView rv_triphistory;
    /**
     * Replaced with a new list on every parsed response. Each adapter keeps the list instance it
     * was built with.
     */
    ArrayList<TripModel> tripHistoryArraylist = new ArrayList<>();
    UpdateTrip updateTrip;
    ImageView img_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_history);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        init();
        clicks();
        Constant.CurrentScreen = "";
        // The first load is the only one that shows the progress dialog. Later reloads come from
        // the broadcast receiver and run silently.
        setAdapter(true);
        updateTrip = new UpdateTrip();
        // Registered through LocalBroadcastManager, so only broadcasts sent through it within the
        // app process trigger a reload. The matching unregister is in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(updateTrip, new IntentFilter("TAG_CHANGE_TRIP"));
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops a late broadcast from starting a reload for an activity that is
        // being destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateTrip);
        super.onDestroy();
    }

    private void init() {
        rv_triphistory = findViewById(R.id.rv_triphistory);
        img_back = findViewById(R.id.img_back);
    }

    private void clicks() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts MainActivity and finishes this one, instead of relying on the back stack
                // to return.
                startActivity(new Intent(TripHistoryActivity.this, MainActivity.class));
                finish();
            }
        });
    }

    @SuppressLint("WrongConstant")
    private void setAdapter(boolean showProgress) {
        RequestQueue queue = KatchDriver.getRequestQueue(this);
        // The dialog is built on every call but shown and dismissed only when showProgress is
        // true, so broadcast-driven reloads never display it.
        final ACProgressFlower dialog_main = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .petalThickness(6)
                .fadeColor(Color.DKGRAY).build();
        if (showProgress) {
            dialog_main.show();
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constant.TripHistory, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A fresh list is started as soon as the body parses. Only success hands it
                        // to a new adapter, so a failed reload leaves the shown rows as they are.
                        tripHistoryArraylist = new ArrayList<>();
                        Log.d(TAG, "Trip History Respose" + response);
                        if (jsonObject.getString("success").equalsIgnoreCase("1")) {
                            JSONArray triphistoryArray = jsonObject.getJSONArray("trip_history");

                            // Each entry must contain all nine keys read below. One missing key
                            // throws and aborts the whole list, so no new adapter is set and the
                            // previously shown rows stay.
                            for (int i = 0; i < triphistoryArray.length(); i++) {
                                JSONObject triphistoryObject = (JSONObject) triphistoryArray.get(i);
                                TripModel tripModel = new TripModel();
                                tripModel.setInt_glcode(triphistoryObject.getString("int_glcode"));
                                tripModel.setSource_address(triphistoryObject.getString("source_address"));
                                tripModel.setDestination_address(triphistoryObject.getString("destination_address"));
                                tripModel.setDistance(triphistoryObject.getString("distance"));
                                tripModel.setDt_createddate(triphistoryObject.getString("dt_createddate"));
                                tripModel.setVar_price(triphistoryObject.getString("var_price"));
                                tripModel.setTripStatus(triphistoryObject.getString("chr_status"));
                                tripModel.setPayment_type(triphistoryObject.getString("payment_type"));
                                tripModel.setTripId(triphistoryObject.getString("unique_id"));
                                tripHistoryArraylist.add(tripModel);
                            }
                            // A fresh adapter and layout manager are attached on every successful
                            // load. An empty trip_history array yields an adapter over an empty
                            // list.
                            TripHistoryAdapter tripHistoryAdapter = new TripHistoryAdapter(TripHistoryActivity.this, tripHistoryArraylist);
                            rv_triphistory.setLayoutManager(new LinearLayoutManager(TripHistoryActivity.this, LinearLayoutManager.VERTICAL, false));
                            rv_triphistory.setAdapter(tripHistoryAdapter);
                            tripHistoryAdapter.notifyDataSetChanged();
                        } else {
                            // A token rejection is recognised by its message text, ignoring case,
                            // and passed to SharedPrefs.Clear with no toast. Other failure
                            // messages are toasted.
                            if (jsonObject.getString("message").equalsIgnoreCase("Invalid Token")) {
                                SharedPrefs.Clear(TripHistoryActivity.this);
                            } else {
                                Toast.makeText(TripHistoryActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // This mirrors the show condition, so a silent reload never dismisses a dialog it
                // did not show. It runs after the try/catch to cover parse failures too.
                if (showProgress) {
                    dialog_main.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (showProgress) {
                    dialog_main.dismiss();
                }
            }
        }) {

             /*
               passing parameters to server
              */
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> param = new HashMap<>();
                // Driver id and token are read from shared preferences when Volley builds the
                // body, as an empty string when absent.
                param.put("driver_id", SharedPrefs.getSharedPref().getString("user_id", ""));
                param.put("auth_token", SharedPrefs.getSharedPref().getString("authToken", ""));
                // the auth token is kept out of the log
                Map<String, String> logParam = new HashMap<>(param);
                logParam.remove("auth_token");
                Log.d(TAG, "Trip History " + " " + logParam.toString());
                return param;
            }
        };
        // Timeout is 60 s with one retry. With multiplier 1.0, Volley adds the current timeout
        // again, so the retry may wait up to 120 s.
        stringRequest.setRetryPolicy(
                new DefaultRetryPolicy(60000, 1, 1.0f));
        queue.add(stringRequest);
    }

    private class UpdateTrip extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any TAG_CHANGE_TRIP broadcast triggers a reload with showProgress false. The
            // intent's contents are never read.
            if (context != null) {
                setAdapter(false);
            }
        }
    }
}
