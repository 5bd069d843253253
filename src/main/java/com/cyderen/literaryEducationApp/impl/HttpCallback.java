package com.cyderen.literaryEducationApp.impl;

/**
 * 网络请求回调
 *
 */

public interface HttpCallback {
    // 请求返回的结果 返回成功或者失败，在具体的方法中直接处理业务逻辑
    void onResult(int resutCode, Object[] resultObj);
}
