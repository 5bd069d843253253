/*
 * Single no-argument callback, fired when a cart quantity control is clicked.
 */
package com.cyderen.literaryEducationApp.impl;

/**
 * 点击商品右侧购物车
 *
 */

public interface ShopCarNumClickListener {
    void getNumClick();
}
