/*
 * Loads and shows the money breakdown of one trip. onCreate reads the trip id from the launching
 * intent, binds the views, then posts a request. The response listener fills the string fields and
 * calls setData to put them on screen. Those string fields are the state shared between the
 * asynchronous response and setData. The detail block is made visible only once a successful
 * response has been applied, and the back arrow just finishes the activity.
 */
package com.pritatec.driver.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.pritatec.driver.KatchDriver;
import com.pritatec.driver.R;
import com.pritatec.driver.util.Constant;
import com.pritatec.driver.util.SharedPrefs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TranscationDetailActivity extends AppCompatActivity {

    TextView tvTripId, tvPaymentType, tvCashCollected, tvDriverAmount, tvTripAmount, tvTax;
    ImageView ivBack;
    String strTripId = "", strTripNum = "", strCashCollected = "", strPaymentMode = "", strTripFare = "",
            strTaxConvenience = "", strDriverEarning = "";
    LinearLayout linView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transcation_detail);

        // The launching intent must carry extras with a trip_id. getParams reads this field when
        // the request is actually sent, so it has to be set before getTripDetail runs.
        strTripId = getIntent().getExtras().getString("trip_id");

        // Views are bound before the request is queued, so that setData, called from the response
        // listener, finds every TextView and the container already assigned.
        inits();
        getTripDetail();
        clicks();
    }

    private void inits() {
        ivBack = findViewById(R.id.img_back);
        linView = findViewById(R.id.lin_view);

        tvTripId = findViewById(R.id.tv_trip_id);
        tvPaymentType = findViewById(R.id.tv_trip_payment_type);
        tvCashCollected = findViewById(R.id.tv_cash_collected);
        tvDriverAmount = findViewById(R.id.tv_trip_driver_earning);
        tvTripAmount = findViewById(R.id.tv_trip_total);
        tvTax = findViewById(R.id.tv_trip_tax_convenience);

    }

    private void clicks() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void getTripDetail() {
        RequestQueue queue = KatchDriver.getRequestQueue(this);
        final ACProgressFlower dialog = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .petalThickness(6)
                .fadeColor(Color.DKGRAY).build();
        dialog.show();
        // The request is a form POST whose body Volley builds by calling getParams. A non-null
        // body is parsed as JSON. Only success equal to "1" (ignoring case) fills the fields; any
        // other value toasts the server's message.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constant.TripTransactionApi, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("success").equalsIgnoreCase("1")) {
                            strTripNum = jsonObject.getString("trip_number");
                            strPaymentMode = jsonObject.getString("Payment_type");
                            strCashCollected = jsonObject.getString("collected_cash");
                            strTripFare = jsonObject.getString("trip_value");
                            strTaxConvenience = jsonObject.getString("gst_conveience");
                            strDriverEarning = jsonObject.getString("driver_earning");

                            setData();

                        } else {
                            Toast.makeText(TranscationDetailActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // This sits outside the try/catch so the spinner closes on success, on server
                // failure and on a missing key or malformed body alike. Network errors are closed
                // by the error lambda instead.
                dialog.dismiss();
            }
        }, error -> dialog.dismiss()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                // Credentials are read from shared preferences at send time. An absent value is
                // sent as an empty string rather than leaving the key out.
                param.put("driver_id", SharedPrefs.getSharedPref().getString("user_id", ""));
                param.put("auth_token", SharedPrefs.getSharedPref().getString("authToken", ""));
                param.put("trip_id", strTripId);
                return param;
            }
        };
        // Timeout is 60 s with one retry. With a backoff multiplier of 1.0, Volley adds the
        // current timeout again for the retry, so the second attempt may wait up to 120 s.
        stringRequest.setRetryPolicy(
                new DefaultRetryPolicy(60000, 1, 1.0f));
        queue.add(stringRequest);
    }

    private void setData() {
        tvTripId.setText(strTripNum);
        tvPaymentType.setText(strPaymentMode);
        // Server values are shown as raw strings behind a rupee sign with no number formatting, so
        // "150.5" appears as "₹ 150.5".
        tvCashCollected.setText("₹ " + strCashCollected);
        tvDriverAmount.setText("₹ " + strDriverEarning);
        tvTripAmount.setText("₹ " + strTripFare);
        tvTax.setText("₹ " + strTaxConvenience);
        // The detail block is revealed only here. A failed or unparsable response therefore leaves
        // it in whatever visibility the layout gives it.
        linView.setVisibility(View.VISIBLE);
    }
}
