/*
 * Sends one form POST for a screen and passes only a successful reply on. post takes the single
 * app-wide Volley queue from KatchDriver, shows a progress dialog, adds the stored driver id and
 * token to the caller's params and queues a StringRequest. The response handler closes the dialog,
 * then calls the Success callback for success 1, clears stored data for "Invalid Token", or toasts
 * the message.
 */
package com.pritatec.driver.util;

import android.content.Context;
import android.graphics.Color;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.pritatec.driver.KatchDriver;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One form POST of the newer screens, sent with the stored driver id and token behind the
 * progress dialog. A reply with success 1 goes to the caller; "Invalid Token" logs out; any other
 * message is shown.
 */
public class DriverRequest {

    /**
     * Allowed to throw JSONException so callers can read fields with getString; the throw is
     * caught in post.
     */
    public interface Success {
        void onSuccess(JSONObject reply) throws JSONException;
    }

    public static void post(Context context, String url, Map<String, String> params, Success success) {
        RequestQueue queue = KatchDriver.getRequestQueue(context);
        final ACProgressFlower dialog = new ACProgressFlower.Builder(context)
                .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                .themeColor(Color.WHITE)
                .petalThickness(6)
                .fadeColor(Color.DKGRAY).build();
        dialog.show();
        // Written into the caller's own map, so the map passed in gains driver_id and auth_token;
        // an empty string is sent when none is stored.
        params.put("driver_id", SharedPrefs.getSharedPref().getString(SharedPrefs.userSharedPrefData.USER_ID, ""));
        params.put("auth_token", SharedPrefs.getSharedPref().getString(SharedPrefs.userSharedPrefData.USER_TOKEN, ""));
        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            dialog.dismiss();
            try {
                JSONObject reply = new JSONObject(response);
                // getString turns a numeric 1 into "1", so success sent as a number or as text
                // passes.
                if (reply.getString("success").equalsIgnoreCase("1")) {
                    success.onSuccess(reply);
                } else if (reply.getString("message").equalsIgnoreCase("Invalid Token")) {
                    SharedPrefs.Clear(context);
                } else {
                    Toast.makeText(context, reply.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> dialog.dismiss()) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        // Volley's DefaultRetryPolicy with a 60-second timeout and one retry; with multiplier 1
        // the retry's timeout becomes 60000 + 60000 × 1 = 120000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1f));
        queue.add(request);
    }
}
