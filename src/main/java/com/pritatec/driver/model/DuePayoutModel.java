/*
 * Holds one due-payout entry as four strings (id, creation date, payable amount, transaction id),
 * with plain getters and setters and no checks.
 */
package com.pritatec.driver.model;

public class DuePayoutModel {
    /**
     * These fields are package-private and null until set. The amount is text, so a value like
     * "250.00" must be parsed before any arithmetic.
     */
    String int_glcode, dt_createddate,var_payble_amount,var_transaction_id;

    public String getInt_glcode() {
        return int_glcode;
    }

    public void setInt_glcode(String int_glcode) {
        this.int_glcode = int_glcode;
    }

    public String getVar_payble_amount() {
        return var_payble_amount;
    }

    public void setVar_payble_amount(String var_payble_amount) {
        this.var_payble_amount = var_payble_amount;
    }

    public String getVar_transaction_id() {
        return var_transaction_id;
    }

    public void setVar_transaction_id(String var_transaction_id) {
        this.var_transaction_id = var_transaction_id;
    }

    public String getDt_createddate() {
        return dt_createddate;
    }

    public void setDt_createddate(String dt_createddate) {
        this.dt_createddate = dt_createddate;
    }
}
