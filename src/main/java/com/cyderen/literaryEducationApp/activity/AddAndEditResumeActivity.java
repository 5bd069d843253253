/*
 * Shows one resume loaded by id and, when flag is 2 or 3, lets the user edit it; other flags give
 * a read-only view whose right header button collects instead of deleting. Each request goes
 * through JsonUtils with a numeric tag, and every reply reaches the one httpCallback, which
 * switches on that tag. Edits resend the whole bean through editResume under tag 133, so bean must
 * already hold the loaded resume. An image pick sets imgType, is compressed, uploaded on a worker
 * thread, reported to uploadHandler, saved with tag 133, and written into bean only when that
 * reply arrives, with upType choosing the field.
 */
package com.cyderen.literaryEducationApp.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.bean.CollectBean;
import com.cyderen.literaryEducationApp.bean.DegreeListBean;
import com.cyderen.literaryEducationApp.bean.ExperienceListBean;
import com.cyderen.literaryEducationApp.bean.PostListBean;
import com.cyderen.literaryEducationApp.bean.ResumeDetailBean;
import com.cyderen.literaryEducationApp.bean.SalaryListBean;
import com.cyderen.literaryEducationApp.impl.HttpCallback;
import com.cyderen.literaryEducationApp.util.BizService;
import com.cyderen.literaryEducationApp.util.FileUtils;
import com.cyderen.literaryEducationApp.util.GlideUtils;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.NoticeObserver;
import com.cyderen.literaryEducationApp.util.PutObjectSample;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.TimeRender;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.util.UserInfoUtil;
import com.cyderen.literaryEducationApp.view.CircleImageView;
import com.cyderen.literaryEducationApp.view.LoadDialog;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileWithBitmapCallback;

import io.reactivex.functions.Consumer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/******************************************************************************
 [Summary]:
 添加简历或者编辑简历
 ******************************************************************************/
