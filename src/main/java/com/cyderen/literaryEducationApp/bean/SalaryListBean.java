/*
 * Holds one salary option as an id and a display name, both null until set.
 */
package com.cyderen.literaryEducationApp.bean;

import java.io.Serializable;

public class SalaryListBean implements Serializable{

    /**
     * id : 1
     * name : 1000-2000
     */

    public String id;
    public String name;

}
