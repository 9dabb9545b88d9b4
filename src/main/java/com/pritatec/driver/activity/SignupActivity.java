/*
 * Collects a phone number and registers it with the server before the sign-up OTP step. The
 * sign-up button checks the entered length, then RegisterContact posts the number as var_phone. A
 * reply with success "1" opens OtpActivity with the flag "SignUpOTP" and the number; any other
 * reply shows the server's message. The login button closes this screen and returns to the
 * activity beneath it.
 */
package com.pritatec.driver.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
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
import com.poonam.androidotpview2.OtpView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupActivity extends AppCompatActivity {
    Button btnSignUp,btnLogin;
    /**
     * An OtpView serves as a fixed-width field for the contact number; its text is both validated
     * and sent as var_phone.
     */
    OtpView contactNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        inits();
        clicks();
    }

    private void inits() {
        btnSignUp=findViewById(R.id.btn_signup);
        btnLogin=findViewById(R.id.btn_login);
        contactNum=findViewById(R.id.otpView_signup);
    }

    private void clicks() {
        btnSignUp.setOnClickListener(view -> {
            // Only the length is checked, and it must be exactly 10. For example, 9 characters
            // shows the toast and sends nothing, while 10 characters sends the request.
            if (contactNum.getText().length() == 10) {
                RegisterContact();
            } else {
                Toast.makeText(SignupActivity.this, "Enter Valid Contact Number", Toast.LENGTH_SHORT).show();
            }
        });

        btnLogin.setOnClickListener(view -> {
            // Finishing this screen returns to the activity below it in the back stack.
            finish();
        });
    }

    /**
     * Posts the entered number and routes the reply either to the OTP screen or to a toast,
     * closing the progress dialog on every outcome that reaches a listener.
     */
    private void RegisterContact() {
        RequestQueue queue = KatchDriver.getRequestQueue(this);
        final ACProgressFlower dialog_main=new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .petalThickness(6)
                .fadeColor(Color.DKGRAY).build();
        dialog_main.show();
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, Constant.RegistrationApi,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                Log.d("TAG", "Registration Contact Response :  " + response);
                                if (jsonObject.getString("success").equalsIgnoreCase("1")) {
                                    // The number is read from the view again when the reply
                                    // arrives. This activity is not finished, so Back from
                                    // OtpActivity returns here.
                                    startActivity(
                                            new Intent(getApplicationContext(), OtpActivity.class)
                                                    .putExtra("flag", "SignUpOTP")
                                                    .putExtra("Contact_Num", contactNum.getText().toString()));
                                } else {
                                    Toast.makeText(SignupActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                }
                                // Dismissed inside the try and again in the catch, so the dialog
                                // closes whether parsing succeeds or throws.
                                dialog_main.dismiss();
                            } catch (JSONException e) {
                                dialog_main.dismiss();
                                e.printStackTrace();
                                Toast.makeText(SignupActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog_main.dismiss();
                        Toast.makeText(SignupActivity.this, "Please check your internet connection and try it again", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The server receives the number under the form field name var_phone.
                params.put("var_phone", contactNum.getText().toString());
                Log.d("TAG", "Registration Contact : " + params.toString());
                return params;
            }
        };
        // Allows 60 seconds per attempt with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

}
