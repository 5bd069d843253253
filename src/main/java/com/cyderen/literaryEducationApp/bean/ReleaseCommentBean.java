package com.cyderen.literaryEducationApp.bean;

import java.util.List;

public class ReleaseCommentBean {

    public String star = "";
    public String content = "";
    /**
     * Both lists start null, unlike ReleaseCommunityCommentBean, so assign them before calling
     * add().
     */
    public List<String> imgs;
    public List<String> tempImgs;
    public String goods_id = "";

}
