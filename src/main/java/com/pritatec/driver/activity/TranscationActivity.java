/*
 * Shows a driver's completed-trip transactions and wallet balance, and lets the driver withdraw a
 * positive balance or pay a negative one through Razorpay Checkout. On creation it sends two
 * Volley POST requests, one for the wallet amount and one for the transaction list. Each carries
 * the driver id and auth token from SharedPrefs and shows a spinner until its callback runs. The
 * transaction response fills a full list and a subset dated today; the subset is shown first with
 * its count and summed driver pay. The filter dialog later rebuilds the list and sum from the full
 * list for a chosen date range. The fields walletAmout and dueAmount, set by the wallet response,
 * supply the amounts for the withdraw request and for the Razorpay payment, whose success callback
 * records the payment id with the server.
 */
package com.pritatec.driver.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.pritatec.driver.adapter.TransactionAdapter;
import com.pritatec.driver.model.TransactionModel;
import com.pritatec.driver.util.Constant;
import com.pritatec.driver.util.SharedPrefs;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the callback target for the date picker it opens and for Razorpay payment results, so
 * onDateSet, onPaymentSuccess and onPaymentError are invoked on this instance.
 */
public class TranscationActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener, PaymentResultListener {
    String TAG = "TranscationActivity";
    private RecyclerView rv_triptranscation;
    private ImageView img_back, iv_filter_data;
    TextView tvNoOfOrder, tvTotalEarning, tvNodata, tvWallet;
    RelativeLayout linData;
    /**
     * arrayListTransaction holds every row from the last list response, arrayListToday the rows
     * completed today, and arraytemp the result of the latest filter; the first two are replaced
     * on each response, arraytemp is cleared and reused.
     */
    ArrayList<TransactionModel> arrayListToday = new ArrayList<>(), arraytemp, arrayListTransaction = new ArrayList<>();
    /**
     * Running sum of driver_pay for the rows on screen; filterData resets it to 0 before summing,
     * the list response adds to it.
     */
    float TotalEarning = 0;
    /**
     * inputSpf parses server dates such as 2-digit hours in 24-hour form, dateFormat handles the
     * dd/MM/yyyy text used in the filter fields and for day comparisons.
     */
    SimpleDateFormat inputSpf, dateFormat;
    /**
     * The from date picked in the filter dialog as dd/MM/yyyy text; empty means none is picked
     * yet, and the to-date picker refuses to open until it is set.
     */
    String selectedFromDate = "";
    Calendar calendar;
    EditText edFromDate, edToDate;
    /**
     * Tells selectDate which filter field the next picked date goes into; set just before each
     * picker opens.
     */
    Boolean isFromDate = true;
    TextView btnWithdraw, btnDuePay;
    /**
     * Kept as the server's text so it can be shown as is and sent back unchanged as the withdraw
     * amount; a leading minus sign marks money owed.
     */
    String walletAmout = "0";
    /**
     * Positive size of a negative wallet balance, used as the Razorpay amount and as the recorded
     * payable amount.
     */
    float dueAmount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transcation);
        arraytemp = new ArrayList<>();


        // Binds the views and starts the wallet request before the listeners are attached.
        initalization();

        // Keeps the display awake while this screen is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Constant.CurrentScreen = "";
        onclick();
        // The request is asynchronous and its callback runs later on the main thread, so the two
        // formats assigned just below exist by the time the response is parsed.
        getTripDetail();
        inputSpf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());


    }

    /**
     * Connects the four controls: back closes the screen, the filter icon opens the date-range
     * dialog, withdraw opens the confirmation dialog and the due button starts a Razorpay payment.
     */
    private void onclick() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        iv_filter_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        });
        btnWithdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WithdrawRequrestDialog();
            }
        });
        btnDuePay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initiateRazorPay();
            }
        });
    }

    /**
     * View lookups must come before getWalletAmout, whose callback writes to tvWallet and
     * btnDuePay.
     */
    private void initalization() {
        rv_triptranscation = findViewById(R.id.rv_triptranscation);
        img_back = findViewById(R.id.img_back);
        iv_filter_data = findViewById(R.id.iv_filter_data);
        tvNoOfOrder = findViewById(R.id.tv_no_of_ride);
        tvTotalEarning = findViewById(R.id.tv_total_earn);
        linData = findViewById(R.id.lin_data);
        tvNodata = findViewById(R.id.tv_no_data);
        tvWallet = findViewById(R.id.tv_wallet);
        btnWithdraw = findViewById(R.id.btn_withdraw);
        btnDuePay = findViewById(R.id.btn_payout);
        bindTrancastionlist();
        getWalletAmout();
        // Shows the starting value "0" until the wallet response replaces it.
        tvWallet.setText("Wallet Amount (" + walletAmout + ")");
    }

    /**
     * Posts the driver id and token and shows the returned balance. A negative balance reveals the
     * due-pay button with the minus sign removed and stores that size in dueAmount; for amount
     * "-150.5" the button reads "Due Amount Pay(150.5)" and dueAmount becomes 150.5. A zero or
     * positive balance hides the button.
     */
    private void getWalletAmout() {
        RequestQueue queue = KatchDriver.getRequestQueue(this);
        final ACProgressFlower dialog_main = new ACProgressFlower.Builder(this).direction(ACProgressConstant.DIRECT_CLOCKWISE).themeColor(Color.WHITE)
                .petalThickness(6).fadeColor(Color.DKGRAY).build();
        dialog_main.show();

        StringRequest postRequests = new StringRequest(Request.Method.POST, Constant.GetWithdrawAmount,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                Log.d(TAG, "Transaction Response : " + response);
                                JSONObject jsonObject = new JSONObject(response);

                                // The server flag is compared as text, so "1" in any case counts
                                // as success.
                                if (jsonObject.getString("success").equalsIgnoreCase("1")) {
                                    walletAmout = jsonObject.getString("amount");
                                    tvWallet.setText("Wallet Amount (" + walletAmout + ")");

                                    // A negative wallet balance is an amount the driver owes
                                    if (Float.parseFloat(walletAmout) < 0) {
                                        btnDuePay.setVisibility(View.VISIBLE);
                                        btnDuePay.setText("Due Amount Pay(" + walletAmout.replace("-", "") + ")");
                                        dueAmount = Float.parseFloat((walletAmout.replace("-", "")));
                                    } else {
                                        btnDuePay.setVisibility(View.GONE);
                                    }
                                } else if (jsonObject.getString("message").equalsIgnoreCase("Invalid Token")) {
                                    SharedPrefs.Clear(TranscationActivity.this);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Reached after success, a server failure or a JSON parse error, because
                        // the exception is caught inside the null check.
                        dialog_main.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog_main.dismiss();
                    }
                }


        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("driver_id", SharedPrefs.getSharedPref().getString("user_id", ""));
                params.put("auth_token", SharedPrefs.getSharedPref().getString("authToken", ""));

                Log.d(TAG, "Transaction driver_id=" + params.get("driver_id"));

                return params;
            }
        };
        // Volley settings: a 60-second timeout, one retry, and a backoff multiplier of 1.0, so the
        // retry also gets 60 seconds.
        postRequests.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        queue.add(postRequests);
    }

    /**
     * Asks the server to pay out walletAmout. On success it shows the server message and sets the
     * balance to "0" locally instead of fetching it again; on failure it shows the message, or
     * clears preferences for an invalid token.
     */
    private void getRequestWithdrew() {
        RequestQueue queue = KatchDriver.getRequestQueue(this);
        final ACProgressFlower dialog_main = new ACProgressFlower.Builder(this).direction(ACProgressConstant.DIRECT_CLOCKWISE).themeColor(Color.WHITE)
                .petalThickness(6).fadeColor(Color.DKGRAY).build();
        dialog_main.show();

        StringRequest postRequests = new StringRequest(Request.Method.POST, Constant.PutWithdrawRequest,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                Log.d(TAG, "Transaction Response : " + response);
                                JSONObject jsonObject = new JSONObject(response);

                                if (jsonObject.getString("success").equalsIgnoreCase("1")) {

                                    Toast.makeText(TranscationActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                    walletAmout = "0";
                                    tvWallet.setText("Wallet Amount (" + walletAmout + ")");
                                } else if (jsonObject.getString("message").equalsIgnoreCase("Invalid Token")) {
                                    SharedPrefs.Clear(TranscationActivity.this);
                                } else {
                                    Toast.makeText(TranscationActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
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
                        dialog_main.dismiss();
                    }
                }


        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("driver_id", SharedPrefs.getSharedPref().getString("user_id", ""));
                params.put("auth_token", SharedPrefs.getSharedPref().getString("authToken", ""));
                // Whatever value the wallet response last stored, or "0" if it has not arrived.
                params.put("var_amount", walletAmout);

                Log.d(TAG, "Transaction driver_id=" + params.get("driver_id") + ", var_amount=" + params.get("var_amount"));

                return params;
            }
        };
        postRequests.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        queue.add(postRequests);
    }


    /**
     * Loads the driver's transactions, turns each JSON object into a TransactionModel, and shows
     * only those completed today, with their count and summed driver pay.
     */
    private void getTripDetail() {
        RequestQueue queue = KatchDriver.getRequestQueue(this);
        final ACProgressFlower dialog_main = new ACProgressFlower.Builder(this).direction(ACProgressConstant.DIRECT_CLOCKWISE).themeColor(Color.WHITE)
                .petalThickness(6).fadeColor(Color.DKGRAY).build();
        dialog_main.show();

        StringRequest postRequests = new StringRequest(Request.Method.POST, Constant.TransactionList,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                Log.d(TAG, "Transaction Response : " + response);
                                JSONObject jsonObject = new JSONObject(response);
                                // Both lists are replaced before the success check, so a failed
                                // response leaves them empty and the no-data text is shown below.
                                arrayListTransaction = new ArrayList<>();
                                arrayListToday = new ArrayList<>();
                                if (jsonObject.getString("success").equalsIgnoreCase("1")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        TransactionModel transactionModel = new TransactionModel();

                                        transactionModel.setTransactionId(object.getString("int_glcode"));
                                        transactionModel.setTransactionDistance(object.getString("var_distance"));
                                        transactionModel.setTransactionFare(object.getString("var_fare"));
                                        // The date is stored already converted to display form;
                                        // the three-argument CompareDate parses that same form
                                        // back when filtering.
                                        transactionModel.setTransactionDate(CompareDate(object.getString("complete_date")));
                                        transactionModel.setDriverPay(object.getString("driver_pay"));
                                        transactionModel.setAmount(object.getString("amount"));
                                        transactionModel.setTypeFlag(object.getString("txt_reason"));
                                        transactionModel.setFkTrip(object.getString("fk_trip"));


                                        arrayListTransaction.add(transactionModel);
                                        // Today's check uses the raw server date, not the
                                        // converted one.
                                        if (TodayRecord(object.getString("complete_date"))) {
                                            arrayListToday.add(transactionModel);
                                            TotalEarning = TotalEarning + Float.parseFloat(object.getString("driver_pay"));
                                        }
                                    }

                                    // A new adapter and layout manager are set on each response;
                                    // the full list only reaches the screen through filterData.
                                    TransactionAdapter transactionAdapter = new TransactionAdapter(TranscationActivity.this, arrayListToday);
                                    rv_triptranscation.setLayoutManager(new LinearLayoutManager(TranscationActivity.this, LinearLayoutManager.VERTICAL, false));
                                    rv_triptranscation.setAdapter(transactionAdapter);

                                    tvNoOfOrder.setText(String.valueOf(arrayListToday.size()));

                                    // Prints at most two decimals and drops trailing zeros, so a
                                    // sum of 7 shows "7" and 10.5 shows "10.5".
                                    DecimalFormat df = new DecimalFormat("##.##");
                                    tvTotalEarning.setText(df.format(TotalEarning));



                                } else if (jsonObject.getString("message").equalsIgnoreCase("Invalid Token")) {
                                    SharedPrefs.Clear(TranscationActivity.this);
                                } else {
                                    Toast.makeText(TranscationActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        dialog_main.dismiss();
                        // Runs after every non-error response, so an empty or failed result shows
                        // the no-data text instead of the summary block.
                        if (arrayListToday.size() > 0) {
                            linData.setVisibility(View.VISIBLE);
                            tvNodata.setVisibility(View.GONE);
                        } else {
                            linData.setVisibility(View.GONE);
                            tvNodata.setVisibility(View.VISIBLE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog_main.dismiss();
                    }
                }


        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("driver_id", SharedPrefs.getSharedPref().getString("user_id", ""));
                params.put("auth_token", SharedPrefs.getSharedPref().getString("authToken", ""));

                Log.d(TAG, "Transaction driver_id=" + params.get("driver_id"));

                return params;
            }
        };
        postRequests.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        queue.add(postRequests);

    }


    /**
     * Rewrites a server date from yyyy-MM-dd HH:mm:ss into a display form such as 14:05 shown as
     * 02:05 PM with the month name; an unparseable input is returned unchanged.
     */
    private String CompareDate(String strdate) {
        // The month name follows the default locale, and this pattern must match the one parsed in
        // the three-argument CompareDate or filtering finds no rows.
        SimpleDateFormat outputSpf = new SimpleDateFormat("MMM dd, yyyy hh:mm a");
        // Falls back to the unconverted date if it cannot be parsed
        String convertedDate = strdate;
        try {
            Date newDate = inputSpf.parse(strdate);
            convertedDate = outputSpf.format(newDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }


        return convertedDate;

    }

    /**
     * Returns true only when the date falls on the current calendar day. Both date and now are cut
     * to midnight by formatting to dd/MM/yyyy and parsing back; since fdate and tdate are the same
     * day, the before/after test passes only on equality. A parse failure returns false.
     */
    private boolean TodayRecord(String strdate) {
        try {
            SimpleDateFormat spf = new SimpleDateFormat("dd/MM/yyyy");
            Date newDate = inputSpf.parse(strdate);
            Date tempDate = spf.parse(spf.format(newDate));
            Date fromdate = new Date();
            String fromDate = dateFormat.format(fromdate);
            Date fdate = dateFormat.parse(fromDate);
            Date tdate = dateFormat.parse(fromDate);

            if (tempDate.before(fdate) || tempDate.after(tdate)) {
                return false;

            } else {
                return true;
            }


        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds the date-range filter dialog. The dialog cannot be dismissed by back or outside taps,
     * only by the close icon or a valid submit.
     */
    public void showDialog() {
        selectedFromDate = "";
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);

        dialog.setContentView(R.layout.dialogbox_filter);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView btnSubmit = dialog.findViewById(R.id.btn_filter_submit);

        edFromDate = dialog.findViewById(R.id.ed_formDate);
        edToDate = dialog.findViewById(R.id.ed_toDate);
        TextView btnReset = dialog.findViewById(R.id.btn_filter_reset);

        final ImageView iv_close = dialog.findViewById(R.id.iv_close);
        edFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFromDate = true;
                openDobDatePicker();
            }
        });
        edToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFromDate = false;
                openDobDatePicker();
            }
        });
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset puts today into both fields and clears the stored from date, so the
                // to-date picker has no lower bound until a from date is picked again.
                selectedFromDate = "";
                Date date = new Date();
                String fromDate = dateFormat.format(date);
                edFromDate.setText(fromDate);
                edToDate.setText(fromDate);
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submits when both fields are empty, which shows every transaction, or both are
                // filled; with only one filled the empty field gets an error and the dialog stays
                // open.
                if ((edFromDate.getText().toString().equals("") && edToDate.getText().toString().equals("")) || (!edFromDate.getText().toString().equals("") && !edToDate.getText().toString().equals(""))) {
                    filterData(edFromDate.getText().toString(), edToDate.getText().toString());
                    dialog.cancel();
                } else {
                    if (edFromDate.getText().toString().equals(""))
                        edFromDate.setError("Please Select Date");
                    if (edToDate.getText().toString().equals(""))
                        edToDate.setError("Please Select Date");

                }
            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * Opens a date picker starting at today with today as the latest choice. For the from field it
     * clears the to field, since the range must be picked again. For the to field it uses the
     * stored from date as the earliest choice, or marks the from field if none is stored.
     */
    private void openDobDatePicker() {
        try {
            calendar = Calendar.getInstance();
            DatePickerDialog datePickerDialog = new DatePickerDialog(this, this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            if (isFromDate) {
                datePickerDialog.show();
                edFromDate.setError(null);
                // Clearing here forces a new to date that respects the new minimum.
                edToDate.setText("");

            } else {
                if (!selectedFromDate.equalsIgnoreCase("")) {

                    // selectedFromDate is written by dateFormat in selectDate, so parsing it with
                    // the same format round-trips.
                    Date minDate = dateFormat.parse(selectedFromDate);
                    datePickerDialog.getDatePicker().setMinDate(minDate.getTime());

                    datePickerDialog.show();
                } else
                    edFromDate.setError("Please Select Date");


            }


        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * calendar is created in openDobDatePicker before the picker shows, so it holds a value when
     * this callback fires.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        calendar.set(year, month, dayOfMonth);
        selectDate();

    }

    /**
     * A from date is also kept in selectedFromDate so the to-date picker can use it as its
     * minimum.
     */
    private void selectDate() {
        if (calendar != null) {
            if (isFromDate) {
                selectedFromDate = dateFormat.format(calendar.getTime());
                edFromDate.setText(dateFormat.format(calendar.getTime()));
            } else {
                edToDate.setText(dateFormat.format(calendar.getTime()));
            }
        }
    }

    /**
     * Rebuilds the shown list, count and earnings from arrayListTransaction. Empty from and to
     * dates take every row; otherwise only rows whose day lies in the range, ends included. The
     * total is reset first so earlier sums do not carry over.
     */
    private void filterData(String fromDate, String toDate) {
        arraytemp.clear();
        TotalEarning = 0;

        for (int i = 0; i < arrayListTransaction.size(); i++) {
            if (!fromDate.equals("") && !toDate.equals("")) {
                if (CompareDate(arrayListTransaction.get(i).getTransactionDate(), fromDate, toDate)) {
                    arraytemp.add(arrayListTransaction.get(i));
                    TotalEarning = TotalEarning + Float.parseFloat(arrayListTransaction.get(i).getDriverPay());

                }
            } else {
                arraytemp.add(arrayListTransaction.get(i));
                TotalEarning = TotalEarning + Float.parseFloat(arrayListTransaction.get(i).getDriverPay());
            }
        }
        TransactionAdapter transactionAdapter = new TransactionAdapter(this, arraytemp);
        rv_triptranscation.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rv_triptranscation.setAdapter(transactionAdapter);

        tvNoOfOrder.setText(String.valueOf(arraytemp.size()));

        DecimalFormat df = new DecimalFormat("##.##");
        tvTotalEarning.setText(df.format(TotalEarning));


        if (arraytemp.size() > 0) {
            linData.setVisibility(View.VISIBLE);
            tvNodata.setVisibility(View.GONE);
        } else {
            linData.setVisibility(View.GONE);
            tvNodata.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Checks whether a display-form transaction date falls between two dd/MM/yyyy days, both ends
     * included. The time is dropped first, so a row at 11:59 PM on the to day still matches, and
     * equal from and to dates select exactly that day. A parse failure excludes the row.
     */
    private boolean CompareDate(String CurrentDate, String fromDate, String toDate) {
        try {
            SimpleDateFormat previousdate = new SimpleDateFormat("MMM dd, yyyy hh:mm a");
            SimpleDateFormat spf = new SimpleDateFormat("dd/MM/yyyy");
            Date newDate = previousdate.parse(CurrentDate);

            Date tempDate = spf.parse(spf.format(newDate));

            Date fdate = dateFormat.parse(fromDate);
            Date tdate = dateFormat.parse(toDate);

            if (tempDate.before(fdate) || tempDate.after(tdate)) {
                return false;

            } else {
                return true;
            }


        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }


    @SuppressLint("WrongConstant")
    private void bindTrancastionlist() {

    }

    /**
     * Shows the withdraw confirmation; confirming sends the request with the current walletAmout
     * and closes the dialog at once, before the server answers.
     */
    public void WithdrawRequrestDialog() {
        selectedFromDate = "";
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);

        dialog.setContentView(R.layout.dialog_withdraw);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView btnWidthDrawWalletAmount = dialog.findViewById(R.id.btn_withdraw);

        final ImageView iv_close = dialog.findViewById(R.id.img_cancel);

        btnWidthDrawWalletAmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRequestWithdrew();
                dialog.cancel();
            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * Opens Razorpay Checkout for dueAmount with the payee name, description, image and currency
     * from Constant, prefilled with the stored email and phone. The result arrives in
     * onPaymentSuccess or onPaymentError.
     */
    void initiateRazorPay() {

        Checkout checkout = new Checkout();
        checkout.setImage(R.mipmap.ic_launcher);
        final Activity activity = this;
        // Amount is sent in the currency's smallest unit
        int amount = Math.round(dueAmount * 100);
        try {
            JSONObject options = new JSONObject();
            options.put("name", Constant.RazorPayName);
            options.put("description", Constant.RazorPayDescription);
            options.put("image", Constant.RazorPayImage);
            options.put("currency", Constant.RazorPayCurrency);
            options.put("amount", amount);
            JSONObject preFill = new JSONObject();
            preFill.put("email", SharedPrefs.getSharedPref().getString("user_email", ""));
            preFill.put("contact", SharedPrefs.getSharedPref().getString("phone_number", ""));
            options.put("prefill", preFill);
            checkout.open(activity, options);
        } catch (Exception e) {
            // JSON building errors and failures thrown by checkout.open are shown to the user
            // rather than crashing the screen.
            Toast.makeText(activity, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * The string is the payment id from Razorpay, passed on so the server can record it.
     */
    @Override
    public void onPaymentSuccess(String s) {
        Log.d(TAG, "onPaymentSuccess: Sucess  " + s);
        DuePayout(s);

    }

    /**
     * Only logs and shows a toast; nothing is sent to the server and the due button stays visible
     * for another try.
     */
    @Override
    public void onPaymentError(int i, String s) {
        Log.d(TAG, "onPaymentSuccess: Error  " + i + "    MSG    " + s);

        Toast.makeText(this, "Payout payment failed", Toast.LENGTH_SHORT).show();

    }

    /**
     * Records a completed Razorpay payment of the due amount with the server. On success the due
     * button is hidden and the wallet is 0. A network error offers a retry with the same payment id.
     */
    private void DuePayout(String TransationID) {
        RequestQueue queue = KatchDriver.getRequestQueue(this);
        final ACProgressFlower dialog_main = new ACProgressFlower.Builder(this).direction(ACProgressConstant.DIRECT_CLOCKWISE).themeColor(Color.WHITE)
                .petalThickness(6).fadeColor(Color.DKGRAY).build();
        dialog_main.show();
        StringRequest postRequests = new StringRequest(Request.Method.POST, Constant.PayDueAmountAPI,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // On success the due button is hidden and the balance is shown as
                                // 0 without fetching the wallet again.
                                if (jsonObject.getString("success").equalsIgnoreCase("1")) {
                                    Toast.makeText(TranscationActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                    btnDuePay.setVisibility(View.GONE);
                                    walletAmout = "0";
                                    tvWallet.setText("Wallet Amount (0)");
                                } else if (jsonObject.getString("message").equalsIgnoreCase("Invalid Token")) {
                                    SharedPrefs.Clear(TranscationActivity.this);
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
                        dialog_main.dismiss();
                        // Retry calls DuePayout again with the same payment id, and getParams then
                        // reads dueAmount as it is at that moment.
                        new AlertDialog.Builder(TranscationActivity.this)
                                .setMessage("Payment " + TransationID + " is made but not recorded yet. Please check your internet connection and try it again.")
                                .setPositiveButton("Retry", (retry, which) -> DuePayout(TransationID)).show();
                    }
                }


        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("driver_id", SharedPrefs.getSharedPref().getString("user_id", ""));
                params.put("auth_token", SharedPrefs.getSharedPref().getString("authToken", ""));
                // String.valueOf on the float sends the amount in main units, for example "150.5",
                // while Razorpay was given 15050.
                params.put("var_payble_amount", String.valueOf(dueAmount));
                params.put("var_transaction_id", TransationID);
                Log.d(TAG, "Transaction driver_id=" + params.get("driver_id") + ", var_payble_amount=" + params.get("var_payble_amount")
                        + ", var_transaction_id=" + params.get("var_transaction_id"));

                return params;
            }
        };
        postRequests.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        queue.add(postRequests);
    }
}
