/*
 * Holds app-wide settings: agreement and about text, deposit, start and ad images, company
 * contact, a list of ad price options and several image lists for banners. The lists have no
 * initializers and stay null until set.
 */
package com.cyderen.literaryEducationApp.bean;

import java.io.Serializable;
import java.util.List;

public class SetBean implements Serializable {

    public String id = "";
    public String use_agreement = "";//用户协议
    public String about_us = "";//关于我们
    public String deposit = "";//直播保证金
    public String ad_img = "";//广告图片
    public String create_time = "";
    public String start_img = "";//启动图
    public String company_name = "";//公司名称
    public String qq = "";
    public String email = "";
    public List<AdPriceBean> ad_price;
    public List<String> recruit_imgs;//招聘广告
    public List<RecommendImgBean> live_imgs;//活动直播广告
    public List<RecommendImgBean> recommend_imgs;//推荐商品广告
    public List<RecommendImgBean> welfare_imgs;//福利版块广告

    /**
     * Carries an isClick flag beside time and price, so a list of these can hold the selection
     * state of each option.
     */
    public static class AdPriceBean implements Serializable {
        /**
         * A long, unlike the string price beside it.
         */
        public long time = 0L;//时间
        public String price = "";//价格
        public boolean isClick = false;
    }

    public static class RecommendImgBean implements Serializable {

        public String img = "";
        public String url = "";
    }
}
