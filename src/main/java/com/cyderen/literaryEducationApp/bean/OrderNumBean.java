/*
 * Holds buy and sell counts as strings that start at "0", so they parse to zero when unset.
 */
package com.cyderen.literaryEducationApp.bean;

import java.io.Serializable;

public class OrderNumBean implements Serializable {

    public String buy_count = "0";
    public String sell_count = "0";

}
