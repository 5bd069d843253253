/*
 * Groups cart goods under one seller. Its nested GoodsInfoBean is a smaller type than the
 * top-level GoodsInfoBean, so imports decide which one a file uses.
 */
package com.cyderen.literaryEducationApp.bean;

import java.io.Serializable;
import java.util.List;

public class ShopCarBean implements Serializable {

    public GoodsUsrBean seller;
    public List<GoodsInfoBean> goodsList;

    public static class GoodsInfoBean implements Serializable {

        public String id = "";
        public String name = "";//商品名称
        public String price = "";
        public String imgs = "";
        public String number = "";//购买数量

    }

}
