/*
 * One degree option made of an id string and a name string.
 */
package com.cyderen.literaryEducationApp.bean;

import java.io.Serializable;

public class DegreeListBean implements Serializable {
    /**
     * id:"1",
     * name:"不限",
     * */

    public String id = "";
    public String name = "";

}
