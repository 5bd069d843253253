/*
 * Holds one province's name and its cities, the top level of the area data, and gives the
 * pickerview library that name as the text to show.
 */
package com.cyderen.literaryEducationApp.bean;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.io.Serializable;
import java.util.List;

/**
 * A province of assets/newcity.json, with its cities; the picker shows areaName.
 */
public class ChooseProvinceBean implements IPickerViewData, Serializable {

    private String areaName = "";
    private List<ChooseCityBean> list;

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public List<ChooseCityBean> getList() {
        return list;
    }

    public void setList(List<ChooseCityBean> list) {
        this.list = list;
    }

    /**
     * Returns areaName, which starts as "" before any set.
     */
    @Override
    public String getPickerViewText() {
        return areaName;
    }
}
