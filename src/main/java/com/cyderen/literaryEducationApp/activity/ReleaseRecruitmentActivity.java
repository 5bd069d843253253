/*
 * Gathers the fields of a job posting and submits it: the employer unit comes back from
 * SelectUnitActivity, position, experience, salary and degree come from option pickers, and the
 * area comes from a three-level picker built from a bundled JSON asset. The picker lists arrive
 * either in the launching Intent or through JsonUtils requests, and every request shown here
 * reports to the shared httpCallback, keyed by request type 117, 118, 119, 124 or 125. Each choice
 * is kept as an id string field, where empty means "not chosen", plus index fields that preselect
 * the previous choice when a picker reopens. Tapping the header's right button validates all
 * fields in a fixed order and sends them with JsonUtils.addJob.
 */
package com.cyderen.literaryEducationApp.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.bean.ChooseProvinceBean;
import com.cyderen.literaryEducationApp.bean.DegreeListBean;
import com.cyderen.literaryEducationApp.bean.ExperienceListBean;
import com.cyderen.literaryEducationApp.bean.JobListBean;
import com.cyderen.literaryEducationApp.bean.PostListBean;
import com.cyderen.literaryEducationApp.bean.SalaryListBean;
import com.cyderen.literaryEducationApp.impl.HttpCallback;
import com.cyderen.literaryEducationApp.util.AndroidBug5497Workaround;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.NoticeObserver;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 发布招聘页面
 */
