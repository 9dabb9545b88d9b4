/*
 * Shows one pending trip request and lets the driver accept it or reject it with a reason.
 * onCreate wires the buttons and calls getTripRequest, which fills tripId and the pickup, drop,
 * distance and fare views from the first entry of the request list. Accept and reject both go
 * through updateTripStatus, which posts the status with the driver id and, on success, restarts
 * home on a cleared task.
 */
package com.pritatec.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pritatec.driver.R;
import com.pritatec.driver.util.Constant;
import com.pritatec.driver.util.DriverRequest;
import com.pritatec.driver.util.SharedPrefs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the oldest pending trip request and accepts it, or rejects it with the checked reason,
 * as the overlay does; then goes home.
 */
public class TripRequestActivity extends AppCompatActivity {
    TextView tvPickUp, tvDrop, tvDistance, tvPrice;
    RadioGroup rg;
    /**
     * Empty until the request list arrives; a tap before then sends an empty trip_id.
     */
    String tripId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_request);
        tvPickUp = findViewById(R.id.tv_pickup);
        tvDrop = findViewById(R.id.tv_drop);
        tvDistance = findViewById(R.id.tv_distance);
        tvPrice = findViewById(R.id.tv_price);
        rg = findViewById(R.id.rg);
        findViewById(R.id.txt_accept).setOnClickListener(v -> updateTripStatus("A", ""));
        // The first reject tap only reveals the reason group; the second button sends the reason.
        findViewById(R.id.txt_reject).setOnClickListener(v -> findViewById(R.id.rv_reject).setVisibility(View.VISIBLE));
        findViewById(R.id.btn_reject).setOnClickListener(v ->
                updateTripStatus("R", ((RadioButton) findViewById(rg.getCheckedRadioButtonId())).getText().toString()));
        findViewById(R.id.img_back).setOnClickListener(v -> finish());
        getTripRequest();
    }

    private void getTripRequest() {
        DriverRequest.post(this, Constant.NotificationAPI, new HashMap<>(), reply -> {
            JSONArray data = reply.getJSONArray("data");
            // With no pending request the screen closes at once.
            if (data.length() == 0) {
                finish();
                return;
            }
            // Only the first entry is used; any further requests are not shown here.
            JSONObject request = data.getJSONObject(0);
            tripId = request.getString("int_glcode");
            Constant.translator(this, "Pick Up: " + request.getString("source_address"), tvPickUp);
            Constant.translator(this, "Drop   : " + request.getString("destination_address"), tvDrop);
            Constant.translator(this, "ETA : " + request.getString("var_distance"), tvDistance);
            // The fare is shown after the rupee string from resources, e.g. a var_fare of 120
            // appears after that symbol and a space.
            tvPrice.setText(getString(R.string.Rs) + " " + request.getString("var_fare"));
        });
    }

    private void updateTripStatus(String status, String reason) {
        Map<String, String> params = new HashMap<>();
        params.put("trip_id", tripId);
        params.put("fk_driver", SharedPrefs.getSharedPref().getString(SharedPrefs.userSharedPrefData.USER_ID, ""));
        params.put("status", status);
        params.put("var_reason", reason);
        DriverRequest.post(this, Constant.ChangeRequestStatusAPI, params, reply -> {
            // Only accept ("A") marks a trip running; a reject ("R") leaves TripStatus unchanged,
            // so home fetches no current trip for it.
            if (status.equals("A")) {
                SharedPrefs.getSharedPref().edit().putString(SharedPrefs.userSharedPrefData.TripStatus, "True").apply();
            }
            // The cleared task means back from home does not return to this request.
            startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        });
    }
}
