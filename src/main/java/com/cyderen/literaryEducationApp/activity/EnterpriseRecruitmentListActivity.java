/*
 * Shows a paged list of job postings that can be filtered by position, experience, salary and
 * area, with an auto-scrolling image banner in the list header. Startup asks for location
 * permission; the device province and city are used as the first area filter when location is
 * granted, otherwise the first page loads unfiltered. Each filter picker and the pull gestures
 * write the shared filter fields and the page counter, then call getData, whose result comes back
 * to httpCallback under request code 120. The banner images arrive separately through MyHandler
 * under code 156 and are built by setViewPager. The picker lists all start with an "全部" entry
 * whose id is empty, and an empty id is sent as "no filter".
 */
package com.cyderen.literaryEducationApp.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.bigkoo.pickerview.OptionsPickerView;
import com.luck.picture.lib.permissions.RxPermissions;
import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.adapter.EnterpriseRecruitmentListAdapter;
import com.cyderen.literaryEducationApp.adapter.ViewPagerAdapters;
import com.cyderen.literaryEducationApp.bean.ChooseAreaBean;
import com.cyderen.literaryEducationApp.bean.ChooseCityBean;
import com.cyderen.literaryEducationApp.bean.ChooseProvinceBean;
import com.cyderen.literaryEducationApp.bean.ExperienceListBean;
import com.cyderen.literaryEducationApp.bean.JobListBean;
import com.cyderen.literaryEducationApp.bean.PostListBean;
import com.cyderen.literaryEducationApp.bean.SalaryListBean;
import com.cyderen.literaryEducationApp.bean.SetBean;
import com.cyderen.literaryEducationApp.impl.HttpCallback;
import com.cyderen.literaryEducationApp.impl.MyLocationListener;
import com.cyderen.literaryEducationApp.util.GlideUtils;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.NoticeObserver;
import com.cyderen.literaryEducationApp.util.SysPrintUtil;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.util.UserInfoUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;
import com.cyderen.literaryEducationApp.view.XListView;

import io.reactivex.functions.Consumer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * @description : 企业招聘列表
 */
public class EnterpriseRecruitmentListActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, NoticeObserver.Observer, MyLocationListener {

    /**
     * Loading panel shown until the first response; both response paths hide it.
     */
    private LinearLayout progressLinear;
    private XListView listView;
    private EnterpriseRecruitmentListAdapter adapter;
    private List<JobListBean> resultList;
    /**
     * True only while a load-more request is in flight; it tells the callback whether to roll back
     * p on failure and which empty-result message to show.
     */
    private boolean isLoad = false;
    /**
     * One-based page number sent with every job request; reset to 1 by every filter change and
     * refresh.
     */
    private int p = 1;
    /**
     * Page size kept as a string for the request and parsed to an int when checking whether a page
     * was full.
     */
    private String perpage = "10";
    private LinearLayout positionLinear;
    private LinearLayout experienceLinear;
    private LinearLayout salaryLinear;
    private LinearLayout areaLinear;
    /**
     * Filter ids sent to the job request; an empty string comes from the "全部" entries and leaves
     * that filter unset.
     */
    private String position_id = "";
    private String experience_id = "";
    private String salary_id = "";
    /**
     * Area filter names, filled either from the location result or from the three-level area
     * picker.
     */
    private String province = "";
    private String city = "";
    private String region = "";
    private View headView;//listView的头部
    private ViewPager viewPager;//轮播图
    private ImageView mImageView;
    private ImageView[] mImageViews;
    private MyHandler handler;
    private TextView releaseText;
    private List<PostListBean> postList;
    private List<ExperienceListBean> experienceList;
    private List<SalaryListBean> salaryList;
    /**
     * Province tree read from the city asset, with an "全部" province prepended; options1Items ends
     * up as this same list object.
     */
    private ArrayList<ChooseProvinceBean> chooseProvinceBeen = new ArrayList<>();
    private ArrayList<ChooseProvinceBean> options1Items = new ArrayList<>();
    /**
     * City names per province, index-aligned with options1Items.
     */
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    /**
     * Area names per city per province, index-aligned with options2Items.
     */
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    /**
     * Last chosen picker positions, fed back into setSelectOptions so each picker reopens on the
     * previous choice.
     */
    private int postPos1 = 0;
    private int postPos2 = 0;
    private int experiencePos1 = 0;
    private int salaryPos1 = 0;
    private int dqPos1;
    private int dqPos2;
    private int dqPos3;
    /**
     * Extra filter taken from the launching intent and sent unchanged with every job request.
     */
    private String unit_id = "";
    private int currentItem = 0;//记录轮播图当前位置
    /**
     * Single-thread timer that drives banner auto-scrolling; replaced on each setViewPager call
     * and shut down in onDestroy.
     */
    private ScheduledExecutorService scheduledExecutorService;//轮播图

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enterprise_recruitment_list_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        // Filter option lists can be handed over by the caller; when an extra is missing the list
        // stays null and the add...Data calls below create it.
        if (getIntent() != null) {
            unit_id = getIntent().getStringExtra("unit_id");
            postList = (List<PostListBean>) getIntent().getSerializableExtra("PostList");
            experienceList = (List<ExperienceListBean>) getIntent().getSerializableExtra("ExperienceList");
            salaryList = (List<SalaryListBean>) getIntent().getSerializableExtra("SalaryList");
        }

