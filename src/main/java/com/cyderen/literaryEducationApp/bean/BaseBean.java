/*
 * An empty class with no fields or methods of its own.
 */
package com.cyderen.literaryEducationApp.bean;

public class BaseBean {
}
