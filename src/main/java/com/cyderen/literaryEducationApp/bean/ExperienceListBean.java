/*
 * One experience option of id and name; unlike most beans here, both start as null.
 */
package com.cyderen.literaryEducationApp.bean;

import java.io.Serializable;

public class ExperienceListBean implements Serializable {

    /**
     *  "id":"1",
     * "name":"不限",
     * "updatetime": "1561356471"
     */
    public String id;
    public String name;

}
