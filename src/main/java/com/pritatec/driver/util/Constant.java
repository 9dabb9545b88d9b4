/*
 * Holds process-wide settings as mutable static fields: server endpoint URLs built by string
 * concatenation, payment display values, location and screen strings, and the translation client.
 * The translation helpers read the "language" preference from SharedPrefs and set the default
 * locale to match. After a connectivity check they either use the text as is, use a no-connection
 * message, or build a Google Cloud Translate client from a raw credentials resource and translate.
 * getTranslateService must run before translate or translateEnglish, which use the shared static
 * client.
 */
package com.pritatec.driver.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;
import android.widget.TextView;

import com.google.auth.oauth2.GoogleCredentials;
import com.google.cloud.translate.Translate;
import com.google.cloud.translate.TranslateOptions;
import com.google.cloud.translate.Translation;
import com.pritatec.driver.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class Constant {


    /**
     * Static fields initialize in textual order, so URLINFO and APIURL must stay declared above every
     * endpoint that appends to them. The system property katch.server moves them all at once.
     */
    public  static String  URLINFO  =  System.getProperty("katch.server", "https://service.example/");
    /**
     * Every driver endpoint below is APIURL plus an action name, computed once when the class
     * initializes, so reassigning URLINFO or APIURL later leaves the already-built endpoint
     * strings unchanged.
     */
    public  static String  APIURL  =  URLINFO+"taxi/api_beta/driver/";
    public  static String  LoginAPI  =  APIURL+"UserLogin";
    public  static String  UploadDocumentAPI  =  APIURL+"UploadDocument";
    public  static String  RegistrationApi  =  APIURL+"RegisterDriver";
    public  static String  RegistrationOTPVerificationApi  =  APIURL+"DriverVerifyOTP";
    public  static String  OTPAPI  =  APIURL+"VerifyOTP";
    public  static String  DriverApprovalStatus  =  APIURL+"DriverApprovalStatus";
    public  static String  ActiveHours  =  APIURL+"GetActiveHour";
    public  static String  ResendAPI  =  APIURL+"ResendOTP";
    public  static String  UpdateBasicDetail  =  APIURL+"UpdateDriverDetail";
    public  static String  GetCityList  =  APIURL+"CityList";
    public  static String  ResendShutterOTPAPI  =  APIURL+"ResendShutterOTP";
    public  static String  ResendRegisterCardOTPAPI  =  APIURL+"ResendCardOTP";

    /*Driver Main Module*/
    public  static String  NotificationAPI =  APIURL+"DriverNotification";
    public  static String  AlerNotificationAPI =  APIURL+"GetNotification";
    public  static String  TripDetailAPI =  APIURL+"TripDetail";
    public  static String  GetRateDetailAPI =  APIURL+"DriverSetting";
    public  static String  UpdateProfileAPI =  APIURL+"UpdateUserProfile";
    public  static String  ProfileAPI =  APIURL+"UserProfile";
    public  static String  ChangeRequestStatusAPI =  APIURL+"UpdateTripDetail";
    public  static String  PayDueAmountAPI =  APIURL+"PayDueAmount";
    public  static String  PayDueAmountListAPI =  APIURL+"PayDueAmountList";
    public  static String  RequestToMail =  APIURL+"SendInvoice";
    public  static String  UpdateLatLongAPI =  APIURL+"UpdateLatLng";
    public  static String  TripHistory =  APIURL+"TripHistory";
    public  static String  AddTrip =  APIURL+"AddTrip";
    public  static String  PickUpAPI =  APIURL+"UpdatePickupLatLng";
    public  static String  SendPickUpNotification =  APIURL+"SendTripOTP";
    public  static String  UpdateCompleteLatLngAPi =  APIURL+"UpdateCompleteLatLng";
    public  static String  CompleteShutterTripApi =  APIURL+"CompleteShuttleTrip";
    public  static String  CurrentTrip =  APIURL+"CurrentTrip";
    public  static String  ChangeDriverStatus  =  APIURL+"UpdateDriverStatus";
    public  static String  AddShuttleTripOTP   =  APIURL+"AddShuttleTripOTP";

    public  static String  TransactionList  =  APIURL+"TripTransaction";

    public  static String  WithdrawRequestList  =  APIURL+"WithdrawRequest";

    public  static  String GetWithdrawAmount  =  APIURL+"GetWithdrawAmount";
    public  static  String PutWithdrawRequest  =  APIURL+"PutWithdrawRequest";
    public static  String SendTextMSG  =  APIURL+"send_msg";
    public static  String TripTransactionApi  =  APIURL+"TripDriverDetail";
    public static String  getTextMSG  =  APIURL+"get_msg";
    public static String  GiveRating  =  APIURL+"PostRating";
    public static String  CollectShutterPayment  =  APIURL+"CollectShutterPayment";
    public static String  CalculateFare  =  APIURL+"CalculateFare";
    /**
     * These two pages are built on URLINFO directly, so they sit outside the driver API path.
     */
    public static String  TermsCondition  =  URLINFO+"fronthome/terms_condition";
    public static String  PrivacyPolicy  =  URLINFO+"fronthome/privacy_policy";
    public static String  Logout  =  APIURL+"DriverLogout";
    public static String  PritaTecRequest  =  APIURL+"RegisterCard";
    public static String  VerifyPritaTecRequest  =  APIURL+"VerifyRegisterCard";
    public static String  AddShuttleTrip  =  APIURL+"AddShuttleTrip";


    public static String  UpdatedLatitude  =  "";
    public static String  UpdatedLongitude  =  "";

    public static String RazorPayName = "Sample Merchant";
    public static String RazorPayDescription = "Due Payout";
    public static String RazorPayCurrency = "INR";
    public static String RazorPayImage = "https://s3.amazonaws.com/rzp-mobile/images/rzp.png";

    public static String CurrentScreen = "";


    /**
     * Last result of checkInternetConnection, overwritten on each call.
     */
    public static boolean connected;
    /**
     * Shared client built by getTranslateService; it stays null until a credential read succeeds,
     * and each later call replaces it.
     */
    public static Translate translate;
    /**
     * Shows textValue in textViewValue, translated when the preferred language is not English.
     * Language values other than en, gu and hi leave the default locale untouched, so the target
     * is whatever default locale the process already has.
     */
    public static void translator(Context context, String textValue, TextView textViewValue)
    {
        if(SharedPrefs.getSharedPref().getString("language", "en").equals("en"))
        {
            Locale.setDefault(new Locale("en"));
        }
        else if(SharedPrefs.getSharedPref().getString("language", "en").equals("gu"))
        {
            Locale.setDefault(new Locale("gu"));
        }
        else if (SharedPrefs.getSharedPref().getString("language", "en").equals("hi"))
        {
            Locale.setDefault(new Locale("hi"));
        }

        // Offline, the view gets the no-connection message instead of the text, whatever the
        // language.
        if(checkInternetConnection(context)) {

            if(SharedPrefs.getSharedPref().getString("language", "en").equals("en"))
            {
                // English needs no service call, so the text is set right away on the calling
                // thread.
                textViewValue.setText(textValue);
            }
            else {
                // String.valueOf of a locale built from just a language gives that code, so new
                // Locale("gu") yields "gu", which becomes the target language.
                String target = String.valueOf(Locale.getDefault());
                // The client is rebuilt from the credentials before every translation. Both block,
                // so they run on a worker thread, and the text arrives on the main thread later.
                new Thread(() -> {
                    getTranslateService(context);
                    translate(textValue,textViewValue,target);
                }).start();
            }

        }
        else
        {
            textViewValue.setText(context.getResources().getString(R.string.no_connection));
        }

    }

    /**
     * Blocking network call on the calling thread; the text is set on the main thread. Source is
     * always English, and the client must already be set by getTranslateService.
     */
    public static void translate(String textValue, TextView textViewValue, String tragetLanguageName) {
        // Example: with target "hi" this requests English to Hindi; the result is logged under the
        // tag translator and then posted.
        Translation translation =
                translate.translate(
                        textValue,
                        Translate.TranslateOption.sourceLanguage("en"),
                        Translate.TranslateOption.targetLanguage(tragetLanguageName));
        Log.d("translator", translation.getTranslatedText());
        // A TextView may only be updated on the main thread, so the text is posted to the main
        // looper rather than set from the worker.
        new Handler(Looper.getMainLooper()).post(() -> textViewValue.setText(translation.getTranslatedText()));
    }

    /**
     * Returns true when either the mobile or the Wi-Fi network is CONNECTED; no other transport is
     * checked, and the result is also stored in connected.
     */
    public  static boolean checkInternetConnection(Context context) {
        //check internet connection
        ConnectivityManager connectivity = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A device without a mobile radio or without Wi-Fi has no NetworkInfo for that type.
        NetworkInfo mobile = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Example: Wi-Fi CONNECTED with no mobile NetworkInfo (null) gives true; both present but
        // DISCONNECTED gives false.
        connected = (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) ||
                (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED);
        return connected;
    }
    /**
     * Rebuilds the shared translate client from the credentials in the raw resource; it must
     * finish before translate or translateEnglish is called.
     */
    public static void getTranslateService(Context context)
    {


        // Permits everything on this thread, so the blocking credential read and Translate calls
        // that follow are not rejected by StrictMode. translator calls this from a worker thread,
        // translatorEnglish from its caller's.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        try (InputStream is = context.getResources().openRawResource(R.raw.translatelanguage)) {
            GoogleCredentials credentials = GoogleCredentials.fromStream(is);
            translate = TranslateOptions.newBuilder().setCredentials(credentials).build().getService();
        } catch (IOException e) {
            // On a read or parse failure the stack trace is printed and translate keeps its
            // previous value, which is null if no build has succeeded yet.
            e.printStackTrace();
        }
    }

    /**
     * Converts text from the preferred language to English and blocks the caller's thread
     * throughout. Offline it returns the no-connection message, so callers receive that message in
     * place of their text.
     */
    public static String translatorEnglish(Context context, String text)
    {
        Locale locale;
        // gu and hi set both the local locale, later used as the source language, and the default
        // locale; any other value leaves locale null.
        if(SharedPrefs.getSharedPref().getString("language", "en").equals("gu"))
        {
            locale = new Locale("gu");
            Locale.setDefault(locale);
        }
        else if (SharedPrefs.getSharedPref().getString("language", "en").equals("hi"))
        {
            locale = new Locale("hi");
            Locale.setDefault(locale);
        }
        else
        {
            locale = null;
        }


        if(checkInternetConnection(context)) {
            if(SharedPrefs.getSharedPref().getString("language", "en").equals("en"))
            {
                return text;
            }
            else {
                getTranslateService(context);
                // Example: with language "hi", String.valueOf(locale) is "hi", so the call
                // translates Hindi into English.
                return translateEnglish(text,String.valueOf(locale));
            }
        }
        else
        {
            return context.getResources().getString(R.string.no_connection);
        }
    }

    /**
     * Blocks on the shared client and returns the translated text directly; langCode is the source
     * and English is always the target.
     */
    public static String translateEnglish(String value, String langCode) {
        Translation translation =
                translate.translate(
                        value,
                        Translate.TranslateOption.sourceLanguage(langCode),
                        Translate.TranslateOption.targetLanguage("en"));
        Log.d("translatorToEnglish", translation.getTranslatedText());
        return translation.getTranslatedText();
    }
}
