/*
 * Verifies a four-digit one-time code for one of four flows chosen by the "flag" extra, and can
 * resend the code. After a successful verify it moves the driver to the next screen. onCreate
 * calls init to bind the views and start the resend countdown, then reads the flag, and clicks
 * wires two listeners that pick one verify method or one resend method by that flag. Each request
 * method shows the shared progress dialog and POSTs form fields built in getParams from the OTP
 * view, intent extras and stored prefs. It treats a JSON reply whose "success" equals "1" as
 * success and dismisses the dialog on both the reply path and the error path. The login verify
 * saves the returned profile to shared prefs before it picks a screen, and each successful resend
 * restarts the countdown.
 */
package com.pritatec.driver.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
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
import com.google.firebase.iid.FirebaseInstanceId;
import com.pritatec.driver.KatchDriver;
import com.pritatec.driver.R;
import com.pritatec.driver.util.Constant;
import com.pritatec.driver.util.FloatingViewService;
import com.pritatec.driver.util.SharedPrefs;
import com.poonam.androidotpview2.OtpView;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One screen verifies a 4-digit OTP for four flows, chosen by the "flag" extra:
 * PritaTecRegistration, Login, AddShuttleTrip and SignUpOTP. Each flow has its own verify and
 * resend request, and each flow reads different extras.
 */
