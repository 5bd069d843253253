/*
 * Holds the full detail of one order: its goods lines, delivery contact, payment and deadline
 * fields, a nested refund record and the other party's profile. Both nested types implement
 * Serializable, so the whole object graph can be serialized together.
 */
package com.cyderen.literaryEducationApp.bean;

import java.io.Serializable;
import java.util.List;

public class OrderDetailBean implements Serializable {

    public String id = "";
    public String order_no = "";
    public String uid = "";
    /**
     * Null until assigned; each entry is the top-level GoodsInfoBean, not ShopCarBean's nested
     * type of the same name.
     */
    public List<GoodsInfoBean> goodsList;//商品列表
    public String seller_id = "";
    public String real_name = "";//姓名
    public String phone = "";//手机号
    public String address = "";//地址
    public String zip_code = "";//邮编
    public String description = "";//说明
    public String price = "";//总价格
    public String pay_type = "";//支付方式类型
    public String status = "";//状态
    public String pay_time = "";//支付时间
    public String last_confirm_time = "";//最后确认收货/取消时间
    public String tips_times = "";//提醒次数
    public String delay_times = "";//延期次数
    public String create_time = "";//关联退回订单编号或创建时间（退回订单没有编号）
    /**
     * Stays null when absent, so read it only after a null check.
     */
    public RefundBean refund;//仅状态为待确认、待收货、待退款、待评价时返回
    public SellerBean user;//用户信息 状态为已提交、待退款、待收货

    public static class RefundBean implements Serializable {
        public String order_no = "";
        public String refund_no = "";
        public String price = "";
        public String reason = "";
        public String imgs = "";
        public String create_time = "";
    }

    /**
     * Has the same three fields as GoodsUsrBean but is a separate type, so the two cannot be used
     * in place of each other.
     */
    public static class SellerBean implements Serializable {
        public String uid = "";
        public String nickname = "";
        public String avatar = "";
    }

}
