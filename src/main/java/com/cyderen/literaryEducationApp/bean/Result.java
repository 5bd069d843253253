package com.cyderen.literaryEducationApp.bean;

public class Result<T> {

    /**
     * code = 0
     * msg = ok
     * data = {"id":"20","intro":"111111111111111112222"}
     */

    public String code = "";
    public String msg = "";
    /**
     * T is erased at runtime, so building a Result from text needs the concrete type of data
     * supplied separately.
     */
    public T data;

}
