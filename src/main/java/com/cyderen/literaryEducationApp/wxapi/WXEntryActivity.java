package com.cyderen.literaryEducationApp.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 该activity为微信分享之后的回调界面
 *
 */
public class WXEntryActivity extends WXCallbackActivity {
}
