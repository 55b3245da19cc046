/*
 * Plain holder for one store's name, street, postcode, place and coordinates. It is Serializable
 * so a whole instance can travel as an Intent extra; the tests put it under "mapObject" when
 * opening SinglePinActivity.
 */
package com.fendaro.fachges;

import java.io.Serializable;

/**
 * One store as read from the database and passed to SinglePinActivity.
 */
public class MapAddressDetails implements Serializable {
	/**
	 * Fixed so that an instance written into an Intent reads back under the same class version.
	 */
	private static final long serialVersionUID = 1L;

	private String pharmaName;
	private String street;
	private String zipcode;
	private String place;
	/**
	 * Coordinates in degrees, for example 47.558 and 7.5882 in the single-store test. They stay
	 * 0.0 and the strings stay null on a fresh instance, which the lifecycle test passes as is.
	 */
	private double lat;
	private double lng;

	public String getPharmaName() { return pharmaName; }
	public void setPharmaName(String pharmaName) { this.pharmaName = pharmaName; }
	public String getStreet() { return street; }
	public void setStreet(String street) { this.street = street; }
	public String getZipcode() { return zipcode; }
	public void setZipcode(String zipcode) { this.zipcode = zipcode; }
	public String getPlace() { return place; }
	public void setPlace(String place) { this.place = place; }
	public double getLat() { return lat; }
	public void setLat(double lat) { this.lat = lat; }
	public double getLng() { return lng; }
	public void setLng(double lng) { this.lng = lng; }
}
