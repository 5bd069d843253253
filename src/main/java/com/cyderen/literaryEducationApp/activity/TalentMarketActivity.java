/*
 * Shows a paged list of resumes that the user narrows by position, experience, salary and region.
 * Each filter is chosen in a wheel picker whose first row, 全部, sends an empty value for that
 * filter. Every filter change, pull-to-refresh or location fix resets the page to 1 and calls
 * getData, which sends all filter fields and the page to JsonUtils.resumeList under request code
 * 127; load-more advances the page instead. All server replies arrive in the single httpCallback,
 * which switches on the request code to fill the resume adapter, open a picker once its option
 * list arrives, or keep the degree list. Position, experience and salary options come in as intent
 * extras and are copied into lists with a leading 全部 row, while the province, city and district
 * tree is read from the newcity.json asset.
 */
package com.cyderen.literaryEducationApp.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.amap.api.location.AMapLocation;
import com.bigkoo.pickerview.OptionsPickerView;
import com.luck.picture.lib.permissions.RxPermissions;
import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.adapter.MyResumeListAdapter;
import com.cyderen.literaryEducationApp.bean.ChooseAreaBean;
import com.cyderen.literaryEducationApp.bean.ChooseCityBean;
import com.cyderen.literaryEducationApp.bean.ChooseProvinceBean;
import com.cyderen.literaryEducationApp.bean.DegreeListBean;
import com.cyderen.literaryEducationApp.bean.ExperienceListBean;
import com.cyderen.literaryEducationApp.bean.PostListBean;
import com.cyderen.literaryEducationApp.bean.ResumeListBean;
import com.cyderen.literaryEducationApp.bean.SalaryListBean;
import com.cyderen.literaryEducationApp.impl.HttpCallback;
import com.cyderen.literaryEducationApp.impl.MyLocationListener;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.SysPrintUtil;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;
import com.cyderen.literaryEducationApp.view.XListView;

import io.reactivex.functions.Consumer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 人才市场界面
 */

