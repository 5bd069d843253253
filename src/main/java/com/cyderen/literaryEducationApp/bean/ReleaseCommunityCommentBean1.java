/*
 * Holds the same text and uploaded-image list as ReleaseCommunityCommentBean, but without the
 * temporary gallery list.
 */
package com.cyderen.literaryEducationApp.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReleaseCommunityCommentBean1 implements Serializable {

    /**
     * 评论内容
     */
    public String text = "";
    /**
     * 后台上传图片后返回的图片Url
     */
    public List<String> imgs = new ArrayList<>();

}
