/*
 * Polls approval status on open and on each tap of the button. A reply with is_approval "N" only
 * updates the status text. Any other value stores the driver's profile from user_data and the
 * "LoginDone" register type, starts the overlay service and opens home on a cleared task.
 */
package com.pritatec.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pritatec.driver.R;
import com.pritatec.driver.util.Constant;
import com.pritatec.driver.util.DriverRequest;
import com.pritatec.driver.util.FloatingViewService;
import com.pritatec.driver.util.SharedPrefs;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Asks whether the back office has approved the driver. Approved goes on as the login's approved
 * path does; otherwise the screen says the driver is still waiting.
 */
public class WaitingForApprovalActivity extends AppCompatActivity {
    TextView tvStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waiting_for_approval);
        tvStatus = findViewById(R.id.tv_status);
        findViewById(R.id.btn_submit).setOnClickListener(v -> checkApproval());
        // Checked once on open, so an already approved driver moves on without a tap.
        checkApproval();
    }

    private void checkApproval() {
        DriverRequest.post(this, Constant.DriverApprovalStatus, new HashMap<>(), reply -> {
            // Only "N" means waiting; any other value is treated as approved.
            if (reply.getString("is_approval").equals("N")) {
                tvStatus.setText(R.string.waiting_for_approval);
                return;
            }
            JSONObject user_data = reply.getJSONObject("user_data");
            // Each value gets its own edit and apply; a missing user_data field throws midway,
            // keeping the writes already made, and DriverRequest catches it before the service and
            // home are started.
            SharedPrefs.getSharedPref().edit().putString("registerType", "LoginDone").apply();
            SharedPrefs.getSharedPref().edit().putString("user_name", user_data.getString("var_name")).apply();
            SharedPrefs.getSharedPref().edit().putString("user_email", user_data.getString("var_email")).apply();
            SharedPrefs.getSharedPref().edit().putString("phone_number", user_data.getString("var_phone")).apply();
            SharedPrefs.getSharedPref().edit().putString("is_online", user_data.getString("driver_status")).apply();
            SharedPrefs.getSharedPref().edit().putString("vehicle_type", user_data.getString("vehicle_type")).apply();
            SharedPrefs.getSharedPref().edit().putString("referralcode", user_data.getString("refferal_code")).apply();
            // The service receives the battery-optimisation settings action string as its intent
            // action; its handling lives in FloatingViewService.
            startService(new Intent(this, FloatingViewService.class).setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS));
            startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        });
    }
}
