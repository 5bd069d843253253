/*
 * Holds one order for a list view with its goods lines and user; goodsList and user have no
 * initializer and stay null until assigned.
 */
package com.cyderen.literaryEducationApp.bean;

import java.io.Serializable;
import java.util.List;

public class OrderListBean implements Serializable {

    public String order_no = "";
    public List<GoodsInfoBean> goodsList;//商品列表
    public GoodsUsrBean user;//用户信息 状态为已提交、待退款、待收货、退款申请中
    public String price = "";
    public String status = "";
    public String pay_type = "";
    public String create_time = "";//关联退回订单编号或创建时间（退回订单没有编号）

}