public class TalentMarketActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener,
        MyLocationListener {

    private LinearLayout progressLinear, positionLinear, experienceLinear, salaryLinear, areaLinear;

    private XListView listView;

    private MyResumeListAdapter adapter;

    /**
     * True only while a load-more request is pending. The callback uses it to decide whether a
     * failed page rolls p back, and whether an empty reply means "no more data" or "no data".
     */
    private boolean isLoad = false;

    /**
     * Page number, 1-based. It is reset to 1 on every refresh and filter change, and only grows in
     * onLoadMore, stepping back when that load fails.
     */
    private int p = 1;

    /**
     * Sent as the page size. The callback's check for a short page compares against the literal
     * 10, so the two must change together.
     */
    private String perpage = "10";

    /**
     * Filter values sent by getData. Each starts empty and is set by its picker; picking the 全部
     * row sets it back to an empty string. province and city can also be set by a location fix.
     */
    private String position_id = "", experience_id = "", salary_id = "", province = "", city = "", region = "";

    private List<ResumeListBean> resultList;

    /**
     * postList holds the options from the intent or the server, and postList1 is the same list
     * with a 全部 row prepended. The pickers show and index the second list. The experience and
     * salary pairs below work the same way.
     */
    private List<PostListBean> postList, postList1;

    private List<ExperienceListBean> experienceList, experienceList1;

    private List<SalaryListBean> salaryList, salaryList1;

    /*省市区数据*/
    private ArrayList<ChooseProvinceBean> chooseProvinceBeen = new ArrayList<>();

    /**
     * These three lists are index-aligned: options2Items[i] holds the city names of province i,
     * and options3Items[i][c] holds the district names of city c in that province.
     */
    private ArrayList<ChooseProvinceBean> options1Items = new ArrayList<>();

    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();

    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();

    private List<DegreeListBean> degreeList, degreeList1;

    // 当前位置三个参数
    private int dqPos1, dqPos2, dqPos3;

    /**
     * The last picked rows, passed to setSelectOptions so each picker reopens where the user left
     * it. A value of 0 is the 全部 row.
     */
    private int postPos1 = 0, postPos2 = 0, experiencePos1 = 0, salaryPos1 = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.talent_market_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {

        // The three lists must arrive as extras. addPostData, addExperienceData and addSalaryData
        // copy them with addAll, and onClick reads their sizes.
        if (getIntent() != null) {
            postList = (List<PostListBean>) getIntent().getSerializableExtra("PostList");
            experienceList = (List<ExperienceListBean>) getIntent().getSerializableExtra("ExperienceList");
            salaryList = (List<SalaryListBean>) getIntent().getSerializableExtra("SalaryList");
        }

        headTitle.setText(getResources().getString(R.string.talent_market));

        setRightText(R.string.create_jl);

        // 动态申请定位权限
        new RxPermissions(this).request("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION").subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                // Location only starts when the permission request is granted. Otherwise no fix
                // arrives, and province and city change only through the area picker.
                if (granted) {
                    // 执行定位
                    initLocation();
                }
            }
        });

        // 职位
        positionLinear = findViewById(R.id.talent_market_activity_position);

        // 经验
        experienceLinear = findViewById(R.id.talent_market_activity_experience);

        // 薪酬
        salaryLinear = findViewById(R.id.talent_market_activity_salary);

        // 所在地
        areaLinear = findViewById(R.id.talent_market_activity_area);

        //加载进度动画
        progressLinear = findViewById(R.id.progress_linear);

        listView = findViewById(R.id.talent_market_activity_listView);

        listView.setPullRefreshEnable(true);

        // Load-more stays off until the callback receives a full first page of 10 or more rows.
        listView.setPullLoadEnable(false);

        listView.setXListViewListener(this);

        adapter = new MyResumeListAdapter(context, 1);

        listView.setAdapter(adapter);

        headLeft.setOnClickListener(this);

        headRight.setOnClickListener(this);

        positionLinear.setOnClickListener(this);

        experienceLinear.setOnClickListener(this);

        salaryLinear.setOnClickListener(this);

        areaLinear.setOnClickListener(this);

        addPostData();

        addExperienceData();

        addSalaryData();

        // Fires the first page (page 1, all filters empty) before the area data is built.
        // initJsonData reads the asset synchronously, so the area picker has its data by the time
        // the user can tap it.
        getData();

        initJsonData();

        // Request 124 fills degreeList. That list is only forwarded to BaseInfoActivity and never
        // shown here.
        JsonUtils.degreeList(context, 124, httpCallback);

        // Routes getLocationSuccess and getLocationFail of this activity as the receivers of
        // location results.
        setMyLocationListener(this);

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.head_left:
                finish();
                break;

            case R.id.head_right:

                // degreeList is still null until request 124 has returned, so it is passed as null
                // if the user taps before then.
                Intent intent = new Intent(context, BaseInfoActivity.class);
                intent.putExtra("PostList", (Serializable) postList);
                intent.putExtra("ExperienceList", (Serializable) experienceList);
                intent.putExtra("DegreeList", (Serializable) degreeList);
                intent.putExtra("SalaryList", (Serializable) salaryList);
                startActivity(intent);
                break;

            case R.id.talent_market_activity_position:

                // When the passed list holds exactly one entry, the full list is first fetched
                // from the server (request 117) under a loading dialog, and the picker opens from
                // the callback. Otherwise the picker opens at once on postList1. The experience
                // (118) and salary (119) cases below follow the same rule.
                if (postList.size() == 1) {
                    LoadDialog.show(context, getResources().getString(R.string.loading));
                    JsonUtils.positionList(context, "", "1", 117, httpCallback);
                } else {
                    showPostPickerView(postList1);
                }

                break;

            case R.id.talent_market_activity_experience:

                if (experienceList.size() == 1) {
                    LoadDialog.show(context, getResources().getString(R.string.loading));
                    JsonUtils.experienceList(context, 118, httpCallback);
                } else {
                    showExperiencePickerView(experienceList1);
                }

                break;

            case R.id.talent_market_activity_salary:

                if (salaryList.size() == 1) {
                    LoadDialog.show(context, getResources().getString(R.string.loading));
                    JsonUtils.salaryList(context, 119, httpCallback);
                } else {
                    showSalaryPickerView(salaryList1);
                }

                break;

            case R.id.talent_market_activity_area:

                // 地址选择器
                showPickerView();

                break;

        }

    }

    @Override
    public void getLocationSuccess(AMapLocation location) {
        // Only province and city come from the fix. region keeps whatever the area picker last
        // set, and the list restarts from page 1.
        province = location.getProvince();
        city = location.getCity();
        String address = location.getAddress();

        SysPrintUtil.pt("测试地址", province + " " + city + " " + address);

        isLoad = false;
        p = 1;
        getData();
    }

    @Override
    public void getLocationFail(AMapLocation location) {

    }

    // 按当前筛选条件获取简历列表
    private void getData() {

        // The area picker's first province row is 全部. It is turned into an empty string here, and
        // the field itself is overwritten, so later requests also send "". Example: picking row 0
        // gives province "全部", city "" and region "", so the request carries three empty location
        // fields.
        if (province.equals("全部")) {
            province = "";
        }

        // All filter fields plus the current page p and perpage go out under request code 127. The
        // reply is handled in httpCallback.
        JsonUtils.resumeList(context, position_id, experience_id, salary_id, province, city, region, p, perpage, 127,
                httpCallback);
    }

    @Override
    public void onRefresh() {

        isLoad = false;
        p = 1;
        getData();
    }

    @Override
    public void onLoadMore() {

        isLoad = true;
        // p is advanced before the request, and the callback steps it back if the load fails.
        p++;
        getData();
    }

    // 职位选择器
    private void showPostPickerView(List<PostListBean> postList) {

        List<String> postStrList = new ArrayList<>();

        final List<List<String>> childrenStrList = new ArrayList<>();

        final List<List<PostListBean.ChildrenBean>> childrenBeanList = new ArrayList<>();

        // Builds three parallel lists in which index i always refers to postList.get(i): the
        // first-column names, the second-column names, and the child beans used on selection.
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
                // An entry without children still gets an empty list, so the second column stays
                // aligned with the first by index.
                childrenStrList.add(new ArrayList<String>());
            }

            // May add a null or empty children list. The selection handler checks for that before
            // indexing into it.
            childrenBeanList.add(postBean.children);

        }

        //条件选择器
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView
                .OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {

                postPos1 = options1;
                postPos2 = options2;

                List<PostListBean.ChildrenBean> children = childrenBeanList.get(options1);
                // postList here is the parameter (postList1 when called from this class), so
                // options1 matches the displayed row. A parent with children yields the chosen
                // child's id; a parent without children yields its own id. The 全部 row carries one
                // blank child whose id is "", so picking it clears position_id.
                position_id = TextUtil.isValidate(children) ? children.get(options2).id : postList.get(options1).id;

                isLoad = false;
                p = 1;
                getData();

            }

        }).setTitleText("").setSelectOptions(postPos1, postPos2).setDividerColor(Color.GRAY).setTextColorCenter
                (Color.GRAY)//设置选中文本的颜色值
                .setContentTextSize(18).setOutSideCancelable(true).setCancelColor(Color.parseColor("#333333"))
                .setSubmitColor(Color.parseColor("#666666"))
                .setDividerColor(Color.parseColor("#d2d2d2")).setTitleBgColor(Color.parseColor("#ffffff")).build();
        // Two linked columns: the second column shows childrenStrList.get(options1) for the chosen
        // parent.
        pvOptions.setPicker(postStrList, childrenStrList);
        pvOptions.show();

    }

    // 经验选择器
    private void showExperiencePickerView(List<ExperienceListBean> experienceList) {

        List<String> experienceStrList = new ArrayList<>();

        for (int i = 0; i < experienceList.size(); i++) {

            ExperienceListBean postBean = experienceList.get(i);

            experienceStrList.add(postBean.name);

        }

        //条件选择器
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView
                .OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {

                experiencePos1 = options1;

                // Indexes the list that was displayed. Row 0 is the 全部 entry with id "", so
                // picking it clears experience_id.
                experience_id = experienceList.get(options1).id;

                isLoad = false;
                p = 1;
                getData();

            }

        }).setTitleText("").setSelectOptions(experiencePos1).setDividerColor(Color.GRAY).setTextColorCenter
                (Color.GRAY)//设置选中文本的颜色值
                .setContentTextSize(18).setOutSideCancelable(true).setCancelColor(Color.parseColor("#333333"))
                .setSubmitColor(Color.parseColor("#666666"))
                .setDividerColor(Color.parseColor("#d2d2d2")).setTitleBgColor(Color.parseColor("#ffffff")).build();
        pvOptions.setPicker(experienceStrList);
        pvOptions.show();

    }

    // 薪酬选择器
    private void showSalaryPickerView(List<SalaryListBean> salaryList) {

        List<String> salaryStrList = new ArrayList<>();

        for (int i = 0; i < salaryList.size(); i++) {

            SalaryListBean salaryBean = salaryList.get(i);

            salaryStrList.add(salaryBean.name);

        }

        //条件选择器
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView
                .OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {

                salaryPos1 = options1;

                // As with experience: row 0 of salaryList1 has id "", so picking it clears
                // salary_id.
                salary_id = salaryList.get(options1).id;

                isLoad = false;
                p = 1;
                getData();

            }

        }).setTitleText("").setSelectOptions(salaryPos1).setDividerColor(Color.GRAY).setTextColorCenter
                (Color.GRAY)//设置选中文本的颜色值
                .setContentTextSize(18).setOutSideCancelable(true).setCancelColor(Color.parseColor("#333333"))
                .setSubmitColor(Color.parseColor("#666666"))
                .setDividerColor(Color.parseColor("#d2d2d2")).setTitleBgColor(Color.parseColor("#ffffff")).build();
        pvOptions.setPicker(salaryStrList);
        pvOptions.show();

    }

    // 加入全部选项
    private void addPostData() {

        // postList1 is cleared and rebuilt on every call, so fetching the list again (request 117)
        // does not stack a second 全部 row. Example: a postList of 3 entries yields a postList1 of
        // 4, with 全部 at index 0.
        if (postList1 == null) {
            postList1 = new ArrayList<>();
        }
        postList1.clear();

        PostListBean postListBean = new PostListBean();
        postListBean.id = "";
        postListBean.name = "全部";
        // The 全部 row gets a single blank child, so the second column shows one empty row and the
        // selection handler reads an id of "" from it.
        PostListBean.ChildrenBean childrenBean = new PostListBean.ChildrenBean();
        childrenBean.id = "";
        childrenBean.name = "";
        List<PostListBean.ChildrenBean> list1 = new ArrayList<>();
        list1.add(childrenBean);
        postListBean.children = list1;

        postList1.add(0, postListBean);
        postList1.addAll(postList);

    }

    // 经验加入全部选项
    private void addExperienceData() {

        // Same rebuild as addPostData, without a second level: the 全部 entry with id "" goes in at
        // index 0, then every entry of experienceList.
        if (experienceList1 == null) {
            experienceList1 = new ArrayList<>();
        }
        experienceList1.clear();

        ExperienceListBean postListBean = new ExperienceListBean();
        postListBean.id = "";
        postListBean.name = "全部";

        experienceList1.add(0, postListBean);
        experienceList1.addAll(experienceList);

    }

    // 薪酬加入全部选项
    private void addSalaryData() {

        // Same rebuild for salary, with 全部 at index 0 ahead of salaryList.
        if (salaryList1 == null) {
            salaryList1 = new ArrayList<>();
        }
        salaryList1.clear();

        SalaryListBean postListBean = new SalaryListBean();
        postListBean.id = "";
        postListBean.name = "全部";

        salaryList1.add(0, postListBean);
        salaryList1.addAll(salaryList);

    }

    //地址选择器
    private void showPickerView() {
        // A three-level picker over options1Items, options2Items and options3Items. Its rows stay
        // consistent only because initJsonData builds all three lists in the same order.
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView
                .OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置

                // 当前点击的位置赋值给“当前位置”
                dqPos1 = options1;
                // Stored so the next call to setSelectOptions reopens the picker on the same
                // province, city and district.
                dqPos2 = options2;
                dqPos3 = options3;

                String tx = options1Items.get(options1).getPickerViewText() + options2Items.get(options1).get
                        (options2) + options3Items.get(options1).get(options2).get(options3);

                // Overwrites any province and city that a location fix set earlier. The 全部 row
                // gives province "全部" with city and region both "", and getData then blanks the
                // province.
                province = options1Items.get(options1).getPickerViewText();
                city = options2Items.get(options1).get(options2);
                region = options3Items.get(options1).get(options2).get(options3);

                isLoad = false;
                p = 1;
                getData();

            }

        }).setTitleText("").setSelectOptions(dqPos1, dqPos2, dqPos3).setDividerColor(Color.GRAY).setTextColorCenter
                (Color.GRAY)//设置选中文本的颜色值
                .setContentTextSize(18).setOutSideCancelable(true).setCancelColor(Color.parseColor("#333333"))
                .setSubmitColor(Color.parseColor("#666666"))
                .setDividerColor(Color.parseColor("#d2d2d2")).setTitleBgColor(Color.parseColor("#ffffff")).build();
        pvOptions.setPicker(options1Items, options2Items, options3Items);
        pvOptions.show();

    }

    private void initJsonData() {

        try {

            // Reads the whole asset as UTF-8 text, joining lines without separators before
            // parsing.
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
            // Element 0 of the returned array is taken as the parsed list of provinces.
            Object[] jsonObjects = JsonUtils.getJsonList(msResult, ChooseProvinceBean.class);

            List<ChooseProvinceBean> resultList = (List<ChooseProvinceBean>) jsonObjects[0];

            // A synthetic 全部 province with one blank city holding one blank district, so all three
            // picker columns have a row when it is chosen.
            ChooseProvinceBean provinceBean = new ChooseProvinceBean();
            provinceBean.setAreaName("全部");

            List<ChooseCityBean> cityList = new ArrayList<>();

            ChooseCityBean cityBean = new ChooseCityBean();
            cityBean.setAreaName("");

            List<ChooseAreaBean> areaList = new ArrayList<>();

            ChooseAreaBean areaBean = new ChooseAreaBean();

            areaBean.setAreaName("");


            areaList.add(areaBean);

            cityBean.setList(areaList);

            cityList.add(cityBean);

            provinceBean.setList(cityList);

            resultList.add(0, provinceBean);

            chooseProvinceBeen.addAll(resultList);

        } catch (Exception e) {
            // On any read or parse failure, chooseProvinceBeen keeps no rows from the asset (it is
            // empty on the first call). The loops below then add nothing, and the area picker
            // opens with no rows.
            e.printStackTrace();
        }

        /**
         * 添加省份数据
         */
        options1Items = chooseProvinceBeen;

        // options1Items now refers to the same list object as chooseProvinceBeen. For each
        // province i, its city names go into options2Items[i] and the district names of each city
        // c go into options3Items[i][c]. Example: the 全部 province at index 0 gives
        // options2Items[0] = [""] and options3Items[0] = [[""]].
        for (int i = 0; i < chooseProvinceBeen.size(); i++) {

            ArrayList<String> CityList = new ArrayList<>();

            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();

            for (int c = 0; c < chooseProvinceBeen.get(i).getList().size(); c++) {

                String CityName = chooseProvinceBeen.get(i).getList().get(c).getAreaName();

                CityList.add(CityName);

                ArrayList<String> City_AreaList = new ArrayList<>();

                for (int x = 0; x < chooseProvinceBeen.get(i).getList().get(c).getList().size(); x++) {

                    String AreaName = chooseProvinceBeen.get(i).getList().get(c).getList().get(x).getAreaName();
                    City_AreaList.add(AreaName);

                }
                Province_AreaList.add(City_AreaList);

            }

            options2Items.add(CityList);
            options3Items.add(Province_AreaList);

        }

    }
    
    /**
     * Single handler for every request this screen makes. objs[1] is the status code as a string,
     * objs[0] is the parsed payload, and objs[2] is the message shown for other error codes.
     */
    HttpCallback httpCallback = new HttpCallback() {
        @Override
        public void onResult(int requestType, Object[] objs) {

            // Runs for every request type and outcome, so the spinner, the pull-to-refresh or
            // load-more state and any loading dialog always end when a reply arrives.
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();

            LoadDialog.dismiss(context);

            String code = (String) objs[1];
            // Undoes the p++ from onLoadMore when that page fails. Example: at p = 3 a load-more
            // sends page 4; a non-200 reply sets p back to 3, so the next attempt asks for page 4
            // again. A successful but empty page keeps the advanced value.
            if (requestType == 127 && isLoad && !code.equals("200")) {
                p--;
            }
            if (code.equals("200")) {

                switch (requestType) {

                    // 全部简历
                    case 127:

                        resultList = (List<ResumeListBean>) objs[0];

                        if (resultList != null && resultList.size() > 0) {

                            // A page shorter than 10 rows is treated as the last one and turns
                            // load-more off; a full page turns it on.
                            if (resultList.size() < 10) {
                                listView.setPullLoadEnable(false);
                            } else {
                                listView.setPullLoadEnable(true);
                            }

                            adapter.addList(resultList, isLoad);
                            adapter.notifyDataSetChanged();

                        } else {
                            listView.setPullLoadEnable(false);

                            // An empty load-more page only shows a toast. An empty first page is
                            // still passed to the adapter with isLoad false, the same flag that
                            // refreshes and filter changes set, before the "no data" toast.
                            if (isLoad) {
                                ToastUtil.showToast(context, getResources().getString(R.string.no_more_data), 0);
                            } else {
                                adapter.addList(resultList, isLoad);
                                adapter.notifyDataSetChanged();
                                ToastUtil.showToast(context, getResources().getString(R.string.no_data), 0);
                            }

                        }

                        break;

                    // 职位列表
                    case 117:

                        // Replaces the extras-supplied list with the server's list. If that list
                        // has more than one entry, later taps skip the fetch and open the picker
                        // directly.
                        postList = (List<PostListBean>) objs[0];

                        addPostData();

                        showPostPickerView(postList1);

                        break;

                    case 118:

                        experienceList = (List<ExperienceListBean>) objs[0];

                        addExperienceData();

                        showExperiencePickerView(experienceList1);

                        break;

                    case 119:

                        salaryList = (List<SalaryListBean>) objs[0];

                        addSalaryData();

                        showSalaryPickerView(salaryList1);

                        break;

                    case 124:

                        // Only stored here; it is used solely when opening BaseInfoActivity.
                        degreeList = (List<DegreeListBean>) objs[0];

                        break;

                }

            } else if (code.equals("-1")) {
                // The code "-1" goes to netError, which is inherited from BaseActivity.
                netError();
            } else {
                // Any other code shows the server's message from objs[2] as a toast.
                ToastUtil.showToast(context, (String) objs[2], 0);
            }
        }
    };
}
