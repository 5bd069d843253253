/*
 * Wraps a single status string that is empty until set.
 */
package com.cyderen.literaryEducationApp.bean;

import java.io.Serializable;

public class CollectBean implements Serializable {

    public String status = "";

}
