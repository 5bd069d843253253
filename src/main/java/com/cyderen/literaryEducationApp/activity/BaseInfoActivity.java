/*
 * Screen for filling in the basic section of a resume: name, sex, birth month, desired position,
 * degree, experience, salary and a province-city-region address. It starts from an optional
 * ResumeDetailBean and option lists passed in the launching Intent. When the bean is present the
 * form is prefilled and saving edits that resume; otherwise saving adds a new one. Each row opens
 * a picker whose selection sets both a display text and an id field, and the save button checks
 * those fields before sending them through JsonUtils. Replies arrive in one shared callback that
 * switches on the request number sent with each call, and the address picker is fed from a bundled
 * JSON asset parsed once at start-up.
 */
package com.cyderen.literaryEducationApp.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.bean.ChooseAreaBean;
import com.cyderen.literaryEducationApp.bean.ChooseCityBean;
import com.cyderen.literaryEducationApp.bean.ChooseProvinceBean;
import com.cyderen.literaryEducationApp.bean.DegreeListBean;
import com.cyderen.literaryEducationApp.bean.ExperienceListBean;
import com.cyderen.literaryEducationApp.bean.PostListBean;
import com.cyderen.literaryEducationApp.bean.ResumeDetailBean;
import com.cyderen.literaryEducationApp.bean.SalaryListBean;
import com.cyderen.literaryEducationApp.impl.HttpCallback;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.NoticeObserver;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.TimeRender;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;
import com.cyderen.literaryEducationApp.view.ScoreDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 页面描述：完善简历基本信息
 */
public class BaseInfoActivity extends BaseActivity implements View.OnClickListener {

    private EditText mNameEdit;
    private TextView mSexText;
    private LinearLayout mSexLinear;
    private TextView mBirthdayText;
    private LinearLayout mBirthdayLinear;
    private TextView mZwText;
    private LinearLayout mZwLinear;
    private TextView mXlText;
    private LinearLayout mXlLinear;
    private TextView mJyText;
    private LinearLayout mJyLinear;
    private TextView mXzText;
    private LinearLayout mXzLinear;
    private TextView mAddrText;
    private LinearLayout mAddrLinear;
    /**
     * Sex code sent to the server: "1" shows the man label and "2" the woman label. It defaults to
     * "1", so a new resume saved without using the sex dialog is sent with "1".
     */
    private String sex = "1";
    /**
     * Date the birthday picker opens on. It starts as the current time in initView and is replaced
     * by every confirmed selection, so reopening the picker shows the last pick.
     */
    private Date mStartDate;
    /**
     * Provinces parsed from the address asset. options1Items is later pointed at this same list,
     * so both names refer to one object.
     */
    private ArrayList<ChooseProvinceBean> chooseProvinceBeen = new ArrayList<ChooseProvinceBean>();
    private ArrayList<ChooseProvinceBean> options1Items = new ArrayList<ChooseProvinceBean>();
    /**
     * Second and third address levels, indexed in step with the provinces: options2Items.get(p)
     * holds the city names of province p, and options3Items.get(p).get(c) holds the region names
     * of city c in that province.
     */
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<ArrayList<String>>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<ArrayList<ArrayList<String>>>();
    /**
     * Address parts and option ids that are actually submitted. The save check tests these rather
     * than the visible texts, and in edit mode they start from the bean.
     */
    private String province = "";
    private String city = "";
    private String region = "";
    private String position_id = "";
    private String experience_id = "";
    private String salary_id = "";
    private String degree_id = "";
    /**
     * Last chosen indices in the address picker, handed back as its default selection the next
     * time it opens. They start at 0 even when the form is prefilled from a bean.
     */
    private int dqPos1;
    private int dqPos2;
    private int dqPos3;
    //获取传过来的数据
    private List<PostListBean> postList;
    /**
     * Option lists from the Intent. Each stays null when its extra is absent and is then filled by
     * the callback after the first tap on its row.
     */
    private List<DegreeListBean> degreeList;
    private List<ExperienceListBean> experienceList;
    private List<SalaryListBean> salaryList;
    /**
     * Resume being edited. When non-null, saving takes the edit path, and this bean supplies the
     * fields the screen does not show, such as phone, avatar and contact details.
     */
    private ResumeDetailBean bean;

