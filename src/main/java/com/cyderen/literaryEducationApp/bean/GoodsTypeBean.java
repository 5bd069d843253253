/*
 * Holds one goods category with its parent id pid and a sort value, all kept as strings.
 */
package com.cyderen.literaryEducationApp.bean;

import java.io.Serializable;

public class GoodsTypeBean implements Serializable {

    public String id = "";
    public String pid = "";
    public String name = "";
    public String sort = "";

}
