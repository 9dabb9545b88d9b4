/*
 * Declares an empty public class with no fields or methods.
 */
package com.pritatec.driver.model;

public class MyGooglePlaces {
}
