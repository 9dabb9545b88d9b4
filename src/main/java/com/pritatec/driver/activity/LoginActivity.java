/*
 * Entry screen that either forwards to a stored registration step or logs the driver in by phone.
 * onCreate first asks resumeScreen for a target and, if one exists, starts it and finishes before
 * any layout is set. Otherwise the form is shown, and a ten-character number triggers
 * CallLoginAPI.
 */
package com.pritatec.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pritatec.driver.R;
import com.pritatec.driver.util.Constant;
import com.pritatec.driver.util.DriverRequest;
import com.pritatec.driver.util.SharedPrefs;

import java.util.HashMap;
import java.util.Map;

/**
 * The launcher. A stored registerType resumes the step it names; otherwise the driver enters a
 * phone number, which UserLogin answers with the driver id for the OTP screen.
 */
public class LoginActivity extends AppCompatActivity {
    EditText edContact;
    Button btnLogin, btnSignUp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing register type reads as empty, which resumeScreen maps to null, so a fresh
        // install shows the form.
        Class<?> next = resumeScreen(SharedPrefs.getSharedPref().getString(SharedPrefs.userSharedPrefData.Register_Type, ""));
        if (next != null) {
            startActivity(new Intent(this, next));
            finish();
            // The return stops the login views from being set up on a screen that is already
            // finishing.
            return;
        }
        setContentView(R.layout.activity_login);
        edContact = findViewById(R.id.edt_mobile);
        btnLogin = findViewById(R.id.btn_login);
        btnSignUp = findViewById(R.id.btn_signup);

        btnLogin.setOnClickListener(view -> {
            // Only the length is checked: exactly ten characters pass; nine or eleven show the
            // toast and send nothing.
            if (edContact.getText().length() == 10) {
                CallLoginAPI();
            } else {
                Toast.makeText(this, "Enter Valid Contact Number", Toast.LENGTH_SHORT).show();
            }
        });
        btnSignUp.setOnClickListener(view -> startActivity(new Intent(this, SignupActivity.class)));
    }

    /**
     * The screen for the step a driver stopped at, or null to stay on login.
     */
    static Class<?> resumeScreen(String registerType) {
        // Each known value names the next step in order, Basic, Document, ApprovalPending,
        // LoginDone; any other string, empty included, returns null.
        switch (registerType) {
            case "Basic":
                return RegistationActivity.class;
            case "Document":
                return UploadDocumentActivity.class;
            case "ApprovalPending":
                return WaitingForApprovalActivity.class;
            case "LoginDone":
                return MainActivity.class;
            default:
                return null;
        }
    }

    private void CallLoginAPI() {
        Map<String, String> params = new HashMap<>();
        params.put("var_phone", edContact.getText().toString());
        // On success the OTP screen gets flag "Login" and the int_glcode from the reply; the
        // screen itself stays on the back stack.
        DriverRequest.post(this, Constant.LoginAPI, params, reply -> startActivity(new Intent(this, OtpActivity.class)
                .putExtra("flag", "Login")
                .putExtra("int_glcode", reply.getString("int_glcode"))));
    }
}
