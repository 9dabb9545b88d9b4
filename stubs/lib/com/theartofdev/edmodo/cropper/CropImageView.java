/*
 * Stand-in for the Android Image Cropper library, which no registry serves: the guideline modes.
 */
package com.theartofdev.edmodo.cropper;

public class CropImageView {
    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }
}
