package com.pritatec.driver;

import android.app.Application;
import android.content.Context;

/**
 * The application. It keeps its own context so that SharedPrefs works from any screen or service.
 */
public class KatchDriver extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
