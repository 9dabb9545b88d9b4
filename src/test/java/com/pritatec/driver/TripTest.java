/*
 * Exercises the driver's trip flow under Robolectric against the test backend. Riders' requests
 * are created through Fixture posts. The home screen, request screen, floating overlay service,
 * trip history and detail, and the current-trip controls then accept, reject, cancel or complete
 * them, and each test reads the trip back from the backend. Screens are linked by start intents: a
 * click records an intent, waitForStart takes it and launch builds the next activity from it.
 * State is shared through preferences (Status, TripId, authToken, user_id) and static endpoint
 * URLs in Constant, which tests repoint to force failures and then put back.
 */
package com.pritatec.driver;

import static com.pritatec.driver.Fixture.BACKEND;
import static com.pritatec.driver.Fixture.click;
import static com.pritatec.driver.Fixture.launch;
import static com.pritatec.driver.Fixture.post;
import static com.pritatec.driver.Fixture.pref;
import static com.pritatec.driver.Fixture.requestTrip;
import static com.pritatec.driver.Fixture.waitFor;
import static com.pritatec.driver.Fixture.waitForStart;
import static com.pritatec.driver.Fixture.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkDispatcher;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.pritatec.driver.activity.FeedbackActivity;
import com.pritatec.driver.activity.LoginActivity;
import com.pritatec.driver.activity.MainActivity;
import com.pritatec.driver.activity.OtpActivity;
import com.pritatec.driver.activity.ShuttlePaymentActivity;
import com.pritatec.driver.activity.TripDetailActivity;
import com.pritatec.driver.activity.TripHistoryActivity;
import com.pritatec.driver.activity.TripRequestActivity;
import com.pritatec.driver.adapter.TripHistoryAdapter;
import com.pritatec.driver.dialog.ThankyouDialog;
import com.pritatec.driver.model.TripModel;
import com.pritatec.driver.util.Constant;
import com.pritatec.driver.util.FloatingViewService;
import com.pritatec.driver.util.SharedPrefs;
import com.pritatec.driver.util.TripMessagingService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The home screen, trip requests, the incoming overlay, trip history and detail, and
 * the current trip's actions, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TripTest {
    /**
     * Driver approved before each test; used directly when a trip is completed through the
     * backend.
     */
    String driverId;
    /**
     * A new rider phone per test, so all of a test's requests come from one rider.
     */
    String rider;

    @Before
    public void approvedDriver() throws Exception {
        driverId = Fixture.approvedDriver();
        rider = Fixture.newPhone();
    }

    /**
     * Starting the login screen for an approved driver starts MainActivity; that intent is fetched
     * and launched as home.
     */
    static MainActivity home() {
        Robolectric.buildActivity(LoginActivity.class).setup();
        return launch(MainActivity.class, waitForStart(MainActivity.class));
    }

    /**
     * Reads a trip back from the backend as the logged-in driver; tests check its chr_status and
     * var_reason.
     */
    static JSONObject trip(String id) throws Exception {
        return post("taxi/api_beta/driver/TripDetail", "trip_id", id, "fk_driver", pref("user_id"), "auth_token", pref("authToken"))
                .getJSONObject("trip_data");
    }

    /** Accepts through the app's trip request screen; returns home with the trip current. */
    static MainActivity accepted() {
        MainActivity home = home();
        RecyclerView requests = home.findViewById(R.id.rv_request);
        // Waits for the request list to fill before clicking its first row, which must be the trip
        // to accept.
        waitFor(() -> requests.getChildCount() > 0);
        requests.getChildAt(0).performClick();
        TripRequestActivity request = launch(TripRequestActivity.class, waitForStart(TripRequestActivity.class));
        // The pickup text fills only once the request screen has loaded the trip, so an earlier
        // accept would have nothing to act on.
        waitFor(() -> ((TextView) request.findViewById(R.id.tv_pickup)).getText().length() > 0);
        click(request, R.id.txt_accept);
        // Accepting starts MainActivity again; the home returned is that new instance, with the
        // current-trip panel shown.
        MainActivity next = launch(MainActivity.class, waitForStart(MainActivity.class));
        waitFor(() -> next.findViewById(R.id.lin_current_trip).getVisibility() == View.VISIBLE);
        return next;
    }

    @Test
    public void homeListsRequestsAndLeadsToEveryScreen() throws Exception {
        requestTrip("Cash", "N", rider);
        MainActivity home = home();
        RecyclerView requests = home.findViewById(R.id.rv_request);
        // Exactly one pending request, showing the rider's pickup and destination, and no current
        // trip yet.
        waitFor(() -> requests.getChildCount() == 1);
        assertEquals("Station Road", ((TextView) requests.getChildAt(0).findViewById(R.id.tv_pickup)).getText().toString());
        assertEquals("Airport", ((TextView) requests.getChildAt(0).findViewById(R.id.tv_destination)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.lin_current_trip).getVisibility());
        // Each pair gives a menu button's id name and the activity it must start; terms and
        // privacy both open TermsActivity.
        String[][] screens = {{"btn_trip_history", "TripHistoryActivity"}, {"btn_transaction", "TranscationActivity"},
                {"btn_withdraw_request", "WithdrawActivity"}, {"btn_due_payout", "DuePayoutActivity"}, {"btn_alert", "AlertActivity"},
                {"btn_referral", "ReferralCodeActivity"}, {"btn_card", "RegisterPritaTecActivity"}, {"btn_terms", "TermsActivity"},
                {"btn_privacy", "TermsActivity"}};
        for (String[] s : screens) {
            // Resolves the id by name so the table can hold strings. nextStarted consumes each
            // intent, so the next click's intent is the one read next.
            click(home, home.getResources().getIdentifier(s[0], "id", home.getPackageName()));
            Intent next = Fixture.nextStarted();
            assertEquals("com.pritatec.driver.activity." + s[1], next.getComponent().getClassName());
        }
        // Privacy differs from terms only by its "terms" extra.
        click(home, R.id.btn_privacy);
        assertEquals("privacy", Fixture.nextStarted().getStringExtra("terms"));
    }

    @Test
    public void tripRequestIsAcceptedOrRejectedWithReason() throws Exception {
        String first = requestTrip("Cash", "N", rider);
        accepted();
        // Accepting stores Status as "True" and sets the trip's status to A.
        assertEquals("True", pref("Status"));
        assertEquals("A", trip(first).getString("chr_status"));

        String second = requestTrip("Cash", "N", rider);
        // Launched with an empty intent, the request screen finds the pending trip itself; the
        // prefixed pickup text shows it has.
        TripRequestActivity request = launch(TripRequestActivity.class, new Intent());
        waitFor(() -> ((TextView) request.findViewById(R.id.tv_pickup)).getText().toString().equals("Pick Up: Station Road"));
        // Reject first reveals the reasons; rb_3 is stored as "Vehicle problem".
        click(request, R.id.txt_reject);
        ((RadioButton) request.findViewById(R.id.rb_3)).setChecked(true);
        click(request, R.id.btn_reject);
        waitForStart(MainActivity.class);
        assertEquals("R", trip(second).getString("chr_status"));
        assertEquals("Vehicle problem", trip(second).getString("var_reason"));
    }

    /**
     * Starts the overlay service with fixed trip texts; startCommand(0, 1) passes no flags and
     * start id 1.
     */
    static ServiceController<FloatingViewService> overlay(String tripId) {
        return Robolectric.buildService(FloatingViewService.class, new Intent().putExtra("source", "Station Road")
                .putExtra("destination", "Airport").putExtra("distance", "12.4 km").putExtra("trip_id", tripId)).create().startCommand(0, 1);
    }

    /**
     * The service has no activity to search, so its private mFloatingView is read by reflection
     * and the view is found inside it.
     */
    static View view(FloatingViewService service, int id) {
        return ((View) org.robolectric.util.ReflectionHelpers.getField(service, "mFloatingView")).findViewById(id);
    }

    /**
     * Delivers the push stand-in's last message for the app's token to the app's handler, as Play
     * services do on a phone, then runs the overlay start that the handler asked for.
     */
    static FloatingViewService pushed() {
        // The token the app registered; BACKEND.lastPush returns the data last pushed to it.
        String token = FirebaseInstanceId.getInstance().getToken();
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Confirms that the manifest routes the messaging event to TripMessagingService.
        assertEquals(TripMessagingService.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveService(event, 0).serviceInfo.name);
        // Empties the queue of started services, so the next one read is the start caused by this
        // message.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // drops the service starts that came before this message
        }
        Robolectric.buildService(TripMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder(token).setData(BACKEND.lastPush(token)).build());
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Creates and starts the overlay with the exact intent the handler produced.
        return Robolectric.buildService(FloatingViewService.class, start).create().startCommand(0, 1).get();
    }

    @Test
    public void pushedRequestShowsOnOverlayReloadsHistoryAndAccepts() throws Exception {
        // Works as the second approved driver, logged in through the login flow, so pushes go to
        // this app's token.
        String[] d = Fixture.otherApprovedDriver();
        AccountTest.logIn(d[2]);
        requestTrip("Cash", "N", rider);
        TripHistoryActivity history = Robolectric.buildActivity(TripHistoryActivity.class).setup().get();
        RecyclerView rows = history.findViewById(R.id.rv_triphistory);
        // At first the history shows only the one request made above.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        // A second request with its own addresses; its int_glcode is the trip id, and the push
        // carries these addresses.
        String id = post("rider/RequestTrip", "var_phone", rider, "var_name", "Asha", "source_address", "Ring Road", "destination_address",
                "Dumas Beach", "var_distance", "9.1 km", "var_fare", "120").getString("int_glcode");
        FloatingViewService service = pushed();
        // The overlay shows the pushed addresses and distance and opens expanded.
        assertEquals("Pick Up: Ring Road", ((TextView) view(service, R.id.tv_pickup)).getText().toString());
        assertEquals("Drop   : Dumas Beach", ((TextView) view(service, R.id.tv_drop)).getText().toString());
        assertEquals("ETA : 9.1 km", ((TextView) view(service, R.id.tv_distance)).getText().toString());
        assertEquals(View.VISIBLE, view(service, R.id.expanded_container).getVisibility());
        // The push also makes the open history reload, now with two rows.
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        // Cancel collapses the overlay rather than stopping the service.
        view(service, R.id.img_cancel1).performClick();
        assertEquals(View.VISIBLE, view(service, R.id.collapse_view).getVisibility());
        View root = view(service, R.id.root_container);
        // A press moved by 50 × 80 pixels counts as a drag, so the overlay stays collapsed.
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_MOVE, 60, 90, 0));
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 60, 90, 0));
        assertEquals(View.VISIBLE, view(service, R.id.collapse_view).getVisibility());
        // A press that moves only 2 × 1 pixels counts as a tap and expands the overlay again.
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 60, 90, 0));
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 62, 91, 0));
        assertEquals(View.VISIBLE, view(service, R.id.expanded_container).getVisibility());
        view(service, R.id.txt_accept).performClick();
        // Accept disables itself while its request is out, so a second tap cannot send another.
        assertFalse(view(service, R.id.txt_accept).isEnabled());
        MainActivity home = launch(MainActivity.class, waitForStart(MainActivity.class));
        assertEquals("A", trip(id).getString("chr_status"));
        waitFor(() -> home.findViewById(R.id.lin_current_trip).getVisibility() == View.VISIBLE);
        // The accepted trip becomes current: status A, shown on home and stored as TripId, while
        // the overlay collapses.
        assertEquals(id, pref("TripId"));
        assertEquals(View.VISIBLE, view(service, R.id.collapse_view).getVisibility());
        // Close makes the service stop itself.
        view(service, R.id.close_btn).performClick();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void overlayRepliesRejectReassignedAndInvalidToken() throws Exception {
        String rejected = requestTrip("Cash", "N", rider);
        // An overlay for a trip that is rejected with rb_4, stored as "Other reason".
        FloatingViewService service = overlay(rejected).get();
        view(service, R.id.txt_reject).performClick();
        assertEquals(View.VISIBLE, view(service, R.id.rv_reject).getVisibility());
        ((RadioButton) view(service, R.id.rb_4)).setChecked(true);
        view(service, R.id.btn_reject).performClick();
        waitForStart(MainActivity.class);
        assertEquals("Other reason", trip(rejected).getString("var_reason"));

        String[] other = Fixture.otherApprovedDriver();
        String taken = requestTrip("Cash", "N", rider);
        // Another driver takes the trip first. Accepting it here gives the reassigned toast,
        // collapses the overlay and enables accept again.
        Fixture.acceptAs(other, taken);
        service = overlay(taken).get();
        view(service, R.id.txt_accept).performClick();
        waitForToast("this trip assign to another driver.");
        assertEquals(View.VISIBLE, view(service, R.id.collapse_view).getVisibility());
        assertTrue(view(service, R.id.txt_accept).isEnabled());

        String statusApi = Constant.ChangeRequestStatusAPI;
        // An unknown path makes the status call fail; the connection toast shows, accept is
        // enabled again and the overlay stays expanded.
        Constant.ChangeRequestStatusAPI = BACKEND.url() + "missing";
        service = overlay(requestTrip("Cash", "N", rider)).get();
        view(service, R.id.txt_accept).performClick();
        waitForToast("Please check your internet connection and try it again");
        // Put back before the checks, so later overlays in this test use the real endpoint.
        Constant.ChangeRequestStatusAPI = statusApi;
        assertTrue(view(service, R.id.txt_accept).isEnabled());
        assertEquals(View.VISIBLE, view(service, R.id.expanded_container).getVisibility());

        // A token the backend does not know makes accept log the driver out: LoginActivity starts
        // and user_id is cleared to "".
        SharedPrefs.getSharedPref().edit().putString("authToken", "stale").apply();
        service = overlay(requestTrip("Cash", "N", rider)).get();
        view(service, R.id.txt_accept).performClick();
        waitForStart(LoginActivity.class);
        assertEquals("", pref("user_id"));
    }

    /**
     * Binds a one-item adapter directly, without a RecyclerView; the FrameLayout only serves as
     * the parent for inflation.
     */
    static TripHistoryAdapter.Holder bind(TripHistoryActivity activity, TripModel model) {
        ArrayList<TripModel> list = new ArrayList<>();
        list.add(model);
        TripHistoryAdapter adapter = new TripHistoryAdapter(activity, list);
        TripHistoryAdapter.Holder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, 0);
        return holder;
    }

    @Test
    public void historyRowShowsStatusBarsLabelsAndPrice() {
        TripHistoryActivity activity = Robolectric.buildActivity(TripHistoryActivity.class).setup().get();
        // Each case gives the trip status code, the visibility of the accept/reject bar and of the
        // detail bar (0 VISIBLE, 8 GONE), and the label. Only P shows the accept/reject bar, and
        // both P and W read Rejected.
        String[][] cases = {{"P", "0", "8", "Rejected"}, {"W", "8", "8", "Rejected"}, {"N", "8", "0", "No-Reply"}, {"D", "8", "0", "Complete"},
                {"R", "8", "0", "Rejected"}};
        // Expected label colour for each case, in the same order.
        int[] colors = {R.color.colorRed, R.color.colorRed, R.color.colorNoInternetGradEndH, R.color.colorGreen, R.color.colorRed};
        for (int i = 0; i < cases.length; i++) {
            TripModel model = new TripModel();
            model.setTripId("TRP1");
            model.setPayment_type("Cash");
            model.setDt_createddate("2026-12-01 10:00:00");
            model.setSource_address("Station Road");
            model.setDestination_address("Airport");
            model.setDistance("12.4 km");
            model.setTripStatus(cases[i][0]);
            // Both prices show "₹ 150": 150.00 as it is, and 149.999 rounded to a whole rupee.
            model.setVar_price(i == 0 ? "150.00" : "149.999");
            View row = bind(activity, model).itemView;
            // The status code is the assertion message, so a failure names its case.
            assertEquals(cases[i][0], Integer.parseInt(cases[i][1]), row.findViewById(R.id.trip_accept_reject).getVisibility());
            assertEquals(cases[i][0], Integer.parseInt(cases[i][2]), row.findViewById(R.id.trip_detail_view).getVisibility());
            TextView status = row.findViewById(R.id.tv_status);
            assertEquals(cases[i][3], status.getText().toString());
            assertEquals(activity.getResources().getColor(colors[i]), status.getCurrentTextColor());
            assertEquals("₹ 150", ((TextView) row.findViewById(R.id.tv_price)).getText().toString());
        }
    }

    /**
     * Finds the row showing "TRP" + id. RecyclerView keeps holders only for laid-out rows, so each
     * position is scrolled to and the looper idled before its holder is read. Returns null when no
     * row matches.
     */
    static View row(RecyclerView rows, String tripId) {
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            rows.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) row.findViewById(R.id.tv_trip_id)).getText().toString().equals("TRP" + tripId)) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void historyAcceptsRejectsEmailsReloadsAndOpensDetail() throws Exception {
        // A second driver, used to take one trip away from this one.
        String[] other = Fixture.otherApprovedDriver();
        // done is accepted through the app and completed through the backend. taken, pending and
        // fresh stay requested, so the history shows four rows.
        String done = requestTrip("Cash", "N", rider);
        accepted();
        post("taxi/api_beta/driver/UpdateCompleteLatLng", "driver_id", driverId, "auth_token", pref("authToken"), "trip_id", done, "lat", "", "long", "");
        String taken = requestTrip("Katch Card", "N", rider);
        String pending = requestTrip("Cash", "N", rider);
        String fresh = requestTrip("Cash", "N", rider);
        TripHistoryActivity history = Robolectric.buildActivity(TripHistoryActivity.class).setup().get();
        RecyclerView rows = history.findViewById(R.id.rv_triphistory);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 4);

        // A failed reload keeps the rows shown and starts no request threads; a closed history no
        // longer reloads.
        ActivityController<TripHistoryActivity> closed = Robolectric.buildActivity(TripHistoryActivity.class).setup();
        // A second history screen is loaded and then destroyed; the broadcast below must not make
        // it reload or toast.
        RecyclerView closedRows = closed.get().findViewById(R.id.rv_triphistory);
        waitFor(() -> closedRows.getAdapter() != null);
        closed.pause().stop().destroy();
        // Counts Volley dispatcher threads now, so the later check can show the failed reload
        // added none.
        long dispatchers = Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
        String historyApi = Constant.TripHistory;
        // Pointing the history URL at the invoice endpoint makes the reload receive the invoice
        // error, which the live history shows as a toast.
        Constant.TripHistory = Constant.RequestToMail;
        ShadowToast.reset();
        // A trip-change broadcast, on which the open history reloads.
        LocalBroadcastManager.getInstance(history).sendBroadcast(new Intent("TAG_CHANGE_TRIP"));
        waitForToast("An invoice is sent only for a completed trip");
        Fixture.settle();
        Constant.TripHistory = historyApi;
        // No shown toast belongs to the destroyed screen, matched through its context field.
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream()
                .filter(toast -> ReflectionHelpers.getField(toast, "mContext") == closed.get()).count());
        // The failed reload kept all four rows.
        assertEquals(4, rows.getAdapter().getItemCount());
        assertEquals(dispatchers, Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count());

        Fixture.acceptAs(other, taken);
        // Accepting a trip another driver already took gives the reassigned toast and drops it
        // from the list, leaving three rows.
        row(rows, taken).findViewById(R.id.txt_accept).performClick();
        waitForToast("this trip assign to another driver.");
        waitFor(() -> rows.getAdapter().getItemCount() == 3);

        // An invoice goes only for the completed trip, to the driver's email; the pending trip
        // gets the refusal toast.
        row(rows, done).findViewById(R.id.btn_email).performClick();
        waitForToast("Invoice of trip TRP" + done + " sent to ravi@example.com");
        row(rows, pending).findViewById(R.id.btn_email).performClick();
        waitForToast("An invoice is sent only for a completed trip");

        // Rejecting from the history opens a reason dialog; rb_2 is stored as "Heavy traffic".
        row(rows, pending).findViewById(R.id.txt_reject).performClick();
        Dialog decline = ShadowDialog.getLatestDialog();
        ((RadioButton) decline.findViewById(R.id.rb_2)).setChecked(true);
        decline.findViewById(R.id.btn_reject).performClick();
        waitForStart(MainActivity.class);
        assertEquals("Heavy traffic", trip(pending).getString("var_reason"));

        // Accepting fresh from the list makes it current and stores Status as "True".
        row(rows, fresh).findViewById(R.id.txt_accept).performClick();
        waitForStart(MainActivity.class);
        assertEquals("True", pref("Status"));

        row(rows, done).performClick();
        Intent detailIntent = waitForStart(TripDetailActivity.class);
        // Set between the click and the launch, so the detail screen loads in Hindi. Texts come
        // back with the "[hi] " prefix and the call button uses its Hindi drawable.
        SharedPrefs.getSharedPref().edit().putString("language", "hi").apply();
        TripDetailActivity detail = launch(TripDetailActivity.class, detailIntent);
        waitFor(() -> ((TextView) detail.findViewById(R.id.tv_trip_id)).getText().toString().equals("[hi] TRP" + done));
        assertEquals("₹ 149.99", ((TextView) detail.findViewById(R.id.tv_rent)).getText().toString());
        assertEquals(R.drawable.call_button_hi, shadowOf(((ImageView) detail.findViewById(R.id.tv_call)).getDrawable()).getCreatedFromResId());
        click(detail, R.id.tv_call);
        // The call button dials the rider's phone.
        Intent dial = Fixture.nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + rider, dial.getData().toString());
    }

    @Test
    public void currentTripIsCancelled() throws Exception {
        String id = requestTrip("Cash", "N", rider);
        // accepted() returns home with this trip current and its id stored as TripId.
        MainActivity home = accepted();
        assertEquals(id, pref("TripId"));
        assertEquals("TRP" + id, ((TextView) home.findViewById(R.id.tv_trip_id)).getText().toString());
        click(home, R.id.btn_cancel);
        // Cancel asks for confirmation. Yes hides the panel, stores Status as "False" and sets the
        // trip to C.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        waitFor(() -> home.findViewById(R.id.lin_current_trip).getVisibility() == View.GONE && pref("Status").equals("False"));
        assertEquals("C", trip(id).getString("chr_status"));
    }

    @Test
    public void completedTripThanksAndTakesFeedback() throws Exception {
        requestTrip("Cash", "N", rider);
        MainActivity home = accepted();
        click(home, R.id.btn_complete);
        // Completing shows the thank-you dialog once the call returns. The cash price of 149.99
        // shows rounded up to 150, and Status becomes "False".
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ThankyouDialog);
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertEquals("12.4 km", ((TextView) thanks.findViewById(R.id.tv_distance)).getText().toString());
        assertEquals("₹ 150", ((TextView) thanks.findViewById(R.id.tv_price)).getText().toString());
        assertEquals("Cash", ((TextView) thanks.findViewById(R.id.txt_payment_mode)).getText().toString());
        assertEquals("False", pref("Status"));
        thanks.findViewById(R.id.btn_feedback).performClick();
        // Feedback opens from the dialog; submitting a 4-star rating returns home with a thank-you
        // toast.
        FeedbackActivity feedback = launch(FeedbackActivity.class, waitForStart(FeedbackActivity.class));
        ((android.widget.RatingBar) feedback.findViewById(R.id.rating_bar)).setRating(4);
        click(feedback, R.id.btn_submit);
        waitForStart(MainActivity.class);
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thankYouRoundsOnlyCashPriceUp() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Cash 120.01 shows as 121, so cash prices round up rather than to the nearest rupee.
        ThankyouDialog cash = new ThankyouDialog(home, "3 km", "120.01", "Cash", "1");
        cash.show();
        assertEquals("₹ 121", ((TextView) cash.findViewById(R.id.tv_price)).getText().toString());
        // A card price is left blank.
        ThankyouDialog card = new ThankyouDialog(home, "3 km", "120.01", "Katch Card", "1");
        card.show();
        assertEquals("", ((TextView) card.findViewById(R.id.tv_price)).getText().toString());
    }

    @Test
    public void shuttleTakesPassengersAndCollectsPayment() throws Exception {
        String passenger = Fixture.newPhone();
        // "Y" makes this a shuttle trip, which shows the passenger panel once accepted.
        requestTrip("Cash", "Y", rider);
        MainActivity home = accepted();
        // A second rider's request, whom the driver then adds as a passenger by phone.
        post("rider/RequestTrip", "var_phone", passenger, "var_name", "Kiran", "var_fare", "20");
        assertEquals(View.VISIBLE, home.findViewById(R.id.lin_shuttle).getVisibility());
        ((EditText) home.findViewById(R.id.edt_mobile)).setText(passenger);
        click(home, R.id.btn_add_passenger);
        // Adding a passenger goes through OTP, with flag AddShuttleTrip and the pickup latitude.
        Intent otpIntent = waitForStart(OtpActivity.class);
        assertEquals("AddShuttleTrip", otpIntent.getStringExtra("flag"));
        assertEquals("21.1702", otpIntent.getStringExtra("lat"));
        OtpActivity otp = launch(OtpActivity.class, otpIntent);
        // 16 seconds of main-looper time let the resend countdown end; the code typed is the
        // passenger's latest.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        click(otp, R.id.tv_resend_otp);
        waitFor(() -> otp.findViewById(R.id.tv_resend_otp).getVisibility() == View.GONE);
        ((EditText) otp.findViewById(R.id.otpView)).setText(BACKEND.lastOtp(passenger));
        click(otp, R.id.btn_verify);
        waitForStart(MainActivity.class);
        assertEquals("Kiran added at Station Road", ShadowToast.getTextOfLatestToast());

        // Completing a shuttle trip opens the payment screen instead of the thank-you dialog; cash
        // reads 149.99 and the card amount "0".
        click(home, R.id.btn_complete);
        Intent payment = waitForStart(ShuttlePaymentActivity.class);
        ShuttlePaymentActivity screen = launch(ShuttlePaymentActivity.class, payment);
        assertEquals("149.99", ((TextView) screen.findViewById(R.id.tv_trip_cash_payment)).getText().toString());
        assertEquals("0", payment.getStringExtra("katchAmount"));
        // Confirming the payment ends the trip: Status becomes "False" and TripId is cleared.
        click(screen, R.id.btn_payment_received);
        waitForStart(MainActivity.class);
        assertEquals("False", pref("Status"));
        assertEquals("", pref("TripId"));
    }
}
