/*
 * Checks the driver app's smaller screens and helpers under Robolectric, each test with a new
 * approved driver. It covers referral sharing, the terms and privacy pages, card registration with
 * its OTP step, Constant's translation helpers, route parsing, font-bearing views and the
 * uninstall receiver. UI tests drive activities through Fixture and read results from views,
 * started intents, toasts and the test backend. Helper tests call the classes directly. Some tests
 * change process-wide state: preferences, the default Locale, connectivity and the CustomDirection
 * listener.
 */
package com.pritatec.driver;

import static com.pritatec.driver.Fixture.BACKEND;
import static com.pritatec.driver.Fixture.click;
import static com.pritatec.driver.Fixture.launch;
import static com.pritatec.driver.Fixture.waitFor;
import static com.pritatec.driver.Fixture.waitForStart;
import static com.pritatec.driver.Fixture.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pritatec.driver.activity.MainActivity;
import com.pritatec.driver.activity.OtpActivity;
import com.pritatec.driver.activity.ReferralCodeActivity;
import com.pritatec.driver.activity.RegisterPritaTecActivity;
import com.pritatec.driver.activity.TermsActivity;
import com.pritatec.driver.customviews.Checkbox;
import com.pritatec.driver.util.Constant;
import com.pritatec.driver.util.CustomDirection;
import com.pritatec.driver.util.DirectionUtils;
import com.pritatec.driver.util.DirectionsJSONParser;
import com.pritatec.driver.util.SharedPrefs;
import com.pritatec.driver.util.UninstallReceiver;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Referral code, terms and privacy, Katch card registration, language, directions, font views
 * and the uninstall receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherTest {
    /**
     * The Robolectric application, used as the Context for views, preferences, connectivity and
     * package queries.
     */
    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void approvedDriver() throws Exception {
        // Tests here need the approved driver's stored preferences, such as name and referral
        // code, not the returned id.
        Fixture.approvedDriver();
    }

    @Test
    public void referralCodeIsShownAndShared() {
        // The name and the code come from preferences written by approvedDriver.
        ReferralCodeActivity screen = Robolectric.buildActivity(ReferralCodeActivity.class).setup().get();
        String code = Fixture.pref("referralcode");
        assertEquals("Ravi Patel", ((TextView) screen.findViewById(R.id.tv_username)).getText().toString());
        assertEquals(code, ((TextView) screen.findViewById(R.id.tv_referral_code)).getText().toString());
        click(screen, R.id.btn_send_promocode);
        // Sharing starts a chooser that wraps the send intent, so the text is read from
        // EXTRA_INTENT.
        Intent chooser = Fixture.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("use my referral code : " + code));
    }

    @Test
    public void termsAndPrivacyLoadTheirPages() throws Exception {
        // Each case gives the "terms" extra, the backend path it must load, and the expected
        // toolbar title.
        String[][] cases = {{"terms", "fronthome/terms_condition", "Terms and Conditions"}, {"privacy", "fronthome/privacy_policy", "Privacy Policy"}};
        for (String[] c : cases) {
            TermsActivity screen = launch(TermsActivity.class, new Intent().putExtra("terms", c[0]));
            assertEquals(c[2], ((TextView) screen.findViewById(R.id.toolbar_title)).getText().toString());
            // The WebView's last loaded URL must be the backend base plus the page path.
            String url = shadowOf((WebView) screen.findViewById(R.id.web_view)).getLastLoadedUrl();
            assertEquals(BACKEND.url() + c[1], url);
            // Fetches that URL over HTTP to show that the page answers 200 and carries the
            // matching heading.
            HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
            assertEquals(200, page.getResponseCode());
            assertTrue(new String(page.getInputStream().readAllBytes()).contains("<h1>" + c[2] + "</h1>"));
        }
    }

    @Test
    public void cardRegistrationValidatesThenVerifiesOtp() throws Exception {
        // The card number in the intent is passed on to the OTP step below.
        RegisterPritaTecActivity screen = launch(RegisterPritaTecActivity.class, new Intent().putExtra("card_no", "KC-1001"));
        EditText name = screen.findViewById(R.id.ed_user_name);
        EditText phone = screen.findViewById(R.id.edt_mobile);
        // Validation stops at the first failure, in this order: name, mobile, mobile length, then
        // gender as a toast.
        click(screen, R.id.btn_register);
        assertEquals("Please enter name", name.getError().toString());
        name.setText("Nita");
        click(screen, R.id.btn_register);
        assertEquals("Please enter mobile number", phone.getError().toString());
        phone.setText("987654321");
        click(screen, R.id.btn_register);
        assertEquals("Please enter min 10 character", phone.getError().toString());
        String number = Fixture.newPhone();
        // Typing eleven digits keeps only the first ten, so the field caps the input length.
        phone.setText(number + "9");
        assertEquals(number, phone.getText().toString());
        click(screen, R.id.btn_register);
        assertEquals("Please select gender", ShadowToast.getTextOfLatestToast());
        ((RadioButton) screen.findViewById(R.id.rb_female)).setChecked(true);
        click(screen, R.id.btn_register);
        // A date of birth is optional: with none chosen, registration goes on to OTP with an empty
        // DateOfBirth and the backend stores an empty dt_dob.
        assertEquals("", waitForStart(OtpActivity.class).getStringExtra("DateOfBirth"));
        assertEquals("", BACKEND.card(number).get("dt_dob"));
        click(screen, R.id.edt_date);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from zero, so 2 is March and the field reads "1990/03/07".
        picker.updateDate(1990, 2, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1990/03/07", ((TextView) screen.findViewById(R.id.edt_date)).getText().toString());
        click(screen, R.id.btn_register);

        Intent otpIntent = waitForStart(OtpActivity.class);
        // The second register sends the chosen date; the OTP intent carries the flag, card number
        // and gender.
        assertEquals("1990/03/07", BACKEND.card(number).get("dt_dob"));
        assertEquals("PritaTecRegistration", otpIntent.getStringExtra("flag"));
        assertEquals("KC-1001", otpIntent.getStringExtra("PritatecNumber"));
        assertEquals("Female", otpIntent.getStringExtra("Gender"));
        OtpActivity otp = launch(OtpActivity.class, otpIntent);
        String first = BACKEND.lastOtp(number);
        // Advances the main looper 16 seconds so the resend countdown ends and the link can be
        // used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        ShadowToast.reset();
        // Resend hides the link again and shows no toast; ShadowToast was reset just before, so
        // only the resend's toasts would count.
        click(otp, R.id.tv_resend_otp);
        waitFor(() -> otp.findViewById(R.id.tv_resend_otp).getVisibility() == View.GONE);
        Fixture.settle();
        assertEquals(0, ShadowToast.shownToastCount());
        // An OTP already existed before the resend; the code entered is the latest one from the
        // backend.
        assertNotNull(first);
        ((EditText) otp.findViewById(R.id.otpView)).setText(BACKEND.lastOtp(number));
        // The right code finishes registration, returns to MainActivity and toasts the registered
        // name.
        click(otp, R.id.btn_verify);
        waitForStart(MainActivity.class);
        assertEquals("Katch card registered for Nita", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void translatorFollowsTheStoredLanguage() {
        TextView view = new TextView(app);
        // Each case gives the stored language, the input and the expected text. English passes
        // through unchanged; other languages come back prefixed, e.g. "gu" gives "[gu] Trip".
        String[][] cases = {{"en", "Trip", "Trip"}, {"gu", "Trip", "[gu] Trip"}, {"hi", "Trip", "[hi] Trip"}};
        for (String[] c : cases) {
            SharedPrefs.getSharedPref().edit().putString("language", c[0]).apply();
            Constant.translator(app, c[1], view);
            // For other languages the view is not set at once, which shows the translation arrives
            // asynchronously; the wait then sees the translated text.
            if (!c[0].equals("en")) {
                assertNotEquals(c[2], view.getText().toString());
            }
            waitFor(() -> c[2].equals(view.getText().toString()));
            // translatorEnglish returns the text as is for "en" and otherwise the "[en]"-prefixed
            // form.
            assertEquals(c[0].equals("en") ? "Trip" : "[en] Trip", Constant.translatorEnglish(app, "Trip"));
        }
        // A language without a case falls back to the default Locale, set to US here, so "fr"
        // yields "[en_US] Trip".
        Locale.setDefault(Locale.US);
        SharedPrefs.getSharedPref().edit().putString("language", "fr").apply();
        Constant.translator(app, "Trip", view);
        waitFor(() -> "[en_US] Trip".equals(view.getText().toString()));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        SharedPrefs.getSharedPref().edit().putString("language", "en").apply();
        // With Wi-Fi connected and no mobile network, English text is still set unchanged.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        Constant.translator(app, "Wi-Fi only", view);
        assertEquals("Wi-Fi only", view.getText().toString());
        // With both networks disconnected, translator writes the no_connection string even for
        // English, and translatorEnglish returns the same string.
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                    NetworkInfo.State.DISCONNECTED));
        }
        Constant.translator(app, "Trip", view);
        assertEquals(app.getString(R.string.no_connection), view.getText().toString());
        assertEquals(app.getString(R.string.no_connection), Constant.translatorEnglish(app, "Trip"));
    }

    @Test
    public void directionsGiveThePathAndEachLeg() throws Exception {
        List<DirectionUtils> legs = new ArrayList<>();
        // Collects, through the shared CustomDirection singleton's listener, each leg the parser
        // reports.
        CustomDirection.getInstance().setListener(legs::add);
        JSONObject directions = new JSONObject("{\"routes\":[{\"legs\":["
                + "{\"distance\":{\"text\":\"5 km\"},\"duration\":{\"text\":\"9 mins\",\"value\":540},\"start_address\":\"A\",\"end_address\":\"B\","
                + "\"steps\":[{\"polyline\":{\"points\":\"_p~iF~ps|U\"},\"html_instructions\":\"Head <b>north</b>\"},"
                + "{\"polyline\":{\"points\":\"_ulLnnqC\"},\"html_instructions\":\"Turn\"}]},"
                + "{\"distance\":{\"text\":\"2 km\"},\"duration\":{\"text\":\"4 mins\",\"value\":240},\"start_address\":\"B\",\"end_address\":\"C\","
                + "\"steps\":[{\"polyline\":{\"points\":\"_mqNvxq`@\"},\"html_instructions\":\"Arrive\"}]}]}]}");
        // Parsing gives one route whose path has one point per step across both legs, 2 + 1 = 3
        // points, each with lat, lng and instructions.
        List<List<HashMap<String, String>>> routes = new DirectionsJSONParser().parse(directions);
        assertEquals(1, routes.size());
        List<HashMap<String, String>> path = routes.get(0);
        assertEquals(3, path.size());
        assertEquals("38.5", path.get(0).get("lat"));
        assertEquals("-120.2", path.get(0).get("lng"));
        assertEquals("2.2", path.get(1).get("lat"));
        assertEquals("-0.75", path.get(1).get("lng"));
        // HTML tags are stripped from the instructions.
        assertEquals("Head north", path.get(0).get("instructions"));
        assertEquals("2.552", path.get(2).get("lat"));
        // The listener is called once per leg, with that leg's distance, duration and addresses.
        assertEquals(2, legs.size());
        assertEquals("5 km", legs.get(0).getDistance());
        assertEquals("9 mins", legs.get(0).getDuration());
        assertEquals("A", legs.get(0).getStAddress());
        assertEquals("C", legs.get(1).getEndAddress());
        // Clears the singleton's listener so it does not outlive this test.
        CustomDirection.getInstance().setListener(null);
    }

    @Test
    public void fontViewsLoadTheirFonts() {
        // Inflated without a parent; only the views' typefaces are read.
        View login = LayoutInflater.from(app).inflate(R.layout.activity_login, null);
        View thanks = LayoutInflater.from(app).inflate(R.layout.dailog_thanksyou, null);
        for (TextView view : new TextView[]{login.findViewById(R.id.btn_login), login.findViewById(R.id.toolbar_title),
                thanks.findViewById(R.id.tv_notes), new Checkbox(app)}) {
            // Each view must carry a typeface other than the default, including a Checkbox built
            // in code.
            assertNotNull(view.getTypeface());
            assertNotEquals(Typeface.DEFAULT, view.getTypeface());
        }
    }

    @Test
    public void uninstallReceiverIsDeclaredAndIgnoresWhatItGets() {
        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED).setData(Uri.parse("package:com.example"));
        // The manifest must route package-removed broadcasts to UninstallReceiver.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(removed, 0);
        assertEquals(UninstallReceiver.class.getName(), receivers.get(0).activityInfo.name);
        // Calling the receiver directly must start no activity.
        new UninstallReceiver().onReceive(app, removed);
        assertNull(Fixture.nextStarted());
    }
}