        headTitle.setText(getResources().getString(R.string.enterprise_recruitment));
        NoticeObserver.getInstance().addObserver(this);

        // With permission granted the first page waits for the location callback, which calls
        // getData; with it denied the first page is requested right away without a location.
        new RxPermissions(this)
                .request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            initLocation();
                        } else {
                            getData();
                        }
                    }
                });

        positionLinear = (LinearLayout) findViewById(R.id.enterprise_recruitment_list_activity_position);
        experienceLinear = (LinearLayout) findViewById(R.id.enterprise_recruitment_list_activity_experience);
        salaryLinear = (LinearLayout) findViewById(R.id.enterprise_recruitment_list_activity_salary);
        areaLinear = (LinearLayout) findViewById(R.id.enterprise_recruitment_list_activity_area);
        releaseText = (TextView) findViewById(R.id.enterprise_recruitment_list_activity_release);
        progressLinear = (LinearLayout) findViewById(R.id.progress_linear);
        listView = (XListView) findViewById(R.id.enterprise_recruitment_list_activity_listView);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        headView = mInflater.inflate(R.layout.forum_list_head_view, null);
        listView.addHeaderView(headView);
        adapter = new EnterpriseRecruitmentListAdapter(context, 0);
        listView.setAdapter(adapter);

        headLeft.setOnClickListener(this);
        headRight.setOnClickListener(this);
        releaseText.setOnClickListener(this);
        positionLinear.setOnClickListener(this);
        experienceLinear.setOnClickListener(this);
        salaryLinear.setOnClickListener(this);
        areaLinear.setOnClickListener(this);

        // Each call prepends an "全部" entry, so a list that arrived empty has size 1 afterwards;
        // onClick uses that size to decide whether to fetch from the server.
        addPostData();
        addExperienceData();
        addSalaryData();
        // Loads the area tree synchronously from assets before any area picker can be opened.
        initJsonData();
        setMyLocationListener(this);

        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
        // Requests the banner setting under code 156; the reply reaches handlerListener through
        // the handler.
        JsonUtils.getSetting(context, "recruit_imgs", 156, handler);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.enterprise_recruitment_list_activity_position:
                // Size 1 means only the "全部" placeholder is present, so the options are fetched
                // (code 117) and the picker is shown from the callback; otherwise the picker opens
                // at once.
                if (postList.size() == 1) {
                    LoadDialog.show(context, getResources().getString(R.string.loading));
                    JsonUtils.positionList(context, "", "1", 117, httpCallback);
                } else {
                    showPostPickerView(postList);
                }
                break;
            case R.id.enterprise_recruitment_list_activity_experience:
                // Same pattern as positions: fetch experience options under code 118 when only the
                // placeholder exists.
                if (experienceList.size() == 1) {
                    LoadDialog.show(context, getResources().getString(R.string.loading));
                    JsonUtils.experienceList(context, 118, httpCallback);
                } else {
                    showExperiencePickerView(experienceList);
                }
                break;
            case R.id.enterprise_recruitment_list_activity_salary:
                // Same pattern for salary options under code 119.
                if (salaryList.size() == 1) {
                    LoadDialog.show(context, getResources().getString(R.string.loading));
                    JsonUtils.salaryList(context, 119, httpCallback);
                } else {
                    showSalaryPickerView(salaryList);
                }
                break;
            case R.id.enterprise_recruitment_list_activity_area:
                showPickerView();
                break;
            case R.id.enterprise_recruitment_list_activity_release:
                // The user record is re-read on every click so a login done elsewhere takes effect
                // without restarting the screen.
                userBean = UserInfoUtil.getUserBean(context);
                if (userBean != null && TextUtil.isValidate(userBean.token)) {
                    Intent intent = new Intent(context, ReleaseRecruitmentActivity.class);
                    // The option lists are forwarded with their "全部" entries still at index 0.
                    intent.putExtra("PostList", (Serializable) postList);
                    intent.putExtra("ExperienceList", (Serializable) experienceList);
                    intent.putExtra("SalaryList", (Serializable) salaryList);
                    startActivity(intent);
                } else {
                    ToastUtil.showToast(context, getResources().getString(R.string.no_login), Toast.LENGTH_SHORT);
                    startActivity(new Intent(context, LoginActivity.class));
                }
                break;
            case R.id.head_left:
                finish();
                break;
            case R.id.head_right:
                userBean = UserInfoUtil.getUserBean(context);
                if (userBean != null && TextUtil.isValidate(userBean.token)) {
                    startActivity(new Intent(context, RecruitmentListActivity.class));
                } else {
                    ToastUtil.showToast(context, getResources().getString(R.string.no_login), Toast.LENGTH_SHORT);
                    startActivity(new Intent(context, LoginActivity.class));
                }
                break;
        }
    }

    /**
     * Shared result handler for the job list (120) and the three option lists (117, 118, 119);
     * objs[0] carries the payload, objs[1] the status code and objs[2] the server message.
     */
    HttpCallback httpCallback = new HttpCallback() {

        @Override
        public void onResult(int requestType, Object[] objs) {
            // Every reply, success or not, clears the loading panel, the pull indicators and the
            // dialog, so no spinner is left running.
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();
            LoadDialog.dismiss(context);
            String code = (String) objs[1];
            // A failed load-more undoes the increment made in onLoadMore, so the next attempt asks
            // for the same page again.
            if (!code.equals("200") && requestType == 120 && isLoad) {
                p--;
            }
            if (code.equals("200")) {
                switch (requestType) {
                    case 120:
                        resultList = (List<JobListBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            // A short page means the server has no more rows; with perpage 10, a
                            // page of 7 turns load-more off and a page of 10 leaves it on.
                            if (resultList.size() < Integer.parseInt(perpage)) {
                                listView.setPullLoadEnable(false);
                            } else {
                                listView.setPullLoadEnable(true);
                            }
                            // isLoad is forwarded with the rows; it is true only for pages
                            // requested by onLoadMore.
                            adapter.addList(resultList, isLoad);
                            adapter.notifyDataSetChanged();
                        } else {
                            // An empty page always disables load-more.
                            listView.setPullLoadEnable(false);
                            if (isLoad) {
                                ToastUtil.showToast(context, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT);
                            } else {
                                // An empty first page is still handed to the adapter with isLoad
                                // false before the no-data toast is shown.
                                adapter.addList(resultList, isLoad);
                                adapter.notifyDataSetChanged();
                                ToastUtil.showToast(context, getResources().getString(R.string.no_data), Toast.LENGTH_SHORT);
                            }
                        }
                        break;
                    case 117:
                        // The fetched list replaces the old one and gets its own "全部" entry
                        // prepended before the picker is built from it.
                        postList = (List<PostListBean>) objs[0];
                        addPostData();
                        showPostPickerView(postList);
                        break;
                    case 118:
                        experienceList = (List<ExperienceListBean>) objs[0];
                        addExperienceData();
                        showExperiencePickerView(experienceList);
                        break;
                    case 119:
                        salaryList = (List<SalaryListBean>) objs[0];
                        addSalaryData();
                        showSalaryPickerView(salaryList);
                        break;
                }
            } else if (code.equals("-1")) {
                // Code "-1" is handled as a network error; any other code shows the server message
                // from objs[2].
                netError();
            } else {
                ToastUtil.showToast(context, (String) objs[2], Toast.LENGTH_SHORT);
            }
        }
    };

    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            // Also clears the list indicators, since the banner reply can arrive before or after
            // the job list reply.
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();
            Object[] objs = (Object[]) msg.obj;
            final String msgCode = (String) objs[1];
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 156:
                        final List<SetBean> resultList = (List<SetBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            // Only the first setting record is read, and the banner is built only
                            // when its image list passes TextUtil.isValidate.
                            SetBean bean = resultList.get(0);

                            if (TextUtil.isValidate(bean.recruit_imgs)) {
                                setViewPager(2, headView, bean.recruit_imgs);
                            }
                        }

                        break;
                }
            } else if (msgCode.equals("-1")) {

            }
        }
    };

    /**
     * Builds one page view per image, duplicates a two-image list into four pages, creates one
     * indicator dot per image and starts the three-second auto-advance timer; flag1 is not read
     * here.
     */
    public void setViewPager(int flag1, View view, List<String> list) {
        viewPager = (ViewPager) view.findViewById(R.id.home_fragment_head_view_pager);

        ArrayList<View> mPageViews = new ArrayList<View>();

        RelativeLayout rela = (RelativeLayout) view.findViewById(R.id.forum_viewpager_rela);
        ViewGroup.LayoutParams layoutParams = rela.getLayoutParams();
        // Banner height is 4/15 of the screen width; a 1080-pixel-wide screen gives 288 pixels.
        layoutParams.height = (int) (screenSize.screenW * 1.0f / 15.0f * 4.0f);
        rela.setLayoutParams(layoutParams);

        //指示器图标
        final LinearLayout indicatorViewGroup = (LinearLayout) view.findViewById(R.id.forum_viewpager_viewGroup);
        //判断集合为空及集合大小为0情况后添加视图
        if (list != null && list.size() == 0) {
            // An empty list only inflates a placeholder into the local page list; the adapter,
            // indicators and timer below are set up only in the non-empty branch.
            View view_01 = mInflater.inflate(R.layout.view_pager_item, null);
            mPageViews.add(view_01);
        } else {
            // Copy of the URLs handed to the full-screen viewer, which opens at the tapped index.
            List<String> imgList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                imgList.add(list.get(i));
            }
            for (int i = 0; i < list.size(); i++) {

                //创建一个用于存放轮播图片的view数组,并存放进去(因为viewpager需要一个view数组的适配器)
                View view_01 = mInflater.inflate(R.layout.view_pager_item, null);
                ImageView view_pager_item_image = (ImageView) view_01.findViewById(R.id.view_pager_item_image);

                if (TextUtil.isValidate(list.get(i))) {
                    GlideUtils.disPlayImage(context, list.get(i), view_pager_item_image);
                } else {
                    // Entries that fail TextUtil.isValidate are passed to Glide as an empty string
                    // instead of the original value.
                    GlideUtils.disPlayImage(context, "", view_pager_item_image);
                }
                final int finalI = i;
                view_pager_item_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, MaxImageActivity.class);
                        intent.putExtra("list", (Serializable) imgList);
                        intent.putExtra("pos", finalI);
                        startActivity(intent);
                    }
                });

                mPageViews.add(view_01);
            }

            //若集合大小为2，则复制一遍，增加到4项
            if (list.size() < 3 && list.size() > 1) {
                for (int i = 0; i < list.size(); i++) {

                    //创建一个用于存放轮播图片的view数组,并存放进去(因为viewpager需要一个view数组的适配器)
                    View view_01 = mInflater.inflate(R.layout.view_pager_item, null);
                    ImageView view_pager_item_image = (ImageView) view_01.findViewById(R.id.view_pager_item_image);

                    if (TextUtil.isValidate(list.get(i))) {
                        GlideUtils.disPlayImage(context, list.get(i), view_pager_item_image);
                    } else {
                        GlideUtils.disPlayImage(context, "", view_pager_item_image);
                    }
                    final int finalI = i;
                    view_pager_item_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, MaxImageActivity.class);
                            intent.putExtra("list", (Serializable) imgList);
                            intent.putExtra("pos", finalI);
                            startActivity(intent);
                        }
                    });

                    mPageViews.add(view_01);
                }
            }

            // Indicator count follows the image count, not the page count, so two images give two
            // dots over four pages.
            mImageViews = new ImageView[list.size()];
            indicatorViewGroup.removeAllViews();
            for (int i = 0; i < mImageViews.length; i++) {
                mImageView = new ImageView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(5, 0, 5, 0);
                mImageView.setLayoutParams(params);
                mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // The first dot starts highlighted to match setCurrentItem(0) below.
                if (i == 0) {
                    mImageView.setBackgroundResource(R.mipmap.point_01);
                } else {
                    mImageView.setBackgroundResource(R.mipmap.point_02);
                }

                mImageViews[i] = mImageView;
                indicatorViewGroup.addView(mImageViews[i]);
            }

            viewPager.setAdapter(new ViewPagerAdapters(mPageViews, this));
            viewPager.setCurrentItem(0);

            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    switch (position) {

                        default:
                            currentItem = position;

                            for (int i = 0; i < mImageViews.length; i++) {

                                // With more than three images pages and dots match one to one;
                                // otherwise the position is reduced modulo the image count, so
                                // page 3 of a doubled two-image banner lights dot 3 % 2 = 1.
                                if (list.size() > 3) {
                                    if (i == position % mPageViews.size()) {
                                        mImageViews[i].setBackgroundResource(R.mipmap.point_01);
                                    } else {
                                        mImageViews[i].setBackgroundResource(R.mipmap.point_02);
                                    }
                                } else {
                                    if (i == position % list.size()) {
                                        mImageViews[i].setBackgroundResource(R.mipmap.point_01);
                                    } else {
                                        mImageViews[i].setBackgroundResource(R.mipmap.point_02);
                                    }
                                }
                            }
                            break;
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            //计时器
            if (viewPager.getAdapter().getCount() > 1) {
                if (scheduledExecutorService != null) {
                    scheduledExecutorService.shutdown();
                    scheduledExecutorService = null;
                }
                scheduledExecutorService = Executors.newScheduledThreadPool(1);
                // Runs every 3 seconds after a 3-second delay on a worker thread, and only posts a
                // message so the page change itself happens on the main thread.
                scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        vpHandle.sendMessage(new Message());
                    }
                }, 3, 3, TimeUnit.SECONDS);
            }
        }
    }

    /**
     * Created on the activity's main thread, so its messages run there; each one moves the banner
     * forward by one page.
     */
    Handler vpHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    };

    /**
     * Observer callback for job added or deleted notifications; both reload the list from page 1
     * with the current filters.
     */
    @Override
    public <T> void update(String key, T t) {
        if (key.equals("NOTIFY_ADDJOB")) {
            isLoad = false;
            p = 1;
            getData();
        } else if (key.equals("NOTIFY_DELJOB")) {
            isLoad = false;
            p = 1;
            getData();
        }
    }

    @Override
    public void getLocationSuccess(AMapLocation location) {
        // Location fills only province and city; region keeps whatever the area picker last set.
        province = location.getProvince();//省信息
        city = location.getCity();//城市信息
        String a = location.getAddress();
        SysPrintUtil.pt("测试地址", province + " " + city + " " + a);
        getData();
    }

    /**
     * A failed location still loads the first page using the filters already held.
     */
    @Override
    public void getLocationFail(AMapLocation location) {
        getData();
    }

    /**
     * Sends the current filters and page; the reply arrives in httpCallback under code 120.
     */
    private void getData() {
        // The "全部" province from the area picker is sent as an empty string, which leaves the
        // province filter unset.
        if (province.equals("全部")) {
            province = "";
        }
        JsonUtils.jobList(context, unit_id, position_id, experience_id, salary_id, province, city, region, p, perpage, 120, httpCallback);
    }

    @Override
    public void onRefresh() {
        isLoad = false;
        p = 1;
        getData();
    }

    /**
     * Advances the page before requesting; httpCallback subtracts it again if the request fails.
     */
    @Override
    public void onLoadMore() {
        isLoad = true;
        p++;
        getData();
    }

    /**
     * Builds a two-level picker of position categories and their children; a category with no
     * valid children gets one unnamed child carrying the category's own id, so choosing it filters
     * by the category.
     */
    private void showPostPickerView(final List<PostListBean> postList) {
        List<String> postStrList = new ArrayList<>();
        List<List<String>> childrenStrList = new ArrayList<>();
        final List<List<PostListBean.ChildrenBean>> childrenBeanList = new ArrayList<>();
        for (int i = 0; i < postList.size(); i++) {
            PostListBean postBean = postList.get(i);
            postStrList.add(postBean.name);

            List<PostListBean.ChildrenBean> children = postBean.children;
            if (!TextUtil.isValidate(children)) {
                PostListBean.ChildrenBean childrenBean = new PostListBean.ChildrenBean();
                childrenBean.id = postBean.id;
                childrenBean.name = "";
                children = new ArrayList<>();
                children.add(childrenBean);
            }
            List<String> list = new ArrayList<>();
            for (int j = 0; j < children.size(); j++) {
                list.add(children.get(j).name);
            }
            childrenStrList.add(list);

            // Kept index-aligned with childrenStrList so the chosen (options1, options2) pair maps
            // back to its bean and id.
            childrenBeanList.add(children);
        }

        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                postPos1 = options1;
                postPos2 = options2;
                // Picking the first column entry "全部" with its single empty child gives options
                // (0, 0) and sets position_id to "", which clears the filter.
                position_id = childrenBeanList.get(options1).get(options2).id;
                isLoad = false;
                p = 1;
                getData();
            }
        })
                .setTitleText("")
                .setSelectOptions(postPos1, postPos2)
                .setDividerColor(Color.GRAY)
                .setTextColorCenter(Color.GRAY)
                .setContentTextSize(18)
                .setOutSideCancelable(true)
                .setCancelColor(Color.parseColor("#333333"))
                .setSubmitColor(Color.parseColor("#666666"))
                .setDividerColor(Color.parseColor("#d2d2d2"))
                .setTitleBgColor(Color.parseColor("#ffffff"))
                .build();
        pvOptions.setPicker(postStrList, childrenStrList);
        pvOptions.show();
    }

    private void showExperiencePickerView(final List<ExperienceListBean> experienceList) {
        List<String> experienceStrList = new ArrayList<>();
        for (int i = 0; i < experienceList.size(); i++) {
            ExperienceListBean postBean = experienceList.get(i);
            experienceStrList.add(postBean.name);
        }

        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                experiencePos1 = options1;
                // The picked index maps straight into the list shown, so index 0 ("全部") gives an
                // empty id.
                experience_id = experienceList.get(options1).id;
                isLoad = false;
                p = 1;
                getData();
            }
        })
                .setTitleText("")
                .setSelectOptions(experiencePos1)
                .setDividerColor(Color.GRAY)
                .setTextColorCenter(Color.GRAY)
                .setContentTextSize(18)
                .setOutSideCancelable(true)
                .setCancelColor(Color.parseColor("#333333"))
                .setSubmitColor(Color.parseColor("#666666"))
                .setDividerColor(Color.parseColor("#d2d2d2"))
                .setTitleBgColor(Color.parseColor("#ffffff"))
                .build();
        pvOptions.setPicker(experienceStrList);
        pvOptions.show();
    }

    private void showSalaryPickerView(final List<SalaryListBean> salaryList) {
        List<String> salaryStrList = new ArrayList<>();
        for (int i = 0; i < salaryList.size(); i++) {
            SalaryListBean salaryBean = salaryList.get(i);
            salaryStrList.add(salaryBean.name);
        }

        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                salaryPos1 = options1;
                // Same mapping as experience: index 0 ("全部") clears the salary filter.
                salary_id = salaryList.get(options1).id;
                isLoad = false;
                p = 1;
                getData();
            }
        })
                .setTitleText("")
                .setSelectOptions(salaryPos1)
                .setDividerColor(Color.GRAY)
                .setTextColorCenter(Color.GRAY)
                .setContentTextSize(18)
                .setOutSideCancelable(true)
                .setCancelColor(Color.parseColor("#333333"))
                .setSubmitColor(Color.parseColor("#666666"))
                .setDividerColor(Color.parseColor("#d2d2d2"))
                .setTitleBgColor(Color.parseColor("#ffffff"))
                .build();
        pvOptions.setPicker(salaryStrList);
        pvOptions.show();
    }

    /**
     * Mutates postList in place; calling it twice on the same list would leave two "全部" entries,
     * which is why it runs once at startup and once per fetched list.
     */
    private void addPostData() {
        if (postList == null) {
            postList = new ArrayList<>();
        }

        PostListBean postListBean = new PostListBean();
        postListBean.id = "";
        postListBean.name = "全部";

        // The placeholder has one child with an empty id so the second picker column is never
        // empty for it.
        PostListBean.ChildrenBean childrenBean = new PostListBean.ChildrenBean();
        childrenBean.id = "";
        childrenBean.name = "";

        List<PostListBean.ChildrenBean> list1 = new ArrayList<>();
        list1.add(childrenBean);

        postListBean.children = list1;

        postList.add(0, postListBean);
    }

    private void addExperienceData() {
        if (experienceList == null) {
            experienceList = new ArrayList<>();
        }
        ExperienceListBean bean = new ExperienceListBean();
        bean.id = "";
        bean.name = "全部";
        experienceList.add(0, bean);
    }

    private void addSalaryData() {
        if (salaryList == null) {
            salaryList = new ArrayList<>();
        }
        SalaryListBean bean = new SalaryListBean();
        bean.id = "";
        bean.name = "全部";
        salaryList.add(0, bean);
    }

    /**
     * Three-level province, city and area picker built from the lists that initJsonData prepared.
     */
    private void showPickerView() {// 弹出选择器
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                dqPos1 = options1;
                dqPos2 = options2;
                dqPos3 = options3;
                //返回的分别是三个级别的选中位置
                String s = options1Items.get(options1).getPickerViewText() + options2Items.get(options1).get(options2) + options3Items.get(options1).get(options2).get(options3);
                // Choosing "全部" yields an empty city and region, and getData then blanks the
                // province too, so no area filter is sent.
                province = options1Items.get(options1).getPickerViewText();
                city = options2Items.get(options1).get(options2);
                region = options3Items.get(options1).get(options2).get(options3);
                isLoad = false;
                p = 1;
                getData();
            }
        })
                .setTitleText("")
                .setSelectOptions(dqPos1, dqPos2, dqPos3)
                .setDividerColor(Color.GRAY)
                .setTextColorCenter(Color.GRAY)
                .setContentTextSize(18)
                .setOutSideCancelable(true)
                .setCancelColor(Color.parseColor("#333333"))
                .setSubmitColor(Color.parseColor("#666666"))
                .setDividerColor(Color.parseColor("#d2d2d2"))
                .setTitleBgColor(Color.parseColor("#ffffff"))
                .build();
        pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
        pvOptions.show();
    }

    /**
     * Reads the area tree from the assets, prepends an "全部" province holding one empty city with
     * one empty area, then flattens the tree into the parallel string lists the picker needs.
     */
    private void initJsonData() {
        try {
            InputStreamReader isr = new InputStreamReader(getAssets().open("newcity.json"), "UTF-8");
            BufferedReader br = new BufferedReader(isr);
            StringBuilder builder = new StringBuilder();
            String line;
            // Lines are joined without separators, which is harmless for JSON since line breaks
            // there are only whitespace.
            while ((line = br.readLine()) != null) {
                builder.append(line);
            }
            br.close();
            isr.close();
            String msResult = builder.toString();
            // getJsonList returns an array whose first element is the parsed list; the placeholder
            // province is inserted at index 0 of that list.
            List<ChooseProvinceBean> resultList = (List<ChooseProvinceBean>) JsonUtils.getJsonList(msResult, ChooseProvinceBean.class)[0];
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
            e.printStackTrace();
        }

        // Assigned, not copied, so options1Items and chooseProvinceBeen are the same list object.
        options1Items = chooseProvinceBeen;

        for (int i = 0; i < chooseProvinceBeen.size(); i++) {
            ArrayList<String> CityList = new ArrayList<>();
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();

            // For each city the names of its areas are collected, giving options3Items[i][c] as
            // the area names of city c in province i.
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
     * Unregisters the observer, stops the banner timer and drops queued advance messages, so no
     * banner update runs after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        NoticeObserver.getInstance().removeObserver(this);
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
            scheduledExecutorService = null;
        }
        vpHandle.removeCallbacksAndMessages(null);
    }
}
