/*
 * Collects the helpers that every screen of the app builds on. onCreate fills the shared fields,
 * and subclasses call init, initStat or setImmerseLayout after setting their content view, because
 * all three look up views or change window flags. The picture grid keeps its state in imglist,
 * addimgView and imgParams; setImglayout draws it and builds the add tile through addImg when the
 * tile is missing. The chooser dialogs start pickers whose results come back to the subclass, and
 * camera capture leaves its target in cameraPath and cameraUri for that handler. Location makes
 * one AMap fix per initLocation call and passes the outcome to the listener set beforehand;
 * onDestroy stops that client.
 */
package com.cyderen.literaryEducationApp.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.bean.Configs;
import com.cyderen.literaryEducationApp.bean.ScreenSize;
import com.cyderen.literaryEducationApp.bean.UserBean;
import com.cyderen.literaryEducationApp.impl.MyLocationListener;
import com.cyderen.literaryEducationApp.util.DensityUtils;
import com.cyderen.literaryEducationApp.util.GlideUtils;
import com.cyderen.literaryEducationApp.util.NetworkCheckUtil;
import com.cyderen.literaryEducationApp.util.ScreenSizeUtil;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.util.UserInfoUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;
import com.cyderen.literaryEducationApp.view.MyLayout;
import com.cyderen.literaryEducationApp.view.ScoreDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * Base of every screen: context, user and sizes are set in onCreate; init() binds the shared
 * header (layout/head.xml); it also offers the picture pickers, the status-bar handling and a
 * one-shot location.
 * Picker results come back to the subclass: request 2 (album, "select_result"), 1001 (camera,
 * photo at cameraPath / cameraUri, data not read) and 1002 (system gallery, data.getData()).
 */
public class BaseActivity extends FragmentActivity {

    /** Most pictures the add-picture grid (addImg/setImglayout) takes. */
    private static final int MAX_IMG = 9;

    /**
     * This activity itself; the pickers cast it back to Activity.
     */
    protected Context context;
    /**
     * Read once in onCreate and not refreshed afterwards.
     */
    protected UserBean userBean;
    protected LayoutInflater mInflater;
    /**
     * Gives the screen width from which addImg sizes the picture tiles.
     */
    protected ScreenSize screenSize;

    /**
     * The spacer above the header, which initStat sets to the status bar's height.
     */
    protected View headStat;
    protected View headLeft;
    protected TextView headTitle;
    protected View headRight;
    protected TextView headRightText;
    protected ImageView headRightImg;

    /**
     * Paths of the pictures in the grid, in display order; showDelDialogs removes entries by these
     * positions.
     */
    protected List<String> imglist = new ArrayList<>();
    /**
     * Empty until openCamera runs; each capture overwrites it and cameraUri.
     */
    protected String cameraPath = "";
    protected Uri cameraUri;
    protected MyLayout myLayout;

    /**
     * The add tile, built by addImg and appended at the end of each redraw; null means addImg has
     * not run yet.
     */
    private View addimgView;
    /**
     * Shared by every tile, so all pictures and the add tile are the same square.
     */
    private LinearLayout.LayoutParams imgParams;

