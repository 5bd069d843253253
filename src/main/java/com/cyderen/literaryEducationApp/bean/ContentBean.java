/*
 * One content block: a text string plus a list of image strings that starts null.
 */
package com.cyderen.literaryEducationApp.bean;

import java.io.Serializable;
import java.util.List;

public class ContentBean implements Serializable  {
    /**
     * "text": "nnnvhjjjh",
     * "imgs": []
     */

    public String text = "";
    public List<String> imgs;

}
