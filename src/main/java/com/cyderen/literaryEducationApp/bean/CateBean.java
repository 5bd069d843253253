/*
 * Holds one category; the three constructors set nothing, only name, or id and name, leaving the
 * other strings empty and isClick false.
 */
package com.cyderen.literaryEducationApp.bean;

import java.io.Serializable;

public class CateBean implements Serializable {

    public String id = "";
    public String name = "";
    public String sort = "";
    public String create_time = "";

    public boolean isClick = false;

    public CateBean() {
    }

    public CateBean(String name) {
        this.name = name;
    }

    public CateBean(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
