/*
 * Holds one notification record as 21 string properties: ids, source and destination addresses
 * with coordinates, status codes, a name and phone, payment type, creation date and several
 * message fields. Each property has a getter and setter that store and return the value exactly as
 * given. Nothing is parsed, validated or defaulted, and any property not yet set reads as null.
 * Callers convert coordinates and any other numeric text themselves.
 */
package com.pritatec.driver.model;

public class NotificationModel {
    /**
     * Coordinates are strings, so a value like "12.97" needs Double.parseDouble before use, which
     * throws on null or empty text.
     */
    private String int_glcode, fk_user, fk_driver, source_address, source_latitude, source_longitude, destination_address, PaymentType;
    /**
     * TimeAgo and AlertMsg are stored text. They are not derived from dt_createddate or from any
     * status here.
     */
    private String destination_latitude, destination_longitude, driver_status, chr_delete, dt_createddate, var_name, var_phone, created_by, PickupStatus,
            AlertMsg, TimeAgo, varMessage, isShutter;

    public String getVarMessage() {
        return varMessage;
    }

    public void setVarMessage(String varMessage) {
        this.varMessage = varMessage;
    }

    public String getPaymentType() {
        return PaymentType;
    }

    public void setPaymentType(String paymentType) {
        PaymentType = paymentType;
    }

    /**
     * Returns the stored text unchanged. It is never recomputed as time passes.
     */
    public String getTimeAgo() {
        return TimeAgo;
    }

    public void setTimeAgo(String timeAgo) {
        TimeAgo = timeAgo;
    }

    public String getAlertMsg() {
        return AlertMsg;
    }

    public void setAlertMsg(String alertMsg) {
        AlertMsg = alertMsg;
    }

    public String getCreated_by() {
        return created_by;
    }

    public void setCreated_by(String created_by) {
        this.created_by = created_by;
    }

    public String getPickupStatus() {
        return PickupStatus;
    }

    public void setPickupStatus(String pickupStatus) {
        PickupStatus = pickupStatus;
    }

    public String getVar_phone() {
        return var_phone;
    }

    public void setVar_phone(String var_phone) {
        this.var_phone = var_phone;
    }

    public String getVar_name() {
        return var_name;
    }

    public void setVar_name(String var_name) {
        this.var_name = var_name;
    }

    public String getInt_glcode() {
        return int_glcode;
    }

    public void setInt_glcode(String int_glcode) {
        this.int_glcode = int_glcode;
    }

    public String getFk_user() {
        return fk_user;
    }

    public void setFk_user(String fk_user) {
        this.fk_user = fk_user;
    }

    /**
     * fk_driver is independent of fk_user, and setting one never changes the other.
     */
    public String getFk_driver() {
        return fk_driver;
    }

    public void setFk_driver(String fk_driver) {
        this.fk_driver = fk_driver;
    }

    public String getSource_address() {
        return source_address;
    }

    public void setSource_address(String source_address) {
        this.source_address = source_address;
    }

    public String getSource_latitude() {
        return source_latitude;
    }

    public void setSource_latitude(String source_latitude) {
        this.source_latitude = source_latitude;
    }

    public String getSource_longitude() {
        return source_longitude;
    }

    public void setSource_longitude(String source_longitude) {
        this.source_longitude = source_longitude;
    }

    public String getDestination_address() {
        return destination_address;
    }

    public void setDestination_address(String destination_address) {
        this.destination_address = destination_address;
    }

    public String getDestination_latitude() {
        return destination_latitude;
    }

    public void setDestination_latitude(String destination_latitude) {
        this.destination_latitude = destination_latitude;
    }

    public String getDestination_longitude() {
        return destination_longitude;
    }

    public void setDestination_longitude(String destination_longitude) {
        this.destination_longitude = destination_longitude;
    }

    public String getDriver_status() {
        return driver_status;
    }

    public void setDriver_status(String driver_status) {
        this.driver_status = driver_status;
    }

    public String getChr_delete() {
        return chr_delete;
    }

    public void setChr_delete(String chr_delete) {
        this.chr_delete = chr_delete;
    }

    /**
     * Returns the creation date as unparsed text, in whatever format the setter received.
     */
    public String getDt_createddate() {
        return dt_createddate;
    }

    public void setDt_createddate(String dt_createddate) {
        this.dt_createddate = dt_createddate;
    }

    /**
     * Returns a String rather than a boolean, so callers must compare text, for example with
     * equals.
     */
    public String getIsShutter() {
        return isShutter;
    }

    public void setIsShutter(String isShutter) {
        this.isShutter = isShutter;
    }
}
