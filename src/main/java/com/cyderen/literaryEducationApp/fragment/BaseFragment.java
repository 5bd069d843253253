package com.cyderen.literaryEducationApp.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.bean.ScreenSize;
import com.cyderen.literaryEducationApp.bean.UserBean;
import com.cyderen.literaryEducationApp.impl.MyLocationListener;
import com.cyderen.literaryEducationApp.util.DensityUtils;
import com.cyderen.literaryEducationApp.util.NetworkCheckUtil;
import com.cyderen.literaryEducationApp.util.ScreenSizeUtil;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.util.UserInfoUtil;

/**
 * Base of the app's fragments: context, user and sizes are set in onAttach; lazyLoad()/invisible()
 * follow the page's visibility in a ViewPager; init(View)/initStat(View) bind the shared header.
 * Each fragment handles its own clicks (onClick).
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected Context context;
    protected UserBean userBean;
    protected LayoutInflater mInflater;
    protected ScreenSize screenSize;

    /** Whether the page is the one shown; true outside a ViewPager. */
    protected boolean isVisible = true;
    protected boolean isFirst = true;

    protected View headStat;
    protected View headLeft;
    protected View headLeftText;
    protected TextView headTitle;
    protected View headRight;
    protected TextView headRightText;
    protected ImageView headRightImg;

    private AMapLocationClient locationClient;
    private MyLocationListener myLocationListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        userBean = UserInfoUtil.getUserBean(context);
        mInflater = LayoutInflater.from(context);
        screenSize = ScreenSizeUtil.getScreenSize(context);
    }

    @Override
    public void onDestroy() {
        if (locationClient != null) {
            try {
                locationClient.stopLocation();
                locationClient.onDestroy();
            } catch (Throwable ignored) {
            }
            locationClient = null;
        }
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            isVisible = true;
            lazyLoad();
        } else {
            isVisible = false;
            invisible();
        }
    }

    /** Called when the page becomes the one shown; subclasses load their data here. */
    protected void lazyLoad() {
        // nothing to load by default
    }

    /** Called when the page stops being the one shown. */
    protected void invisible() {
        // nothing to stop by default
    }

    /** Binds the header views of root; any of them is null when the layout lacks it. */
    public void init(View root) {
        if (headStat == null) {
            headStat = root.findViewById(R.id.head_stat);
        }
        headLeft = root.findViewById(R.id.head_left);
        headLeftText = root.findViewById(R.id.head_left_text);
        headTitle = root.findViewById(R.id.head_title);
        headRight = root.findViewById(R.id.head_right);
        headRightText = root.findViewById(R.id.head_right_text);
        headRightImg = root.findViewById(R.id.head_right_img);
    }

    /** Makes the header's status-bar spacer of root as tall as the status bar (the host draws under it). */
    public void initStat(View root) {
        headStat = root.findViewById(R.id.head_stat);
        if (headStat != null) {
            ViewGroup.LayoutParams lp = headStat.getLayoutParams();
            if (lp != null) {
                lp.height = getStatusBarHeight();
                headStat.setLayoutParams(lp);
            }
        }
    }

    /** A request failed ("-1"): says whether the network is down or the data was bad. */
    public void netError() {
        if (context == null) {
            return;
        }
        if (!NetworkCheckUtil.isNetworkConnected(context)) {
            ToastUtil.showToast(context, context.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
        } else {
            ToastUtil.showToast(context, context.getResources().getString(R.string.data_error), Toast.LENGTH_SHORT);
        }
    }

    public int getStatusBarHeight() {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : dp2px(24);
    }

    public int dp2px(float dp) {
        return DensityUtils.dp2px(getActivity() != null ? getActivity() : context, dp);
    }

    /** The view's height: as laid out, or measured now if it has not been laid out yet. */
    public int getViewHeight(View view) {
        if (view.getHeight() > 0) {
            return view.getHeight();
        }
        int width = screenSize != null ? screenSize.screenW : 0;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, width > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    public void setMyLocationListener(MyLocationListener listener) {
        this.myLocationListener = listener;
    }

    /** One location fix through AMap; the result goes to the listener of setMyLocationListener. */
    public void initLocation() {
        try {
            if (locationClient == null) {
                locationClient = new AMapLocationClient(context.getApplicationContext());
                AMapLocationClientOption option = new AMapLocationClientOption();
                option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                option.setOnceLocation(true);
                option.setNeedAddress(true);
                locationClient.setLocationOption(option);
                locationClient.setLocationListener(new AMapLocationListener() {
                    @Override
                    public void onLocationChanged(AMapLocation location) {
                        deliverLocation(location);
                    }
                });
            }
            locationClient.startLocation();
        } catch (Throwable t) {
            AMapLocation failed = null;
            try {
                failed = new AMapLocation("");
                failed.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_INIT);
                failed.setErrorInfo(String.valueOf(t));
            } catch (Throwable ignored) {
            }
            deliverLocation(failed);
        }
    }

    private void deliverLocation(AMapLocation location) {
        if (myLocationListener == null) {
            return;
        }
        if (location != null && location.getErrorCode() == 0) {
            myLocationListener.getLocationSuccess(location);
        } else {
            myLocationListener.getLocationFail(location);
        }
    }
}
