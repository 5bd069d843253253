/*
 * Holds one payment order's fields, all as strings, including signing values, amount and callback
 * addresses.
 */
package com.cyderen.literaryEducationApp.apliy;

import java.io.Serializable;

public class ApilyOrderBean implements Serializable {

    /**
     * A fixed explicit version keeps Java serialization from computing one from the field layout.
     */
    private static final long serialVersionUID = 1L;

    public String buyerId;
    public String buyerName;
    public String sign;
    public String nonceStr;
    public String prepayId;

    //订单号
    public String paySerialNumber;

    public String money;

    public String asyncUrl;

    public String syncUrl;

    public String timeStamp;

    //请求地址
    public String pay;


}
