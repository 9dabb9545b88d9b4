/*
 * A title-less yes/no dialog that cancels one trip on the server. Yes posts the trip id, fixed
 * status codes, and the driver id and auth token read from shared preferences, while a spinner is
 * shown. No simply closes the dialog. A success flag of "1" closes the dialog, an "Invalid Token"
 * message clears the saved preferences, and any other message is shown as a toast with the dialog
 * left open.
 */
package com.pritatec.driver.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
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

public class TripCancelDialog extends Dialog {

    Context context;
    Button btn_yes, btn_no;
    EditText edt_address;
    TextView txt_address;
    ImageView img_close;
    /**
     * Sent as trip_id and set once in the constructor.
     */
    String trip_id;

    public TripCancelDialog(Context context, String trip_id) {
        super(context);
        this.context = context;
        this.trip_id = trip_id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dailog_trip_cancel);
        // Order matters: onCLick calls setOnClickListener on btn_yes and btn_no, which are null
        // until initalization binds them.
        initalization();
        onCLick();
    }

    private void onCLick() {
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CallCancelTrip();
            }
        });
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TripCancelDialog.this.dismiss();
            }
        });
    }


    /**
     * Each call makes a new spinner and uses the app's one request queue. The spinner is dismissed
     * on every outcome, including a JSON parse failure.
     */
    private void CallCancelTrip() {
        RequestQueue queue = KatchDriver.getRequestQueue(context);

        final ACProgressFlower dialog_main = new ACProgressFlower.Builder(context)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .petalThickness(6)
                .fadeColor(Color.DKGRAY).build();
        dialog_main.show();


        StringRequest postRequest = new StringRequest(Request.Method.POST, Constant.ChangeRequestStatusAPI,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // response
                        if (response != null) {
                            try {
                                JSONObject mjsonObject = new JSONObject(response);
                                // getString throws JSONException for a missing key. A reply
                                // without "success", or a failed reply without "message", is
                                // therefore only logged.
                                if (mjsonObject.getString("success").equalsIgnoreCase("1")) {
                                    // This dismiss() belongs to the dialog, not the spinner.
                                    dismiss();
                                } else if (mjsonObject.getString("message").equalsIgnoreCase("Invalid Token")) {
                                    // The dialog stays open after the preferences are cleared.
                                    SharedPrefs.Clear(context);
                                } else {
                                    Toast.makeText(context, mjsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        dialog_main.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Runs when Volley reports any failure, such as no connection, a timeout
                        // or an error status, once the retry below is used up.
                        dialog_main.dismiss();
                        Toast.makeText(context, "Please check your internet connection and try it again", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("trip_id", trip_id);
                params.put("status", "C");
                params.put("var_reason", "");
                params.put("chr_status", "D");
                params.put("fk_driver", SharedPrefs.getSharedPref().getString("user_id", ""));
                // Logged before auth_token is added, so the token is not in the log line.
                Log.d("+++++", "+++++" + params.toString());
                params.put("auth_token", SharedPrefs.getSharedPref().getString("authToken", ""));
                return params;
            }
        };

        int socketTimeout = 60000;//60 seconds 
        // One retry with backoff 1.0 doubles the timeout: 60 s for the first try, then 60000 +
        // 60000 × 1.0 = 120 s for the retry. The error listener may therefore wait about 180 s in
        // all.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        postRequest.setRetryPolicy(policy);
        queue.add(postRequest);
    }

    /**
     * Binds only btn_yes and btn_no from the inflated layout, so it must run after setContentView.
     */
    private void initalization() {
        btn_yes = findViewById(R.id.btn_yes);
        btn_no = findViewById(R.id.btn_no);
    }

}