public class AddAndEditResumeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * In edit mode tapping the avatar itself starts the same pick as mEditHeadImg; in read-only
     * mode the click handler ignores it because of the flag check.
     */
    private CircleImageView mHeadImg;//头像
    private TextView mEditHeadImg;//编辑头像
    private TextView mNameText;//姓名
    private LinearLayout mEditBaseInfoLinear;//编辑基本信息
    private TextView mSexText;//性别
    private TextView mJyText;//经验
    private TextView mBirthdayText;//生日
    private TextView mZwText;//职位
    private TextView mXlText;//学历
    private TextView mXzText;//薪资
    private TextView mAddrText;//居住地址
    private LinearLayout jlGroupLinear;//工作经历
    private LinearLayout mJlEditLinear;//编辑工作经历
    private LinearLayout mZsLinear;//证书LinearLayout
    private ImageView mZsImg;//证书照片
    private RelativeLayout mZsRela;//证书ReLayout
    private ImageView mZsAddImg;//添加证书
    private LinearLayout mZsEditLinear;//编辑证书
    private TextView mLxPhoneText;//电话号码
    private LinearLayout mLxEditLinear;//编辑联系方式
    private TextView mLxEmailText;//邮箱
    private TextView mLxQqText;//QQ
    private RelativeLayout mLxWxRela;//微信二维码
    private LinearLayout mLxWxEditLinear;//编辑微信
    private ImageView mLxWxQrImg;//微信二维码
    private ImageView mLxWxQrAddImg;//添加微信二维码
    /**
     * Hidden together with the other edit entry points whenever flag is neither 2 nor 3, so the
     * visibility switch can only be reached in edit mode.
     */
    private LinearLayout qxLinear;//权限
    private ImageView mLxCheckImg;//联系方式对外可见

    /**
     * Created in initView; every image pick first requests CAMERA and WRITE_EXTERNAL_STORAGE
     * through it, and the picker opens only when the emitted value is true, so a refusal silently
     * does nothing.
     */
    private RxPermissions rxPermissions;
    /**
     * Fetched and initialised with the application context in initView, before any click can start
     * an image upload.
     */
    private BizService bizService;

    /**
     * Kept as a field so the confirm and cancel listeners of the delete popup can dismiss it;
     * initDelWindow replaces it with a new popup each time it runs.
     */
    private PopupWindow popupWindow;

    /**
     * Null until the detail reply (tag 121) arrives, or an empty ResumeDetailBean if that request
     * fails. Most edit handlers check it for null and show data_error1 instead of sending. It is
     * changed in place by sub-activity results and by the 133 reply, and every editResume call
     * resends all of its fields.
     */
    private ResumeDetailBean bean;
    /**
     * Read from the intent extra "id"; a missing extra makes it null, which TextUtil.isValidate
     * checks before the detail request. The delete request also sends this value, not bean.id.
     */
    private String id = "";
    /**
     * 2 and 3 unlock every edit control and make the right header button delete; any other value,
     * including the default 0, gives the read-only view with a collect button.
     */
    private int flag = 0;//从哪个界面跳转过来

    /**
     * Filled by the replies to tags 117, 118, 119 and 124 sent at startup; each stays null until
     * its reply arrives and is handed to BaseInfoActivity as it is at that moment.
     */
    private List<PostListBean> postList;
    private List<ExperienceListBean> experienceList;
    private List<SalaryListBean> salaryList;
    private List<DegreeListBean> degreeList;

    /**
     * Set just before showNewDialogs once permission is granted, and read by setImgShow after
     * compression, so it decides which preview and which upload code the picture gets; a value of
     * 0 makes setImgShow do nothing.
     */
    private int imgType = 0;//1头像 2证书 3微信二维码
    /**
     * Paths of the compressed local files; setImgShow sets them, and the certificate and QR clear
     * buttons reset the matching one to an empty string.
     */
    private String headImgPath = "";//头像本地路径
    private String zsImgPath = "";//证书本地路径
    private String wxImgPath = "";//微信二维码本地路径
    /**
     * Mirrors bean.is_public: true for "1", false for anything else. The check image, this flag
     * and bean.is_public are toggled together.
     */
    private boolean is_public = false;//联系方式是否对外可见
    /**
     * Holds the collection state last confirmed by the server; the header label is flipped before
     * the collect reply and restored from this flag when that reply is not "200".
     */
    private boolean isCollect = false;//当前简历是否被收藏

    /**
     * Remote URLs taken from uploadHandler messages; they wait here until a successful 133 reply
     * copies the one chosen by upType into bean.
     */
    private String zsImgUrl = "";//网络证书图片
    private String wxImgUrl = "";//网络微信二维码
    private String headImgUrl = "";//网络头像
    //头像上传成功后继续上传证书和微信二维码
    private Handler headImgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    headImgUrl = (String) msg.obj;
                    upFile();
                    break;
                default:
                    LoadDialog.dismiss(context);
                    ToastUtil.showToast(context, getResources().getString(R.string.up_data_fail), 0);
                    break;
            }
        }
    };
    //0无 1头像 2证书 3微信二维码
    private int upType = 0;

    //上传文件 1 头像上传成功 2 证书上传成功 3 微信二维码上传成功
    private Handler uploadHandler = new Handler() {
        // Created during field initialisation on the main thread, so messages posted by the worker
        // threads in setImgShow are handled on the main thread and may touch views. A what of 1, 2
        // or 3 carries the uploaded file's URL in obj; any other value is treated as a failed
        // upload.
        @Override
        public void handleMessage(Message msg) {
            // Without a loaded resume there is nothing to attach the avatar to, so the loading
            // dialog opened by setImgShow is closed and data_error1 is shown.
            if (msg.what == 1) {
                if (bean == null) {
                    LoadDialog.dismiss(context);
                    ToastUtil.showToast(context, getResources().getString(R.string.data_error1), 0);
                    return;
                }
                // upType is set before sending so the shared 133 reply knows the avatar changed;
                // the new URL goes only into the request, while bean.avatar keeps the old value
                // until that reply succeeds.
                upType = 1;
                headImgUrl = (String) msg.obj;
                JsonUtils.editResume(context, userBean.token, bean.id, bean.realname, bean.phone, headImgUrl, bean.experience_id, bean.degree_id, bean.salary_id, bean.birth_date, bean.province, bean.city, bean.region, bean.sex, bean.qq, bean.wx, bean.email, bean.wx_qr_code, bean.certificate_photos, bean.is_public, 133, httpCallback);
            } else if (msg.what == 2) {
                // The new URL replaces the certificate_photos argument for this request only, so
                // any earlier comma-separated list is replaced whole; bean.certificate_photos is
                // updated by the 133 reply.
                zsImgUrl = (String) msg.obj;
                upType = 2;
                JsonUtils.editResume(context, userBean.token, bean.id, bean.realname, bean.phone, bean.avatar, bean.experience_id, bean.degree_id, bean.salary_id, bean.birth_date, bean.province, bean.city, bean.region, bean.sex, bean.qq, bean.wx, bean.email, bean.wx_qr_code, zsImgUrl, bean.is_public, 133, httpCallback);
            } else if (msg.what == 3) {
                // Same pattern for the WeChat QR code: the new URL is passed in the QR slot and
                // committed to bean.wx_qr_code only by a successful 133 reply.
                wxImgUrl = (String) msg.obj;
                upType = 3;
                JsonUtils.editResume(context, userBean.token, bean.id, bean.realname, bean.phone, bean.avatar, bean.experience_id, bean.degree_id, bean.salary_id, bean.birth_date, bean.province, bean.city, bean.region, bean.sex, bean.qq, bean.wx, bean.email, wxImgUrl, bean.certificate_photos, bean.is_public, 133, httpCallback);
            } else {
                // Closes the dialog opened by setImgShow and reports up_data_fail; upType and bean
                // are left unchanged, while the local preview already shows the picked image.
                LoadDialog.dismiss(context);
                ToastUtil.showToast(context, getResources().getString(R.string.up_data_fail), 0);
            }
        }
    };

    //微信二维码
    private Handler wxImgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                wxImgUrl = (String) msg.obj;
                updata();
            } else {
                LoadDialog.dismiss(context);
                ToastUtil.showToast(context, getResources().getString(R.string.up_data_fail), 0);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_and_edit_resume_activity);
        // initView uses headTitle, headRight, context and userBean without assigning them, so init
        // and initStat must run first.
        init();
        initStat();
        initView();
    }

    private void initView() {
        // A missing intent extra leaves id null and flag 0, which falls into the read-only branch
        // below.
        if (getIntent() != null) {
            id = getIntent().getStringExtra("id");
            flag = getIntent().getIntExtra("flag", 0);
        }
        // Example: flag 3 with id "7" gives add_resume, flag 2 gives edit_resume, and flag 3
        // without a valid id falls through to resume_details.
        if (TextUtil.isValidate(id) && flag == 3) {
            //新增简历
            headTitle.setText(getResources().getString(R.string.add_resume));
        } else if (flag == 2) {
            headTitle.setText(getResources().getString(R.string.edit_resume));
        } else {
            headTitle.setText(getResources().getString(R.string.resume_details));
        }

        rxPermissions = new RxPermissions(this);
        bizService = BizService.instance();//cos服务
        bizService.init(context.getApplicationContext());//cos服务

        mHeadImg = findViewById(R.id.add_and_edit_resume_activity_head_img);
        mEditHeadImg = findViewById(R.id.add_and_edit_resume_activity_edit_head_img);
        mNameText = findViewById(R.id.add_and_edit_resume_activity_name);
        mEditBaseInfoLinear = findViewById(R.id.add_and_edit_resume_activity_edit_base_info);
        mSexText = findViewById(R.id.add_and_edit_resume_activity_sex);
        mJyText = findViewById(R.id.add_and_edit_resume_activity_jy);
        mBirthdayText = findViewById(R.id.add_and_edit_resume_activity_birthday);
        mZwText = findViewById(R.id.add_and_edit_resume_activity_zw);
        mXlText = findViewById(R.id.add_and_edit_resume_activity_xl);
        mXzText = findViewById(R.id.add_and_edit_resume_activity_xz);
        mAddrText = findViewById(R.id.add_and_edit_resume_activity_addr);
        jlGroupLinear = findViewById(R.id.add_and_edit_resume_activity_jl_group);
        mJlEditLinear = findViewById(R.id.add_and_edit_resume_activity_jl_edit);
        mZsLinear = findViewById(R.id.add_and_edit_resume_activity_zs_linear);
        mZsImg = findViewById(R.id.add_and_edit_resume_activity_zs_img);
        mZsRela = findViewById(R.id.add_and_edit_resume_activity_zs_rela);
        mZsAddImg = findViewById(R.id.add_and_edit_resume_activity_zs_add_img);
        mZsEditLinear = findViewById(R.id.add_and_edit_resume_activity_zs_edit);
        mLxPhoneText = findViewById(R.id.add_and_edit_resume_activity_lx_phone);
        mLxEditLinear = findViewById(R.id.add_and_edit_resume_activity_lx_edit);
        mLxEmailText = findViewById(R.id.add_and_edit_resume_activity_lx_email);
        mLxQqText = findViewById(R.id.add_and_edit_resume_activity_lx_qq);
        mLxWxRela = findViewById(R.id.add_and_edit_resume_activity_wx_rela);
        mLxWxEditLinear = findViewById(R.id.add_and_edit_resume_activity_lx_wx_edit);
        mLxWxQrImg = findViewById(R.id.add_and_edit_resume_activity_lx_wx_qr);
        mLxWxQrAddImg = findViewById(R.id.add_and_edit_resume_activity_wx_add_img);
        qxLinear = findViewById(R.id.add_and_edit_resume_activity_qx_linear);
        mLxCheckImg = findViewById(R.id.add_and_edit_resume_activity_lx_check);

        // Outside edit mode the edit entry points are hidden, and each click case also checks
        // flag, so views that stay visible, such as mHeadImg, do nothing when tapped.
        if (flag == 2 || flag == 3) {
        } else {
            mEditHeadImg.setVisibility(View.GONE);
            mEditBaseInfoLinear.setVisibility(View.GONE);
            mJlEditLinear.setVisibility(View.GONE);
            mLxEditLinear.setVisibility(View.GONE);
            qxLinear.setVisibility(View.GONE);
        }

        mHeadImg.setOnClickListener(this);
        mEditHeadImg.setOnClickListener(this);
        mEditBaseInfoLinear.setOnClickListener(this);
        mJlEditLinear.setOnClickListener(this);
        mZsEditLinear.setOnClickListener(this);
        mZsRela.setOnClickListener(this);
        mLxEditLinear.setOnClickListener(this);
        mLxWxRela.setOnClickListener(this);
        mLxCheckImg.setOnClickListener(this);
        headLeft.setOnClickListener(this);
        headRight.setOnClickListener(this);
        mLxWxEditLinear.setOnClickListener(this);
        // The four lookup lists are requested in every mode and on every start, whether or not an
        // id was passed; their replies only store the lists.
        JsonUtils.positionList(context, "", "1", 117, httpCallback);
        JsonUtils.experienceList(context, 118, httpCallback);
        JsonUtils.salaryList(context, 119, httpCallback);
        JsonUtils.degreeList(context, 124, httpCallback);
        // Without a valid id no detail is requested, so bean stays null and the handlers that
        // check it show data_error1 instead of editing.
        if (TextUtil.isValidate(id)) {
            if (flag == 2 || flag == 3) {
                headRight.setVisibility(View.VISIBLE);
                headRightText.setText(getResources().getString(R.string.del));
            } else {
                headRight.setVisibility(View.GONE);
            }
            // httpCallback closes this dialog when the 121 reply arrives, whatever its code.
            LoadDialog.show(context, getResources().getString(R.string.loading));
            JsonUtils.resumeDetail(context, userBean.token, id, 121, httpCallback);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_and_edit_resume_activity_head_img:
                // Only when all requested permissions are granted is imgType set to 1 and the
                // picker opened; the result returns through onActivityResult as request 2 or 1001.
                if (flag == 2 || flag == 3) {
                    rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) throws Exception {
                            if (granted) {
                                imgType = 1;
                                showNewDialogs();
                            }
                        }
                    });
                }
                break;
            case R.id.add_and_edit_resume_activity_edit_head_img:
                if (flag == 2 || flag == 3) {
                    rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) throws Exception {
                            if (granted) {
                                imgType = 1;
                                showNewDialogs();
                            }
                        }
                    });
                }
                break;
            case R.id.add_and_edit_resume_activity_edit_base_info:
                // Editing base info needs the loaded bean; the lookup lists go along so
                // BaseInfoActivity can offer choices, and its answer returns as request 101 with
                // result code 200.
                if (bean != null) {
                    if (flag == 2 || flag == 3) {
                        Intent intent = new Intent(context, BaseInfoActivity.class);
                        intent.putExtra("ResumeDetailBean", bean);
                        intent.putExtra("PostList", (Serializable) postList);
                        intent.putExtra("ExperienceList", (Serializable) experienceList);
                        intent.putExtra("DegreeList", (Serializable) degreeList);
                        intent.putExtra("SalaryList", (Serializable) salaryList);
                        startActivityForResult(intent, 101);
                    }
                } else {
                    ToastUtil.showToast(context, getResources().getString(R.string.data_error1), 0);
                }
                break;
            case R.id.add_and_edit_resume_activity_jl_edit:
                if (flag == 2 || flag == 3) {
                    // The bean is passed even when still null; the returned work-history list
                    // arrives as request 102 and only rebuilds the rows on screen.
                    Intent intent = new Intent(context, WorkHistoryListActivity.class);
                    intent.putExtra("ResumeDetailBean", bean);
                    startActivityForResult(intent, 102);
                }
                break;
            case R.id.add_and_edit_resume_activity_zs_rela:
                if (flag == 2 || flag == 3) {
                    if (bean != null) {
                        // The picker opens only while no certificate is stored; once one is set,
                        // the user must first clear it with mZsEditLinear before picking another.
                        if (TextUtil.isEmpty(bean.certificate_photos)) {
                            rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean granted) throws Exception {
                                    if (granted) {
                                        imgType = 2;
                                        showNewDialogs();
                                    }
                                }
                            });
                        }
                    }
                }
                break;
            case R.id.add_and_edit_resume_activity_zs_edit:
                if (flag == 2 || flag == 3) {
                    // The local path and views are reset at once, then an empty certificate_photos
                    // is saved with tag 133; the reply commits an image field only when upType is
                    // 1, 2 or 3.
                    zsImgPath = "";
                    mZsImg.setVisibility(View.GONE);
                    mZsEditLinear.setVisibility(View.GONE);
                    mZsAddImg.setVisibility(View.VISIBLE);
                    if (bean != null) {
                        LoadDialog.show(context, getResources().getString(R.string.loading));
                        bean.certificate_photos = "";
                        JsonUtils.editResume(context, userBean.token, bean.id, bean.realname, bean.phone, bean.avatar, bean.experience_id, bean.degree_id, bean.salary_id, bean.birth_date, bean.province, bean.city, bean.region, bean.sex, bean.qq, bean.wx, bean.email, bean.wx_qr_code, bean.certificate_photos, bean.is_public, 133, httpCallback);
                    }
                }
                break;
            case R.id.add_and_edit_resume_activity_lx_edit:
                if (flag == 2 || flag == 3) {
                    if (bean != null) {
                        Intent intent = new Intent(context, ContactWayActivity.class);
                        intent.putExtra("ResumeDetailBean", bean);
                        startActivityForResult(intent, 103);
                    } else {
                        ToastUtil.showToast(context, getResources().getString(R.string.data_error1), 0);
                    }
                }
                break;
            case R.id.add_and_edit_resume_activity_wx_rela:
                if (flag == 2 || flag == 3) {
                    if (bean != null) {
                        // Works like the certificate area: the QR picker opens only while
                        // bean.wx_qr_code is empty.
                        if (TextUtil.isEmpty(bean.wx_qr_code)) {
                            rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean granted) throws Exception {
                                    if (granted) {
                                        imgType = 3;
                                        showNewDialogs();
                                    }
                                }
                            });
                        }
                    }
                }
                break;
            case R.id.add_and_edit_resume_activity_lx_wx_edit:
                if (flag == 2 || flag == 3) {
                    // Clears the QR code locally and saves an empty wx_qr_code with tag 133,
                    // mirroring the certificate clear button.
                    wxImgPath = "";
                    mLxWxQrImg.setVisibility(View.GONE);
                    mLxWxEditLinear.setVisibility(View.GONE);
                    mLxWxQrAddImg.setVisibility(View.VISIBLE);
                    if (bean != null) {
                        LoadDialog.show(context, getResources().getString(R.string.loading));
                        bean.wx_qr_code = "";
                        JsonUtils.editResume(context, userBean.token, bean.id, bean.realname, bean.phone, bean.avatar, bean.experience_id, bean.degree_id, bean.salary_id, bean.birth_date, bean.province, bean.city, bean.region, bean.sex, bean.qq, bean.wx, bean.email, bean.wx_qr_code, bean.certificate_photos, bean.is_public, 133, httpCallback);
                    }
                }
                break;
            case R.id.add_and_edit_resume_activity_lx_check:
                if (flag == 2 || flag == 3) {
                    if (bean != null) {
                        // Visibility can only change when at least one contact way exists;
                        // example: phone, email, qq and QR code all empty gives the
                        // contact_way_null toast and nothing else happens.
                        if (TextUtil.isEmpty(bean.phone) && TextUtil.isEmpty(bean.email) && TextUtil.isEmpty(bean.qq) && TextUtil.isEmpty(bean.wx_qr_code)) {
                            ToastUtil.showToast(context, getResources().getString(R.string.contact_way_null), 0);
                        } else {
                            // Icon, flag and bean field flip together, e.g. false becomes true and
                            // bean.is_public becomes "1"; the whole resume is then saved under tag
                            // 133 without opening a loading dialog.
                            if (!is_public) {
                                mLxCheckImg.setBackgroundResource(R.drawable.jl_check_img_press);
                            } else {
                                mLxCheckImg.setBackgroundResource(R.drawable.jl_check_img);
                            }
                            is_public = !is_public;
                            if (is_public) {
                                bean.is_public = "1";
                            } else {
                                bean.is_public = "-1";
                            }
                            JsonUtils.editResume(context, userBean.token, bean.id, bean.realname, bean.phone, bean.avatar, bean.experience_id, bean.degree_id, bean.salary_id, bean.birth_date, bean.province, bean.city, bean.region, bean.sex, bean.qq, bean.wx, bean.email, bean.wx_qr_code, bean.certificate_photos, bean.is_public, 133, httpCallback);
                        }
                    } else {
                        ToastUtil.showToast(context, getResources().getString(R.string.data_error1), 0);
                    }
                }
                break;
            case R.id.head_left:
                finish();
                break;
            case R.id.head_right:
                // In edit mode the right button deletes after a confirmation popup; otherwise it
                // collects, re-reading the stored user so a login made after this screen opened is
                // seen.
                if (flag == 2 || flag == 3) {
                    initDelWindow(view);
                } else {
                    userBean = UserInfoUtil.getUserBean(context);
                    if (userBean == null || !TextUtil.isValidate(userBean.token)) {
                        ToastUtil.showToast(context, getResources().getString(R.string.no_login), 0);
                        startActivity(new Intent(context, LoginActivity.class));
                    } else {
                        if (bean != null) {
                            String status = "";
                            // The label flips before the request; if the reply code is not "200",
                            // httpCallback restores it from isCollect, which changes only on
                            // success. Status "-1" removes the collection and "1" adds it.
                            if (isCollect) {
                                status = "-1";
                                setRightText(R.string.collect);
                            } else {
                                setRightText(R.string.cancel_collect);
                                status = "1";

                            }
                            JsonUtils.userCollect(context, userBean.token, bean.id, "6", status, 19, httpCallback);
                        } else {
                            ToastUtil.showToast(context, getResources().getString(R.string.data_error1), 0);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 先上传wx二维码和证书
     */
    private void upFile() {
        if (TextUtil.isValidate(zsImgPath) && TextUtil.isValidate(wxImgPath)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String filename = FileUtils.getFileName(zsImgPath);
                    String cosPath = "/" + userBean.uid + "/advert/Image/" + filename;
                    PutObjectSample.putObjectForSamllFile(cosPath, zsImgPath, 1, uploadHandler);
                }
            }).start();
        } else if (TextUtil.isValidate(zsImgPath) && TextUtil.isEmpty(wxImgPath)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String filename = FileUtils.getFileName(zsImgPath);
                    String cosPath = "/" + userBean.uid + "/advert/Image/" + filename;
                    PutObjectSample.putObjectForSamllFile(cosPath, zsImgPath, 2, uploadHandler);
                }
            }).start();

        } else if (TextUtil.isEmpty(zsImgPath) && TextUtil.isValidate(wxImgPath)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String filename = FileUtils.getFileName(wxImgPath);
                    String cosPath = "/" + userBean.uid + "/advert/Image/" + filename;
                    PutObjectSample.putObjectForSamllFile(cosPath, wxImgPath, 3, uploadHandler);
                }
            }).start();
        } else {
            updata();
        }
    }

    /**
     * 添加简历
     */
    private void updata() {
        JsonUtils.addResume(context, userBean.token, bean.realname, bean.phone, headImgUrl, bean.experience_id, bean.degree_id, bean.salary_id, bean.birth_date, bean.province, bean.city, bean.region, bean.sex, bean.qq, bean.wx, bean.email, wxImgUrl, zsImgUrl, "-1", 132, httpCallback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Sub-activity results use result code 200, while image picks use RESULT_OK in the switch
        // below, which runs for every request code after this chain.
        if (requestCode == 101 && resultCode == 200 && data != null) {
            if (bean != null) {
                // Each base-info value arrives as its own extra and overwrites bean before the
                // labels are redrawn; a missing extra becomes null.
                bean.realname = data.getStringExtra("realname");
                bean.sex = data.getStringExtra("sex");//性别 1 男 2 女
                bean.birth_date = data.getStringExtra("birth_date");//出生时间
                bean.position_id = data.getStringExtra("position_id");//意向岗位id
                bean.position_name = data.getStringExtra("position_name");//意向岗位名称
                bean.degree_id = data.getStringExtra("degree_id");//学历id
                bean.degree_name = data.getStringExtra("degree_name");//学历名称
                bean.experience_id = data.getStringExtra("experience_id");//工作经验id
                bean.experience_name = data.getStringExtra("experience_name");//工作经验名称
                bean.salary_id = data.getStringExtra("salary_id");//理想的月收入id
                bean.salary_name = data.getStringExtra("salary_name");//理想的月收入名称
                bean.province = data.getStringExtra("province");//省
                bean.city = data.getStringExtra("city");//市
                bean.region = data.getStringExtra("region");//区
                mNameText.setText(bean.realname);
                // Sex "1" shows man and "2" shows woman; any other value leaves the previous label
                // on screen.
                if (bean.sex.equals("1")) {
                    mSexText.setText(getResources().getString(R.string.man));
                } else if (bean.sex.equals("2")) {
                    mSexText.setText(getResources().getString(R.string.woman));
                }
                mBirthdayText.setText(bean.birth_date);
                mZwText.setText(bean.position_name);
                mXlText.setText(bean.degree_name);
                mJyText.setText(bean.experience_name);
                // The address is the three parts joined by single spaces, e.g. province "A", city
                // "B", region "C" gives "A B C".
                mAddrText.setText(bean.province + " " + bean.city + " " + bean.region);
            }
        } else if (requestCode == 102 && resultCode == 200 && data != null) {
            // The rows are rebuilt from scratch from the returned list; inside the loop the name
            // bean is the local work-history item, not the resume field.
            List<ResumeDetailBean.UndergoListBean> list = (List<ResumeDetailBean.UndergoListBean>) data.getSerializableExtra("list");
            jlGroupLinear.removeAllViews();
            if (TextUtil.isValidate(list)) {
                for (int i = 0; i < list.size(); i++) {
                    ResumeDetailBean.UndergoListBean bean = list.get(i);
                    View view = mInflater.inflate(R.layout.work_jl_view_item, null);
                    TextView timeText = view.findViewById(R.id.work_jl_view_item_time);
                    TextView companyText = view.findViewById(R.id.work_jl_view_item_company);
                    TextView contentText = view.findViewById(R.id.work_jl_view_item_content);
                    // An end_time of "0" marks an ongoing job and is shown as the formatted start
                    // followed by "-至今"; otherwise both ends go through TimeRender.getStrTime7.
                    if (bean.end_time.equals("0")) {
                        timeText.setText(TimeRender.getStrTime7(bean.start_time) + "-至今");
                    } else {
                        timeText.setText(TimeRender.getStrTime7(bean.start_time) + "-" + TimeRender.getStrTime7(bean.end_time));
                    }
                    companyText.setText(bean.company_name);
                    contentText.setText(bean.content);
                    jlGroupLinear.addView(view);
                }
            }
        } else if (requestCode == 103 && resultCode == 200 && data != null) {
            if (bean != null) {
                // Only phone, qq and email come back from ContactWayActivity; they overwrite bean
                // and the three labels.
                bean.phone = data.getStringExtra("phone");
                bean.qq = data.getStringExtra("qq");
                bean.email = data.getStringExtra("email");
                mLxPhoneText.setText(bean.phone);
                mLxQqText.setText(bean.qq);
                mLxEmailText.setText(bean.email);
            }
        }
        switch (requestCode) {
            case 2://选择照片
                if (resultCode == Activity.RESULT_OK) {
                    List<String> pathList = new ArrayList<String>();
                    // Paths under "select_result" are moved into pathList, emptying the returned
                    // list as they go; only the first path is compressed and used.
                    List<String> mSelectPath = data.getStringArrayListExtra("select_result");
                    if (mSelectPath != null && mSelectPath.size() > 0) {
                        Iterator<String> stuIter = mSelectPath.iterator();
                        while (stuIter.hasNext()) {
                            String url = stuIter.next();
                            pathList.add(url);
                            stuIter.remove();
                        }
                    }
                    if (TextUtil.isValidate(pathList)) {
                        //图片压缩
                        Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
                        // Compression writes a new file; that output path, not the gallery path,
                        // is what setImgShow previews and uploads.
                        options.size = 300;
                        Tiny.getInstance().source(pathList.get(0)).asFile().withOptions(options).compress(new FileWithBitmapCallback() {
                            @Override
                            public void callback(boolean isSuccess, Bitmap bitmap, String outfile) {
                                // The compressed file and bitmap are passed on only when
                                // compression succeeded.
                                if (isSuccess) {
                                    setImgShow(bitmap, outfile);
                                }
                            }
                        });
                    }
                }
                break;
            case 1001://拍照
                // For a camera capture the image is read from cameraUri, not from the returned
                // intent, which may or may not be null.
                if (resultCode == Activity.RESULT_OK) {
                    //图片压缩
                    Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
                    options.size = 300;
                    Tiny.getInstance().source(cameraUri).asFile().withOptions(options).compress(new FileWithBitmapCallback() {
                        @Override
                        public void callback(boolean isSuccess, Bitmap bitmap, String outfile) {
                            if (isSuccess) {
                                setImgShow(bitmap, outfile);
                            }
                        }
                    });
                }
                break;
            default:
                break;
        }
        // The superclass still receives every result after the handling above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 设置图片
     *
     * @param bitmap
     * @param outfile
     */
    private void setImgShow(Bitmap bitmap, final String outfile) {
        // Each branch stores the compressed path, shows a local preview, opens the loading dialog
        // and uploads on a new thread with an upload code equal to imgType, so uploadHandler
        // routes the URL to the same field.
        if (imgType == 1) {
            headImgPath = outfile;
            GlideUtils.disPlayImgAvder(context, outfile, mHeadImg);
            LoadDialog.show(context, getResources().getString(R.string.loading));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String filename = FileUtils.getFileName(headImgPath);
                    // The storage key is the user's uid, a fixed folder and the file name; for uid
                    // 42 and file a.jpg it is /42/advert/Image/a.jpg.
                    String cosPath = "/" + userBean.uid + "/advert/Image/" + filename;
                    PutObjectSample.putObjectForSamllFile(cosPath, headImgPath, 1, uploadHandler);
                }
            }).start();
        } else if (imgType == 2) {
            zsImgPath = outfile;
            GlideUtils.disPlayImage(context, outfile, mZsImg);
            // Showing the clear button and hiding the add image right away marks the certificate
            // as set, even before the upload and save succeed.
            mZsEditLinear.setVisibility(View.VISIBLE);
            mZsAddImg.setVisibility(View.GONE);
            LoadDialog.show(context, getResources().getString(R.string.loading));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String filename = FileUtils.getFileName(zsImgPath);
                    String cosPath = "/" + userBean.uid + "/advert/Image/" + filename;
                    PutObjectSample.putObjectForSamllFile(cosPath, zsImgPath, 2, uploadHandler);
                }
            }).start();
        } else if (imgType == 3) {
            wxImgPath = outfile;
            GlideUtils.disPlayImage(context, outfile, mLxWxQrImg);
            // Same swap for the QR code: the clear button appears and the add image hides as soon
            // as the preview is shown.
            mLxWxEditLinear.setVisibility(View.VISIBLE);
            mLxWxQrAddImg.setVisibility(View.GONE);
            LoadDialog.show(context, getResources().getString(R.string.loading));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String filename = FileUtils.getFileName(wxImgPath);
                    String cosPath = "/" + userBean.uid + "/advert/Image/" + filename;
                    PutObjectSample.putObjectForSamllFile(cosPath, wxImgPath, 3, uploadHandler);
                }
            }).start();
        }
    }

    /**
     * 删除简历
     */
    public void initDelWindow(final View v) {
        // Builds a full-screen focusable popup from del_pop_view; confirming sends the delete
        // request with tag 131, whose reply closes this activity.
        View view = LayoutInflater.from(context).inflate(R.layout.del_pop_view, null);
        TextView titleText = view.findViewById(R.id.title);
        TextView sureText = view.findViewById(R.id.del_pop_view_sure);
        TextView cancelText = view.findViewById(R.id.del_pop_view_cancel);
        titleText.setText(context.getResources().getString(R.string.del_resume));

        //如果想让PopupWindow里面的内容可以点击，让popupwindow获取焦点即可
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        //是否允许PopupWindow的范围超过屏幕范围
        popupWindow.setClippingEnabled(false);
        popupWindow.setContentView(view);
        //是否允许PopupWindow的范围超过屏幕范围
        popupWindow.setClippingEnabled(false);
        //一定要设置该属性，否则PopupWindow内的按键不会响应
        popupWindow.setFocusable(true);
        //在外部点击消失
        popupWindow.setOutsideTouchable(true);
        // 设置弹出窗体的背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //获取控件位置
        int[] location = new int[2];
        v.getLocationOnScreen(location);

        //测量弹窗内容的宽高
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        //设置popupwindow显示的位置，参数依次是参照view，gravity，x轴的偏移量，y轴的偏移量
        v.getLocationOnScreen(location);
        // Gravity 0 with no offsets places the full-screen popup at the top left of the window
        // that holds v.
        popupWindow.showAtLocation(v, 0, 0, 0);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        //sure
        sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is closed before the request so only the loading dialog stays on
                // screen while the delete is in flight.
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                LoadDialog.show(context, getResources().getString(R.string.loading));
                JsonUtils.delResume(context, userBean.token, id, 131, httpCallback);
            }
        });
        //cancel
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    /******************************************************************************

     [Summary]:
     网络请求回调
     ******************************************************************************/
    HttpCallback httpCallback = new HttpCallback() {
        @Override
        public void onResult(int requestType, Object[] objs) {
            // Every reply closes the loading dialog, including the lookup replies, which never
            // opened it.
            LoadDialog.dismiss(context);
            // objs[1] is the status code string: "200" is success with the data in objs[0], "-1"
            // goes to netError, and any other code shows objs[2] as a message.
            String code = (String) objs[1];
            // Undoes the label flip made in onClick when the collect request fails, since
            // isCollect was not changed.
            if (requestType == 19 && !code.equals("200")) {
                setRightText(isCollect ? R.string.cancel_collect : R.string.collect);
            }
            if (code.equals("200")) {
                switch (requestType) {
                    case 19://收藏
                        List<CollectBean> collectList = (List<CollectBean>) objs[0];
                        // The first returned CollectBean decides the new state; an empty list
                        // leaves isCollect unchanged.
                        if (collectList != null && collectList.size() > 0) {
                            CollectBean collectBean = collectList.get(0);
                            //状态值，1已收藏
                            if (collectBean.status.equals("1")) {
                                isCollect = true;
                                ToastUtil.showToast(context, getResources().getString(R.string.collect_success), 0);
                            } else {
                                isCollect = false;
                                ToastUtil.showToast(context, getResources().getString(R.string.cancel_collect_success), 0);
                            }
                        }
                        break;
                    case 124:
                        degreeList = (List<DegreeListBean>) objs[0];
                        break;
                    case 119:
                        salaryList = (List<SalaryListBean>) objs[0];
                        break;
                    case 118:
                        experienceList = (List<ExperienceListBean>) objs[0];
                        break;
                    case 117:
                        postList = (List<PostListBean>) objs[0];
                        break;
                    case 121://简历详情
                        // Only the first resume in the list is used; an empty list leaves bean and
                        // the views unchanged.
                        List<ResumeDetailBean> resultList = (List<ResumeDetailBean>) objs[0];
                        if (TextUtil.isValidate(resultList)) {
                            bean = resultList.get(0);
                            GlideUtils.disPlayImgAvder(context, bean.avatar, mHeadImg);
                            mNameText.setText(bean.realname);
                            // Same sex mapping as the base-info result: "1" man, "2" woman, others
                            // leave the label as it was.
                            if (bean.sex.equals("1")) {
                                mSexText.setText(getResources().getString(R.string.man));
                            } else if (bean.sex.equals("2")) {
                                mSexText.setText(getResources().getString(R.string.woman));
                            }
                            mJyText.setText(bean.experience_name);//工作经验
                            // birth_date is reformatted in place, so later editResume calls and
                            // BaseInfoActivity receive the formatted value rather than the raw
                            // one.
                            bean.birth_date = TimeRender.getStrTime5(bean.birth_date);
                            mBirthdayText.setText(bean.birth_date);
                            mZwText.setText(bean.position_name);
                            mXlText.setText(bean.degree_name);
                            mXzText.setText(bean.salary_name);
                            // The collect label is set only in read-only mode, because in edit
                            // mode the same button is the delete button.
                            if (flag != 2 && flag != 3) {
                                if (bean.collect) {//是否收藏 true 收藏 false 未收藏
                                    isCollect = true;
                                    setRightText(R.string.cancel_collect);
                                } else {
                                    isCollect = false;
                                    setRightText(R.string.collect);
                                }
                            }
                            mAddrText.setText(bean.province + " " + bean.city + " " + bean.region);
                            jlGroupLinear.removeAllViews();
                            // The rows use the same layout and time rules as the 102 result
                            // branch.
                            if (TextUtil.isValidate(bean.undergo_list)) {
                                for (int i = 0; i < bean.undergo_list.size(); i++) {
                                    ResumeDetailBean.UndergoListBean bean1 = bean.undergo_list.get(i);
                                    View view = mInflater.inflate(R.layout.work_jl_view_item, null);
                                    TextView timeText = view.findViewById(R.id.work_jl_view_item_time);
                                    TextView companyText = view.findViewById(R.id.work_jl_view_item_company);
                                    TextView contentText = view.findViewById(R.id.work_jl_view_item_content);

                                    if (bean1.end_time.equals("0")) {
                                        timeText.setText(TimeRender.getStrTime7(bean1.start_time) + "-至今");
                                    } else {
                                        timeText.setText(TimeRender.getStrTime7(bean1.start_time) + "-" + TimeRender.getStrTime7(bean1.end_time));
                                    }
                                    companyText.setText(bean1.company_name);
                                    contentText.setText(bean1.content);
                                    jlGroupLinear.addView(view);
                                }
                            }
                            if (TextUtil.isValidate(bean.certificate_photos)) {
                                // Only the first comma-separated URL is shown; example: "u1,u2"
                                // shows u1. For ",u2" the first entry is empty and the whole
                                // certificate section is hidden, and a value of only commas such
                                // as ",," splits to an empty array and takes the branch below.
                                String[] imgs = bean.certificate_photos.split(",");
                                if (imgs != null && imgs.length > 0) {
                                    if (TextUtil.isValidate(imgs[0])) {
                                        GlideUtils.disPlayImage(context, imgs[0], mZsImg);
                                        mZsEditLinear.setVisibility(View.VISIBLE);
                                        mZsAddImg.setVisibility(View.GONE);
                                    } else {
                                        mZsLinear.setVisibility(View.GONE);
                                    }
                                } else {
                                    if (flag == 2 || flag == 3) {
                                        //证书
                                    } else {
                                        mZsLinear.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                if (flag == 2 || flag == 3) {
                                    //证书
                                } else {
                                    mZsLinear.setVisibility(View.GONE);
                                }
                            }
                            mLxPhoneText.setText(bean.phone);
                            mLxEmailText.setText(bean.email);
                            mLxQqText.setText(bean.qq);
                            // The add image is hidden first; the branch below shows the QR preview
                            // and clear button only when a QR code is stored.
                            mLxWxQrAddImg.setVisibility(View.GONE);
                            if (TextUtil.isValidate(bean.wx_qr_code)) {
                                mLxWxRela.setVisibility(View.VISIBLE);
                                GlideUtils.disPlayImage(context, bean.wx_qr_code, mLxWxQrImg);
                                mLxWxEditLinear.setVisibility(View.VISIBLE);
                                mLxWxQrAddImg.setVisibility(View.GONE);
                            } else {
                                // In edit mode the QR area stays visible even without a QR code so
                                // it can still be tapped to pick one.
                                if (flag == 2 || flag == 3) {
                                } else {
                                    mLxWxRela.setVisibility(View.GONE);
                                }
                            }
                            // is_public uses "1" for visible; any other value, such as "-1", shows
                            // the unchecked icon.
                            if (bean.is_public.equals("1")) {//是否对外可见标识，1是，-1否
                                is_public = true;
                                mLxCheckImg.setBackgroundResource(R.drawable.jl_check_img_press);
                            } else {
                                is_public = false;
                                mLxCheckImg.setBackgroundResource(R.drawable.jl_check_img);
                            }
                        }
                        break;
                    case 131://删除简历
                        //更新我的简历
                        NoticeObserver.getInstance().notifyObservers("NOTIFY_DELRESUME", "");
                        ToastUtil.showToast(context, getResources().getString(R.string.del_success), 0);
                        finish();
                        break;
                    case 133:
                        // The new URL is written into bean only now, after the server accepted it,
                        // so a failed save leaves bean on the old value.
                        if (upType == 1) {
                            bean.avatar = headImgUrl;
                            GlideUtils.disPlayImage(context, headImgUrl, mHeadImg);
                        } else if (upType == 2) {
                            bean.certificate_photos = zsImgUrl;
                            GlideUtils.disPlayImage(context, zsImgUrl, mZsImg);
                        } else if (upType == 3) {
                            bean.wx_qr_code = wxImgUrl;
                            GlideUtils.disPlayImage(context, wxImgUrl, mLxWxQrImg);
                        }
                        // Resetting upType keeps a later 133 reply, such as a visibility toggle,
                        // from committing the same image again.
                        upType = 0;
                        ToastUtil.showToast(context, getResources().getString(R.string.change_success), 0);
                        //更新我的简历
                        NoticeObserver.getInstance().notifyObservers("NOTIFY_DELRESUME", "");
                        break;
                    default:
                        break;
                }
            } else if (code.equals("-1")) {
                // A failed detail load replaces bean with an empty ResumeDetailBean, so later
                // clicks that check for null go ahead with blank fields instead of showing
                // data_error1.
                if (requestType == 121) {
                    bean = new ResumeDetailBean();
                }
                netError();
            } else {
                if (requestType == 121) {
                    bean = new ResumeDetailBean();
                }
                // For codes other than "200" and "-1", objs[2] is shown to the user as it comes
                // from the server.
                ToastUtil.showToast(context, (String) objs[2], 0);
            }
        }
    };
}