    /**
     * Last chosen indices for the position picker (two levels) and for the experience, salary and
     * degree pickers, used as each picker's default selection when it reopens.
     */
    private int postPos1;
    private int postPos2;
    private int experiencePos1;
    private int salaryPos1;
    private int degreePos1;

    /**
     * Copies of the visible texts, taken when save is tapped. The edit reply puts them into the
     * result Intent, so they must be set before the request is sent.
     */
    private String realname = "";
    private String birth_date = "";
    private String position_name = "";
    private String degree_name = "";
    private String experience_name = "";
    private String salary_name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView looks up its views. init and initStat run first,
        // and the header views used in initView are inherited from BaseActivity.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_info_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        //获取传过来的数据
        if (getIntent() != null) {
            // Each extra is cast without a check. A missing key yields null, which later triggers
            // a network fetch for that list or, for the bean, selects add mode.
            bean = (ResumeDetailBean) getIntent().getSerializableExtra("ResumeDetailBean");
            postList = (List<PostListBean>) getIntent().getSerializableExtra("PostList");
            experienceList = (List<ExperienceListBean>) getIntent().getSerializableExtra("ExperienceList");
            salaryList = (List<SalaryListBean>) getIntent().getSerializableExtra("SalaryList");
            degreeList = (List<DegreeListBean>) getIntent().getSerializableExtra("DegreeList");
        }

        headTitle.setText(getResources().getString(R.string.base_info));
        headRight.setVisibility(View.VISIBLE);
        headRightImg.setVisibility(View.GONE);
        headRightText.setVisibility(View.VISIBLE);
        headRightText.setText(getResources().getString(R.string.save));
        mNameEdit = (EditText) findViewById(R.id.base_info_activity_name);
        mSexText = (TextView) findViewById(R.id.base_info_activity_sex);
        mSexLinear = (LinearLayout) findViewById(R.id.base_info_activity_sex_linear);
        mBirthdayText = (TextView) findViewById(R.id.base_info_activity_birthday);
        mBirthdayLinear = (LinearLayout) findViewById(R.id.base_info_activity_birthday_linear);
        mJyText = (TextView) findViewById(R.id.base_info_activity_jy);
        mJyLinear = (LinearLayout) findViewById(R.id.base_info_activity_jy_linear);
        mXzText = (TextView) findViewById(R.id.base_info_activity_xz);
        mXzLinear = (LinearLayout) findViewById(R.id.base_info_activity_xz_linear);
        mAddrText = (TextView) findViewById(R.id.base_info_activity_addr);
        mAddrLinear = (LinearLayout) findViewById(R.id.base_info_activity_addr_linear);
        mZwText = (TextView) findViewById(R.id.base_info_activity_zw);
        mZwLinear = (LinearLayout) findViewById(R.id.base_info_activity_zw_linear);
        mXlText = (TextView) findViewById(R.id.base_info_activity_xl);
        mXlLinear = (LinearLayout) findViewById(R.id.base_info_activity_xl_linear);

        // Edit mode copies the ids and address into the fields that save checks, then shows the
        // names. The name texts only serve display and the result Intent.
        if (bean != null) {
            position_id = bean.position_id;
            degree_id = bean.degree_id;
            experience_id = bean.experience_id;
            salary_id = bean.salary_id;
            province = bean.province;
            city = bean.city;
            region = bean.region;
            sex = bean.sex;
            mNameEdit.setText(bean.realname);
            // Any sex code other than "1" is shown with the woman label.
            if (bean.sex.equals("1")) {
                mSexText.setText(getResources().getString(R.string.man));
            } else {
                mSexText.setText(getResources().getString(R.string.woman));
            }
            // A date containing a dash is shown as it stands, and any other value is passed
            // through TimeRender.getStrTime5 before display. Nothing is shown when isValidate
            // rejects the value.
            if (TextUtil.isValidate(bean.birth_date)) {
                if (bean.birth_date.contains("-")) {
                    mBirthdayText.setText(bean.birth_date);
                } else {
                    mBirthdayText.setText(TimeRender.getStrTime5(bean.birth_date));
                }
            }
            mJyText.setText(bean.experience_name);
            mXzText.setText(bean.salary_name);
            // The address line is filled only when a province is present. Its parts are joined
            // with single spaces, the same format the address picker writes.
            if (TextUtil.isValidate(bean.province)) {
                mAddrText.setText(bean.province + " " + bean.city + " " + bean.region);
            }
            mZwText.setText(bean.position_name);
            mXlText.setText(bean.degree_name);
        }

