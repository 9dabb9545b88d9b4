/*
 * Stand-in for Razorpay checkout (a billing service that can't be had here). No payment can be
 * made, so every checkout answers unpaid through onPaymentError.
 */
package com.razorpay;

import android.app.Activity;

import org.json.JSONObject;

public class Checkout {
    public static final int PAYMENT_ERROR = 2;

    public void setImage(int resource) {
    }

    public void open(Activity activity, JSONObject options) {
        ((PaymentResultListener) activity).onPaymentError(PAYMENT_ERROR, "Payment service unavailable");
    }
}
