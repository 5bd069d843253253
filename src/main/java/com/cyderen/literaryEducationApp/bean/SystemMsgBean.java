/*
 * Holds one system message with its title, content, time and a read marker that is a string, not a
 * boolean.
 */
package com.cyderen.literaryEducationApp.bean;

import java.io.Serializable;

public class SystemMsgBean implements Serializable {

    public String id = "";
    public String title = "";
    public String create_time = "";//创建时间
    public String read = "";
    public String content = "";

}