        headLeft.setOnClickListener(this);
        headRight.setOnClickListener(this);
        mSexLinear.setOnClickListener(this);
        mBirthdayLinear.setOnClickListener(this);
        mZwLinear.setOnClickListener(this);
        mXlLinear.setOnClickListener(this);
        mJyLinear.setOnClickListener(this);
        mXzLinear.setOnClickListener(this);
        mAddrLinear.setOnClickListener(this);

        // The birthday picker starts from today for both new and prefilled resumes.
        mStartDate = new Date(System.currentTimeMillis());
        // The address tree is loaded here so the address picker has data by the time its row is
        // tapped. The asset is read on the main thread during creation.
        initJsonData();
    }

    @Override
    public void onClick(View view) {
        // Each row opens its own chooser. Rows backed by server lists fetch the list first when it
        // is still null.
        switch (view.getId()) {
            case R.id.base_info_activity_sex_linear://性别
                showSexDialogs();
                break;
            case R.id.base_info_activity_birthday_linear://出生年月
                // The picker shows only the year and month wheels. The chosen date is stored for
                // the next open and displayed as formatted by TimeRender.dateToStr1.
                Calendar startCal = Calendar.getInstance();
                startCal.setTime(mStartDate);
                TimePickerView pvTime = new TimePickerView.Builder(context, new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        mStartDate = date;
                        String time = TimeRender.dateToStr1(date);
                        mBirthdayText.setText(time);
                    }
                })
                        .setType(new boolean[]{true, true, false, false, false, false})
                        .setDate(startCal)
                        .setOutSideCancelable(true)
                        .build();
                pvTime.show(true);
                break;
            case R.id.base_info_activity_zw_linear://意向职位
                // When the list was not passed in, a tap starts a fetch with request number 117
                // and shows a loading dialog. The callback only stores the list, so the user taps
                // again to see the picker. Degree (124), experience (118) and salary (119) follow
                // the same pattern.
                if (postList == null) {
                    LoadDialog.show(context, getResources().getString(R.string.loading));
                    JsonUtils.positionList(context, "", "1", 117, httpCallback);
                } else {
                    showPostPickerView(postList);
                }

                break;
            case R.id.base_info_activity_xl_linear://学历
                if (degreeList == null) {
                    LoadDialog.show(context, getResources().getString(R.string.loading));
                    JsonUtils.degreeList(context, 124, httpCallback);
                } else {
                    showDegreeListPickerView(degreeList);
                }
                break;
            case R.id.base_info_activity_jy_linear://经验
                if (experienceList == null) {
                    LoadDialog.show(context, getResources().getString(R.string.loading));
                    JsonUtils.experienceList(context, 118, httpCallback);
                } else {
                    showExperiencePickerView(experienceList);
                }
                break;
            case R.id.base_info_activity_xz_linear://薪资
                if (salaryList == null) {
                    LoadDialog.show(context, getResources().getString(R.string.loading));
                    JsonUtils.salaryList(context, 119, httpCallback);
                } else {
                    showSalaryPickerView(salaryList);
                }

                break;
            case R.id.base_info_activity_addr_linear://意向地址
                showPickerView();
                break;
            case R.id.head_left://返回
                finish();
                break;
            case R.id.head_right://保存
                // Save reads the visible texts, then checks the required values in a fixed order.
                // Only the first missing value produces a toast, and nothing is sent.
                realname = mNameEdit.getText().toString().trim();
                birth_date = mBirthdayText.getText().toString().trim();
                position_name = mZwText.getText().toString().trim();
                degree_name = mXlText.getText().toString().trim();
                experience_name = mJyText.getText().toString().trim();
                salary_name = mXzText.getText().toString().trim();

                // Name and birthday are checked by their visible text, while position, degree,
                // experience and salary are checked by their ids. A shown name with an empty id
                // therefore still fails.
                if (TextUtil.isEmpty(realname)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.name_null), 0);
                } else if (TextUtil.isEmpty(birth_date)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.birthday_null), 0);
                } else if (TextUtil.isEmpty(position_id)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.post_null), 0);
                } else if (TextUtil.isEmpty(degree_id)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.degree_null), 0);
                } else if (TextUtil.isEmpty(experience_id)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.experience_null), 0);
                } else if (TextUtil.isEmpty(salary_id)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.salary_null), 0);
                } else if (TextUtil.isEmpty(province) || TextUtil.isEmpty(city) || TextUtil.isEmpty(region)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.area_null), 0);
                } else {
                    // The edit path sends the bean's id and passes its unseen fields (phone,
                    // avatar, qq, wx, email, code image, certificates, public flag) back
                    // unchanged. The reply comes back as number 133.
                    if (bean != null) {//编辑简历
                        LoadDialog.show(context, getResources().getString(R.string.loading));
                        JsonUtils.editResume(context, userBean.token, bean.id, realname,
                                bean.phone, bean.avatar, experience_id, degree_id, salary_id, birth_date, province, city, region, sex,
                                bean.qq, bean.wx, bean.email, bean.wx_qr_code, bean.certificate_photos, bean.is_public,
                                133, httpCallback);
                    } else {//添加简历
                        // The add path sends empty strings for the fields this screen does not
                        // collect and "-1" in the last field before the request number. The reply
                        // comes back as number 132.
                        LoadDialog.show(context, getResources().getString(R.string.loading));
                        JsonUtils.addResume(context, userBean.token, realname, "", "",
                                experience_id, degree_id, salary_id, birth_date, province, city, region, sex, "", "", "", "",
                                "", "-1", 132, httpCallback);
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * 性别选择弹框
     */
    public void showSexDialogs() {
        // Bottom-positioned dialog with three buttons. The one with id camera sets sex "1", album
        // sets "2", and back only closes it. Each choice closes the dialog before updating the
        // label.
        final ScoreDialog dialog = new ScoreDialog(context, R.layout.select_sex_dialog, R.style.dialog_more_style);
        dialog.setParamsBotton();
        dialog.show();
        dialog.findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                sex = "1";
                mSexText.setText(getResources().getString(R.string.man));
            }
        });
        dialog.findViewById(R.id.album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                sex = "2";
                mSexText.setText(getResources().getString(R.string.woman));
            }
        });
        dialog.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // The window animation is set on the dialog's window after show has been called.
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialog_more_style);
    }

    /**
     * 城市三级联动选择器
     */
    private void showPickerView() {// 弹出选择器
        // The listener receives one index per level. These index options1Items,
        // options2Items.get(p) and options3Items.get(p).get(c) in turn, so the three lists must
        // stay aligned.
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                dqPos1 = options1;
                dqPos2 = options2;
                dqPos3 = options3;
                String tx = options1Items.get(options1).getPickerViewText()
                        + options2Items.get(options1).get(options2)
                        + options3Items.get(options1).get(options2).get(options3);//省市区三级拼接字符串
                // Example: picking indices 2, 0, 1 stores the third province's text, its first
                // city and that city's second region, then shows them joined with spaces.
                province = options1Items.get(options1).getPickerViewText();
                city = options2Items.get(options1).get(options2);
                region = options3Items.get(options1).get(options2).get(options3);
                mAddrText.setText(province + " " + city + " " + region);
            }
        })
                .setTitleText("")
                .setSelectOptions(dqPos1, dqPos2, dqPos3)//设置默认选中项
                .setDividerColor(Color.GRAY)
                .setTextColorCenter(Color.GRAY) //设置选中项文字颜色
                .setContentTextSize(18)
                .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                .setCancelColor(Color.parseColor("#333333"))
                .setSubmitColor(Color.parseColor("#666666"))
                .setDividerColor(Color.parseColor("#d2d2d2"))
                .setTitleBgColor(Color.parseColor("#ffffff"))
                .build();
        // The three lists are passed together so the wheels cascade. If the province list is
        // empty, the picker has nothing to offer.
        pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
        pvOptions.show();
    }

    /**
     * 选择职位
     *
     * @param postList
     */
    private void showPostPickerView(final List<PostListBean> postList) {

        // Three parallel lists are built per top-level position: its name, its child names (an
        // empty list when it has none) and its raw children object, which may be the value
        // isValidate rejected.
        final List<String> postStrList = new ArrayList<>();
        final List<List<String>> childrenStrList = new ArrayList<>();
        final List<List<PostListBean.ChildrenBean>> childrenBeanList = new ArrayList<>();

        for (int i = 0; i < postList.size(); i++) {
            PostListBean postBean = postList.get(i);
            postStrList.add(postBean.name);

            //添加子菜单信息
            if (TextUtil.isValidate(postBean.children)) {
                List<String> list = new ArrayList<>();
                for (int j = 0; j < postBean.children.size(); j++) {
                    list.add(postBean.children.get(j).name);
                }
                childrenStrList.add(list);
            } else {
                childrenStrList.add(new ArrayList<String>());
            }
            // childrenBeanList keeps the original children object so the listener can look up ids
            // by the same indices as the wheels.
            childrenBeanList.add(postBean.children);
        }

        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                postPos1 = options1;
                postPos2 = options2;
                // A parent without valid children changes neither position_id nor the text, though
                // the stored indices still move.
                if (TextUtil.isValidate(childrenBeanList.get(options1))) {
                    position_id = childrenBeanList.get(options1).get(options2).id;
                    mZwText.setText(childrenBeanList.get(options1).get(options2).name);
                }
            }
        })
                .setTitleText("")
                .setSelectOptions(postPos1, postPos2)//设置默认选中项
                .setDividerColor(Color.GRAY)
                .setTextColorCenter(Color.GRAY) //设置选中项文字颜色
                .setContentTextSize(18)
                .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                .setCancelColor(Color.parseColor("#333333"))
                .setSubmitColor(Color.parseColor("#666666"))
                .setDividerColor(Color.parseColor("#d2d2d2"))
                .setTitleBgColor(Color.parseColor("#ffffff"))
                .build();
        // Two-level picker: the first wheel lists the parents, and the second lists the children
        // of the current parent.
        pvOptions.setPicker(postStrList, childrenStrList);//二级选择器
        pvOptions.show();
    }

    /**
     * 经验选择器
     *
     * @param experienceList
     */
    private void showExperiencePickerView(final List<ExperienceListBean> experienceList) {
        // The wheel shows names in list order, so the chosen index maps straight back to the bean
        // whose id is stored.
        final List<String> experienceStrList = new ArrayList<>();
        for (int i = 0; i < experienceList.size(); i++) {
            ExperienceListBean postBean = experienceList.get(i);
            experienceStrList.add(postBean.name);
        }
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                experiencePos1 = options1;
                experience_id = experienceList.get(options1).id;
                mJyText.setText(experienceList.get(options1).name);
            }
        })
                .setTitleText("")
                .setSelectOptions(experiencePos1)//设置默认选中项
                .setDividerColor(Color.GRAY)
                .setTextColorCenter(Color.GRAY) //设置选中项文字颜色
                .setContentTextSize(18)
                .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                .setCancelColor(Color.parseColor("#333333"))
                .setSubmitColor(Color.parseColor("#666666"))
                .setDividerColor(Color.parseColor("#d2d2d2"))
                .setTitleBgColor(Color.parseColor("#ffffff"))
                .build();
        pvOptions.setPicker(experienceStrList);//选择器
        pvOptions.show();
    }

    /**
     * 薪水选择器
     *
     * @param salaryList
     */
    private void showSalaryPickerView(final List<SalaryListBean> salaryList) {
        // Same index-to-bean mapping as the experience picker: the chosen salary's id and name are
        // stored.
        final List<String> salaryStrList = new ArrayList<>();
        for (int i = 0; i < salaryList.size(); i++) {
            SalaryListBean salaryBean = salaryList.get(i);
            salaryStrList.add(salaryBean.name);
        }
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                salaryPos1 = options1;
                salary_id = salaryList.get(options1).id;
                mXzText.setText(salaryList.get(options1).name);
            }
        })
                .setTitleText("")
                .setSelectOptions(salaryPos1)//设置默认选中项
                .setDividerColor(Color.GRAY)
                .setTextColorCenter(Color.GRAY) //设置选中项文字颜色
                .setContentTextSize(18)
                .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                .setCancelColor(Color.parseColor("#333333"))
                .setSubmitColor(Color.parseColor("#666666"))
                .setDividerColor(Color.parseColor("#d2d2d2"))
                .setTitleBgColor(Color.parseColor("#ffffff"))
                .build();
        pvOptions.setPicker(salaryStrList);//选择器
        pvOptions.show();
    }

    /**
     * 学历选择器
     *
     * @param degreeList
     */
    private void showDegreeListPickerView(final List<DegreeListBean> degreeList) {
        // Same single-level mapping again: the chosen degree's id and name are stored.
        final List<String> salaryStrList = new ArrayList<>();
        for (int i = 0; i < degreeList.size(); i++) {
            DegreeListBean salaryBean = degreeList.get(i);
            salaryStrList.add(salaryBean.name);
        }
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                degreePos1 = options1;
                degree_id = degreeList.get(options1).id;
                mXlText.setText(degreeList.get(options1).name);
            }
        })
                .setTitleText("")
                .setSelectOptions(degreePos1)//设置默认选中项
                .setDividerColor(Color.GRAY)
                .setTextColorCenter(Color.GRAY) //设置选中项文字颜色
                .setContentTextSize(18)
                .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                .setCancelColor(Color.parseColor("#333333"))
                .setSubmitColor(Color.parseColor("#666666"))
                .setDividerColor(Color.parseColor("#d2d2d2"))
                .setTitleBgColor(Color.parseColor("#ffffff"))
                .build();
        pvOptions.setPicker(salaryStrList);//选择器
        pvOptions.show();
    }

    /**
     * json文本信息的，获取province _ city _ region
     */
    private void initJsonData() {
        // 解析数据
        try {
            /**
             * 第一步,读取资源中的json文件并赋值
             */
            InputStreamReader isr = new InputStreamReader(getAssets().open("newcity.json"), "UTF-8");
            // Lines are appended without separators, so the JSON text becomes one string with its
            // newlines removed.
            BufferedReader br = new BufferedReader(isr);
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                builder.append(line);
            }
            br.close();
            isr.close();
            String msResult = builder.toString();
            // getJsonList returns an array whose first element is taken as the parsed province
            // list.
            List<ChooseProvinceBean> resultList = (List<ChooseProvinceBean>)
                    JsonUtils.getJsonList(msResult, ChooseProvinceBean.class)[0];
            chooseProvinceBeen.addAll(resultList);
        } catch (Exception e) {
            // Any read or parse failure is only logged. The province list then stays empty, and
            // the loops below add nothing.
            e.printStackTrace();
        }
        /**
         * 添加省市区数据
         */
        options1Items = chooseProvinceBeen;
        // For each province i, one city list and one list of region lists are built, then appended
        // at index i. Example: a province with two cities holding three and one regions gives
        // options2Items.get(i) a size of 2, and options3Items.get(i) holds lists of sizes 3 and 1.
        for (int i = 0; i < chooseProvinceBeen.size(); i++) {//遍历省份
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三极）
            for (int c = 0; c < chooseProvinceBeen.get(i).getList().size(); c++) {//遍历该省份的所有城市
                String CityName = chooseProvinceBeen.get(i).getList().get(c).getAreaName();
                CityList.add(CityName);//添加城市
                ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表
                // The region list of city c is appended at position c, keeping it aligned with the
                // city names.
                for (int x = 0; x < chooseProvinceBeen.get(i).getList().get(c).getList().size(); x++) {
                    String AreaName = chooseProvinceBeen.get(i).getList().get(c).getList().get(x).getAreaName();
                    City_AreaList.add(AreaName);//添加该城市所有地区数据
                }
                Province_AreaList.add(City_AreaList);//添加该省所有地区数据
            }
            /**
             * 添加城市数据
             */
            options2Items.add(CityList);
            /**
             * 添加地区数据
             */
            options3Items.add(Province_AreaList);
        }
    }

    /**
     * 网络请求回调
     */
    HttpCallback httpCallback = new HttpCallback() {
        @Override
        public void onResult(int requestType, Object[] objs) {
            // Every reply first closes the loading dialog. objs[1] holds the status code as a
            // string, objs[0] the parsed data, and objs[2] a message shown when the code is
            // neither "200" nor "-1".
            LoadDialog.dismiss(context);
            String code = (String) objs[1];
            if (code.equals("200")) {
                switch (requestType) {
                    case 124://学历
                        // List replies only store the data and open no picker.
                        degreeList = (List<DegreeListBean>) objs[0];
                        break;
                    case 118://经验
                        experienceList = (List<ExperienceListBean>) objs[0];
                        break;
                    case 119://薪水
                        salaryList = (List<SalaryListBean>) objs[0];
                        break;
                    case 133://编辑简历
                        ToastUtil.showToast(context, getResources().getString(R.string.change_success), 0);
                        // On edit success, the submitted values, ids and names, are returned to
                        // the caller with result code 200, and the screen closes.
                        Intent intent = new Intent();
                        intent.putExtra("realname", realname);
                        intent.putExtra("sex", sex);
                        intent.putExtra("birth_date", birth_date);
                        intent.putExtra("position_id", position_id);
                        intent.putExtra("position_name", position_name);
                        intent.putExtra("degree_id", degree_id);
                        intent.putExtra("degree_name", degree_name);
                        intent.putExtra("experience_id", experience_id);
                        intent.putExtra("experience_name", experience_name);
                        intent.putExtra("salary_id", salary_id);
                        intent.putExtra("salary_name", salary_name);
                        intent.putExtra("province", province);
                        intent.putExtra("city", city);
                        intent.putExtra("region", region);
                        setResult(200, intent);
                        finish();
                        break;
                    case 132://添加简历
                        // On add success with a non-empty result, observers are notified,
                        // AddAndEditResumeActivity is opened for the first returned resume with
                        // flag 3, and this screen closes. An empty result leaves the screen open
                        // with no message.
                        List<ResumeDetailBean> resultList = (List<ResumeDetailBean>) objs[0];
                        if (TextUtil.isValidate(resultList)) {
                            NoticeObserver.getInstance().notifyObservers("NOTIFY_ADDRESUME", "");
                            Intent intent1 = new Intent(context, AddAndEditResumeActivity.class);
                            intent1.putExtra("id", resultList.get(0).id);
                            intent1.putExtra("flag", 3);
                            startActivity(intent1);
                            finish();
                        }
                        break;
                    case 121://查看简历
                        List<ResumeDetailBean> resultList2 = (List<ResumeDetailBean>) objs[0];
                        if (TextUtil.isValidate(resultList2)) {
                            bean = resultList2.get(0);
                        }
                        break;
                    case 117://职位列表
                        postList = (List<PostListBean>) objs[0];
                        break;
                    default:
                        break;
                }
            } else if (code.equals("-1")) {
                // A "-1" code is passed to netError from the base class.
                netError();
            } else {
                ToastUtil.showToast(context, (String) objs[2], 0);
            }
        }
    };


}
