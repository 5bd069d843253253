package com.cyderen.literaryEducationApp.activity;

/**
 * Article or advert page of the "url" extra, shown like WebActivity with the page's own title.
 */
public class OnlineEducationDetailsActivity1 extends WebActivity {

    @Override
    protected String titleFor(int flag) {
        return "资讯详情";
    }
}
