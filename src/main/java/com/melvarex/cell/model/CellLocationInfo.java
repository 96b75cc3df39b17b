/*
 * Serializable bean describing a resolved place, with an administrative address from country down
 * to road, a postal code, free-text description and coordinates. All fields start null and are
 * filled one at a time through the setters.
 */
package com.melvarex.cell.model;

import java.io.Serializable;

public class CellLocationInfo implements Serializable {
  private String country;
  private String province;
  private String city;
  private String district;
  private String street;
  private String road;
  private String postalCode;
  private String description;
  /**
   * Latitude and longitude are boxed Float, so null means no coordinate was set, which is
   * different from 0.0; a caller unboxing to float without checking gets a NullPointerException.
   */
  private Float latitude;
  private Float longitude;

  /**
   * Every field stays null until a setter is called.
   */
  public CellLocationInfo() {}

  public String getCountry() {
    return country;
  }

  public void setCountry(String country) {
    this.country = country;
  }

  public String getProvince() {
    return province;
  }

  public void setProvince(String province) {
    this.province = province;
  }

  public String getCity() {
    return city;
  }

  public void setCity(String city) {
    this.city = city;
  }

  public String getDistrict() {
    return district;
  }

  public void setDistrict(String district) {
    this.district = district;
  }

  public String getStreet() {
    return street;
  }

  public void setStreet(String street) {
    this.street = street;
  }

  public String getRoad() {
    return road;
  }

  public void setRoad(String road) {
    this.road = road;
  }

  public String getPostalCode() {
    return postalCode;
  }

  public void setPostalCode(String postalCode) {
    this.postalCode = postalCode;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public Float getLatitude() {
    return latitude;
  }

  public void setLatitude(Float latitude) {
    this.latitude = latitude;
  }

  public Float getLongitude() {
    return longitude;
  }

  public void setLongitude(Float longitude) {
    this.longitude = longitude;
  }
}