public class OtpActivity extends AppCompatActivity {
    /**
     * The timer text and the resend link take turns being visible: otpTime hides the link while it
     * counts, and onFinish swaps the two back.
     */
    TextView tv_resend_otp, tv_otp_time;
    OtpView otpView;
    /**
     * Progress spinner shown by every request method and dismissed by both its success listener
     * and its error listener.
     */
    ACProgressFlower dialog;
    Button btn_verify;
    /**
     * Push token read once in init and sent only by the login verify.
     */
    String token;
    /**
     * Taken from the "int_glcode" extra in init and used only by the login verify and the login
     * resend.
     */
    String DriverId;
    /**
     * Flow selector from the "flag" extra; both listeners compare it to four exact, case-sensitive
     * values, so any other value makes both taps do nothing.
     */
    String strFlgForOtp = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_otp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Resets the app-wide current-screen marker held in Constant.
        Constant.CurrentScreen = "";
        // init must run first because it binds the views and builds the dialog that the listeners
        // use, and it starts the first countdown, which keeps the resend link hidden for the
        // opening 15 seconds.
        init();
        // The listeners read this field when tapped, not when registered, so it only has to be set
        // before the first tap.
        strFlgForOtp = getIntent().getExtras().getString("flag");
        Log.d("+++++", strFlgForOtp);
        clicks();
    }


    private void clicks() {
        btn_verify.setOnClickListener(view -> {
            Log.d("+++++", strFlgForOtp);
            // Only the length is checked on the device; whether the code is right is left to the
            // server.
            if (otpView.getText().length() == 4) {
                if (strFlgForOtp.equals("PritaTecRegistration")) {
                    VeriftPritaTecRegisterOTP();
                } else if (strFlgForOtp.equals("Login")) {
                    CallOTPAPI();
                } else if (strFlgForOtp.equals("AddShuttleTrip")) {
                    VeriftOTPForAddShuttleTrip();
                } else if (strFlgForOtp.equals("SignUpOTP")) {
                    VeriftOTPForRegistrarionTrip();
                }
            } else {
                Toast.makeText(this, "Enter otp must be 4 digit.", Toast.LENGTH_LONG).show();
            }

        });

        // Each flow resends through its own request, keyed by the identity that flow has: the
        // driver id for login, the "userId" extra for shuttle trips, the phone for sign-up, and
        // the stored driver id plus phone for card registration.
        tv_resend_otp.setOnClickListener(v -> {
            if (strFlgForOtp.equals("PritaTecRegistration")) {
                ResendGeneratePritatecOTP();
            } else if (strFlgForOtp.equals("Login")) {
                ResendOTP();

            } else if (strFlgForOtp.equals("AddShuttleTrip")) {
                ResendAddShuttleOTP();

            } else if (strFlgForOtp.equals("SignUpOTP")) {
                ResendSignupOTP();

            }
        });

    }

    /**
     * Verifies the login code for DriverId and, on success, stores the returned profile and opens
     * the screen that matches how far the driver's registration has got.
     */
    private void CallOTPAPI() {

        RequestQueue queue = KatchDriver.getRequestQueue(this);
        dialog.show();

        StringRequest loginRequest = new StringRequest(Request.Method.POST, Constant.OTPAPI, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    // A non-JSON body or any missing key throws JSONException, which is only
                    // logged; the dialog is still closed because the dismiss sits after the try.
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // org.json's getString turns a numeric 1 into "1", so the flag counts as
                        // success whether it arrives as a number or as text.
                        if (jsonObject.getString("success").equalsIgnoreCase("1")) {
                            JSONObject user_data = jsonObject.getJSONObject("user_data");

                            // All fifteen fields are read before anything is stored, so a reply
                            // that lacks any one of them stores nothing at all.
                            String id = user_data.getString("int_glcode");
                            String name = user_data.getString("var_name");
                            String email = user_data.getString("var_email");
                            String phoneNumber = user_data.getString("var_phone");
                            String is_online = user_data.getString("driver_status");
                            String vehicleType = user_data.getString("vehicle_type");
                            String authToken = user_data.getString("auth_token");
                            String referralCode = user_data.getString("refferal_code");
                            String cityName = user_data.getString("var_city");
                            String Aadhar_front = user_data.getString("Aadhar_front");
                            String Aadhar_back = user_data.getString("Aadhar_back");
                            String rcbook = user_data.getString("RC");
                            String Licance = user_data.getString("Licance");
                            String bankDeatil = user_data.getString("bank_detail");
                            String profileImage = user_data.getString("var_image");

                            // An image value is stored only when it is non-empty, so an empty
                            // value keeps whatever was saved before rather than clearing it.
                            if (!Aadhar_front.equals(""))
                                SharedPrefs.getSharedPref().edit().putString("adhaarFrontImage", Aadhar_front).apply();
                            if (!Aadhar_back.equals(""))
                                SharedPrefs.getSharedPref().edit().putString("adhaarBackImage", Aadhar_back).apply();
                            if (!rcbook.equals(""))
                                SharedPrefs.getSharedPref().edit().putString("RcBookImage", rcbook).apply();
                            if (!bankDeatil.equals(""))
                                SharedPrefs.getSharedPref().edit().putString("BankDetailImage", bankDeatil).apply();
                            if (!Licance.equals(""))
                                SharedPrefs.getSharedPref().edit().putString("LicenceImage", Licance).apply();
                            if (!profileImage.equals(""))
                                SharedPrefs.getSharedPref().edit().putString("var_image", profileImage).apply();


                            // The id and token are saved for every outcome below, before the
                            // routing decision.
                            SharedPrefs.getSharedPref().edit().putString("user_id", id).apply();
                            SharedPrefs.getSharedPref().edit().putString("authToken", authToken).apply();

                            // The most basic gaps are checked first: a driver with a name and a
                            // city but an empty vehicle_type goes to registration as "Basic", even
                            // if every document is also missing. Only when all three are set do
                            // the RC, licence, bank-detail and profile images decide "Document".
                            // The two Aadhar images are stored but take no part in routing.
                            if (name.equals("") || vehicleType.equals("") || cityName.equals("")) {
                                SharedPrefs.getSharedPref().edit().putString("registerType", "Basic").apply();
                                // NEW_TASK together with CLEAR_TASK empties the task, so this
                                // screen goes away without a call to finish().
                                startActivity(new Intent(getApplicationContext(), RegistationActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

                            } else if (rcbook.equals("") || Licance.equals("") || bankDeatil.equals("") || profileImage.equals("")) {
                                SharedPrefs.getSharedPref().edit().putString("registerType", "Document").apply();
                                startActivity(new Intent(getApplicationContext(), UploadDocumentActivity.class).putExtra("driver_id", id).putExtra("auth_token", authToken).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            } else {
                                // is_approval is read only here, after the id and token are
                                // already stored, so a reply without it leaves them saved and
                                // opens no screen.
                                if (user_data.getString("is_approval").equals("N")) {
                                    SharedPrefs.getSharedPref().edit().putString("registerType", "ApprovalPending").apply();
                                    startActivity(new Intent(getApplicationContext(), WaitingForApprovalActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

                                } else {
                                    //Approved Done or login Done
                                    SharedPrefs.getSharedPref().edit().putString("registerType", "LoginDone").apply();
                                    SharedPrefs.getSharedPref().edit().putString("user_name", name).apply();
                                    SharedPrefs.getSharedPref().edit().putString("user_email", email).apply();
                                    SharedPrefs.getSharedPref().edit().putString("phone_number", phoneNumber).apply();
                                    SharedPrefs.getSharedPref().edit().putString("is_online", is_online).apply();
                                    SharedPrefs.getSharedPref().edit().putString("vehicle_type", vehicleType).apply();
                                    SharedPrefs.getSharedPref().edit().putString("referralcode", referralCode).apply();
                                    // Starts the floating view service with the
                                    // ignore-battery-optimisation settings action set as the
                                    // intent action.
                                    startService(new Intent(OtpActivity.this, FloatingViewService.class).setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS));
                                    // This branch, unlike the others, keeps the task and ends this
                                    // screen with finish().
                                    startActivity(new Intent(OtpActivity.this, MainActivity.class));
                                    finish();
                                }

                            }
                        } else {
                            // On a failed check the server's message is shown and the screen stays
                            // open for another try.
                            String message = jsonObject.getString("message");
                            Toast.makeText(OtpActivity.this, message, Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs after both success and failure replies, including after a caught
                // JSONException.
                dialog.dismiss();
            }

        },
                error -> {
                    dialog.dismiss();
                    Toast.makeText(OtpActivity.this, "Please check your internet connection and try it again", Toast.LENGTH_SHORT).show();
                }) {

            // Volley calls getParams when it builds the form body, so the OTP text is read at send
            // time.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("driver_id", DriverId);
                params.put("var_otp", otpView.getText().toString());
                // The push token is null until Firebase has made one; the server then gets none.
                params.put("device_id", token == null ? "" : token);
                Log.d("+++++", "+++++" + params.keySet());
                return params;
            }
        };

        // Volley waits 60000 ms and then retries once, with the timeout grown by the multiplier:
        // 60000 + 60000 × 1 = 120000 ms. About three minutes can therefore pass before the error
        // listener runs. Every request in this class uses the same policy.
        loginRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                1f));

        // Volley delivers the callbacks on the main thread, which is why the listeners can touch
        // views directly.
        queue.add(loginRequest);
    }

    /**
     * Verifies the code that confirms a shuttle trip for the passenger named in the "userId"
     * extra, sending the driver's stored id and token and the pickup point taken from the extras.
     */
    private void VeriftOTPForAddShuttleTrip() {

        RequestQueue queue = KatchDriver.getRequestQueue(this);
        dialog.show();

        StringRequest loginRequest = new StringRequest(Request.Method.POST, Constant.AddShuttleTrip, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("success").equalsIgnoreCase("1")) {
                            String message = jsonObject.getString("message");
                            Toast.makeText(OtpActivity.this, message, Toast.LENGTH_SHORT).show();
                            // On success the task is reset to the main screen.
                            startActivity(new Intent(getApplicationContext(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

                        } else {
                            String message = jsonObject.getString("message");
                            Toast.makeText(OtpActivity.this, message, Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                dialog.dismiss();
            }

        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        Toast.makeText(OtpActivity.this, "Please check your internet connection and try it again", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // The driver's identity comes from prefs, so a login must already have stored
                // user_id and authToken; if either is absent, an empty string is sent.
                params.put("driver_id", SharedPrefs.getSharedPref().getString("user_id", ""));
                params.put("auth_token", SharedPrefs.getSharedPref().getString("authToken", ""));
                params.put("var_otp", otpView.getText().toString());

                params.put("user_id", getIntent().getExtras().getString("userId"));

                // The lat and long extras are read as strings and passed on unchanged.
                params.put("source_lat", getIntent().getExtras().getString("lat"));
                params.put("source_long", getIntent().getExtras().getString("long"));
                params.put("source_address", getIntent().getExtras().getString("sourceAddress"));


                Log.d("+++++", "+++++" + params.keySet());
                return params;
            }
        };

        loginRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                1f));

        queue.add(loginRequest);
    }

    /**
     * Verifies a PritaTec registration. The card and personal details come from the extras, and
     * the driver identity comes from stored prefs.
     */
    private void VeriftPritaTecRegisterOTP() {

        RequestQueue queue = KatchDriver.getRequestQueue(this);
        dialog.show();

        StringRequest loginRequest = new StringRequest(Request.Method.POST, Constant.VerifyPritaTecRequest, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Success resets the task to the main screen, as in the shuttle flow.
                        if (jsonObject.getString("success").equalsIgnoreCase("1")) {
                            String message = jsonObject.getString("message");
                            Toast.makeText(OtpActivity.this, message, Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(getApplicationContext(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

                        } else {
                            String message = jsonObject.getString("message");
                            Toast.makeText(OtpActivity.this, message, Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                dialog.dismiss();
            }

        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        Toast.makeText(OtpActivity.this, "Please check your internet connection and try it again", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // These keys must match the extras the calling screen put; "Contact" is also read
                // by the card-registration resend.
                params.put("card_number", getIntent().getExtras().getString("PritatecNumber"));
                params.put("var_name", getIntent().getExtras().getString("Name"));
                params.put("var_email", getIntent().getExtras().getString("Email"));
                params.put("var_phone", getIntent().getExtras().getString("Contact"));
                params.put("var_gender", getIntent().getExtras().getString("Gender"));
                params.put("dt_dob", getIntent().getExtras().getString("DateOfBirth"));

                params.put("var_otp", otpView.getText().toString());
                params.put("driver_id", SharedPrefs.getSharedPref().getString("user_id", ""));
                params.put("auth_token", SharedPrefs.getSharedPref().getString("authToken", ""));
                Log.d("+++++", "+++++" + params.keySet());
                return params;
            }
        };

        loginRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                1f));

        queue.add(loginRequest);
    }

    /**
     * Asks the server to send a new login code for DriverId and, on success, restarts the
     * countdown.
     */
    private void ResendOTP() {

        RequestQueue queue = KatchDriver.getRequestQueue(this);
        dialog.show();

        StringRequest registrationRequest = new StringRequest(Request.Method.POST, Constant.ResendAPI,
                response -> {
                    if (response != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Log.d("+++++", "+++++" + response.toString());
                            if (jsonObject.getString("success").equalsIgnoreCase("1")) {

                                // Shows the timer and hides the link before restarting the
                                // countdown.
                                tv_otp_time.setVisibility(View.VISIBLE);
                                tv_resend_otp.setVisibility(View.GONE);
                                otpTime();


                            } else {
                                String message = jsonObject.getString("message");
                                Toast.makeText(OtpActivity.this, message, Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    dialog.dismiss();
                },
                error -> dialog.dismiss()) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The login resend sends the driver id under the key user_id.
                params.put("user_id", DriverId);
                Log.d("+++++", "+++++" + params.toString());
                return params;
            }
        };

        registrationRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                1f));

        queue.add(registrationRequest);
    }

    /**
     * Resends the shuttle-trip code for the passenger in the "userId" extra, sent as fk_user.
     */
    private void ResendAddShuttleOTP() {

        RequestQueue queue = KatchDriver.getRequestQueue(this);
        dialog.show();

        StringRequest registrationRequest = new StringRequest(Request.Method.POST, Constant.ResendShutterOTPAPI,
                response -> {
                    if (response != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Log.d("+++++", "+++++" + response.toString());
                            if (jsonObject.getString("success").equalsIgnoreCase("1")) {

                                tv_otp_time.setVisibility(View.VISIBLE);
                                tv_resend_otp.setVisibility(View.GONE);
                                otpTime();


                            } else {
                                String message = jsonObject.getString("message");
                                Toast.makeText(OtpActivity.this, message, Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    dialog.dismiss();
                },
                error -> dialog.dismiss()) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("fk_user", getIntent().getExtras().getString("userId"));
                Log.d("+++++", "+++++" + params.toString());
                return params;
            }
        };

        registrationRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                1f));

        queue.add(registrationRequest);
    }

    /**
     * Resends the sign-up code by phone number from the "Contact_Num" extra; it uses the same
     * endpoint constant as the shuttle resend but sends var_phone instead of fk_user.
     */
    private void ResendSignupOTP() {

        RequestQueue queue = KatchDriver.getRequestQueue(this);
        dialog.show();

        StringRequest registrationRequest = new StringRequest(Request.Method.POST, Constant.ResendShutterOTPAPI,
                response -> {
                    if (response != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Log.d("+++++", "+++++" + response.toString());
                            if (jsonObject.getString("success").equalsIgnoreCase("1")) {
                                tv_otp_time.setVisibility(View.VISIBLE);
                                tv_resend_otp.setVisibility(View.GONE);
                                otpTime();


                            } else {
                                String message = jsonObject.getString("message");
                                Toast.makeText(OtpActivity.this, message, Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    dialog.dismiss();
                },
                error -> dialog.dismiss()) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                //Phone Number
                params.put("var_phone", getIntent().getExtras().getString("Contact_Num"));
                Log.d("+++++", "+++++" + params.toString());
                return params;
            }
        };

        registrationRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                1f));

        queue.add(registrationRequest);
    }

    /**
     * Resends the card-registration code, keyed by the stored driver id and the "Contact" phone
     * extra.
     */
    private void ResendGeneratePritatecOTP() {

        RequestQueue queue = KatchDriver.getRequestQueue(this);
        dialog.show();

        StringRequest registrationRequest = new StringRequest(Request.Method.POST, Constant.ResendRegisterCardOTPAPI,
                response -> {
                    if (response != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Log.d("+++++", "+++++" + response.toString());
                            if (jsonObject.getString("success").equalsIgnoreCase("1")) {
                                tv_otp_time.setVisibility(View.VISIBLE);
                                tv_resend_otp.setVisibility(View.GONE);
                                otpTime();
                            } else {
                                String message = jsonObject.getString("message");
                                Toast.makeText(OtpActivity.this, message, Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    dialog.dismiss();
                },
                error -> dialog.dismiss()) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                //Driver_Id
                params.put("driver_id", SharedPrefs.getSharedPref().getString("user_id", ""));
                //Phone Number
                params.put("user_phone", getIntent().getExtras().getString("Contact"));
                Log.d("+++++", "+++++" + params.toString());
                return params;
            }
        };

        registrationRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                1f));

        queue.add(registrationRequest);
    }

    /**
     * The views must be bound before otpTime runs, since the countdown writes to both text views.
     */
    private void init() {
        token = FirebaseInstanceId.getInstance().getToken();
        btn_verify = findViewById(R.id.btn_verify);
        tv_otp_time = findViewById(R.id.tv_otp_time);
        tv_resend_otp = findViewById(R.id.tv_resend_otp);
        otpView = findViewById(R.id.otpView);
        dialog = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .petalThickness(6)
                .fadeColor(Color.DKGRAY).build();
        otpTime();
        // requireNonNull throws during start-up if the intent carries no extras at all.
        DriverId = Objects.requireNonNull(getIntent().getExtras()).getString("int_glcode");
    }

    /**
     * Counts down 15 s in 1 s ticks and shows mm:ss. For example, with 14500 ms left, 14500 / 1000
     * = 14 s, 14 / 60 = 0 min and 14 % 60 = 14, so the text reads 00:14. The resend link can only
     * be tapped after onFinish shows it, so a new countdown begins only once the last one has
     * ended.
     */
    private void otpTime() {
        tv_resend_otp.setVisibility(View.GONE);
        new CountDownTimer(15000, 1000) {

            public void onTick(long millisUntilFinished) {
                int seconds = (int) (millisUntilFinished / 1000);
                int minutes = seconds / 60;
                seconds = seconds % 60;
                tv_otp_time.setText(String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
            }

            public void onFinish() {
                tv_otp_time.setVisibility(View.GONE);
                tv_resend_otp.setVisibility(View.VISIBLE);
            }

        }.start();

    }

    /**
     * Verifies a sign-up code for the "Contact_Num" phone. On success it stores the new driver's
     * id and token from the first entry of the "driver" array and opens registration with
     * registerType "Basic".
     */
    private void VeriftOTPForRegistrarionTrip() {

        RequestQueue queue = KatchDriver.getRequestQueue(this);
        dialog.show();

        StringRequest loginRequest = new StringRequest(Request.Method.POST, Constant.RegistrationOTPVerificationApi, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("success").equalsIgnoreCase("1")) {
                            String message = jsonObject.getString("message");
                            Toast.makeText(OtpActivity.this, message, Toast.LENGTH_SHORT).show();
                            // An empty "driver" array makes getJSONObject(0) throw JSONException,
                            // which is caught and logged, and nothing is stored.
                            JSONArray jsonArray = jsonObject.getJSONArray("driver");
                            JSONObject driver_data = jsonArray.getJSONObject(0);

                            SharedPrefs.getSharedPref().edit().putString("user_id", driver_data.getString("int_glcode")).apply();
                            SharedPrefs.getSharedPref().edit().putString("authToken", driver_data.getString("var_auth_token")).apply();
                            SharedPrefs.getSharedPref().edit().putString("registerType", "Basic").apply();

                            // No clear-task flags are set here, so this screen stays on the back
                            // stack beneath registration.
                            startActivity(new Intent(getApplicationContext(), RegistationActivity.class));

                        } else {
                            String message = jsonObject.getString("message");
                            Toast.makeText(OtpActivity.this, message, Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                dialog.dismiss();
            }

        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        Toast.makeText(OtpActivity.this, "Please check your internet connection and try it again", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("var_phone", getIntent().getExtras().getString("Contact_Num"));
                params.put("var_otp", otpView.getText().toString());
                Log.d("+++++", "+++++" + params.keySet());
                return params;
            }

        };

        loginRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                1f));

        queue.add(loginRequest);
    }
}
