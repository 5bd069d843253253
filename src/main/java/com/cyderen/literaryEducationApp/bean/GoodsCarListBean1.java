/*
 * Holds one cart goods item and its seller, together with boolean UI state flags for editing,
 * selection and button visibility that all start false.
 */
package com.cyderen.literaryEducationApp.bean;

import java.io.Serializable;

public class GoodsCarListBean1 implements Serializable {

    public String id = "";
    public String name = "";
    public String price = "";
    public String imgs = "";
    public String number = "";
    /**
     * Null until assigned; the seller's fields are reached through this nested object.
     */
    public GoodsUsrBean seller;
    public boolean isEdit = false;//是否编辑状态
    public boolean isClick = false;//是否选中
    public boolean parentClick = false;//父列表item点击状态
    public boolean childClick = false;//子列表点击状态
    public boolean isVisible = false;//底部"删除"按钮是否可见
    public boolean editTag = false;//判断子列表是否全处于编辑状态
}
