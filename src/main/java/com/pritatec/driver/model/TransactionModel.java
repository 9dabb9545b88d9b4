/*
 * Holds one transaction as 13 string properties: ids, fare, date, distance, driver pay, a type
 * flag, rate, amount, payment type, discount, duration, pickup charge and fkTrip. Each sits behind
 * a getter and setter that pass the value through unchanged, and each reads as null until set.
 */
package com.pritatec.driver.model;

public class TransactionModel {
    private String TransactionId, TransactionFare, TransactionDate, TransactionDistance;
    private String DriverPay;

    /**
     * This accessor comes before fkTrip's declaration. Java resolves fields across the whole
     * class, so the order has no effect.
     */
    public String getFkTrip() {
        return fkTrip;
    }

    public void setFkTrip(String fkTrip) {
        this.fkTrip = fkTrip;
    }

    private String TypeFlag;
    /**
     * No total is derived here: amount is not computed from var_rate, discount_price or
     * pickup_charge. All of them are text that must be parsed before arithmetic, for example
     * "40.5" through new BigDecimal.
     */
    private String var_rate, amount, payment_type, discount_price, var_duration, pickup_charge,fkTrip;

    public String getTypeFlag() {
        return TypeFlag;
    }

    public void setTypeFlag(String typeFlag) {
        TypeFlag = typeFlag;
    }

    public String getPickup_charge() {
        return pickup_charge;
    }

    public void setPickup_charge(String pickup_charge) {
        this.pickup_charge = pickup_charge;
    }

    public String getVar_duration() {
        return var_duration;
    }

    public void setVar_duration(String var_duration) {
        this.var_duration = var_duration;
    }

    public String getDiscount_price() {
        return discount_price;
    }

    public void setDiscount_price(String discount_price) {
        this.discount_price = discount_price;
    }

    public String getPayment_type() {
        return payment_type;
    }

    public void setPayment_type(String payment_type) {
        this.payment_type = payment_type;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getVar_rate() {
        return var_rate;
    }

    public void setVar_rate(String var_rate) {
        this.var_rate = var_rate;
    }

    /**
     * DriverPay is stored apart from amount and TransactionFare, and no getter combines them.
     */
    public String getDriverPay() {
        return DriverPay;
    }

    public void setDriverPay(String driverPay) {
        DriverPay = driverPay;
    }


    public String getTransactionId() {
        return TransactionId;
    }

    public void setTransactionId(String transactionId) {
        TransactionId = transactionId;
    }

    public String getTransactionFare() {
        return TransactionFare;
    }

    public void setTransactionFare(String transactionFare) {
        TransactionFare = transactionFare;
    }

    public String getTransactionDate() {
        return TransactionDate;
    }

    public void setTransactionDate(String transactionDate) {
        TransactionDate = transactionDate;
    }

    /**
     * The distance stays as text exactly as set, including units if the source had any.
     */
    public String getTransactionDistance() {
        return TransactionDistance;
    }

    public void setTransactionDistance(String transactionDistance) {
        TransactionDistance = transactionDistance;
    }


}
