/*
 * Holds one route leg as four strings, distance, duration, start and end address, each with a
 * getter and setter; fields stay null until set and are returned exactly as stored.
 */
package com.pritatec.driver.util;

/**
 * Distance, duration and addresses of one route leg, as DirectionsJSONParser reads them.
 */
public class DirectionUtils {
    /**
     * Kept as text, so no unit conversion happens here.
     */
    private String distance, duration, stAddress, endAddress;

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getStAddress() {
        return stAddress;
    }

    public void setStAddress(String stAddress) {
        this.stAddress = stAddress;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }
}
