package com.pritatec.driver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.pritatec.driver.util.SharedPrefs;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import backend.DriverBackend;

/**
 * Test helpers: one backend stand-in for the whole run (the app's Constant reads its address once),
 * its rider-side and back-office requests, and waiting for Volley's replies on the main looper.
 */
public final class Fixture {
    public static final DriverBackend BACKEND;
    private static int nextPhone = 0;

    static {
        try {
            BACKEND = new DriverBackend(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("katch.server", BACKEND.url());
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue("timed out", false);
    }

    /** Runs the main looper for half a second, so that a reply that should not come has had its time. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits until the app starts an activity of this class, and returns its intent. */
    public static Intent waitForStart(Class<?> activity) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next = nextStarted();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(activity.getName())) {
                found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    public static <T extends Activity> T launch(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent.setClass(RuntimeEnvironment.getApplication(), activity)).setup().get();
    }

    public static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.performClick());
    }

    public static String pref(String key) {
        return SharedPrefs.getSharedPref().getString(key, "");
    }

    public static String newPhone() {
        return String.valueOf(9800000000L + (++nextPhone) + (System.nanoTime() % 1000) * 1000);
    }

    /** A POST to the stand-in as another program (the rider's app, the back office) or the app would send it. */
    public static JSONObject post(String path, String... pairs) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            form.append(URLEncoder.encode(pairs[i], "UTF-8")).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8")).append('&');
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(BACKEND.url() + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Signs a driver up through the stand-in only; returns {id, token, phone}. */
    public static String[] signedUp() throws Exception {
        String phone = newPhone();
        post("taxi/api_beta/driver/RegisterDriver", "var_phone", phone);
        JSONObject driver = post("taxi/api_beta/driver/DriverVerifyOTP", "var_phone", phone, "var_otp", BACKEND.lastOtp(phone))
                .getJSONArray("driver").getJSONObject(0);
        return new String[]{driver.getString("int_glcode"), driver.getString("var_auth_token"), phone};
    }

    public static void details(String[] d) throws Exception {
        post("taxi/api_beta/driver/UpdateDriverDetail", "driver_id", d[0], "auth_token", d[1], "var_fname", "Ravi", "var_lname", "Patel",
                "var_email", "ravi@example.com", "used_refferal", "", "var_city", "Surat", "vehicle_type", "Auto");
    }

    /** A driver the back office has approved, made through the stand-in only. */
    public static String[] otherApprovedDriver() throws Exception {
        String[] d = signedUp();
        details(d);
        post("admin/ApproveDriver", "driver_id", d[0]);
        return d;
    }

    /**
     * An approved driver whose login is stored as the app's approved path stores it, so that the
     * app's own start resumes at home.
     */
    public static String approvedDriver() throws Exception {
        String[] d = otherApprovedDriver();
        SharedPrefs.getSharedPref().edit().putString("user_id", d[0]).putString("authToken", d[1]).putString("registerType", "LoginDone")
                .putString("user_name", "Ravi Patel").putString("user_email", "ravi@example.com").putString("phone_number", d[2])
                .putString("is_online", "Y").putString("referralcode", "KATCH" + (1000 + Integer.parseInt(d[0]))).putString("language", "en").apply();
        return d[0];
    }

    /** Another driver takes the trip, as their own app would. */
    public static void acceptAs(String[] d, String tripId) throws Exception {
        post("taxi/api_beta/driver/UpdateTripDetail", "trip_id", tripId, "fk_driver", d[0], "auth_token", d[1], "status", "A", "var_reason", "");
    }

    /** The rider's app asks for a trip; it is offered to every approved driver. Returns the trip id. */
    public static String requestTrip(String payment, String shuttle, String riderPhone) throws Exception {
        return post("rider/RequestTrip", "var_phone", riderPhone, "var_name", "Asha", "source_address", "Station Road",
                "source_latitude", "21.1702", "source_longitude", "72.8311", "destination_address", "Airport",
                "destination_latitude", "21.1141", "destination_longitude", "72.7417", "var_distance", "12.4 km",
                "var_duration", "25 min", "var_fare", "149.99", "payment_type", payment, "is_shuttle", shuttle).getString("int_glcode");
    }
}
