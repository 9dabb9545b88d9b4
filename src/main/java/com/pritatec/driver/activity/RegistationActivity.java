/*
 * Collects a new driver's name, optional email, referral code, vehicle type and city, and posts
 * them to the server as form parameters. On creation it sizes the four vehicle tiles to the screen
 * width, shows a language picker when no language is stored, and fetches the city list that fills
 * the spinner. Vehicle taps record the chosen type in a field that validate and the POST body both
 * read, and the submit button sends the request only after validate passes. A success reply stores
 * registerType as "Document" and replaces the task with UploadDocumentActivity, while submitting a
 * language restarts this activity under the new locale.
 */
package com.pritatec.driver.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistationActivity extends AppCompatActivity {

    /**
     * The four tiles act as one single-choice group: each click listener gives its own tile the
     * vehicle_selected background and the other three vehicle_disselected.
     */
    ImageView btnBike, btnAuto, btnEco, btnLux;
    Button btnSubmit;
    /**
     * Side length in pixels of every vehicle tile, set once in setView.
     */
    int selectVehicleFinalWidth = 0;
    RelativeLayout viewBike, viewAuto, viewEco, viewLux;
    EditText edFirstName, edLastName, edEmail, edReferralcode;
    /**
     * Empty until a tile is tapped, then one of "Bike", "Auto", "ECO" or "LUX". It is sent
     * unchanged as vehicle_type, so this exact spelling and case is what the server receives.
     */
    String strSelecedVehicleType = "";
    /**
     * Locale code picked in the language popup: "en", "gu" or "hi", or empty while nothing has
     * been tapped.
     */
    String strSelecedLangauge = "";
    Spinner spinnerCity;
    /**
     * Spinner data. The city response only appends to it and never clears it, so it is created
     * once here before the request is queued.
     */
    ArrayList<String> arrayListCity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registation);

        // inits runs first because setView, clicks and the requests all use the views it looks up.
        inits();

        // An empty stored language means none has been chosen yet. The popup cannot be cancelled,
        // but the city request below still runs underneath it.
        if (SharedPrefs.getSharedPref().getString("language", "").equals(""))
            SelectLanguagePopup();

        arrayListCity = new ArrayList<>();

        // The request is asynchronous, so the spinner stays empty until the reply arrives; this is
        // why validate checks for a null city selection.
        CallApiGetCityList();

        clicks();

    }

    /**
     * Looks up every view before calling setView, which resizes the tile containers through their
     * layout params.
     */
    private void inits() {
        btnBike = findViewById(R.id.img_bike);
        btnAuto = findViewById(R.id.img_auto);
        btnEco = findViewById(R.id.img_eco);
        btnLux = findViewById(R.id.img_lux);
        btnSubmit = findViewById(R.id.btn_submit);
        viewBike = findViewById(R.id.view_bike);
        viewAuto = findViewById(R.id.view_auto);
        viewEco = findViewById(R.id.view_eco);
        viewLux = findViewById(R.id.view_lux);
        edFirstName = findViewById(R.id.ed_first_name);
        edLastName = findViewById(R.id.ed_last_name);
        edEmail = findViewById(R.id.ed_email);
        edReferralcode = findViewById(R.id.ed_referral);
        spinnerCity = findViewById(R.id.sp_city);

        setView();
    }

    private void clicks() {

        // Bike, Auto, Eco and Lux listeners differ only in which tile is highlighted and which
        // type string is stored; a new tap overwrites the previous choice.
        btnBike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnBike.setBackground(getResources().getDrawable(R.drawable.vehicle_selected));
                btnAuto.setBackground(getResources().getDrawable(R.drawable.vehicle_disselected));
                btnEco.setBackground(getResources().getDrawable(R.drawable.vehicle_disselected));
                btnLux.setBackground(getResources().getDrawable(R.drawable.vehicle_disselected));
                strSelecedVehicleType = "Bike";
            }
        });

        btnAuto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnBike.setBackground(getResources().getDrawable(R.drawable.vehicle_disselected));
                btnAuto.setBackground(getResources().getDrawable(R.drawable.vehicle_selected));
                btnEco.setBackground(getResources().getDrawable(R.drawable.vehicle_disselected));
                btnLux.setBackground(getResources().getDrawable(R.drawable.vehicle_disselected));
                strSelecedVehicleType = "Auto";
            }
        });

        btnEco.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnBike.setBackground(getResources().getDrawable(R.drawable.vehicle_disselected));
                btnAuto.setBackground(getResources().getDrawable(R.drawable.vehicle_disselected));
                btnEco.setBackground(getResources().getDrawable(R.drawable.vehicle_selected));
                btnLux.setBackground(getResources().getDrawable(R.drawable.vehicle_disselected));
                strSelecedVehicleType = "ECO";
            }
        });

        btnLux.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnBike.setBackground(getResources().getDrawable(R.drawable.vehicle_disselected));
                btnAuto.setBackground(getResources().getDrawable(R.drawable.vehicle_disselected));
                btnEco.setBackground(getResources().getDrawable(R.drawable.vehicle_disselected));
                btnLux.setBackground(getResources().getDrawable(R.drawable.vehicle_selected));
                strSelecedVehicleType = "LUX";
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A failing validate has already shown a field error or a toast, so nothing is
                // sent.
                if (validate())
                    CallApiDriverBasicDetail();
            }
        });

    }

    /**
     * Checks run in order and stop at the first failure, which gets the error and the focus. Email
     * is optional: only a non-empty email is matched against the pattern. Vehicle type and city
     * have no text field, so they are reported with a toast; the city list may have failed to load.
     */
    private boolean validate() {
        if (edFirstName.getText().toString().trim().length() == 0) {
            edFirstName.setError(getString(R.string.enter_first_name));
            edFirstName.requestFocus();
            return false;
        } else if (edLastName.getText().toString().trim().length() == 0) {
            edLastName.setError(getString(R.string.enter_last_name));
            edLastName.requestFocus();
            return false;
        } else if (edEmail.getText().toString().trim().length() != 0 &&
                !Patterns.EMAIL_ADDRESS.matcher(edEmail.getText().toString()).matches()) {
            edEmail.setError(getString(R.string.enter_valid_email));
            edEmail.requestFocus();
            return false;
        } else if (strSelecedVehicleType.equals("")) {
            Toast.makeText(RegistationActivity.this, R.string.please_select_vehicle_type, Toast.LENGTH_SHORT).show();
            return false;
        } else if (spinnerCity.getSelectedItem() == null) {
            Toast.makeText(RegistationActivity.this, "Please select city", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Splits the screen width into four square tiles after reserving 80 pixels. On a 1080 px wide
     * screen (1080 - 80) / 4 = 250, and integer division drops any remainder, so 1083 px also
     * gives 250.
     */
    private void setView() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;

        selectVehicleFinalWidth = (width - 80) / 4;

        // Height and width get the same value, so each tile is square.
        viewBike.getLayoutParams().height = selectVehicleFinalWidth;
        viewBike.getLayoutParams().width = selectVehicleFinalWidth;

        viewAuto.getLayoutParams().height = selectVehicleFinalWidth;
        viewAuto.getLayoutParams().width = selectVehicleFinalWidth;

        viewEco.getLayoutParams().height = selectVehicleFinalWidth;
        viewEco.getLayoutParams().width = selectVehicleFinalWidth;

        viewLux.getLayoutParams().height = selectVehicleFinalWidth;
        viewLux.getLayoutParams().width = selectVehicleFinalWidth;
    }


    /**
     * Shows a progress dialog and posts the form to UpdateBasicDetail. The dialog is dismissed
     * after a parsed reply, after a JSON parse failure, and in the error listener.
     */
    private void CallApiDriverBasicDetail() {
        RequestQueue requestQueue = KatchDriver.getRequestQueue(this);
        ACProgressFlower dialog = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .petalThickness(6)
                .fadeColor(Color.DKGRAY).build();
        dialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constant.UpdateBasicDetail, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Success is the string "1"; org.json's getString also returns a numeric 1
                        // as "1", so either form of the value passes.
                        if (jsonObject.getString("success").equals("1")) {
                            // registerType is stored before navigating. NEW_TASK with CLEAR_TASK
                            // removes this screen from the back stack, so Back cannot return to
                            // the form.
                            SharedPrefs.getSharedPref().edit().putString("registerType", "Document").apply();
                            startActivity(new Intent(getApplicationContext(), UploadDocumentActivity.class)
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        } else if (jsonObject.getString("message").equalsIgnoreCase("Invalid Token")) {
                            // An "Invalid Token" message (in any case) passes the context to
                            // SharedPrefs.Clear and shows no toast; this activity stays on screen.
                            SharedPrefs.Clear(getApplicationContext());
                        } else {
                            // Any other failure shows the server's message text.
                            Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    } catch (JSONException e) {
                        dialog.dismiss();
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams while building the request body, so the field values are
                // read when the request is sent, not when it is created.
                Map<String, String> params = new HashMap<String, String>();
                params.put("var_fname", edFirstName.getText().toString());
                params.put("var_lname", edLastName.getText().toString());
                params.put("var_email", edEmail.getText().toString());
                params.put("used_refferal", edReferralcode.getText().toString());
                // Cannot be null here: validate rejects a null city selection before this request
                // is made.
                params.put("var_city", spinnerCity.getSelectedItem().toString());
                params.put("vehicle_type", strSelecedVehicleType);
                // Falls back to an empty string when no user_id is stored.
                params.put("driver_id", SharedPrefs.getSharedPref().getString("user_id", ""));

                // logged before the token is added so it never reaches the log
                Log.d("TAG", "User Deail param : " + params);

                params.put("auth_token", SharedPrefs.getSharedPref().getString("authToken", ""));
                return params;
            }

        };
        // Each attempt may take up to 60 seconds, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(stringRequest);
    }

    /**
     * Posts to GetCityList with no parameters. On success it appends the var_city of every element
     * of the "city" array and binds a new adapter; otherwise it shows the server message.
     */
    private void CallApiGetCityList() {
        RequestQueue requestQueue = KatchDriver.getRequestQueue(this);
        ACProgressFlower dialog = new ACProgressFlower.Builder(this)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .petalThickness(6)
                .fadeColor(Color.DKGRAY).build();
        dialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constant.GetCityList, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("success").equals("1")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("city");

                            // Cities appear in the spinner in array order. A Spinner selects its
                            // first item by default, so a non-empty list gives validate a non-null
                            // selection.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                arrayListCity.add(jsonObject1.getString("var_city"));
                            }
                            // The adapter is created only after the loop, so the spinner is bound
                            // once with the complete list.
                            ArrayAdapter ad = new ArrayAdapter(RegistationActivity.this, R.layout.spinner_item, arrayListCity);
                            spinnerCity.setAdapter(ad);
                        } else {
                            // The "" prefix turns the message into a String, so Toast.makeText
                            // takes its text overload.
                            Toast.makeText(RegistationActivity.this, "" + jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    } catch (JSONException e) {
                        dialog.dismiss();
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * Builds a full-width, non-cancellable dialog with three language buttons. Each tap applies
     * and stores that locale at once, and submit restarts the activity so the main layout is
     * inflated again in the new language.
     */
    private void SelectLanguagePopup() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.select_language);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // setting width of the popup
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);

        dialog.setCancelable(false);
        // Cleared so a choice from an earlier popup is not reused.
        strSelecedLangauge = "";

        dialog.show();

        final TextView btnEnglish = dialog.findViewById(R.id.btn_english);
        final TextView btnGujarati = dialog.findViewById(R.id.btn_gujarati);
        final TextView btnHindi = dialog.findViewById(R.id.btn_hindi);
        final TextView btnSubmit = dialog.findViewById(R.id.btn_language_submit);
        final TextView tvLine1 = dialog.findViewById(R.id.tv_choose_language);
        final TextView tvLine2 = dialog.findViewById(R.id.tv_select_language);

        // Each language tap highlights only its own button, then calls setLanguageOnView so the
        // popup's own texts switch language before submit is pressed.
        btnEnglish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnEnglish.setBackground(getResources().getDrawable(R.drawable.vehicle_selected));
                btnGujarati.setBackground(getResources().getDrawable(R.drawable.vehicle_disselected));
                btnHindi.setBackground(getResources().getDrawable(R.drawable.vehicle_disselected));
                strSelecedLangauge = "en";

                setLanguageOnView(tvLine1, tvLine2, btnSubmit);
            }
        });

        btnGujarati.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnEnglish.setBackground(getResources().getDrawable(R.drawable.vehicle_disselected));
                btnGujarati.setBackground(getResources().getDrawable(R.drawable.vehicle_selected));
                btnHindi.setBackground(getResources().getDrawable(R.drawable.vehicle_disselected));
                strSelecedLangauge = "gu";

                setLanguageOnView(tvLine1, tvLine2, btnSubmit);
            }
        });

        btnHindi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnEnglish.setBackground(getResources().getDrawable(R.drawable.vehicle_disselected));
                btnGujarati.setBackground(getResources().getDrawable(R.drawable.vehicle_disselected));
                btnHindi.setBackground(getResources().getDrawable(R.drawable.vehicle_selected));

                strSelecedLangauge = "hi";
                setLanguageOnView(tvLine1, tvLine2, btnSubmit);
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Repeats the locale switch done on tap. If submit is pressed before any tap, the
                // code is "", which is stored, so the next onCreate finds an empty language and
                // shows the popup again.
                Locale myLocale = new Locale(strSelecedLangauge);
                Locale.setDefault(myLocale);
                Configuration config = new Configuration();
                config.locale = myLocale;
                getResources().updateConfiguration(config, getResources().getDisplayMetrics());
                SharedPrefs.getSharedPref().edit().putString("language", strSelecedLangauge).apply();

                dialog.dismiss();
                // Restarting with a cleared task recreates this activity, so every layout string
                // is loaded under the new locale.
                startActivity(new Intent(getApplicationContext(), RegistationActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
        });
    }

    /**
     * Sets the default locale and the resources' configuration to strSelecedLangauge and stores
     * the code under "language". The three popup texts were inflated under the old locale, so they
     * are reloaded here.
     */
    private void setLanguageOnView(TextView tvLine1, TextView tvLine2, TextView btnSubmit) {
        Locale myLocale = new Locale(strSelecedLangauge);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        SharedPrefs.getSharedPref().edit().putString("language", strSelecedLangauge).apply();

        tvLine1.setText(getResources().getString(R.string.choose_your_preferred_language));
        tvLine2.setText(getResources().getString(R.string.please_select_your_language));
        btnSubmit.setText(getResources().getString(R.string.submit));
    }
}
