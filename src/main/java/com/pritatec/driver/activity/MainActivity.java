/*
 * Home screen of a driver. onCreate binds the views and wires every button once; onResume fetches
 * both the pending trip requests and, when SharedPrefs marks a trip accepted, the current trip.
 * The current trip's JSON is kept in currentTrip, and the cancel, complete and add-passenger
 * actions read their ids from it through tripValue, so they rely on getCurrentTrip having filled
 * it. TripStatus and TripId in SharedPrefs are shared with TripRequestActivity, which sets
 * TripStatus to "True" on accept, and are reset here by endTrip.
 */
package com.pritatec.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritatec.driver.Interface.ItemClick;
import com.pritatec.driver.R;
import com.pritatec.driver.adapter.NotificationAdapter;
import com.pritatec.driver.dialog.ThankyouDialog;
import com.pritatec.driver.dialog.TripCancelDialog;
import com.pritatec.driver.model.NotificationModel;
import com.pritatec.driver.util.Constant;
import com.pritatec.driver.util.DriverRequest;
import com.pritatec.driver.util.FloatingViewService;
import com.pritatec.driver.util.SharedPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The driver's home: the way to every other screen, the pending trip requests and, after an
 * accept (Status "True"), the current trip with its actions.
 */
public class MainActivity extends AppCompatActivity implements ItemClick {
    RecyclerView rvRequest;
    TextView tvNoData, tvTripId, tvPickUp, tvDrop;
    LinearLayout linCurrentTrip, linShuttle;
    EditText edPassengerContact;
    /**
     * Null until the first CurrentTrip reply arrives; each reply replaces it.
     */
    JSONObject currentTrip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        rvRequest = findViewById(R.id.rv_request);
        tvNoData = findViewById(R.id.tv_no_data);
        linCurrentTrip = findViewById(R.id.lin_current_trip);
        linShuttle = findViewById(R.id.lin_shuttle);
        tvTripId = findViewById(R.id.tv_trip_id);
        tvPickUp = findViewById(R.id.tv_pickup);
        tvDrop = findViewById(R.id.tv_drop);
        edPassengerContact = findViewById(R.id.edt_mobile);
        rvRequest.setLayoutManager(new LinearLayoutManager(this));
        clicks();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, not only on create, so coming back from a request,
        // OTP or payment screen refreshes requests and the current trip.
        getTripRequests();
        getCurrentTrip();
    }

    private void clicks() {
        open(R.id.btn_trip_history, new Intent(this, TripHistoryActivity.class));
        open(R.id.btn_transaction, new Intent(this, TranscationActivity.class));
        open(R.id.btn_withdraw_request, new Intent(this, WithdrawActivity.class));
        open(R.id.btn_due_payout, new Intent(this, DuePayoutActivity.class));
        open(R.id.btn_alert, new Intent(this, AlertActivity.class));
        open(R.id.btn_referral, new Intent(this, ReferralCodeActivity.class));
        open(R.id.btn_card, new Intent(this, RegisterPritaTecActivity.class));
        open(R.id.btn_terms, new Intent(this, TermsActivity.class).putExtra("terms", "terms"));
        open(R.id.btn_privacy, new Intent(this, TermsActivity.class).putExtra("terms", "privacy"));
        // Logout stops the overlay service and clears stored data only after the server answers
        // with success 1.
        findViewById(R.id.btn_logout).setOnClickListener(v -> DriverRequest.post(this, Constant.Logout, new HashMap<>(), reply -> {
            stopService(new Intent(this, FloatingViewService.class));
            SharedPrefs.Clear(this);
        }));
        findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            // The dialog gets the current trip's id; whenever it is dismissed the current trip is
            // fetched again, so the panel shows what the server now reports.
            TripCancelDialog dialog = new TripCancelDialog(this, tripValue("int_glcode"));
            dialog.setOnDismissListener(d -> getCurrentTrip());
            dialog.show();
        });
        findViewById(R.id.btn_complete).setOnClickListener(v -> completeTrip());
        findViewById(R.id.btn_add_passenger).setOnClickListener(v -> addPassenger());
    }

    private void open(int buttonId, Intent intent) {
        // Each intent is built once in clicks and reused for every tap of its button.
        findViewById(buttonId).setOnClickListener(v -> startActivity(intent));
    }

    private String tripValue(String key) {
        // optString gives an empty string for an absent key, so a trip without is_shuttle never
        // equals "Y" and counts as a normal trip.
        return currentTrip.optString(key);
    }

    private void getTripRequests() {
        DriverRequest.post(this, Constant.NotificationAPI, new HashMap<>(), reply -> {
            JSONArray data = reply.getJSONArray("data");
            ArrayList<NotificationModel> requests = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject object = data.getJSONObject(i);
                NotificationModel model = new NotificationModel();
                model.setInt_glcode(object.getString("int_glcode"));
                model.setSource_address(object.getString("source_address"));
                model.setDestination_address(object.getString("destination_address"));
                requests.add(model);
            }
            // The adapter receives this activity as its ItemClick.
            rvRequest.setAdapter(new NotificationAdapter(this, requests, this));
            tvNoData.setVisibility(requests.isEmpty() ? View.VISIBLE : View.GONE);
        });
    }

    /**
     * Asked only while a trip is accepted. An empty trip in the reply means it has ended, so the
     * stored Status and TripId are reset.
     */
    private void getCurrentTrip() {
        // Hidden first so an earlier trip's panel never stays visible while the request is in
        // flight or when no trip is accepted.
        linCurrentTrip.setVisibility(View.GONE);
        // Any TripStatus other than exactly "True", including the "False" endTrip writes or a
        // missing value, skips the request.
        if (!SharedPrefs.getSharedPref().getString(SharedPrefs.userSharedPrefData.TripStatus, "").equals("True")) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        // TripId can be empty right after an accept, since TripRequestActivity stores only the
        // status; the int_glcode of the reply is then saved below.
        params.put("trip_id", SharedPrefs.getSharedPref().getString(SharedPrefs.userSharedPrefData.TripId, ""));
        DriverRequest.post(this, Constant.CurrentTrip, params, reply -> {
            currentTrip = reply.getJSONObject("trip");
            // An empty trip object, length 0, means the server has no active trip for this driver.
            if (currentTrip.length() == 0) {
                endTrip();
                return;
            }
            SharedPrefs.getSharedPref().edit().putString(SharedPrefs.userSharedPrefData.TripId, tripValue("int_glcode")).apply();
            tvTripId.setText(tripValue("unique_id"));
            tvPickUp.setText(tripValue("source_address"));
            tvDrop.setText(tripValue("destination_address"));
            // The shuttle row shows only for is_shuttle "Y"; "N" or a missing key hides it.
            linShuttle.setVisibility(tripValue("is_shuttle").equals("Y") ? View.VISIBLE : View.GONE);
            linCurrentTrip.setVisibility(View.VISIBLE);
        });
    }

    private void endTrip() {
        // Status and id are written in two separate applied edits, so the next resume skips the
        // CurrentTrip request.
        SharedPrefs.getSharedPref().edit().putString(SharedPrefs.userSharedPrefData.TripStatus, "False").apply();
        SharedPrefs.getSharedPref().edit().putString(SharedPrefs.userSharedPrefData.TripId, "").apply();
        linCurrentTrip.setVisibility(View.GONE);
    }

    /**
     * A shuttle trip goes on to collect its payment; any other trip ends here with the thank-you
     * dialog.
     */
    private void completeTrip() {
        Map<String, String> params = new HashMap<>();
        params.put("trip_id", tripValue("int_glcode"));
        // Shuttle trips go to the payment screen with figures from this reply, not from
        // currentTrip; others post the final position and end here.
        if (tripValue("is_shuttle").equals("Y")) {
            DriverRequest.post(this, Constant.CompleteShutterTripApi, params, reply -> startActivity(new Intent(this, ShuttlePaymentActivity.class)
                    .putExtra("UserId", reply.getString("fk_user"))
                    .putExtra("tripId", reply.getString("int_glcode"))
                    .putExtra("tripNumber", reply.getString("unique_id"))
                    .putExtra("tripSource", reply.getString("source_address"))
                    .putExtra("tripDesination", reply.getString("destination_address"))
                    .putExtra("tripDistance", reply.getString("var_distance"))
                    .putExtra("tripDuration", reply.getString("var_duration"))
                    .putExtra("tripFare", reply.getString("var_fare"))
                    .putExtra("katchAmount", reply.getString("katch_amount"))
                    .putExtra("cashCollection", reply.getString("cash_collection"))));
        } else {
            // The final position is the last one held in Constant.UpdatedLatitude and
            // UpdatedLongitude.
            params.put("lat", Constant.UpdatedLatitude);
            params.put("long", Constant.UpdatedLongitude);
            DriverRequest.post(this, Constant.UpdateCompleteLatLngAPi, params, reply -> {
                // The stored trip is cleared before the dialog opens, so the next resume asks for
                // no current trip.
                endTrip();
                new ThankyouDialog(this, reply.getString("var_distance"), reply.getString("var_fare"),
                        reply.getString("payment_type"), reply.getString("fk_user")).show();
            });
        }
    }

    private void addPassenger() {
        Map<String, String> params = new HashMap<>();
        params.put("trip_id", tripValue("int_glcode"));
        params.put("var_phone", edPassengerContact.getText().toString());
        // The OTP screen gets flag "AddShuttleTrip", the new passenger's user_id from the reply
        // and the trip's pickup point and address from currentTrip.
        DriverRequest.post(this, Constant.AddShuttleTripOTP, params, reply -> startActivity(new Intent(this, OtpActivity.class)
                .putExtra("flag", "AddShuttleTrip")
                .putExtra("userId", reply.getString("user_id"))
                .putExtra("lat", tripValue("source_latitude"))
                .putExtra("long", tripValue("source_longitude"))
                .putExtra("sourceAddress", tripValue("source_address"))));
    }
}
