/*
 * Stand-in for Razorpay checkout (a billing service that can't be had here): the result callback.
 */
package com.razorpay;

public interface PaymentResultListener {
    void onPaymentSuccess(String paymentId);

    void onPaymentError(int code, String description);
}
