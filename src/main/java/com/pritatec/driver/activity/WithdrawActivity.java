/*
 * Shows the signed-in driver's withdraw requests as a list. onCreate looks up the views, wires the
 * back button, then posts the driver id and auth token to the withdraw-list endpoint through the
 * app's Volley queue. The success callback turns each entry of the response's data array into a
 * WithdrawRequestModel, attaches a WithdrawAdapter on a vertical RecyclerView, and switches
 * between the data layout and the no-data text. A spinner dialog is shown while the request is
 * queued and closed in both the success and error callbacks.
 */
package com.pritatec.driver.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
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
import com.pritatec.driver.adapter.WithdrawAdapter;
import com.pritatec.driver.model.WithdrawRequestModel;
import com.pritatec.driver.util.Constant;
import com.pritatec.driver.util.SharedPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawActivity extends AppCompatActivity {
    /**
     * Log tag used for the response and parameter traces below.
     */
    String TAG = "WithdrawActivity";

    private ImageView iv_filter_data;

    TextView tvNoOfOrder, tvTotalEarning, tvNodata;
    float TotalEarning = 0;

    private ImageView img_back;
    private RecyclerView rv_withdraw;
    RelativeLayout linData;

    /**
     * Set to a new empty list as soon as the response text parses as JSON. It stays null if no
     * response has been parsed, and the visibility check after parsing treats null the same as
     * empty.
     */
    ArrayList<WithdrawRequestModel> arrayListWithdraw;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        // Views must be looked up before onclick() and getWithdrawRequests() use them.
        initalization();
        // Keeps the display from sleeping while this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Constant.CurrentScreen = "";
        onclick();
        getWithdrawRequests();
    }

    /**
     * The back arrow only finishes the activity, which returns to the screen that launched it.
     */
    private void onclick() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    private void initalization() {
        rv_withdraw = findViewById(R.id.rv_withdraw);
        tvNodata = findViewById(R.id.tv_no_data);
        img_back = findViewById(R.id.img_back);
        iv_filter_data = findViewById(R.id.iv_filter_data);
        tvNoOfOrder = findViewById(R.id.tv_no_of_ride);
        tvTotalEarning = findViewById(R.id.tv_total_earn);
        linData = findViewById(R.id.lin_data);
    }

    /**
     * Each call sends one POST. Volley delivers the callbacks on the main thread, and they touch
     * rv_withdraw, linData and tvNodata, so those views must already be looked up.
     */
    private void getWithdrawRequests() {

        RequestQueue requestQueue = KatchDriver.getRequestQueue(this);
        // A new dialog is built for each request. It is dismissed in both the success and error
        // listeners.
        final ACProgressFlower dialog_main = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .petalThickness(6)
                .fadeColor(Color.DKGRAY).build();
        dialog_main.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constant.WithdrawRequestList,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                Log.d(TAG, "WithdrawRequestL Response : " + response);
                                JSONObject jsonObject = new JSONObject(response);
                                arrayListWithdraw = new ArrayList<>();
                                // success is read as a string, so a numeric 1 also matches because
                                // org.json converts numbers in getString. A missing success key
                                // throws JSONException, which leaves the list empty so the no-data
                                // text shows.
                                if (jsonObject.getString("success").equalsIgnoreCase("1")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    // getString throws if any of these keys is absent. That ends
                                    // the loop early and skips the adapter setup below.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        WithdrawRequestModel withdraw = new WithdrawRequestModel();
                                        withdraw.setInt_glcode(object.getString("int_glcode"));
                                        withdraw.setFk_driver(object.getString("fk_driver"));
                                        withdraw.setVar_amount(object.getString("var_amount"));
                                        withdraw.setChr_status(object.getString("chr_status"));
                                        withdraw.setDt_createddate(object.getString("dt_createddate"));
                                        withdraw.setVar_name(object.getString("var_name"));
                                        withdraw.setVar_phone(object.getString("var_phone"));
                                        withdraw.setVar_email(object.getString("var_email"));
                                        withdraw.setUnique_code(object.getString("unique_code"));

                                        arrayListWithdraw.add(withdraw);
                                    }
                                    // A new adapter and layout manager are attached on every
                                    // successful response instead of updating an existing one.
                                    WithdrawAdapter withdrawAdapter = new WithdrawAdapter(WithdrawActivity.this, arrayListWithdraw);
                                    rv_withdraw.setLayoutManager(new LinearLayoutManager(WithdrawActivity.this, RecyclerView.VERTICAL, false));
                                    rv_withdraw.setAdapter(withdrawAdapter);
                                } else if (jsonObject.getString("message").equalsIgnoreCase("Invalid Token")) {
                                    SharedPrefs.Clear(WithdrawActivity.this);
                                } else {
                                    Toast.makeText(WithdrawActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                // Parse errors are only printed. Control still falls through, so
                                // the dialog closes and visibility is decided from whatever the
                                // list holds.
                                e.printStackTrace();
                            }
                        }
                        dialog_main.dismiss();
                        // Example: a data array of three entries gives size 3, so the list layout
                        // is shown. A success value other than "1", or an empty array, gives size
                        // 0 and the no-data text is shown.
                        if (arrayListWithdraw != null && arrayListWithdraw.size() > 0) {
                            linData.setVisibility(View.VISIBLE);
                            tvNodata.setVisibility(View.GONE);
                        } else {
                            linData.setVisibility(View.GONE);
                            tvNodata.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure or timeout only closes the spinner. The list and no-data views
                // keep whatever visibility they already had.
                dialog_main.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();

                map.put("driver_id", SharedPrefs.getSharedPref().getString("user_id", ""));
                map.put("auth_token", SharedPrefs.getSharedPref().getString("authToken", ""));
                Log.d(TAG, "Transaction driver_id=" + map.get("driver_id"));
                return map;
            }

        };

        // The first attempt times out after 60 seconds, and one retry is allowed. Volley adds
        // timeout × multiplier on each retry, so the retry waits up to 120 seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                1.0f));
        requestQueue.add(stringRequest);


    }
}
