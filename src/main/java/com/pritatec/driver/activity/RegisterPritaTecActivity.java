/*
 * Collects a driver's details for a card registration, checks them, posts them to the server and,
 * on success, opens the OTP screen with the same values. onCreate reads the card number from the
 * launching intent, inits binds the views and seeds the date picker with today's date, and clicks
 * wires the listeners. Pressing register runs validData, which also stores the checked gender
 * button in rbGender. CallRequestForPritaTec then reads that field both in the request parameters
 * and in the success handler, so validation must run before any request.
 */
package com.pritatec.driver.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterPritaTecActivity extends AppCompatActivity {
    Button btnRegister;
    EditText edName, edEmail, edContact;
    TextView edDOB;
    ImageView ivBack;
    RadioGroup radioGroup;
    RadioButton rbGender, rb_male, rb_female, rb_other;
    /**
     * Today's date from inits, with the month zero-based as Calendar returns it; used only as the
     * date picker's starting selection.
     */
    private int mYear, mMonth, mDay;
    /**
     * Stays empty when the launching intent has no "card_no" extra, and is then sent empty as
     * card_number.
     */
    String pritatecNumber = "";

    @Override


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_katch_card);
        if (getIntent().hasExtra("card_no")) {
            pritatecNumber = getIntent().getExtras().getString("card_no");
        }
        // inits must run first, because every listener set up in clicks dereferences the view
        // fields it assigns.
        inits();
        clicks();
    }

    private void clicks() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request is sent only after validData passes, which also guarantees rbGender
                // is non-null when the request and its response read it.
                if (validData()) {
                    CallRequestForPritaTec();
                }

            }
        });
        edDOB.setOnClickListener(view -> {
            DatePickerDialog datePickerDialog = new DatePickerDialog(
                    RegisterPritaTecActivity.this,
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view,
                                              int year, int monthOfYear,
                                              int dayOfMonth) {
                            // DatePicker reports months zero-based, so March arrives as 2 and
                            // becomes 3 here.
                            monthOfYear = monthOfYear + 1;
                            // set day of month , month and year value in the edit text
                            if (monthOfYear < 10) {
                                monthOfYear = Integer.parseInt("0" + monthOfYear);
                            }
                            if (dayOfMonth < 10) {
                                dayOfMonth = Integer.parseInt("0" + dayOfMonth);
                            }
                            // Month and day take two digits each, for example 1990/03/07.
                            edDOB.setText(String.format(Locale.US, "%d/%02d/%02d", year, monthOfYear, dayOfMonth));
                        }
                    }, mYear, mMonth, mDay);
            // Caps the picker at the current moment so a future birth date cannot be chosen.
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            datePickerDialog.show();
        });
    }

    private boolean validData() {
        int selectedId = radioGroup.getCheckedRadioButtonId();
        // When no button is checked the group returns -1 and this lookup yields null, which the
        // gender check below reports.
        rbGender = findViewById(selectedId);


        // Checks run in order and stop at the first failure, so only one error shows at a time;
        // email and date of birth are not checked and may be sent empty.
        if (edName.getText().toString().equals("")) {
            edName.setError("Please enter name");
            edName.requestFocus();
            return false;
        } else if (edContact.getText().toString().equals("")) {
            edContact.setError("Please enter mobile number");
            edContact.requestFocus();
            return false;
        } else if (edContact.getText().toString().length() != 10) {
            edContact.setError("Please enter min 10 character");
            edContact.requestFocus();
            return false;
        } else if (rbGender == null) {
            Toast.makeText(this, "Please select gender", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void inits() {
        edDOB = findViewById(R.id.edt_date);
        btnRegister = findViewById(R.id.btn_register);
        edContact = findViewById(R.id.edt_mobile);
        edName = findViewById(R.id.ed_user_name);
        edEmail = findViewById(R.id.edt_email);
        ivBack = findViewById(R.id.img_back);
        radioGroup = findViewById(R.id.radio_group);
        rb_male = findViewById(R.id.rb_male);
        rb_female = findViewById(R.id.rb_female);
        rb_other = findViewById(R.id.rb_other);
        // Stops typing at 10 characters, matching the exact-length rule in validData.
        edContact.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
    }

    private void CallRequestForPritaTec() {
        RequestQueue requestQueue = KatchDriver.getRequestQueue(this);
        // The spinner stays up until a response or error arrives; both listeners dismiss it.
        ACProgressFlower dialog_main = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .petalThickness(6)
                .fadeColor(Color.DKGRAY)
                .build();
        dialog_main.show();
        StringRequest request = new StringRequest(Request.Method.POST, Constant.PritaTecRequest,
                response -> {
                    // A null body skips parsing but still reaches the dismiss below.
                    if (response != null) {
                        try {
                            JSONObject result = new JSONObject(response);
                            Log.d("+++++", "+++++" + result.toString());
                            // success is compared as the string "1"; a missing "success" or
                            // "message" key makes getString throw, which lands in the catch below.
                            if (result.getString("success").equalsIgnoreCase("1")) {
                                startActivity(new Intent(getApplicationContext(), OtpActivity.class)
                                .putExtra("flag", "PritaTecRegistration")
                                .putExtra("PritatecNumber", pritatecNumber)
                                .putExtra("Name", edName.getText().toString())
                                .putExtra("Email", edEmail.getText().toString())
                                .putExtra("Contact", edContact.getText().toString())
                                .putExtra("Gender", rbGender.getText().toString())
                                .putExtra("DateOfBirth", edDOB.getText().toString()));
                            } else if (result.getString("message").equalsIgnoreCase("Invalid Token")) {
                                // An "Invalid Token" reply clears the stored preferences and shows
                                // no message to the user.
                                SharedPrefs.Clear(this);
                            } else {
                                Toast.makeText(RegisterPritaTecActivity.this, result.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // Parse failures are shown raw in a toast, and the spinner is still
                            // dismissed after the catch.
                            e.printStackTrace();
                            Toast.makeText(RegisterPritaTecActivity.this, String.valueOf(e), Toast.LENGTH_SHORT).show();
                        }
                    }
                    dialog_main.dismiss();
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(RegisterPritaTecActivity.this, String.valueOf(error), Toast.LENGTH_SHORT).show();
                dialog_main.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("card_number", pritatecNumber);
                params.put("var_name", edName.getText().toString());
                params.put("var_email", edEmail.getText().toString());
                params.put("var_phone", edContact.getText().toString());
                params.put("var_gender", rbGender.getText().toString());
                params.put("dt_dob", edDOB.getText().toString());
                // Falls back to an empty string when no user_id is stored.
                params.put("driver_id", SharedPrefs.getSharedPref().getString("user_id", ""));

                // logged before the auth token is added so the token never reaches the log
                Log.d("+++++", "+++++" + params.toString());
                params.put("auth_token", SharedPrefs.getSharedPref().getString("authToken", ""));
                return params;
            }
        };
        // Allows 60000 ms per attempt with one retry; with the default multiplier of 1 the retry's
        // timeout grows to 120000 ms, so the spinner can stay up about three minutes.
        request.setRetryPolicy(new DefaultRetryPolicy(
                60000, 1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Volley sends the request off the main thread and delivers both listeners back on the
        // main thread, so they can touch the views and toasts.
        requestQueue.add(request);
    }

}
