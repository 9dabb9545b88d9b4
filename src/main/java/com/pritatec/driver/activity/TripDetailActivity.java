/*
 * Shows one trip's route, date, duration, fare and rider contact, and keeps the screen on while
 * open. onCreate takes the trip id from the intent, and initalization binds the views, localizes
 * the call button and fires the trip-detail POST. The response fills the shared tripModel field,
 * and setData then copies it to the views. The call button later reads the rider phone from that
 * same tripModel, so it dials a real number only after the response has been applied. An "Invalid
 * Token" reply goes to SharedPrefs.Clear instead of showing an error.
 */
package com.pritatec.driver.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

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
import com.pritatec.driver.model.TripModel;
import com.pritatec.driver.util.Constant;
import com.pritatec.driver.util.SharedPrefs;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TripDetailActivity extends AppCompatActivity {
    String TAG = "TripDetailActivity";
    private ImageView img_back;
    private TextView tv_source, tv_destination, tv_date, tv_rent, tv_time, tv_username, tv_phonenumber, tv_trip_id;
    CircleImageView ivUserProfile;
    private ImageView tv_call;
    private String TripID = "";
    /**
     * Starts as an empty model and is filled in place by the response listener. setData and
     * makeCall both read from it.
     */
    private TripModel tripModel = new TripModel();
    LinearLayout lin_User;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_detail);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Resets the shared Constant.CurrentScreen marker to empty whenever this screen is
        // created.
        Constant.CurrentScreen = "";
        if (getIntent() != null) {
            // Only the intent is null-checked. The extras bundle must exist and is expected to
            // hold trip_id, which getParams sends.
            TripID = getIntent().getExtras().getString("trip_id");
        }
        initalization();
        onclick();
    }

    private void onclick() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_call.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
              // Opens the dialer directly through makeCall, without the CALL_PHONE check that
              // call() performs.
              makeCall();
            }
        });

    }

    private void initalization() {
        img_back = findViewById(R.id.img_back);
        tv_call = findViewById(R.id.tv_call);
        tv_source = findViewById(R.id.tv_source);
        tv_destination = findViewById(R.id.tv_destination);
        tv_date = findViewById(R.id.tv_date);
        tv_rent = findViewById(R.id.tv_rent);
        tv_time = findViewById(R.id.tv_time);
        ivUserProfile = findViewById(R.id.iv_user_profile);
        tv_username = findViewById(R.id.tv_username);
        tv_phonenumber = findViewById(R.id.tv_phonenumber);
        tv_trip_id = findViewById(R.id.tv_trip_id);
        lin_User = findViewById(R.id.lin_User);
        // The language preference defaults to "en". Only "gu" and "hi" swap the call button image;
        // any other value keeps the image set in the layout.
        if (SharedPrefs.getSharedPref().getString("language", "en").equals("gu")) {
            tv_call.setImageResource(R.drawable.call_button_gu);
        } else if (SharedPrefs.getSharedPref().getString("language", "en").equals("hi")) {
            tv_call.setImageResource(R.drawable.call_button_hi);
        }
        // The request is queued from here, before onclick attaches the listeners; the response is
        // delivered asynchronously, so the views are all bound by then.
        getTripDetail();
    }

    private void getTripDetail() {
        RequestQueue queue = KatchDriver.getRequestQueue(this);
        final ACProgressFlower dialog_main = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .petalThickness(6)
                .fadeColor(Color.DKGRAY).build();
        dialog_main.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constant.TripDetailAPI, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        Log.d(TAG, "Trip Detail  " + response);
                        JSONObject jsonObject = new JSONObject(response);
                        // Every key is read with getString, so one missing key throws
                        // JSONException. The catch below swallows it, nothing is shown, and the
                        // dialog is still dismissed.
                        if (jsonObject.getString("success").equalsIgnoreCase("1")) {
                            JSONObject trip_data = jsonObject.getJSONObject("trip_data");
                            tripModel.setInt_glcode(trip_data.getString("int_glcode"));
                            tripModel.setFk_user(trip_data.getString("fk_user"));
                            tripModel.setTripId(trip_data.getString("unique_id"));
                            tripModel.setFk_driver(trip_data.getString("fk_driver"));
                            tripModel.setSource_address(trip_data.getString("source_address"));
                            tripModel.setSource_latitude(trip_data.getString("source_latitude"));
                            tripModel.setSource_longitude(trip_data.getString("source_longitude"));
                            tripModel.setDestination_address(trip_data.getString("destination_address"));
                            tripModel.setDestination_latitude(trip_data.getString("destination_latitude"));
                            tripModel.setDestination_longitude(trip_data.getString("destination_longitude"));
                            tripModel.setVar_duration(trip_data.getString("var_duration"));
                            tripModel.setVar_distance(trip_data.getString("var_distance"));
                            tripModel.setPayment_type(trip_data.getString("payment_type"));
                            tripModel.setVar_fare(trip_data.getString("var_fare"));
                            tripModel.setChr_status(trip_data.getString("chr_status"));
                            tripModel.setVar_reason(trip_data.getString("var_reason"));
                            tripModel.setChr_delete(trip_data.getString("chr_delete"));
                            tripModel.setDt_createddate(trip_data.getString("dt_createddate"));
                            tripModel.setVar_name(trip_data.getString("var_name"));
                            tripModel.setVar_phone(trip_data.getString("var_phone"));
                            tripModel.setVarUserImage(trip_data.getString("var_image"));
                            // The rider block (name, phone, photo) is revealed only for status P
                            // or A, compared ignoring case. For any other status it keeps its
                            // layout visibility.
                            if (trip_data.getString("chr_status").equalsIgnoreCase("P")||trip_data.getString("chr_status").equalsIgnoreCase("A")) {
                                lin_User.setVisibility(View.VISIBLE);
                            }
                            setData(tripModel);
                        } else {
                            // A token rejection is recognised by its exact message text, ignoring
                            // case. SharedPrefs.Clear is called and no toast is shown; every other
                            // failure message is toasted.
                            if (jsonObject.getString("message").equalsIgnoreCase("Invalid Token")) {
                                SharedPrefs.Clear(TripDetailActivity.this);
                            } else {
                                Toast.makeText(TripDetailActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // This is placed after the try/catch so the spinner closes after success, server
                // failure or parse failure. Network errors are handled by the error listener
                // below.
                dialog_main.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog_main.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                param.put("trip_id", TripID);
                // Driver id and token are read from shared preferences when the body is built, as
                // an empty string when absent.
                param.put("fk_driver", SharedPrefs.getSharedPref().getString("user_id", ""));
                param.put("auth_token", SharedPrefs.getSharedPref().getString("authToken", ""));
                // the auth token is kept out of the log
                Map<String, String> logParam = new HashMap<>(param);
                logParam.remove("auth_token");
                Log.d(TAG, "Trip Detail  " + logParam.toString());
                return param;
            }
        };
        // Timeout is 60 s with one retry. The 1.0 backoff multiplier makes Volley add the current
        // timeout again, so the retry may wait up to 120 s.
        stringRequest.setRetryPolicy(
                new DefaultRetryPolicy(60000, 1, 1.0f));
        queue.add(stringRequest);
    }

    private void setData(TripModel tripModel) {

        tv_source.setText(tripModel.getSource_address());
        tv_destination.setText(tripModel.getDestination_address());
        tv_date.setText(tripModel.getDt_createddate());
        tv_time.setText(tripModel.getVar_duration());
        // The fare shows the Rs string resource, a space, then the raw server value with no
        // formatting.
        tv_rent.setText(getResources().getString(R.string.Rs) + " " + tripModel.getVar_fare());
        tv_phonenumber.setText(tripModel.getVar_phone());
        tv_username.setText(tripModel.getVar_name());
        // An empty image string skips Picasso entirely, so no load is attempted and the profile
        // view keeps its default image.
        if (!tripModel.getVarUserImage().equalsIgnoreCase("")) {
            Picasso.with(TripDetailActivity.this)
                    .load(tripModel.getVarUserImage()).into(ivUserProfile);
        }
        // After the raw values are set, the same texts and their views are passed to
        // Constant.translator. The trip id view is filled only through this call, and the fare
        // view is never passed to it.
        Constant.translator(this, tripModel.getSource_address(), tv_source);
        Constant.translator(this, tripModel.getDestination_address(), tv_destination);
        Constant.translator(this, tripModel.getDt_createddate(), tv_date);
        Constant.translator(this, tripModel.getVar_duration(), tv_time);
        Constant.translator(this, tripModel.getVar_phone(), tv_phonenumber);
        Constant.translator(this, tripModel.getVar_name(), tv_username);
        Constant.translator(this, tripModel.getTripId(), tv_trip_id);
    }

    private void call() {

        // If CALL_PHONE is already granted, the dialer opens at once. Otherwise a permission
        // request with request code 0 is raised, and its outcome arrives in
        // onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            makeCall();
        } else {
            // You can directly ask for the permission.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // This matches request code 0 from call() and re-checks the permission itself instead of
        // reading grantResults, so a denial simply does nothing.
        if (requestCode == 0 && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            makeCall();
        }
    }

    @SuppressLint("MissingPermission")
    private void makeCall() {
        // ACTION_DIAL opens the dialer with the rider's number filled in, and the user still
        // presses call. Before the response arrives, the number comes from the empty starting
        // model.
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        callIntent.setData(Uri.parse("tel:" + tripModel.getVar_phone()));
        startActivity(callIntent);
    }
}
