package com.cyderen.literaryEducationApp.bean;

import java.util.ArrayList;
import java.util.List;

public class ReleaseCommentBean {

    public String star = "";
    public String content = "";
    /**
     * imgs starts null, so assign it before calling add(); tempImgs starts empty, like
     * ReleaseCommunityCommentBean's, so an item without photos sends no images.
     */
    public List<String> imgs;
    public List<String> tempImgs = new ArrayList<>();
    public String goods_id = "";

}
