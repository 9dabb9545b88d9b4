/*
 * Turns a directions JSON response into route points for drawing. parse walks routes, then legs,
 * then steps. For each leg it passes distance, duration and both addresses in a DirectionUtils to
 * CustomDirection.getInstance().changeState. For each step it decodes the encoded polyline through
 * decodePoly and stores each point as a map with lat, lng and the step's instruction text, one
 * list per route.
 */
package com.pritatec.driver.util;

import android.text.Html;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class to parse the Google Directions in JSON format
 */
public class DirectionsJSONParser {
    /**
     * Keep their initial values until parse reads a leg, then hold the values of the last leg
     * read, across all routes.
     */
    String distance = "1.2";
    String duration = "1.3";
    String stAddress = "aaaa";
    String endAddress = "bbbb";

    /**
     * Receives a JSONObject and returns a list of lists containing latitude and longitude
     */
    public List<List<HashMap<String, String>>> parse(JSONObject jObject) {

        // A failure below stops parsing but this list is still returned with only the routes
        // finished before it; the route in progress is dropped because it is added after its legs
        // loop.
        List<List<HashMap<String, String>>> routes = new ArrayList<>();
        JSONArray jRoutes;
        JSONArray jLegs;
        JSONArray jSteps;

        try {

            // A response without routes throws JSONException here, leaving the result empty.
            jRoutes = jObject.getJSONArray("routes");

            /** Traversing all routes */
            for (int i = 0; i < jRoutes.length(); i++) {
                jLegs = ((JSONObject) jRoutes.get(i)).getJSONArray("legs");

                List<HashMap<String, String>> path = new ArrayList<>();

                /** Traversing all legs */
                for (int j = 0; j < jLegs.length(); j++) {


                    JSONObject legsObject = jLegs.getJSONObject(j);

                    JSONObject objectDistance = legsObject.getJSONObject("distance");
                    JSONObject objectDuration = legsObject.getJSONObject("duration");

                    objectDuration.getString("text");
                    objectDuration.getString("value");

                    distance = objectDistance.getString("text");
                    duration = objectDuration.getString("text");
                    endAddress = legsObject.getString("end_address");
                    stAddress = legsObject.getString("start_address");

                    DirectionUtils directionUtils = new DirectionUtils();
                    directionUtils.setDistance(distance);
                    directionUtils.setDuration(duration);
                    directionUtils.setEndAddress(endAddress);
                    directionUtils.setStAddress(stAddress);

                    // Each leg reports as soon as it is read, so a route with several legs causes
                    // one state change per leg, in leg order.
                    CustomDirection.getInstance().changeState(directionUtils);

                    /** Getting steps for all legs */
                    jSteps = ((JSONObject) jLegs.get(j)).getJSONArray("steps");

                    /** Traversing all steps */
                    for (int k = 0; k < jSteps.length(); k++) {
                        String polyLinePoints = (String) ((JSONObject) ((JSONObject) jSteps.get(k)).get("polyline")).get("points");
                        List<LatLng> decodedLinePoints = decodePoly(polyLinePoints);

                        /** Traversing all points */
                        for (int l = 0; l < decodedLinePoints.size(); l++) {
                            HashMap<String, String> hm = new HashMap<>();
                            hm.put("lat", Double.toString(decodedLinePoints.get(l).latitude));
                            hm.put("lng", Double.toString(decodedLinePoints.get(l).longitude));
                            /* Getting the details of the route */
                            hm.put("instructions", String.valueOf(Html.fromHtml(((JSONObject) jSteps.get(k)).getString("html_instructions"))));

                            path.add(hm);
                        }
                    }
                }
                // One path per route, holding the points of all its legs in order.
                routes.add(path);
            }

        } catch (JSONException e) {
            // JSONException prints its trace; any other exception, such as a
            // StringIndexOutOfBoundsException from a truncated polyline, is caught silently.
            e.printStackTrace();
        } catch (Exception e) {
        }
        return routes;
    }

    /**
     * Method to decode a polyline that is encoded
     */
    private List<LatLng> decodePoly(String encoded) {

        List<LatLng> poly = new ArrayList<>();
        // Each coordinate is a signed delta from the previous point in units of 1e-5 degree,
        // stored as 5-bit chunks, lowest first; each character is a chunk plus 63, with 0x20 set
        // while more chunks follow.
        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;

        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // The low bit carries the sign: 'A' is 65, so b and result are 2, giving +1, while '@'
            // is 64, so result is 1, giving ~0 = -1.
            int dLat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
            lat += dLat;

            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dLng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
            lng += dLng;

            // The running sums are scaled here, so a lat of 3850000 becomes 38.5 degrees.
            LatLng p = new LatLng(lat / 1E5, lng / 1E5);
            poly.add(p);
        }
        return poly;
    }
}
