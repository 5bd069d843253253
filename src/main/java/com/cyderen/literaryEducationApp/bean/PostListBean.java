/*
 * Holds a two-level category tree: each top entry has id, name, parent id, sort and a list of
 * children of the same shape, all null until set.
 */
package com.cyderen.literaryEducationApp.bean;

import java.io.Serializable;
import java.util.List;

public class PostListBean implements Serializable {

    /**
     * id : 2
     * name : 策划
     * pid : 0
     * sort : 1
     * children : [{"id":"17","name":"1111","pid":"2","sort":"0"}]
     */

    public String id;
    public String name;
    public String pid;
    public String sort;
    public List<ChildrenBean> children;

    /**
     * Children have no list of their own, so the tree stops at two levels.
     */
    public static class ChildrenBean implements Serializable{
        /**
         * id : 17
         * name : 1111
         * pid : 2
         * sort : 0
         */

        public String id;
        public String name;
        public String pid;
        public String sort;

    }
}
