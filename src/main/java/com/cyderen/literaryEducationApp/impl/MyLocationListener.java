/*
 * Callback pair that receives an AMapLocation on either a successful or a failed location request.
 */
package com.cyderen.literaryEducationApp.impl;

import com.amap.api.location.AMapLocation;

public interface MyLocationListener {
    void getLocationSuccess(AMapLocation aMapLocation);
    void getLocationFail(AMapLocation aMapLocation);
}
