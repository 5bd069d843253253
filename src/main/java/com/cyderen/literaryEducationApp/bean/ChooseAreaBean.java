package com.cyderen.literaryEducationApp.bean;

import java.io.Serializable;

/**
 * An area (district) of a city in assets/newcity.json.
 */
public class ChooseAreaBean implements Serializable {

    private String areaName = "";

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }
}
