/*
 * Wraps a single money string, starting empty.
 */
package com.cyderen.literaryEducationApp.bean;

import java.io.Serializable;

public class PostAdBean implements Serializable{

    public String money = "";//价格

}
