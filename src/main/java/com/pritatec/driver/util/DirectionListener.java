package com.pritatec.driver.util;

/**
 * Receives route leg details parsed from a Directions response.
 */
public interface DirectionListener {

    /**
     * Receives the parsed direction data.
     *
     * @param directionData distance, duration and addresses of a route leg
     */
    void onDirectionsData(DirectionUtils directionData);

}
