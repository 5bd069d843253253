/*
 * Pairs a city's name with its sort name, both starting empty.
 */
package com.cyderen.literaryEducationApp.bean;

public class CityModel {
    //城市名称
    public String CityName = "";
    //城市英文名称
    public String NameSort = "";
}
