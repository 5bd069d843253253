/*
 * Holds a city's id, province id, title and index letter as strings.
 */
package com.cyderen.literaryEducationApp.bean;

public class CityData {
    public String Id = "";
    public String ProvinceId = "";
    public String Title = "";
    public String letter = "";// A-Z
}
