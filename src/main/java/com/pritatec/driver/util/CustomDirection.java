package com.pritatec.driver.util;

/**
 * Hands each parsed route leg to the DirectionListener that was given to it, if any.
 */
public class CustomDirection {
    private static final CustomDirection instance = new CustomDirection();
    private DirectionListener listener;

    public static CustomDirection getInstance() {
        return instance;
    }

    public void setListener(DirectionListener listener) {
        this.listener = listener;
    }

    public void changeState(DirectionUtils directionUtils) {
        if (listener != null) {
            listener.onDirectionsData(directionUtils);
        }
    }
}
