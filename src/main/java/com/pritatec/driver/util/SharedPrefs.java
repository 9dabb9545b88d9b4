/*
 * Keeps the driver's session and profile in one private SharedPreferences file. getSharedPref
 * opens it through the application context, so services and activities share the same store. Clear
 * is the logout path: it blanks the listed keys and sends the user to LoginActivity in a new task,
 * and userSharedPrefData holds the key names.
 */
package com.pritatec.driver.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.pritatec.driver.KatchDriver;
import com.pritatec.driver.activity.LoginActivity;

public class SharedPrefs {

    /**
     * Android returns the same cached instance for the same file name, so calling this on every
     * read is cheap.
     */
    public static SharedPreferences getSharedPref() {
        return KatchDriver.getContext().getSharedPreferences("KatchDriver", Context.MODE_PRIVATE);
    }

    /**
     * Writes "" instead of removing, so readers whose default is "" see a cleared key the same as
     * a missing one; the overlay's tap check treats an empty USER_ID as logged out. The language
     * key is not in this list, so it survives logout.
     */
    public static void Clear(Context context) {

        getSharedPref().edit().putString(userSharedPrefData.USER_ID,"").apply();
        getSharedPref().edit().putString(userSharedPrefData.USER_NAME,"").apply();
        getSharedPref().edit().putString(userSharedPrefData.PHONE_NUMBER,"").apply();
        getSharedPref().edit().putString(userSharedPrefData.USER_EMAIL,"").apply();
        getSharedPref().edit().putString(userSharedPrefData.DRIVER_STATUS,"").apply();
        getSharedPref().edit().putString(userSharedPrefData.TripStatus,"").apply();
        getSharedPref().edit().putString(userSharedPrefData.TripId,"").apply();
        getSharedPref().edit().putString(userSharedPrefData.VEHICLE_TYPE,"").apply();
        getSharedPref().edit().putString(userSharedPrefData.USER_TOKEN,"").apply();
        getSharedPref().edit().putString(userSharedPrefData.USERPROFILE,"").apply();
        getSharedPref().edit().putString(userSharedPrefData.USER_Referral_Code,"").apply();
        getSharedPref().edit().putString(userSharedPrefData.Register_Type,"").apply();
        getSharedPref().edit().putString(userSharedPrefData.AdhaarcardFrontImageURL,"").apply();
        getSharedPref().edit().putString(userSharedPrefData.AdhaarcardBackImageURL,"").apply();
        getSharedPref().edit().putString(userSharedPrefData.RCBookImageURL,"").apply();
        getSharedPref().edit().putString(userSharedPrefData.BankDetailImageURL,"").apply();
        getSharedPref().edit().putString(userSharedPrefData.LicenceImageURL,"").apply();

        // NEW_TASK allows a non-activity context such as a service; CLEAR_TASK drops the back
        // stack, so Back cannot return to logged-in screens.
        context.startActivity(new Intent(context,LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |Intent.FLAG_ACTIVITY_NEW_TASK));

    }

    /**
     * Stored key names differ from the constant names: DRIVER_STATUS is saved under "is_online"
     * and compared with "Y", and TripStatus under "Status", set to "True" when a trip is accepted.
     */
    public interface userSharedPrefData {
        String USER_TOKEN = "authToken";
        String language = "language";
        String USER_ID = "user_id";
        String USER_NAME = "user_name";
        String PHONE_NUMBER = "phone_number";
        String USER_EMAIL = "user_email";
        String TripId = "TripId";
        String VEHICLE_TYPE = "vehicle_type";
        String DRIVER_STATUS = "is_online";
        String TripStatus = "Status";
        String USERPROFILE = "var_image";
        String USER_Referral_Code = "referralcode";
        String Register_Type = "registerType";
        String AdhaarcardFrontImageURL = "adhaarFrontImage";
        String AdhaarcardBackImageURL = "adhaarBackImage";
        String RCBookImageURL = "RcBookImage";
        String BankDetailImageURL = "BankDetailImage";
        String LicenceImageURL = "LicenceImage";
    }
}