    private AMapLocationClient locationClient;
    private MyLocationListener myLocationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first; the fields are set before any subclass code after its own
        // super call reads them.
        super.onCreate(savedInstanceState);
        context = this;
        userBean = UserInfoUtil.getUserBean(this);
        mInflater = LayoutInflater.from(this);
        screenSize = ScreenSizeUtil.getScreenSize(this);
    }

    @Override
    protected void onDestroy() {
        if (locationClient != null) {
            // Stop comes before onDestroy; any throwable is swallowed so the activity's own
            // teardown still reaches super.onDestroy.
            try {
                locationClient.stopLocation();
                locationClient.onDestroy();
            } catch (Throwable ignored) {
            }
            locationClient = null;
        }
        LoadDialog.dismissOwnedBy(this);
        super.onDestroy();
    }

    /** Binds the header views; any of them is null when the screen's layout lacks it. */
    public void init() {
        headStat = findViewById(R.id.head_stat);
        headLeft = findViewById(R.id.head_left);
        headTitle = findViewById(R.id.head_title);
        headRight = findViewById(R.id.head_right);
        headRightText = findViewById(R.id.head_right_text);
        headRightImg = findViewById(R.id.head_right_img);
    }

    /** Transparent status bar, with the header's spacer as tall as the bar so the header colour runs under it. */
    public void initStat() {
        setTransparentStatusBar();
        // initStat does not need init first; it looks up the spacer itself and skips layouts that
        // lack it.
        if (headStat == null) {
            headStat = findViewById(R.id.head_stat);
        }
        if (headStat != null) {
            ViewGroup.LayoutParams lp = headStat.getLayoutParams();
            if (lp != null) {
                // The spacer takes the status bar's height so the header text starts below the
                // bar.
                lp.height = getStatusBarHeight();
                headStat.setLayoutParams(lp);
            }
        }
    }

    /** The start guide: full screen, no status bar. */
    public void initStat1() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** Content drawn under a transparent status bar, without a header spacer (splash and main screens). */
    public void setImmerseLayout() {
        setTransparentStatusBar();
    }

    private void setTransparentStatusBar() {
        Window window = getWindow();
        // Lollipop and later can colour the bar, so it is made fully transparent; older versions
        // only get the system translucent bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // LAYOUT_FULLSCREEN lets the content draw behind the status bar, and LAYOUT_STABLE
            // keeps the insets fixed when the bars change.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    private int getStatusBarHeight() {
        // The height comes from the platform dimen; if that resource is missing it is 24 dp, for
        // example 72 px at density 3.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : DensityUtils.dp2px(this, 24);
    }

    /** A request failed ("-1"): says whether the network is down or the data was bad. */
    public void netError() {
        // Only connectivity decides between the two messages; the failed request itself is not
        // inspected.
        if (!NetworkCheckUtil.isNetworkConnected(context)) {
            ToastUtil.showToast(context, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT);
        } else {
            ToastUtil.showToast(context, getResources().getString(R.string.data_error), Toast.LENGTH_SHORT);
        }
    }

    /** Shows the text of resId on the right of the header instead of its image. */
    public void setRightText(int resId) {
        if (headRight != null) {
            headRight.setVisibility(View.VISIBLE);
        }
        if (headRightImg != null) {
            headRightImg.setVisibility(View.GONE);
        }
        if (headRightText != null) {
            headRightText.setVisibility(View.VISIBLE);
            headRightText.setText(getResources().getString(resId));
        }
    }

    /** Builds the "add picture" tile and draws the picture grid (R.id.mylayout) with it. */
    public void addImg() {
        if (myLayout == null) {
            myLayout = findViewById(R.id.mylayout);
        }
        // A row width minus 65 dp of margins is split four ways; with screenW 1080 px at density
        // 3, (1080 - 195) / 4 = 221 px per side.
        int w = (screenSize.screenW - DensityUtils.dp2px(context, 65)) / 4;
        imgParams = new LinearLayout.LayoutParams(w, w);
        int m = DensityUtils.dp2px(context, 5);
        imgParams.setMargins(m, m, m, m);

        // Inflated without a parent, so the tile gets its size from imgParams set on the inner
        // imglayout view.
        addimgView = mInflater.inflate(R.layout.addimg_item_layout, null);
        ImageView img = addimgView.findViewById(R.id.img);
        img.setBackgroundResource(R.mipmap.add_img_bg);
        addimgView.findViewById(R.id.imglayout).setLayoutParams(imgParams);
        // The add tile never shows a delete icon, and neither do the picture tiles, which use a
        // long press instead.
        hideDeleteIcon(addimgView);
        addimgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With 6 pictures the picker is opened for up to 3 more; at 9 the toast is shown
                // instead.
                if (imglist.size() >= MAX_IMG) {
                    ToastUtil.showToast(context, getResources().getString(R.string.add_img_ts), Toast.LENGTH_SHORT);
                } else {
                    showSelectDialogs(MAX_IMG - imglist.size());
                }
            }
        });
        // An empty list with type 1 adds nothing and only draws the grid, so pictures already in
        // imglist stay.
        setImglayout(new ArrayList<String>(), 1);
    }

    /**
     * type 1 appends paths to imglist; any other type only redraws (imglist already changed).
     * A long press on a picture offers to delete it.
     */
    public void setImglayout(List<String> paths, int type) {
        // The paths != imglist check stops the list from being appended to itself, which would
        // double every entry.
        if (type == 1 && paths != null && paths != imglist) {
            imglist.addAll(paths);
        }
        if (myLayout == null) {
            myLayout = findViewById(R.id.mylayout);
        }
        if (myLayout == null) {
            return;
        }
        // Without the tile, addImg is run, and it calls back here with an empty list to draw; the
        // paths have already been appended above, so they are not added twice.
        if (addimgView == null) {
            addImg();
            return;
        }
        // Every call rebuilds the grid from imglist, so a position captured below always matches
        // the list as drawn.
        myLayout.removeAllViews();
        for (int i = 0; i < imglist.size(); i++) {
            View item = mInflater.inflate(R.layout.addimg_item_layout, null);
            ImageView img = item.findViewById(R.id.img);
            GlideUtils.disPlayImage(context, imglist.get(i), img);
            item.findViewById(R.id.imglayout).setLayoutParams(imgParams);
            hideDeleteIcon(item);
            final int pos = i;
            img.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showDelDialogs(pos);
                    return true;
                }
            });
            myLayout.addView(item);
        }
        // At 9 pictures the add tile is left out, so no further picture can be added.
        if (imglist.size() < MAX_IMG) {
            myLayout.addView(addimgView);
        }
    }

    private void hideDeleteIcon(View item) {
        View del = item.findViewById(R.id.delete);
        if (del != null) {
            del.setVisibility(View.GONE);
        }
    }

    /** Asks whether to delete picture pos of imglist, then redraws the grid. */
    public void showDelDialogs(final int pos) {
        // The deletion dialog reuses the chooser's ids: the camera view shows the question, and
        // the album view confirms.
        final ScoreDialog dialog = new ScoreDialog(context, R.layout.select_del_dialog, R.style.dialog_more_style);
        dialog.setParamsBotton();
        dialog.show();
        TextView text = dialog.findViewById(R.id.camera);
        if (text != null) {
            text.setText(getResources().getString(R.string.del_img_ts));
        }
        dialog.findViewById(R.id.album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The position is checked again because imglist may have changed while the dialog
                // was open.
                if (pos >= 0 && pos < imglist.size()) {
                    imglist.remove(pos);
                }
                // Type 2 redraws only, as the removal has already been done on imglist.
                setImglayout(imglist, 2);
            }
        });
        dialog.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setWindowAnimations(R.style.dialog_more_style);
    }

    /** Camera (1001) or album of up to max pictures (2, "select_result"). */
    public void showSelectDialogs(final int max) {
        showChooser(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Album picker with request code 2, limited to max pictures.
                MultiImageSelectorActivity.startSelect((Activity) context, 2, max, 1);
            }
        });
    }

    /** One picture: camera (1001, read from cameraUri) or the system gallery (1002, data.getData()). */
    public void showDialogs() {
        showChooser(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                // Picks one picture from the shared image store; the chosen URI comes back with
                // request code 1002.
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startForResult(intent, 1002);
            }
        });
    }

    /** One picture: camera (1001, read from cameraUri) or the album (2, "select_result"). */
    public void showNewDialogs() {
        showChooser(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same album picker with request code 2, limited to one picture.
                MultiImageSelectorActivity.startSelect((Activity) context, 2, 1, 1);
            }
        });
    }

    /** The bottom chooser: "camera" takes a photo, "album" runs onAlbum, "back" cancels. */
    private void showChooser(final View.OnClickListener onAlbum) {
        final ScoreDialog dialog = new ScoreDialog(context, R.layout.select_camera_dialog1, R.style.dialog_more_style);
        dialog.setParamsBotton();
        dialog.show();
        dialog.findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The chooser is dismissed before the camera opens, so it is not showing when the
                // result returns.
                openCamera();
            }
        });
        dialog.findViewById(R.id.album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onAlbum.onClick(v);
            }
        });
        dialog.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setWindowAnimations(R.style.dialog_more_style);
    }

    /** Starts the camera writing to a new file in IMG_FILE_PATH (cameraPath, cameraUri); result 1001. */
    private void openCamera() {
        // The result of mkdirs is not checked; the capture relies on the folder existing
        // afterwards.
        File dir = new File(Configs.IMG_FILE_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The name comes from the capture time to the second, so two captures within the same
        // second share one file.
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".jpg";
        cameraPath = Configs.IMG_FILE_PATH + name;
        File file = new File(cameraPath);
        // cameraUri is always this file URI, even when the camera is given the FileProvider URI
        // below.
        cameraUri = Uri.fromFile(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri output = cameraUri;
        // From Android N on, a file URI in an intent throws FileUriExposedException, so the camera
        // gets a content URI with read and write grants; the authority has to match the provider
        // the manifest declares.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                output = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (IllegalArgumentException e) {
                // getUriForFile throws IllegalArgumentException when no provider covers the file;
                // the file URI is then used instead.
                output = cameraUri;
            }
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        startForResult(intent, 1001);
    }

    private void startForResult(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // Shown when no installed app handles the camera or gallery intent.
            ToastUtil.showToast(context, "没有可用的应用", Toast.LENGTH_SHORT);
        }
    }

    public boolean fileIsExists(String path) {
        // False when the path fails TextUtil.isValidate or no file exists there.
        return TextUtil.isValidate(path) && new File(path).exists();
    }

    /** Deletes the file, or the folder with everything in it. */
    public void delFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // listFiles returns null for a plain file, which ends the recursion; children go first
        // because a folder that is not empty cannot be deleted, and the result of delete is
        // ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delFile(child);
            }
        }
        file.delete();
    }

    public void setMyLocationListener(MyLocationListener listener) {
        this.myLocationListener = listener;
    }

    /** One location fix through AMap; the result goes to the listener of setMyLocationListener. */
    public void initLocation() {
        try {
            // The client is built once and reused, so repeated calls keep its options and
            // listener.
            if (locationClient == null) {
                locationClient = new AMapLocationClient(getApplicationContext());
                AMapLocationClientOption option = new AMapLocationClientOption();
                option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                // One-shot mode: each startLocation gives a single high-accuracy fix, with the
                // address included.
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
            // Each call starts another one-shot fix on the same client.
            locationClient.startLocation();
        } catch (Throwable t) {
            // A failure to build or start the client is passed on as a failed location, so the
            // listener still gets an answer.
            deliverLocation(failedLocation(t));
        }
    }

    private void deliverLocation(AMapLocation location) {
        if (myLocationListener == null) {
            return;
        }
        // Error code 0 means success; a null location, including one from failedLocation, goes to
        // getLocationFail as null.
        if (location != null && location.getErrorCode() == 0) {
            myLocationListener.getLocationSuccess(location);
        } else {
            myLocationListener.getLocationFail(location);
        }
    }

    /** A location carrying the failure, or null if even that cannot be built. */
    private static AMapLocation failedLocation(Throwable t) {
        try {
            AMapLocation location = new AMapLocation("");
            // Marked as an initialisation failure, with the throwable's text as the error
            // information.
            location.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_INIT);
            location.setErrorInfo(String.valueOf(t));
            return location;
        } catch (Throwable e) {
            return null;
        }
    }

    /** The width the view wants, measured now (it may not be laid out yet). */
    public int getViewWidth(View view) {
        // UNSPECIFIED on both axes ignores the parent's limits, so a wrap_content TextView reports
        // the full width of its text.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredWidth();
    }

    /** Focuses the edit box and opens the soft keyboard for it. */
    public void showSoftInputFromWindow(Activity activity, EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        // The window's keyboard state is set as well as the direct request, so the keyboard also
        // shows if showSoftInput comes too early for the view.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
