/*
 * Holds one forum comment with its author fields and the replies under it. The nested reply type
 * repeats the comment's own fields but has no reply list, so nesting stops at one level.
 */
package com.cyderen.literaryEducationApp.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ForumCommentBean implements Serializable {

    public String id = "";
    public String content = "";
    public String create_time = "";
    public String nickname = "";
    public String avatar = "";
    public String uid = "";
    /**
     * Starts as an empty list rather than null, so a comment with no replies can still be
     * iterated.
     */
    public List<ReplyBean> reply = new ArrayList<>();

    public static class ReplyBean implements Serializable {

        public String id = "";
        public String content = "";
        public String create_time = "";
        public String nickname = "";
        public String avatar = "";
        public String uid = "";
    }
}
