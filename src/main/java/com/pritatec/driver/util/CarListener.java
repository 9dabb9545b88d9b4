/*
 * Callback reporting a selected car's JSON data, list position and image.
 */
package com.pritatec.driver.util;

import android.widget.ImageView;

import org.json.JSONObject;

public interface CarListener {
    void onCarSelect(JSONObject jsonObject, int position, ImageView imageView);
}
