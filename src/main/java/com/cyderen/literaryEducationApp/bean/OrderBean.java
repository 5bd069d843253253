/*
 * Declares no fields; it is only a serializable order type.
 */
package com.cyderen.literaryEducationApp.bean;

import java.io.Serializable;

public class OrderBean implements Serializable {

}
