/*
 * Single no-argument callback, fired when the product's cart icon is tapped.
 */
package com.cyderen.literaryEducationApp.impl;

/**
 * 点击商品右侧购物车
 *
 */

public interface ShopCarClickListener {
    void getClick();
}
