/*
 * Wraps one search word; the no-argument constructor leaves it empty and the other constructor
 * sets it.
 */
package com.cyderen.literaryEducationApp.bean;

import java.io.Serializable;

public class SearchBean implements Serializable{

    public String word = "";

    public SearchBean() {
    }

    public SearchBean(String word){
        this.word = word;
    }
}
