/*
 * Subclasses WBShareCallBackActivity from the Umeng social library and adds no behavior of its
 * own.
 */
package com.cyderen.literaryEducationApp;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
