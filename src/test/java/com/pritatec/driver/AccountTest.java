/*
 * Drives the app's account screens under Robolectric while they talk to the in-process backend
 * held in Fixture.BACKEND. Each test makes its own driver with a fresh phone number through
 * Fixture.signedUp. It then advances that driver on the backend with details, document uploads and
 * admin approval. Finally it checks which activity the app starts next and what it stores in
 * SharedPrefs. logIn is the shared route through LoginActivity and OtpActivity, and documents
 * posts all four files directly. Before each test the language is set to English, so toast and
 * error texts can be compared with English strings.
 */
package com.pritatec.driver;

import static com.pritatec.driver.Fixture.BACKEND;
import static com.pritatec.driver.Fixture.click;
import static com.pritatec.driver.Fixture.launch;
import static com.pritatec.driver.Fixture.post;
import static com.pritatec.driver.Fixture.pref;
import static com.pritatec.driver.Fixture.waitFor;
import static com.pritatec.driver.Fixture.waitForStart;
import static com.pritatec.driver.Fixture.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pritatec.driver.activity.LoginActivity;
import com.pritatec.driver.activity.MainActivity;
import com.pritatec.driver.activity.OtpActivity;
import com.pritatec.driver.activity.RegistationActivity;
import com.pritatec.driver.activity.SignupActivity;
import com.pritatec.driver.activity.TripHistoryActivity;
import com.pritatec.driver.activity.UploadDocumentActivity;
import com.pritatec.driver.activity.WaitingForApprovalActivity;
import com.pritatec.driver.util.Constant;
import com.pritatec.driver.util.FloatingViewService;
import com.pritatec.driver.util.SharedPrefs;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Start and resume, log in, sign up, basic details, approval and log out, from the launcher
 * against the backend stand-in. Documents are in DocumentTest.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The assertions compare against English texts; the basic-details test clears this value
     * itself to reach the language popup.
     */
    @Before
    public void english() {
        SharedPrefs.getSharedPref().edit().putString("language", "en").apply();
    }

    static void documents(String[] d) throws Exception {
        // After these four uploads, the login test expects the approval-pending screen, so these
        // flags must together count as a complete set.
        for (String flag : new String[]{"RC", "Licance", "Cheque", "Profile"}) {
            DocumentTest.upload(d, flag);
        }
    }

    /** Logs in through the app's launcher and OTP screen; returns the screen it goes on to. */
    static Intent logIn(String phone) {
        // An empty step keeps LoginActivity from forwarding to a stored step (see
        // startResumesTheStepInRegisterType), so the login form stays shown.
        SharedPrefs.getSharedPref().edit().putString("registerType", "").apply();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_mobile)).setText(phone);
        click(login, R.id.btn_login);
        Intent otp = waitForStart(OtpActivity.class);
        // The login button is expected to open OtpActivity with flag "Login".
        assertEquals("Login", otp.getStringExtra("flag"));
        OtpActivity screen = launch(OtpActivity.class, otp);
        ((EditText) screen.findViewById(R.id.otpView)).setText(BACKEND.lastOtp(phone));
        click(screen, R.id.btn_verify);
        // A one-element array lets the lambda hand back the intent; waitFor stops at the first
        // started activity of any class, and the caller checks which one it is.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = Fixture.nextStarted()) != null);
        return next[0];
    }

    @Test
    public void startResumesTheStepInRegisterType() {
        // Each pair maps a stored registerType to the activity the launcher must start before
        // finishing itself.
        String[][] cases = {{"Basic", RegistationActivity.class.getName()}, {"Document", UploadDocumentActivity.class.getName()},
                {"ApprovalPending", WaitingForApprovalActivity.class.getName()}, {"LoginDone", MainActivity.class.getName()}};
        for (String[] c : cases) {
            SharedPrefs.getSharedPref().edit().putString("registerType", c[0]).apply();
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            assertTrue(login.isFinishing());
            // nextStarted consumes the recorded intent, so each loop pass sees only its own
            // launch.
            assertEquals(c[1], Fixture.nextStarted().getComponent().getClassName());
        }
        // With an empty step the launcher stays open and starts nothing.
        SharedPrefs.getSharedPref().edit().putString("registerType", "").apply();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(login.isFinishing());
        assertNull(Fixture.nextStarted());
    }

    @Test
    public void approvedDriverLogsInToHome() throws Exception {
        // d holds {driver id, auth token, phone}, as returned by Fixture.signedUp.
        String[] d = Fixture.signedUp();
        Fixture.details(d);
        documents(d);
        // Approval goes straight to the admin endpoint, the way the back office would send it.
        post("admin/ApproveDriver", "driver_id", d[0]);
        Intent next = logIn(d[2]);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // After login the app must store step LoginDone, the name sent by Fixture.details, the id
        // and online flag "Y", and start FloatingViewService.
        assertEquals("LoginDone", pref("registerType"));
        assertEquals("Ravi Patel", pref("user_name"));
        assertEquals(d[0], pref("user_id"));
        assertEquals("Y", pref("is_online"));
        assertEquals(FloatingViewService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void loginRoutesByWhatTheDriverLacks() throws Exception {
        String[] d = Fixture.signedUp();
        // With only signup done, login lands on basic details with step Basic.
        assertEquals(RegistationActivity.class.getName(), logIn(d[2]).getComponent().getClassName());
        assertEquals("Basic", pref("registerType"));
        // d[1] takes the token the app stored at this login, so the following backend calls use
        // the latest login's token.
        d[1] = pref("authToken");
        Fixture.details(d);
        Intent upload = logIn(d[2]);
        assertEquals(UploadDocumentActivity.class.getName(), upload.getComponent().getClassName());
        // The upload screen must receive the driver id as an extra.
        assertEquals(d[0], upload.getStringExtra("driver_id"));
        assertEquals("Document", pref("registerType"));
        d[1] = pref("authToken");
        documents(d);
        assertEquals(WaitingForApprovalActivity.class.getName(), logIn(d[2]).getComponent().getClassName());
        assertEquals("ApprovalPending", pref("registerType"));
    }

    @Test
    public void otpMustHaveFourDigitsAndWrongOneIsRefused() throws Exception {
        String[] d = Fixture.signedUp();
        // The OTP screen is opened directly, so the last OTP issued for this phone is still the
        // one from signup.
        OtpActivity screen = launch(OtpActivity.class, new Intent().putExtra("flag", "Login").putExtra("int_glcode", d[0]));
        EditText otp = screen.findViewById(R.id.otpView);
        otp.setText("123");
        click(screen, R.id.btn_verify);
        // Three digits are refused with a toast before any request is sent.
        assertEquals("Enter otp must be 4 digit.", ShadowToast.getTextOfLatestToast());
        // This picks a code that surely differs from the last one issued: "1111" if that was
        // "0000", and "0000" otherwise.
        otp.setText("0000".equals(BACKEND.lastOtp(d[2])) ? "1111" : "0000");
        click(screen, R.id.btn_verify);
        waitForToast("Invalid OTP");
    }

    @Test
    public void resendAfterCountdown() throws Exception {
        String[] d = Fixture.signedUp();
        // A login request makes the backend issue an OTP, which first records.
        post("taxi/api_beta/driver/UserLogin", "var_phone", d[2]);
        String first = BACKEND.lastOtp(d[2]);
        OtpActivity screen = launch(OtpActivity.class, new Intent().putExtra("flag", "Login").putExtra("int_glcode", d[0]));
        TextView resend = screen.findViewById(R.id.tv_resend_otp);
        assertEquals(View.GONE, resend.getVisibility());
        // Advancing the clock 16 seconds passes the resend countdown; the link must be hidden
        // before and shown after.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals(View.VISIBLE, resend.getVisibility());
        click(screen, R.id.tv_resend_otp);
        // The link hides again once the resend request has been answered.
        waitFor(() -> resend.getVisibility() == View.GONE);
        assertNotNull(BACKEND.lastOtp(d[2]));
        ((EditText) screen.findViewById(R.id.otpView)).setText(BACKEND.lastOtp(d[2]));
        click(screen, R.id.btn_verify);
        waitForStart(RegistationActivity.class);
        assertNotEquals("", first);
    }

    @Test
    public void signUpFromLauncher() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btn_signup);
        SignupActivity signup = launch(SignupActivity.class, waitForStart(SignupActivity.class));
        String phone = Fixture.newPhone();
        ((EditText) signup.findViewById(R.id.otpView_signup)).setText(phone);
        click(signup, R.id.btn_signup);
        Intent otpIntent = waitForStart(OtpActivity.class);
        assertEquals("SignUpOTP", otpIntent.getStringExtra("flag"));
        // The typed number must reach OtpActivity as Contact_Num, with flag SignUpOTP.
        assertEquals(phone, otpIntent.getStringExtra("Contact_Num"));
        OtpActivity otp = launch(OtpActivity.class, otpIntent);
        // sent is the OTP from the signup request; later it is only checked to be present.
        String sent = BACKEND.lastOtp(phone);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        click(otp, R.id.tv_resend_otp);
        waitFor(() -> otp.findViewById(R.id.tv_resend_otp).getVisibility() == View.GONE);
        assertNotNull(BACKEND.lastOtp(phone));
        ((EditText) otp.findViewById(R.id.otpView)).setText(BACKEND.lastOtp(phone));
        click(otp, R.id.btn_verify);
        waitForStart(RegistationActivity.class);
        assertEquals("Basic", pref("registerType"));
        // Verifying a signup must store a non-empty auth token alongside step Basic.
        assertFalse(pref("authToken").isEmpty());
        assertNotNull(sent);
        // The login button finishes the signup screen; the activity object still exists, so the
        // next clicks still run its validation.
        click(signup, R.id.btn_login);
        assertTrue(signup.isFinishing());
        ((EditText) signup.findViewById(R.id.otpView_signup)).setText("12345");
        click(signup, R.id.btn_signup);
        assertEquals("Enter Valid Contact Number", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void basicDetailsAskLanguageFirstThenValidateAndSave() throws Exception {
        String[] d = Fixture.signedUp();
        // An empty language makes the details screen show the language popup before anything else.
        SharedPrefs.getSharedPref().edit().putString("user_id", d[0]).putString("authToken", d[1]).putString("language", "").apply();
        Robolectric.buildActivity(RegistationActivity.class).setup();
        android.app.Dialog popup = null;
        // Of all dialogs shown, the last one that has btn_english is taken as the language popup.
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            popup = shown.findViewById(R.id.btn_english) != null ? shown : popup;
        }
        assertTrue(popup.isShowing());
        popup.findViewById(R.id.btn_hindi).performClick();
        // Choosing Hindi relabels the submit button at once, before anything is submitted.
        assertEquals("जमा करें", ((TextView) popup.findViewById(R.id.btn_language_submit)).getText().toString());
        popup.findViewById(R.id.btn_english).performClick();
        popup.findViewById(R.id.btn_language_submit).performClick();
        assertEquals("en", pref("language"));
        // After the choice is submitted, the screen starts RegistationActivity again.
        waitForStart(RegistationActivity.class);

        RegistationActivity screen = Robolectric.buildActivity(RegistationActivity.class).setup().get();
        Spinner city = screen.findViewById(R.id.sp_city);
        // The city list arrives asynchronously, and the spinner gets its adapter only then, with
        // the first city preselected.
        waitFor(() -> city.getAdapter() != null);
        assertEquals("Ahmedabad", city.getSelectedItem());
        // Index 1 is the city the backend later reports as Surat.
        city.setSelection(1);
        EditText firstName = screen.findViewById(R.id.ed_first_name);
        EditText email = screen.findViewById(R.id.ed_email);
        // Each submit stops at the first failing check, in this order: first name, last name,
        // email format, vehicle type. An empty email passes; only a malformed one is refused.
        click(screen, R.id.btn_submit);
        assertEquals(screen.getString(R.string.enter_first_name), firstName.getError().toString());
        firstName.setText("Meena");
        click(screen, R.id.btn_submit);
        assertNotNull(((EditText) screen.findViewById(R.id.ed_last_name)).getError());
        ((EditText) screen.findViewById(R.id.ed_last_name)).setText("Shah");
        email.setText("not-an-email");
        click(screen, R.id.btn_submit);
        assertEquals(screen.getString(R.string.enter_valid_email), email.getError().toString());
        email.setText("");
        click(screen, R.id.btn_submit);
        assertEquals(screen.getString(R.string.please_select_vehicle_type), ShadowToast.getTextOfLatestToast());
        click(screen, R.id.img_eco);
        click(screen, R.id.btn_submit);
        waitForStart(UploadDocumentActivity.class);
        assertEquals("Document", pref("registerType"));
        // Reading the details back from the backend shows how they were saved: the two names
        // joined by a space, ECO from img_eco, and the chosen city.
        JSONObject user = post("taxi/api_beta/driver/DriverApprovalStatus", "driver_id", d[0], "auth_token", d[1]).getJSONObject("user_data");
        assertEquals("Meena Shah", user.getString("var_name"));
        assertEquals("ECO", user.getString("vehicle_type"));
        assertEquals("Surat", user.getString("var_city"));

        // GetCityList is a shared static URL, so it is pointed at a path the backend doesn't serve
        // only while this screen is built, then restored.
        String cities = Constant.GetCityList;
        Constant.GetCityList = BACKEND.url() + "missing";
        RegistationActivity noCities = Robolectric.buildActivity(RegistationActivity.class).setup().get();
        Constant.GetCityList = cities;
        ((EditText) noCities.findViewById(R.id.ed_first_name)).setText("Meena");
        ((EditText) noCities.findViewById(R.id.ed_last_name)).setText("Shah");
        click(noCities, R.id.img_eco);
        click(noCities, R.id.btn_submit);
        // With no city in the spinner, submit is refused with a toast.
        waitForToast("Please select city");
    }

    @Test
    public void approvalWaitsUntilBackOfficeApproves() throws Exception {
        String[] d = Fixture.signedUp();
        Fixture.details(d);
        documents(d);
        // These prefs match what the app stores for a driver who is waiting for approval.
        SharedPrefs.getSharedPref().edit().putString("user_id", d[0]).putString("authToken", d[1]).putString("registerType", "ApprovalPending").apply();
        WaitingForApprovalActivity waiting = Robolectric.buildActivity(WaitingForApprovalActivity.class).setup().get();
        TextView status = waiting.findViewById(R.id.tv_status);
        // Waiting for the status text ensures the screen's first status check has answered before
        // approval is granted.
        waitFor(() -> status.getText().toString().equals(waiting.getString(R.string.waiting_for_approval)));
        post("admin/ApproveDriver", "driver_id", d[0]);
        // btn_submit checks the status again; after approval it opens home and stores LoginDone
        // and the name.
        click(waiting, R.id.btn_submit);
        waitForStart(MainActivity.class);
        assertEquals("LoginDone", pref("registerType"));
        assertEquals("Ravi Patel", pref("user_name"));
    }

    @Test
    public void invalidTokenAndLogOutClearLoginButKeepLanguage() throws Exception {
        Fixture.approvedDriver();
        // A stale token with language gu: the trip history screen's backend call must send the app
        // back to login.
        SharedPrefs.getSharedPref().edit().putString("language", "gu").putString("authToken", "stale").apply();
        Robolectric.buildActivity(TripHistoryActivity.class).setup();
        Intent login = waitForStart(LoginActivity.class);
        // Login must start as a new task that clears the back stack.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, login.getFlags());
        assertEquals("", pref("user_id"));
        assertEquals("", pref("registerType"));
        // The login data is cleared but the language choice survives.
        assertEquals("gu", pref("language"));

        // A new approved driver is stored, because the first half of the test cleared the login.
        String id = Fixture.approvedDriver();
        String token = pref("authToken");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(home, R.id.btn_logout);
        waitForStart(LoginActivity.class);
        assertEquals("", pref("authToken"));
        // Logging out must also end the token on the backend, so a later call with it is answered
        // "Invalid Token".
        assertEquals("Invalid Token", post("taxi/api_beta/driver/TripHistory", "driver_id", id, "auth_token", token).getString("message"));
    }
}