public class ReleaseRecruitmentActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout unitLinear;
    private TextView unitText;
    private LinearLayout positionLinear;
    private TextView positionText;
    private EditText addrEdit;
    private EditText contentEdit;
    private ScrollView srcollView;

    private TextView experienceText;
    private LinearLayout experienceLinear;
    /**
     * Id of the chosen child position; it is set only when a second-level entry under a parent
     * that has children is picked, and the submit check rejects it while empty.
     */
    private String position_id = "";
    /**
     * Last picked parent and child indices, passed to setSelectOptions so the position picker
     * reopens on the previous choice.
     */
    private int postPos1, postPos2;
    /**
     * Position tree taken from the Intent or from request 117; null means it is not loaded yet, so
     * tapping the field fetches it instead of opening the picker.
     */
    private List<PostListBean> postList;

    /**
     * Experience selection: the id is checked on submit, the index preselects the picker, and a
     * null list triggers request 118 on tap.
     */
    private String experience_id = "";
    private int experiencePos1;
    private List<ExperienceListBean> experienceList;

    //学历
    private TextView xlText;
    private LinearLayout xlLinear;
    /**
     * Stays null until a request 124 succeeds; initView already sends one, so the list is usually
     * cached before the user taps the degree field.
     */
    private List<DegreeListBean> degreeList;
    private int degreePos1;
    private String degree_id = "";

    /**
     * Salary selection, handled like experience, with request 119 used when the list is null.
     */
    private String salary_id = "";
    private int salaryPos1;
    private LinearLayout salaryLinear;
    private TextView salaryText;
    private List<SalaryListBean> salaryList;
    private LinearLayout areaLinear;
    private TextView areaText;

    /**
     * While true, a successful degree reply only caches the list. Once it is false, any later
     * successful reply also opens the degree picker.
     */
    private boolean one = true;

    //选择地区
    private int dqPos1, dqPos2, dqPos3;                             //地区位置

    //选择地区
    private ArrayList<ChooseProvinceBean> chooseProvinceBeen = new ArrayList<>();
    /**
     * Replaced in initJsonData by the same list object as chooseProvinceBeen, so both names refer
     * to one province list.
     */
    private ArrayList<ChooseProvinceBean> options1Items = new ArrayList<>();
    /**
     * Index i holds the city names of province i, and options3Items[i][c] holds the area names of
     * city c in that province, so all three lists share the province index.
     */
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();

    /**
     * Names filled by the area picker; submit requires all three to be non-empty.
     */
    private String province = "", city = "", region = "";

    //选择归属单位或机构
    private String unit_id = "", org_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view has to be set before the workaround is given android.R.id.content and
        // before initView looks up views by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.release_recruitment_activity);
        AndroidBug5497Workaround.assistActivity(findViewById(android.R.id.content));
        init();
        initStat();
        initView();
    }

    /**
     * Every message it receives resets the ScrollView to the top; initView posts one with a 300 ms
     * delay.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            srcollView.scrollTo(0, 0);
        }


    };

    /**
     * Reads any preloaded lists from the Intent, binds views and listeners, starts the degree
     * prefetch, parses the local area data, and then schedules the scroll reset.
     */
    private void initView() {
        if (getIntent() != null) {
            // The extras may be absent, and then the fields stay null, which makes a tap on the
            // matching field fetch the list over the network.
            postList = (List<PostListBean>) getIntent().getSerializableExtra("PostList");
            experienceList = (List<ExperienceListBean>) getIntent().getSerializableExtra("ExperienceList");
            salaryList = (List<SalaryListBean>) getIntent().getSerializableExtra("SalaryList");
        }
        // The first entry of each list passed in the Intent is dropped before any picker sees it.
        // Lists fetched later through the callback are used whole.
        if (TextUtil.isValidate(postList)) {
            postList.remove(0);
        }

        if (TextUtil.isValidate(experienceList)) {
            experienceList.remove(0);
        }

        if (TextUtil.isValidate(salaryList)) {
            salaryList.remove(0);
        }
        headTitle.setText(getResources().getString(R.string.release_recruitment));
        headRightText.setText(getResources().getString(R.string.sure_release));
        srcollView = findViewById(R.id.scroll_view);
        unitLinear = findViewById(R.id.release_recruitment_activity_unit_linear);
        unitText = findViewById(R.id.release_recruitment_activity_unit_text);
        positionLinear = findViewById(R.id.release_recruitment_activity_position_linear);
        positionText = findViewById(R.id.release_recruitment_activity_position);
        experienceLinear = findViewById(R.id.release_recruitment_activity_experience_linear);
        experienceText = findViewById(R.id.release_recruitment_activity_experience);
        xlText = findViewById(R.id.release_recruitment_activity_xl);
        xlLinear = findViewById(R.id.release_recruitment_activity_xl_linear);
        salaryLinear = findViewById(R.id.release_recruitment_activity_salary_linear);
        salaryText = findViewById(R.id.release_recruitment_activity_salary);
        areaLinear = findViewById(R.id.release_recruitment_activity_area_linear);
        areaText = findViewById(R.id.release_recruitment_activity_area);
        addrEdit = findViewById(R.id.release_recruitment_activity_addr);
        contentEdit = findViewById(R.id.release_recruitment_activity_content);

        headLeft.setOnClickListener(this);
        headRight.setOnClickListener(this);
        unitLinear.setOnClickListener(this);
        positionLinear.setOnClickListener(this);
        experienceLinear.setOnClickListener(this);
        salaryLinear.setOnClickListener(this);
        xlLinear.setOnClickListener(this);
        areaLinear.setOnClickListener(this);
        // Prefetches degrees while "one" is still true, so a successful reply only stores
        // degreeList and no picker pops up unasked.
        JsonUtils.degreeList(context, 124, httpCallback);
        // Runs on the main thread and fills the three area option lists before the area picker can
        // be opened.
        initJsonData();
        handler.sendEmptyMessageDelayed(0, 300);
    }


    @Override
    public void onClick(View view) {
        // One handler serves the header buttons and every selector row, dispatching on the view
        // id.
        switch (view.getId()) {

            case R.id.head_right:
                // Trimmed, so text made only of spaces counts as empty in the checks below.
                String address = addrEdit.getText().toString().trim();
                String content = contentEdit.getText().toString().trim();
                // The checks run in a fixed order and only the first failure shows a toast. For
                // example, with a unit chosen but no position, only post_null appears, even if
                // every later field is empty too.
                if (TextUtil.isEmpty(unit_id)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.unit_org_null), 0);
                } else if (TextUtil.isEmpty(position_id)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.post_null), 0);
                } else if (TextUtil.isEmpty(experience_id)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.experience_null), 0);
                } else if (TextUtil.isEmpty(degree_id)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.degree_null), 0);
                } else if (TextUtil.isEmpty(salary_id)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.salary_null), 0);
                } else if (TextUtil.isEmpty(province) || TextUtil.isEmpty(city) || TextUtil.isEmpty(region)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.area_null), 0);
                } else if (TextUtil.isEmpty(address)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.address_null), 0);
                } else if (TextUtil.isEmpty(content)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.content_null1), 0);
                } else {
                    // The loading dialog stays up until httpCallback dismisses it on the request
                    // 125 reply.
                    LoadDialog.show(context, getResources().getString(R.string.loading));
                    JsonUtils.addJob(context, userBean.token, unit_id, position_id, experience_id, degree_id, salary_id, province, city, region, address, content, 125, httpCallback);
                }
                break;
            case R.id.head_left:
                finish();
                break;
            case R.id.release_recruitment_activity_area_linear:
                showPickerView();
                break;
            case R.id.release_recruitment_activity_experience_linear:
                // Lazy load: with no list cached, it shows a loader and fetches, and the 118 reply
                // then opens the picker itself.
                if (experienceList == null) {
                    LoadDialog.show(context, getResources().getString(R.string.loading));
                    JsonUtils.experienceList(context, 118, httpCallback);
                } else {
                    showExperiencePickerView(experienceList);
                }
                break;
            case R.id.release_recruitment_activity_salary_linear:
                if (salaryList == null) {
                    LoadDialog.show(context, getResources().getString(R.string.loading));
                    JsonUtils.salaryList(context, 119, httpCallback);
                } else {
                    showSalaryPickerView(salaryList);
                }
                break;
            case R.id.release_recruitment_activity_position_linear:
                if (postList == null) {
                    LoadDialog.show(context, getResources().getString(R.string.loading));
                    // The 117 reply stores postList and opens the position picker, so later taps
                    // reuse the cached tree.
                    JsonUtils.positionList(context, "", "1", 117, httpCallback);
                } else {
                    showPostPickerView(postList);
                }
                break;
            case R.id.release_recruitment_activity_unit_linear:
                Intent intent = new Intent(context, SelectUnitActivity.class);
                // Request code 101 is the one onActivityResult checks for when it reads the chosen
                // unit.
                intent.putExtra("flag", 3);
                startActivityForResult(intent, 101);
                break;
            case R.id.release_recruitment_activity_xl_linear:
                if (degreeList == null) {
                    // Cleared before the request is sent, so the reply to this tap opens the
                    // picker and does not only cache the list.
                    one = false;
                    LoadDialog.show(context, getResources().getString(R.string.loading));
                    JsonUtils.degreeList(context, 124, httpCallback);
                } else {
                    showDegreeListPickerView(degreeList);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only when SelectUnitActivity answers request 101 with result code 200; any other
        // combination leaves unit_id as it was.
        if (requestCode == 101 && resultCode == 200) {
            if (data != null) {
                // unit_id is what the submit check and addJob use; the unit name is only shown in
                // unitText.
                unit_id = data.getStringExtra("unit_id");
                String unit_name = data.getStringExtra("unit_name");
                org_id = data.getStringExtra("org_id");
                String org_name = data.getStringExtra("org_name");
                unitText.setText(unit_name);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //选择地点
    private void showPickerView() {// 弹出选择器
        // Three-level province/city/area picker that opens on the last chosen indices, so the
        // first opening starts at 0,0,0.
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Saved so that the next opening of the picker starts on this choice.
                dqPos1 = options1;
                dqPos2 = options2;
                dqPos3 = options3;
                String tx = options1Items.get(options1).getPickerViewText()
                        + options2Items.get(options1).get(options2)
                        + options3Items.get(options1).get(options2).get(options3);
                // Looks up each level through the shared province index and then the city index.
                // For example, options1=1, options2=0, options3=2 gives options1Items[1],
                // options2Items[1][0] and options3Items[1][0][2].
                province = options1Items.get(options1).getPickerViewText();
                city = options2Items.get(options1).get(options2);
                region = options3Items.get(options1).get(options2).get(options3);
                areaText.setText(province + " " + city + " " + region);
            }
        })
                .setTitleText("")
                .setSelectOptions(dqPos1, dqPos2, dqPos3)
                .setDividerColor(Color.GRAY)
                .setTextColorCenter(Color.GRAY) //设置选中项文字颜色
                .setContentTextSize(18)
                .setOutSideCancelable(true)
                .setCancelColor(Color.parseColor("#333333"))
                .setSubmitColor(Color.parseColor("#666666"))
                .setDividerColor(Color.parseColor("#d2d2d2"))
                .setTitleBgColor(Color.parseColor("#ffffff"))
                .build();

        // The three lists must have matching shapes; initJsonData builds them from the same
        // province list so the indices line up.
        pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
        pvOptions.show();
    }

    //选择岗位
    private void showPostPickerView(final List<PostListBean> postList) {// 弹出选择器
        // Builds two parallel lists: the parent names, and for each parent a list of child names,
        // which is empty when a parent has no children, so the second level has one entry per
        // parent.
        final List<String> postStrList = new ArrayList<>();
        final List<List<String>> childrenStrList = new ArrayList<>();
        final List<List<PostListBean.ChildrenBean>> childrenBeanList = new ArrayList<>();

        for (int i = 0; i < postList.size(); i++) {
            PostListBean postBean = postList.get(i);
            postStrList.add(postBean.name);
            if (TextUtil.isValidate(postBean.children)) {
                List<String> list = new ArrayList<>();
                for (int j = 0; j < postBean.children.size(); j++) {
                    list.add(postBean.children.get(j).name);
                }
                childrenStrList.add(list);
            } else {
                childrenStrList.add(new ArrayList<String>());
            }
            // The raw children are kept as they are, which may be null or empty, so the selection
            // code can read ids by the same indices.
            childrenBeanList.add(postBean.children);
        }

        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                postPos1 = options1;
                postPos2 = options2;
                // Picking a parent with no children leaves position_id and positionText unchanged.
                // Otherwise the id comes from the child at the chosen indices; for example,
                // options1=2, options2=0 gives children[0] of the third parent.
                if (TextUtil.isValidate(childrenBeanList.get(options1))) {
                    position_id = childrenBeanList.get(options1).get(options2).id;
                    positionText.setText(childrenBeanList.get(options1).get(options2).name);
                }
            }
        })
                .setTitleText("")
                .setSelectOptions(postPos1, postPos2)
                .setDividerColor(Color.GRAY)
                .setTextColorCenter(Color.GRAY) //设置选中项文字颜色
                .setContentTextSize(18)
                .setOutSideCancelable(true)
                .setCancelColor(Color.parseColor("#333333"))
                .setSubmitColor(Color.parseColor("#666666"))
                .setDividerColor(Color.parseColor("#d2d2d2"))
                .setTitleBgColor(Color.parseColor("#ffffff"))
                .build();

        pvOptions.setPicker(postStrList, childrenStrList);//二级选择器
        pvOptions.show();
    }

    //选择经验
    private void showExperiencePickerView(final List<ExperienceListBean> experienceList) {// 弹出选择器
        // Single-level picker over the experience names; the chosen index maps straight back to
        // the same list for the id.
        final List<String> experienceStrList = new ArrayList<>();

        for (int i = 0; i < experienceList.size(); i++) {
            ExperienceListBean postBean = experienceList.get(i);
            experienceStrList.add(postBean.name);
        }

        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                experiencePos1 = options1;
                // The index refers to the list passed to this method, which is the same list
                // object as the field when opened from onClick or the callback.
                experience_id = experienceList.get(options1).id;
                experienceText.setText(experienceList.get(options1).name);
            }
        })
                .setTitleText("")
                .setSelectOptions(experiencePos1)
                .setDividerColor(Color.GRAY)
                .setTextColorCenter(Color.GRAY) //设置选中项文字颜色
                .setContentTextSize(18)
                .setOutSideCancelable(true)
                .setCancelColor(Color.parseColor("#333333"))
                .setSubmitColor(Color.parseColor("#666666"))
                .setDividerColor(Color.parseColor("#d2d2d2"))
                .setTitleBgColor(Color.parseColor("#ffffff"))
                .build();

        pvOptions.setPicker(experienceStrList);//一级选择器
        pvOptions.show();
    }

    //选择薪酬
    private void showSalaryPickerView(final List<SalaryListBean> salaryList) {// 弹出选择器
        // Salary names in list order, so picker index k is salaryList entry k.
        final List<String> salaryStrList = new ArrayList<>();

        for (int i = 0; i < salaryList.size(); i++) {
            SalaryListBean salaryBean = salaryList.get(i);
            salaryStrList.add(salaryBean.name);
        }

        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                salaryPos1 = options1;
                salary_id = salaryList.get(options1).id;
                salaryText.setText(salaryList.get(options1).name);
            }
        })
                .setTitleText("")
                .setSelectOptions(salaryPos1)
                .setDividerColor(Color.GRAY)
                .setTextColorCenter(Color.GRAY) //设置选中项文字颜色
                .setContentTextSize(18)
                .setOutSideCancelable(true)
                .setCancelColor(Color.parseColor("#333333"))
                .setSubmitColor(Color.parseColor("#666666"))
                .setDividerColor(Color.parseColor("#d2d2d2"))
                .setTitleBgColor(Color.parseColor("#ffffff"))
                .build();

        pvOptions.setPicker(salaryStrList);//一级选择器
        pvOptions.show();
    }

    //选择学历
    private void showDegreeListPickerView(final List<DegreeListBean> degreeList) {// 弹出选择器
        // Holds the degree names, in the order of degreeList.
        final List<String> salaryStrList = new ArrayList<>();

        for (int i = 0; i < degreeList.size(); i++) {
            DegreeListBean salaryBean = degreeList.get(i);
            salaryStrList.add(salaryBean.name);
        }

        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                degreePos1 = options1;
                // Stores the id checked on submit and shows the name in the education field.
                degree_id = degreeList.get(options1).id;
                xlText.setText(degreeList.get(options1).name);
            }
        })
                .setTitleText("")
                .setSelectOptions(degreePos1)
                .setDividerColor(Color.GRAY)
                .setTextColorCenter(Color.GRAY) //设置选中项文字颜色
                .setContentTextSize(18)
                .setOutSideCancelable(true)
                .setCancelColor(Color.parseColor("#333333"))
                .setSubmitColor(Color.parseColor("#666666"))
                .setDividerColor(Color.parseColor("#d2d2d2"))
                .setTitleBgColor(Color.parseColor("#ffffff"))
                .build();

        pvOptions.setPicker(salaryStrList);//一级选择器
        pvOptions.show();
    }

    /**
     * 加载市区数据
     */
    private void initJsonData() {//解析data
        // Reads the asset line by line and joins the lines without separators, then parses the
        // result into ChooseProvinceBean objects. If reading or parsing throws, the stack trace is
        // printed, and the loops below run over whatever was added, possibly nothing, which leaves
        // the area picker empty.
        try {
            InputStreamReader isr = new InputStreamReader(getAssets().open("newcity.json"), "UTF-8");
            BufferedReader br = new BufferedReader(isr);
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                builder.append(line);
            }
            br.close();
            isr.close();
            String msResult = builder.toString();
            // The first element of the array that getJsonList returns is used as the province
            // list.
            List<ChooseProvinceBean> resultList = (List<ChooseProvinceBean>) JsonUtils.getJsonList(msResult, ChooseProvinceBean.class)[0];
            chooseProvinceBeen.addAll(resultList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The field is pointed at the same list rather than a copy, so options1Items and
        // chooseProvinceBeen stay identical.
        options1Items = chooseProvinceBeen;

        // Adds exactly one entry per province to options2Items and options3Items, keeping them
        // index-aligned with options1Items. For example, a province with 2 cities of 3 areas each
        // adds a list of 2 names, and a list of two lists of 3 names each.
        for (int i = 0; i < chooseProvinceBeen.size(); i++) {//遍历省份
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三极）

            for (int c = 0; c < chooseProvinceBeen.get(i).getList().size(); c++) {//遍历该省份的所有城市
                String CityName = chooseProvinceBeen.get(i).getList().get(c).getAreaName();
                CityList.add(CityName);//添加城市
                ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表

                for (int x = 0; x < chooseProvinceBeen.get(i).getList().get(c).getList().size(); x++) {//该城市对应地区所有数据
                    String AreaName = chooseProvinceBeen.get(i).getList().get(c).getList().get(x).getAreaName();
                    City_AreaList.add(AreaName);//添加该城市所有地区数据
                }
                /**
                 * 第三极集合
                 */
                Province_AreaList.add(City_AreaList);//添加该省所有地区数据
            }
            /**
             * 第二级的集合
             */
            options2Items.add(CityList);//添加省份所有城市数据
            /**
             * 第三级的集合
             */
            options3Items.add(Province_AreaList);//添加省份所有地区数据
        }
    }

    /**
     * Shared reply handler for every request in this screen. objs[1] is the code string, objs[0]
     * is the parsed payload, and objs[2] is the message shown for other codes.
     */
    HttpCallback httpCallback = new HttpCallback() {
        @Override
        public void onResult(int requestType, Object[] objs) {
            // Runs before the code check so that any loader shown before a request is gone,
            // whatever the outcome.
            LoadDialog.dismiss(context);
            LoadDialog.dismiss(context);
            String code = (String) objs[1];
            if (code.equals("200")) {
                switch (requestType) {
                    case 117:
                        // The fetched list is cached in the field, so later taps open the picker
                        // straight away without another request.
                        postList = (List<PostListBean>) objs[0];
                        if (postList != null) {
                            showPostPickerView(postList);
                        }
                        break;
                    case 118:
                        experienceList = (List<ExperienceListBean>) objs[0];
                        if (experienceList != null) {
                            showExperiencePickerView(experienceList);
                        }
                        break;
                    case 119:
                        salaryList = (List<SalaryListBean>) objs[0];
                        if (salaryList != null) {
                            showSalaryPickerView(salaryList);
                        }
                        break;
                    case 124:
                        degreeList = (List<DegreeListBean>) objs[0];
                        if (degreeList != null) {
                            // the first load happens in initView and only caches the list
                            if (!one) {
                                showDegreeListPickerView(degreeList);
                            }
                        }
                        // "one" becomes false when a 124 response arrives with code "200" or when
                        // the user taps the degree field.
                        // Every later successful degree fetch opens the picker.
                        one = false;
                        break;
                    case 125:
                        // Success here requires a non-empty list. The first job is broadcast as
                        // "NOTIFY_ADDJOB" when it is non-null, and the screen then closes. With an
                        // empty list, the screen stays open and no toast is shown.
                        List<JobListBean> resultList = (List<JobListBean>) objs[0];
                        if (TextUtil.isValidate(resultList)) {
                            JobListBean jobListBean = resultList.get(0);
                            if (jobListBean != null) {
                                NoticeObserver.getInstance().notifyObservers("NOTIFY_ADDJOB", jobListBean);
                            }
                            ToastUtil.showToast(context, getResources().getString(R.string.release_success), 0);
                            finish();
                        }
                        break;
                    default:
                        break;
                }

            } else if (code.equals("-1")) {
                // Code "-1" goes to the inherited netError handling instead of showing a server
                // message.
                netError();
            } else {
                // Any other code shows the message string carried in objs[2].
                ToastUtil.showToast(context, (String) objs[2], 0);
            }
        }
    };
}
