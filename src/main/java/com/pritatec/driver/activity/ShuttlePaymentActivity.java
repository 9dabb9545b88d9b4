/*
 * Shows a trip's payment summary from the launching intent's extras and, when the driver taps the
 * submit view, posts a payment-collection request to the server. onCreate binds the views first,
 * then fills them and the trip fields from the extras, then wires the click. The click starts
 * CallReceivedShutterTripPaymentAPI, which uses the trip fields filled earlier. A successful reply
 * clears the stored trip state and restarts MainActivity as a fresh task. A failed reply either
 * clears all preferences on an invalid token or shows the server's message.
 */
package com.pritatec.driver.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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
import com.pritatec.driver.util.Constant;
import com.pritatec.driver.util.SharedPrefs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShuttlePaymentActivity extends AppCompatActivity {
    TextView btnSubmit,tvTripID, tvTripSource,tvTripDesination,tvTripDistance,tvTripDuration,tvTripFare,tvTripKatch,tvTripCash;

    /**
     * Filled from intent extras in getIntentData; a missing key makes Bundle.getString return
     * null, which replaces the empty default. UserId, tripId, katchAmount and cashCollection are
     * sent to the server, while the rest are only displayed.
     */
    String UserId="",tripId="",tripNumber="",tripSource="",tripDesination="",tripDistance="",tripDuration="",tripFare="",katchAmount="",cashCollection="";

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shuttle_payment);
        // The order matters: getIntentData writes text into the views that inits binds, so calling
        // it first would hit null fields.
        inits();
        getIntentData();
        clicks();
    }

    private void clicks() {
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds and queues a new request from the values loaded in
                // getIntentData.
                CallReceivedShutterTripPaymentAPI();
            }
        });
    }

    private void inits() {
        tvTripID=findViewById(R.id.tv_trip_id);
        tvTripSource=findViewById(R.id.tv_trip_source);
        tvTripDesination=findViewById(R.id.tv_trip_destination);
        tvTripDistance=findViewById(R.id.tv_trip_distance);
        tvTripDuration=findViewById(R.id.tv_trip_duraion);
        tvTripFare=findViewById(R.id.tv_trip_fare);
        tvTripKatch=findViewById(R.id.tv_trip_katch_payment);
        tvTripCash=findViewById(R.id.tv_trip_cash_payment);
        btnSubmit=findViewById(R.id.btn_payment_received);
    }

    /**
     * Reads ten string extras and shows eight of them; UserId and tripId are kept only for the
     * request parameters.
     */
    private void getIntentData() {
        if(getIntent()!=null){
            UserId =getIntent().getExtras().getString("UserId");
            tripId=getIntent().getExtras().getString("tripId");
            tripNumber=getIntent().getExtras().getString("tripNumber");
            tripSource=getIntent().getExtras().getString("tripSource");
            tripDesination=getIntent().getExtras().getString("tripDesination");
            tripDistance=getIntent().getExtras().getString("tripDistance");
            tripDuration=getIntent().getExtras().getString("tripDuration");
            tripFare=getIntent().getExtras().getString("tripFare");
            katchAmount=getIntent().getExtras().getString("katchAmount");
            cashCollection=getIntent().getExtras().getString("cashCollection");

            // The on-screen trip ID is tripNumber, whereas tripId is the value posted as trip_id.
            tvTripID.setText(tripNumber);
            tvTripSource.setText(tripSource);
            tvTripDesination.setText(tripDesination);
            tvTripDistance.setText(tripDistance);
            tvTripDuration.setText(tripDuration);
            tvTripFare.setText(tripFare);
            tvTripKatch.setText(katchAmount);
            tvTripCash.setText(cashCollection);
        }

    }


    /**
     * Shows a progress dialog, posts the driver credentials and the trip's collected amounts as
     * form fields, and dismisses the dialog in both the success and error listeners.
     */
    private void CallReceivedShutterTripPaymentAPI() {
        RequestQueue queue = KatchDriver.getRequestQueue(this);
        final ACProgressFlower dialog_main=new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .petalThickness(6)
                .fadeColor(Color.DKGRAY).build();
        dialog_main.show();
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, Constant.CollectShutterPayment,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // A "success" value equal to "1", ignoring case, means the payment
                                // was recorded. The stored "Status" is then set to "False" and
                                // "TripId" to an empty string.
                                if (jsonObject.getString("success").equalsIgnoreCase("1")) {
                                    SharedPrefs.getSharedPref().edit().putString("Status", "False").apply();
                                    SharedPrefs.getSharedPref().edit().putString("TripId","").apply();
                                    // NEW_TASK with CLEAR_TASK removes this screen and everything
                                    // beneath it, so Back from MainActivity cannot return to the
                                    // payment screen.
                                    startActivity(new Intent(ShuttlePaymentActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                }else if(jsonObject.getString("message").equalsIgnoreCase("Invalid Token")){
                                    SharedPrefs.Clear(ShuttlePaymentActivity.this);
                                } else {
                                    Toast.makeText(ShuttlePaymentActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(ShuttlePaymentActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Runs after the try/catch, so the dialog also closes after a parse error.
                        dialog_main.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley calls this for timeouts, connection failures and non-2xx
                        // responses, and all of them get the same generic toast.
                        dialog_main.dismiss();
                        Toast.makeText(ShuttlePaymentActivity.this, "Please check your internet connection and try it again", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // driver_id and auth_token come from the preferences keys "user_id" and
                // "authToken", defaulting to an empty string. The separate user_id parameter is
                // the UserId taken from the intent.
                params.put("driver_id", SharedPrefs.getSharedPref().getString("user_id", ""));
                params.put("auth_token", SharedPrefs.getSharedPref().getString("authToken", ""));
                params.put("user_id", UserId);
                params.put("trip_id", tripId);
                params.put("collect_katch", katchAmount);
                params.put("collect_cash", cashCollection);
                Log.d("+++++", "complate trip " + tripId);
                return params;
            }
        };


        // Each attempt waits up to 60 seconds, using Volley's default retry count and backoff
        // multiplier, so a slow server can receive the same POST more than once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);


    }
}
