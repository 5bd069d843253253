/*
 * Holds screen width and height in two ints that start at zero; it is not Serializable.
 */
package com.cyderen.literaryEducationApp.bean;

public class ScreenSize {

    public int screenW = 0;
    public int screenH = 0;

}
