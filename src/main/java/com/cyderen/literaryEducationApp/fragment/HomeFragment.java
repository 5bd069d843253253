/*
 * Hosts the home screen's tabbed pager: five fixed tabs come from TITLES, and categories fetched
 * with request code 10 are appended after them before the adapter is built. The header's left
 * button opens CityChooseActivity. The chosen city is kept in city2, broadcast as
 * NOTIFY_SELECT_CITY through NoticeObserver and shown in the header, while a location fix also
 * sets city2 and is forwarded to LocCallback. The fragment registers as an observer in initView
 * and removes itself in onDestroy, and the selected tab decides whether the left button is hidden,
 * disabled or shows the current city.
 */
package com.cyderen.literaryEducationApp.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.luck.picture.lib.permissions.RxPermissions;
import com.ueueo.log.UELog;
import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.activity.CityChooseActivity;
import com.cyderen.literaryEducationApp.activity.NearbyUnitActivity;
import com.cyderen.literaryEducationApp.activity.SearchActivity;
import com.cyderen.literaryEducationApp.bean.CateBean;
import com.cyderen.literaryEducationApp.impl.MyLocationListener;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.NoticeObserver;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.view.PagerSlidingTabStrip;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment implements NoticeObserver.Observer,MyLocationListener{
    private PagerSlidingTabStrip pagersliding;
    private MyPagerAdapter adapter;
    /**
     * Fixed tab titles; their order gives positions 0 to 4 in MyPagerAdapter.getItem.
     */
    private String[] TITLES = {" 推荐 ", "关注", "本地教育", "热门排名", "入驻机构"};
    private RecommendForumListFragment recommendFragment;
    private ForumListFragment schoolInfoFragment;
    private AttentListFragment attentFragment;
    private EliteSchoolListFragment eliteSchoolListFragment;
    private ViewPager viewpagerview;
    private LinearLayout searchLinear;
    private TextView headLeftText1;
    /**
     * Tab model read by getPageTitle and getCount: the first entries carry only the TITLES names,
     * and any fetched categories follow them with their ids.
     */
    private List<CateBean> cateList = new ArrayList<>();
    private OnlineEducationFragment onlineEducationFragment = new OnlineEducationFragment();
    /**
     * city is the working value, city1 a copy of the picker result, and city2 the value returned
     * by getCity and broadcast to observers; an empty string means no city is chosen.
     */
    private String city = "";
    private String city1 = "";
    private String city2 = "";
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_fragment, null);
        initStat(view);
        init(view);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // RxPermissions emits a single boolean that is true only when both location permissions
        // are granted; on denial initLocation is not called and city2 keeps its current value.
        new RxPermissions(getActivity()).request(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                if (granted) {
                    initLocation();
                }
            }
        });
        NoticeObserver.getInstance().addObserver(this);
        headLeftText1 = (TextView) view.findViewById(R.id.head_left_text1);
        searchLinear = (LinearLayout) view.findViewById(R.id.home_fragment_search_linear);
        headRight = (LinearLayout) view.findViewById(R.id.head_right);
        pagersliding = (PagerSlidingTabStrip) view.findViewById(R.id.home_fragment_tabs);
        viewpagerview = (ViewPager) view.findViewById(R.id.home_fragment_viewpager);
        // cateList is a field created with the fragment, so it is cleared before refilling;
        // otherwise a recreated view would add the fixed tabs again.
        cateList.clear();
        for (int i=0;i<TITLES.length;i++){
            CateBean cateBean = new CateBean();
            cateBean.name = TITLES[i];
            cateList.add(cateBean);
        }
        // Each child fragment gets a "flag" argument whose meaning is read by that fragment.
        recommendFragment = new RecommendForumListFragment();
        Bundle b1 = new Bundle();
        b1.putInt("flag", 1);
        recommendFragment.setArguments(b1);
        attentFragment = new AttentListFragment();
        Bundle b1_1 = new Bundle();
        b1_1.putInt("flag", 1);
        attentFragment.setArguments(b1_1);
        schoolInfoFragment = new ForumListFragment();
        Bundle b2 = new Bundle();
        b2.putInt("flag", 2);
        schoolInfoFragment.setArguments(b2);
        eliteSchoolListFragment = new EliteSchoolListFragment();
        Bundle b3 = new Bundle();
        b3.putInt("flag", 2);
        eliteSchoolListFragment.setArguments(b3);
        headLeft.setOnClickListener(this);
        headRight.setOnClickListener(this);
        searchLinear.setOnClickListener(this);
        MyHandler handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
        // Requests category type "2"; the 10 comes back as msg.what and matches case 10 in
        // handlerListener.
        JsonUtils.getCateList(context,"2",10,handler);
        // Registers this fragment for the getLocationSuccess and getLocationFail results.
        setMyLocationListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_left:
                Intent intent = new Intent(context,CityChooseActivity.class);
                // Request code 101 is the one onActivityResult checks for the picked city.
                startActivityForResult(intent, 101);
                break;
            case R.id.head_right:
                Intent intent2 = new Intent(context, NearbyUnitActivity.class);
                startActivity(intent2);
                break;
            case R.id.home_fragment_search_linear:
                Intent intent1 = new Intent(context, SearchActivity.class);
                intent1.putExtra("flag",1);
                startActivity(intent1);
                break;
            default:
                break;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An empty addressName clears city2 and shows the qg string. Otherwise city2 keeps the
        // full name, and only the header text has every 市 removed.
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    city = data.getStringExtra("addressName");
                    city1 = data.getStringExtra("addressName");
                    if (TextUtil.isEmpty(city)) {
                        city2 = "";
                        headLeftText1.setText(getResources().getString(R.string.qg));
                    } else {
                        city2 = city;
                        if (city.contains("市")) {
                            headLeftText1.setText(city.replaceAll("市", ""));
                        } else {
                            headLeftText1.setText(city);
                        }
                    }
                    // Broadcasts city2 to the registered observers, a group this fragment joined
                    // in initView.
                    NoticeObserver.getInstance().notifyObservers("NOTIFY_SELECT_CITY", city2);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public <T> void update(String key, T b) {
        if (key.equals("NOTIFY_SELECT_CITY")) {
            city = (String) b;
            if (TextUtil.isEmpty(city)) {
                city2 = "";
                headLeftText1.setText(getResources().getString(R.string.qg));
            } else {
                city2 = city;
                if (city.contains("市")) {
                    headLeftText1.setText(city.replaceAll("市", ""));
                } else {
                    headLeftText1.setText(city);
                }
            }
        }
    }
    /**
     * Returns "" when no city is set. The suffix 市 is kept for a picked city and stripped for a
     * located one.
     */
    public String getCity(){
        return city2;
    }

    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            // setPageAdapter runs whatever the status code is, so the pager always appears; on
            // failure it shows only the five fixed tabs.
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 10:
                        UELog.v("获取类别数据","");
                        List<CateBean> cList = (List<CateBean>) objs[0];
                        // A null or empty category list leaves only the fixed tabs.
                        if (cList != null && cList.size() > 0) {
                            cateList.addAll(cList);
                        }
                        setPageAdapter();
                        break;
                }
            } else if (msgCode.equals("-1")) {
                setPageAdapter();
            } else {
                setPageAdapter();
            }
        }
    };

    private void setPageAdapter() {
        // The child fragment manager makes the tab fragments children of this fragment.
        adapter = new MyPagerAdapter(getChildFragmentManager());
        viewpagerview.setAdapter(adapter);
        // Converts 14 dp to pixels for the gap between pages; at a display density of 2.0 this
        // gives 28 px.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
        viewpagerview.setPageMargin(pageMargin);
        pagersliding.setViewPager(viewpagerview);
        viewpagerview.setCurrentItem(0);
        viewpagerview.setOffscreenPageLimit(0);
        // The listener is registered on the tab strip, not on the pager directly.
        pagersliding.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                System.out.println("滚动的位置为" + i);
                // Tab 0 hides the city button, tab 1 shows it disabled with the qg text, and every
                // later tab enables it and shows the current city.
                if (i == 0) {
                    headLeft.setVisibility(View.GONE);
                } else if (i == 1) {
                    headLeft.setEnabled(false);
                    headLeft.setVisibility(View.VISIBLE);
                    headLeftText1.setText(getResources().getString(R.string.qg));
                } else {
                    headLeft.setEnabled(true);
                    headLeft.setVisibility(View.VISIBLE);
                    // city is reset from city2 first. The empty check runs last, so an empty city
                    // always ends up showing the qg text.
                    city = city2;
                    if (city.contains("市")) {
                        headLeftText1.setText(city.replaceAll("市", ""));
                    } else {
                        headLeftText1.setText(city);
                    }
                    if (TextUtil.isEmpty(city)) {
                        headLeftText1.setText(getResources().getString(R.string.qg));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void getLocationSuccess(AMapLocation amapLoc) {
        // city2 is taken from the location fix with 市 removed; the header text is not changed
        // here, and the callback runs only if one is set.
        city2 = amapLoc.getCity().replaceAll("市","");
        if (locCallback!=null){
            locCallback.onLocCallback(city2);
        }
    }

    @Override
    public void getLocationFail(AMapLocation amapLoc) {

    }

    /**
     * Positions 0, 1, 2 and 4 reuse the fragments built in initView, and position 3 gets a new
     * UnitsListFragment. Positions past 4 are fetched categories, each getting a UnitsListFragment
     * with its category id; for example, the first fetched category at position 5 gets
     * newInstance(5, its id).
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return cateList.get(position).name;
        }

        @Override
        public int getCount() {
            return cateList.size();
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment = null;
            if (position == 0) {
                fragment = recommendFragment;
            }else if (position==1){
                fragment = attentFragment;
            }else if (position==2){
                fragment = schoolInfoFragment;
            }else if (position==3){
                fragment = UnitsListFragment.newInstance(position,"");
                fragment = UnitsListFragment.newInstance(position,"");
            }else if (position==4){
                fragment = eliteSchoolListFragment;
            }else{
                fragment = UnitsListFragment.newInstance(position,cateList.get(position).id);
            }
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with addObserver in initView, so notices stop reaching this fragment after it is
        // destroyed.
        NoticeObserver.getInstance().removeObserver(this);
    }

    /**
     * Lets a host receive the located city name, with 市 removed, whenever a location fix succeeds.
     */
    public interface LocCallback{
        void onLocCallback(String city);
    }

    public LocCallback locCallback;

    public void setLocCallback(LocCallback locCallback){
        this.locCallback = locCallback;
    }
}
