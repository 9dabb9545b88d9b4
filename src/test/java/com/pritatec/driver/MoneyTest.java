/*
 * Drives the driver app's money screens under Robolectric against the test backend. Each test
 * first completes trips for a newly approved driver through backend calls. It then builds the
 * wallet, detail, withdraw, due-payout or alert screen and checks the figures shown against what
 * the backend reports. The amounts come from a trip total of 149.99 with 30.00 kept as tax and
 * convenience. A card trip therefore credits the driver 119.99, and a cash trip leaves the wallet
 * at -30.00, the amount the driver owes. Some tests repoint a static URL in Constant and put it
 * back, because later code reads the same field.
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
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.pritatec.driver.activity.AlertActivity;
import com.pritatec.driver.activity.DuePayoutActivity;
import com.pritatec.driver.activity.TranscationActivity;
import com.pritatec.driver.activity.TranscationDetailActivity;
import com.pritatec.driver.activity.WithdrawActivity;
import com.pritatec.driver.model.TransactionModel;
import com.pritatec.driver.util.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Transactions and the wallet, transaction detail, withdraw requests, due payouts and alerts,
 * computed by the stand-in from the trips the driver completed.
 */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {
    /**
     * Id of the driver approved before each test; completed() and the backend posts act as this
     * driver.
     */
    String driverId;

    /**
     * Runs before every test, so each one starts with a new approved driver whose auth token
     * pref() reads.
     */
    @Before
    public void approvedDriver() throws Exception {
        driverId = Fixture.approvedDriver();
    }

    /** A trip the rider asks for, and this driver accepts and completes. Returns its id. */
    String completed(String payment) throws Exception {
        // The rider side opens a trip with the given payment type and "N" rather than the "Y" the
        // shuttle test uses. A new phone number each time keeps riders apart between trips.
        String id = requestTrip(payment, "N", Fixture.newPhone());
        // Accepts with this driver's id and token, the same two-element shape that
        // otherApprovedDriver returns for a second driver.
        Fixture.acceptAs(new String[]{driverId, pref("authToken")}, id);
        // Marks the trip complete with empty coordinates. The backend then books the fare into
        // this driver's wallet, which every money figure below comes from.
        post("taxi/api_beta/driver/UpdateCompleteLatLng", "driver_id", driverId, "auth_token", pref("authToken"), "trip_id", id, "lat", "", "long", "");
        return id;
    }

    /**
     * Reads a TextView's text by view id; a ClassCastException follows if the id names another
     * view type.
     */
    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Builds and resumes the transaction screen, then blocks until the wallet text has left its
     * initial "Wallet Amount (0)" and the row adapter exists.
     */
    static TranscationActivity transactions() {
        TranscationActivity screen = Robolectric.buildActivity(TranscationActivity.class).setup().get();
        // Callers need a nonzero wallet first, otherwise this wait cannot succeed.
        waitFor(() -> !text(screen, R.id.tv_wallet).equals("Wallet Amount (0)") && ((RecyclerView) screen.findViewById(R.id.rv_triptranscation)).getAdapter() != null);
        return screen;
    }

    @Test
    public void walletTodaysTripsAndWithdrawAll() throws Exception {
        // One card trip: a total of 149.99 minus 30.00 tax and convenience gives the driver
        // 119.99. That figure is shown as the wallet and the total earnings, next to a ride count
        // of 1.
        String trip = completed("Katch Card");
        TranscationActivity screen = transactions();
        assertEquals("Wallet Amount (119.99)", text(screen, R.id.tv_wallet));
        // A positive wallet has nothing due, so the due-payment button stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.btn_payout).getVisibility());
        assertEquals("1", text(screen, R.id.tv_no_of_ride));
        assertEquals("119.99", text(screen, R.id.tv_total_earn));
        RecyclerView rows = screen.findViewById(R.id.rv_triptranscation);
        // RecyclerView lays out rows through the main looper, so it is idled before the first
        // child is read; otherwise getChildAt(0) would be null.
        shadowOf(Looper.getMainLooper()).idle();
        rows.getChildAt(0).performClick();
        // The click only records a start intent; waitForStart fetches it and launch builds the
        // detail screen from it.
        TranscationDetailActivity detail = launch(TranscationDetailActivity.class, waitForStart(TranscationDetailActivity.class));
        waitFor(() -> detail.findViewById(R.id.lin_view).getVisibility() == View.VISIBLE);
        assertEquals("TRP" + trip, text(detail, R.id.tv_trip_id));
        assertEquals("Katch Card", text(detail, R.id.tv_trip_payment_type));
        assertEquals("₹ 149.99", text(detail, R.id.tv_trip_total));
        assertEquals("₹ 30.00", text(detail, R.id.tv_trip_tax_convenience));
        assertEquals("₹ 119.99", text(detail, R.id.tv_trip_driver_earning));
        // A card trip collects no cash, so cash collected reads 0.
        assertEquals("₹ 0", text(detail, R.id.tv_cash_collected));

        // Opens the withdraw dialog. Its own btn_withdraw, found through the latest dialog,
        // requests the whole wallet.
        click(screen, R.id.btn_withdraw);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_withdraw).performClick();
        waitForToast("Withdraw request sent");
        assertEquals("Wallet Amount (0)", text(screen, R.id.tv_wallet));
        // The backend agrees: after withdrawing everything the withdrawable amount is 0.00.
        assertEquals("0.00", post("taxi/api_beta/driver/GetWithdrawAmount", "driver_id", driverId, "auth_token", pref("authToken")).getString("amount"));
        // A second attempt on the empty wallet ends with the no-amount toast instead.
        click(screen, R.id.btn_withdraw);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_withdraw).performClick();
        waitForToast("You have no amount to withdraw");
    }

    @Test
    public void negativeWalletPaysDueOnlyWhenPaid() throws Exception {
        // A cash trip leaves the wallet at -30.00, the 30.00 tax and convenience on the 149.99
        // fare that the driver owes.
        completed("Cash");
        TranscationActivity screen = transactions();
        assertEquals("Wallet Amount (-30.00)", text(screen, R.id.tv_wallet));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_payout).getVisibility());
        // The due button shows the owed amount without its sign.
        assertEquals("Due Amount Pay(30.00)", text(screen, R.id.btn_payout));
        // With no payment success from the payment service, the payout fails and the backend
        // amount stays -30.00.
        click(screen, R.id.btn_payout);
        waitForToast("Payout payment failed");
        assertEquals("-30.00", post("taxi/api_beta/driver/GetWithdrawAmount", "driver_id", driverId, "auth_token", pref("authToken")).getString("amount"));

        // Only here, as the test's own code, does the payment service answer paid. Recording it
        // fails once, and the driver retries with the same payment id.
        String dueApi = Constant.PayDueAmountAPI;
        // Pointing the due-amount endpoint at an unknown path makes recording the payment fail,
        // which brings up the retry AlertDialog checked next.
        Constant.PayDueAmountAPI = BACKEND.url() + "missing";
        screen.onPaymentSuccess("pay_test1");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // Put back before the retry, so the positive button posts to the real endpoint; later
        // tests read the same static.
        Constant.PayDueAmountAPI = dueApi;
        // Still -30.00, showing that the failed recording changed nothing on the backend.
        assertEquals("-30.00", post("taxi/api_beta/driver/GetWithdrawAmount", "driver_id", driverId, "auth_token", pref("authToken")).getString("amount"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the retry the wallet is settled to 0, the due button hides and the backend reports
        // 0.00.
        waitForToast("Due amount paid");
        assertEquals(View.GONE, screen.findViewById(R.id.btn_payout).getVisibility());
        assertEquals("Wallet Amount (0)", text(screen, R.id.tv_wallet));
        assertEquals("0.00", post("taxi/api_beta/driver/GetWithdrawAmount", "driver_id", driverId, "auth_token", pref("authToken")).getString("amount"));

        // The due-payout list holds the recorded payment, with its amount and the payment id that
        // was passed to onPaymentSuccess.
        DuePayoutActivity dues = Robolectric.buildActivity(DuePayoutActivity.class).setup().get();
        RecyclerView rows = dues.findViewById(R.id.rv_list);
        waitFor(() -> rows.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("₹ 30.00", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_ref_amount)).getText().toString());
        assertEquals("pay_test1", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_ref_transcation_id)).getText().toString());
    }

    /** Picks the day in the date picker that is showing. */
    static void choose(Calendar day) {
        // Takes the most recent dialog as the picker, so this must be called right after the click
        // that opened it.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar and updateDate both count months from zero, so the values pass through
        // unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // OK hands the date to the screen's listener; idling lets the main-thread work it posts
        // run.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rangeFilterIsInclusiveAndSkipsUnparsableDates() throws Exception {
        // Two trips each credit 119.99, so the unfiltered totals are 2 rides and 239.98.
        completed("Katch Card");
        completed("Cash");
        TranscationActivity screen = transactions();
        assertEquals("2", text(screen, R.id.tv_no_of_ride));
        // Adds a row straight to the screen's private list, read by reflection. The row has an
        // unparsable date and a driver pay of 5, so the filter meets a date it can't parse.
        ArrayList<TransactionModel> all = ReflectionHelpers.getField(screen, "arrayListTransaction");
        TransactionModel broken = new TransactionModel();
        broken.setTransactionDate("not a date");
        broken.setDriverPay("5");
        all.add(broken);

        click(screen, R.id.iv_filter_data);
        Dialog filter = ShadowDialog.getLatestDialog();
        EditText from = filter.findViewById(R.id.ed_formDate);
        EditText to = filter.findViewById(R.id.ed_toDate);
        // Opening the to-date before a from-date is chosen puts the error on the from field.
        to.performClick();
        assertEquals("Please Select Date", from.getError().toString());
        from.performClick();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        choose(yesterday);
        // Submitting with only a from-date puts the error on the to field.
        filter.findViewById(R.id.btn_filter_submit).performClick();
        assertEquals("Please Select Date", to.getError().toString());
        to.performClick();
        choose(yesterday);
        // The range yesterday to yesterday leaves out today's two trips, and the unparsable row is
        // skipped rather than failing. Nothing matches, so the ride count is 0 and the no-data
        // view shows.
        filter.findViewById(R.id.btn_filter_submit).performClick();
        assertEquals("0", text(screen, R.id.tv_no_of_ride));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_no_data).getVisibility());

        click(screen, R.id.iv_filter_data);
        filter = ShadowDialog.getLatestDialog();
        // Reset clears the range; the submit then shows the two trips, 2 × 119.99 = 239.98.
        filter.findViewById(R.id.btn_filter_reset).performClick();
        filter.findViewById(R.id.btn_filter_submit).performClick();
        assertEquals("2", text(screen, R.id.tv_no_of_ride));
        assertEquals("239.98", text(screen, R.id.tv_total_earn));

        click(screen, R.id.iv_filter_data);
        filter = ShadowDialog.getLatestDialog();
        // A further submit with no range counts all three rows, the added one included: 239.98 + 5
        // = 244.98.
        filter.findViewById(R.id.btn_filter_submit).performClick();
        assertEquals("3", text(screen, R.id.tv_no_of_ride));
        assertEquals("244.98", text(screen, R.id.tv_total_earn));
    }

    @Test
    public void transactionsShowNoDataWhenTheListFailsOrIsNoJson() throws Exception {
        completed("Katch Card");
        // Saved so the real list endpoint can be put back after the loop.
        String listApi = Constant.TransactionList;
        // Two failing sources: an unknown path, and the terms page, which answers with HTML rather
        // than JSON.
        for (String broken : new String[]{BACKEND.url() + "missing", Constant.TermsCondition}) {
            Constant.TransactionList = broken;
            TranscationActivity screen = Robolectric.buildActivity(TranscationActivity.class).setup().get();
            // Only the wallet is awaited because the list never loads; settle then lets the failed
            // list call finish.
            waitFor(() -> !text(screen, R.id.tv_wallet).equals("Wallet Amount (0)"));
            Fixture.settle();
            click(screen, R.id.iv_filter_data);
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_filter_submit).performClick();
            // Either failure leaves the list empty, so the filter counts no rides.
            assertEquals("0", text(screen, R.id.tv_no_of_ride));
        }
        Constant.TransactionList = listApi;
    }

    @Test
    public void withdrawRequestsShowStatusOrEmpty() throws Exception {
        // Before any trip the withdraw list is empty and shows the no-data view.
        WithdrawActivity empty = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        waitFor(() -> empty.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);
        // Two card trips put 239.98 in the wallet, enough for requests of 100 and 50.
        completed("Katch Card");
        completed("Katch Card");
        post("taxi/api_beta/driver/PutWithdrawRequest", "driver_id", driverId, "auth_token", pref("authToken"), "var_amount", "100");
        post("taxi/api_beta/driver/PutWithdrawRequest", "driver_id", driverId, "auth_token", pref("authToken"), "var_amount", "50");
        // The first entry of the backend's request list is the 100 request, as the rows checked
        // below show. The admin call marks it complete by its int_glcode.
        String paid = post("taxi/api_beta/driver/WithdrawRequest", "driver_id", driverId, "auth_token", pref("authToken"))
                .getJSONArray("data").getJSONObject(0).getString("int_glcode");
        post("admin/CompleteWithdraw", "int_glcode", paid);
        WithdrawActivity screen = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        RecyclerView rows = screen.findViewById(R.id.rv_withdraw);
        waitFor(() -> rows.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, screen.findViewById(R.id.tv_no_data).getVisibility());
        // On these rows tv_ref_date carries the status text. The completed 100.00 request comes
        // first and the 50 request stays Pending.
        assertEquals("Complete", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_ref_date)).getText().toString());
        assertEquals("₹ 100.00", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_ref_amount)).getText().toString());
        assertEquals("Pending", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_ref_date)).getText().toString());
    }

    @Test
    public void alertsListWhatHappened() throws Exception {
        // Only requests a trip. The alert list then holds the new request above the older "Account
        // approved" alert.
        requestTrip("Cash", "N", Fixture.newPhone());
        AlertActivity screen = Robolectric.buildActivity(AlertActivity.class).setup().get();
        RecyclerView rows = screen.findViewById(R.id.rv_list);
        waitFor(() -> rows.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Alerts", text(screen, R.id.toolbar_title));
        assertEquals("New trip request", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_date)).getText().toString());
        assertEquals("Pick up at Station Road", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_alert)).getText().toString());
        assertEquals("Account approved", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_date)).getText().toString());
    }
}
