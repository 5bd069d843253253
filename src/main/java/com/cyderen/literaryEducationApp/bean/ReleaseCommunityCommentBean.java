/*
 * Collects a community comment draft: its text and two image lists, both starting empty, one for
 * locally picked images and one for URLs after upload.
 */
package com.cyderen.literaryEducationApp.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReleaseCommunityCommentBean implements Serializable {

    /**
     * 评论内容
     */
    public String text = "";
    /**
     * 后台上传图片后返回的图片Url
     */
    public List<String> imgs = new ArrayList<>();
    /**
     * 画廊选择的临时图片
     */
    public List<String> tempImgs = new ArrayList<>();

}
