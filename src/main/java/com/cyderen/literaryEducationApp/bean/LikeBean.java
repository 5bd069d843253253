/*
 * Wraps the status string a like toggle returns, starting empty.
 */
package com.cyderen.literaryEducationApp.bean;

import java.io.Serializable;

public class LikeBean implements Serializable{

    /**
     * 返回状态
     * 1:点赞
     * 2:取消点赞
     */
    public String status = "";

}
