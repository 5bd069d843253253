/*
 * Wraps a single people_no count as a string that starts at "0".
 */
package com.cyderen.literaryEducationApp.bean;

import java.io.Serializable;

public class PeopleNoBean implements Serializable{

    public String people_no = "0";
}
