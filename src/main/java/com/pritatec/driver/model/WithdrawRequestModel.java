/*
 * Holds one withdrawal request as nine string properties: ids, amount, status code, creation date,
 * name, phone, email and unique_code. Each has a getter and setter that pass the value through
 * unchanged.
 */
package com.pritatec.driver.model;

public class WithdrawRequestModel {
    /**
     * These fields are package-private, so same-package code can bypass the setters. Nothing is
     * validated, and the amount stays text, so "500.00" must be parsed before comparing or
     * summing. Unset fields read as null.
     */
    String int_glcode, fk_driver, var_amount, chr_status, dt_createddate, var_name, var_phone, var_email, unique_code;

    public String getInt_glcode() {
        return int_glcode;
    }

    public void setInt_glcode(String int_glcode) {
        this.int_glcode = int_glcode;
    }

    public String getFk_driver() {
        return fk_driver;
    }

    public void setFk_driver(String fk_driver) {
        this.fk_driver = fk_driver;
    }

    public String getVar_amount() {
        return var_amount;
    }

    public void setVar_amount(String var_amount) {
        this.var_amount = var_amount;
    }

    public String getChr_status() {
        return chr_status;
    }

    public void setChr_status(String chr_status) {
        this.chr_status = chr_status;
    }

    public String getDt_createddate() {
        return dt_createddate;
    }

    public void setDt_createddate(String dt_createddate) {
        this.dt_createddate = dt_createddate;
    }

    public String getVar_name() {
        return var_name;
    }

    public void setVar_name(String var_name) {
        this.var_name = var_name;
    }

    public String getVar_phone() {
        return var_phone;
    }

    public void setVar_phone(String var_phone) {
        this.var_phone = var_phone;
    }

    public String getVar_email() {
        return var_email;
    }

    public void setVar_email(String var_email) {
        this.var_email = var_email;
    }

    /**
     * Returned as stored. Uniqueness is not checked here.
     */
    public String getUnique_code() {
        return unique_code;
    }

    public void setUnique_code(String unique_code) {
        this.unique_code = unique_code;
    }
}
