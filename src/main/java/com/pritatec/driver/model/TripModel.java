/*
 * Holds one trip as 26 string properties: ids, source and destination addresses and coordinates,
 * fare, price, distance, duration, several status codes, a reason, a name, a phone and user
 * details. Every property has exactly one getter and one setter, which store and return the value
 * unchanged with no parsing, checks or defaults, so unset properties read as null. Several fields
 * look alike but are separate, so a caller must read the one its data was written to.
 */
package com.pritatec.driver.model;

public class TripModel {
    /**
     * TripId and int_glcode are separate, so setting one leaves the other null. tripStatus is
     * likewise independent of chr_status, driver_status and user_status.
     */
    private String TripId, tripStatus;
    private String int_glcode, fk_user, fk_driver, source_address, source_latitude, source_longitude, destination_address,
    Var_fare,Var_distance,varUserImage,payment_type;
    private String destination_latitude, destination_longitude, driver_status, user_status, chr_status, chr_delete,dt_createddate,var_name,var_phone;
    /**
     * Unlike the rest, this field is package-private, so same-package code can read or write it
     * without the accessors.
     */
    String distance;
    /**
     * var_duration is free text, so both "25" and "25 min" are stored as given. Parse it before
     * any arithmetic.
     */
    private String var_duration,var_reason, var_price;


    public String getTripId() {
        return TripId;
    }

    public void setTripId(String tripId) {
        TripId = tripId;
    }

    public String getVarUserImage() {
        return varUserImage;
    }

    public void setVarUserImage(String varUserImage) {
        this.varUserImage = varUserImage;
    }

    public String getVar_fare() {
        return Var_fare;
    }

    public void setVar_fare(String var_fare) {
        Var_fare = var_fare;
    }

    public String getVar_distance() {
        return Var_distance;
    }

    public void setVar_distance(String var_distance) {
        Var_distance = var_distance;
    }

    public String getVar_name() {
        return var_name;
    }

    public String getTripStatus() {
        return tripStatus;
    }

    public void setTripStatus(String tripStatus) {
        this.tripStatus = tripStatus;
    }

    /**
     * The setter for var_name is placed apart from its getter. Accessor order does not matter.
     */
    public void setVar_name(String var_name) {
        this.var_name = var_name;
    }

    public String getVar_phone() {
        return var_phone;
    }

    public void setVar_phone(String var_phone) {
        this.var_phone = var_phone;
    }

    public String getPayment_type() {
        return payment_type;
    }

    public void setPayment_type(String payment_type) {
        this.payment_type = payment_type;
    }

    public String getVar_price() {
        return var_price;
    }

    public void setVar_price(String var_price) {
        this.var_price = var_price;
    }

    /**
     * Returns only the package-private distance field, never Var_distance.
     */
    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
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

    /**
     * Coordinates stay as text. Double.parseDouble("12.97") gives a usable number, while null or
     * empty text throws.
     */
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

    public String getVar_duration() {
        return var_duration;
    }

    public void setVar_duration(String var_duration) {
        this.var_duration = var_duration;
    }

    public String getUser_status() {
        return user_status;
    }

    public void setUser_status(String user_status) {
        this.user_status = user_status;
    }

    public String getDriver_status() {
        return driver_status;
    }

    public void setDriver_status(String driver_status) {
        this.driver_status = driver_status;
    }

    /**
     * chr_status is kept as given, and no set of allowed values is enforced.
     */
    public String getChr_status() {
        return chr_status;
    }

    public void setChr_status(String chr_status) {
        this.chr_status = chr_status;
    }

    public String getVar_reason() {
        return var_reason;
    }

    public void setVar_reason(String var_reason) {
        this.var_reason = var_reason;
    }

    public String getChr_delete() {
        return chr_delete;
    }

    public void setChr_delete(String chr_delete) {
        this.chr_delete = chr_delete;
    }

    public String getDt_createddate() {
        return dt_createddate;
    }

    public void setDt_createddate(String dt_createddate) {
        this.dt_createddate = dt_createddate;
    }
}
