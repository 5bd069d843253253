/*
 * Holds one city's name and its areas, read from assets/newcity.json, as the level between
 * ChooseProvinceBean and ChooseAreaBean.
 */
package com.cyderen.literaryEducationApp.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A city of a province in assets/newcity.json, with its areas.
 */
public class ChooseCityBean implements Serializable {

    private String areaName = "";
    /**
     * Stays null until setList is called.
     */
    private List<ChooseAreaBean> list;

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public List<ChooseAreaBean> getList() {
        return list;
    }

    public void setList(List<ChooseAreaBean> list) {
        this.list = list;
    }
}
