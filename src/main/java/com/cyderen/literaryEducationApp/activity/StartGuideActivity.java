/*
 * Shows a swipeable introduction of one full-screen image per entry in img_item, with a row of
 * indicator dots below the pages. init inflates a page and a dot for each image and hands the
 * pages to a ViewPager through MyAdapter. MyPageChangeListener repaints the dots as pages change
 * and hides the dot row on the final page. Only the final page shows a button; it calls
 * rememberOpenTag with true, starts MainActivity and finishes this screen. Every touch event is
 * also passed to a GestureDetector, whose scroll callback records the swipe direction in
 * isScrollLeft.
 */
package com.cyderen.literaryEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.util.UserInfoUtil;

import java.util.ArrayList;
import java.util.List;

public class StartGuideActivity extends BaseActivity implements GestureDetector.OnGestureListener {
    //    滑动组件
    private ViewPager viewPager=null;
    //    页面布局
    private LayoutInflater inflater=null;

    /**
     * The two lists are index-aligned: entry i of each belongs to img_item[i], and the page
     * listener and adapter both rely on that alignment.
     */
    private List<ImageView> imageViewList=new ArrayList<ImageView>();
    private List<View> viewList=new ArrayList<View>();
    /**
     * The page count comes from this array's length, so adding an entry adds both a page and a
     * dot.
     */
    private int[] img_item={R.mipmap.load_img,R.mipmap.load_img1,R.mipmap.load_img2};

    private LinearLayout linearLayout=null;
    private GestureDetector detector=null;

    private boolean isScrollLeft=false;
    private int myPosition=0;
    private int lastValue=-1;

    private boolean left=false;
    private boolean right=false;
    private String tag="";


    private TextView title;
    private LinearLayout back;
    private boolean isScrolling;
    private RelativeLayout headView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_layout);

        detector=new GestureDetector(this);
        inflater=LayoutInflater.from(this);
        // init looks up views in guide_layout, so it must run after setContentView.
        initStat1();
        init();

    }

    @Override
    public void init() {
        viewPager = (ViewPager) findViewById(R.id.gviewpager);
        linearLayout=(LinearLayout)findViewById(R.id.page_img);

        for(int i=0;i<img_item.length;i++)
        {
            // The page is inflated without a parent because MyAdapter attaches it to the pager
            // later.
            View view1=inflater.inflate(R.layout.guide_item,null);
            ImageView img=(ImageView)view1.findViewById(R.id.img);
            img.setBackgroundResource(img_item[i]);

            View gv=inflater.inflate(R.layout.gridvie_itme,null);
            ImageView imageView=(ImageView)gv.findViewById(R.id.item);
            // Every dot starts as point_012; after the loop the first dot is switched to
            // point_011.
            imageView.setBackgroundResource(R.mipmap.point_012);
            linearLayout.addView(gv);
            imageViewList.add(imageView);
            TextView btn=(TextView)view1.findViewById(R.id.go_btn);
            // Only the last page's button is made visible and clickable.
            if(i==img_item.length-1){
                btn.setVisibility(View.VISIBLE);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserInfoUtil.rememberOpenTag(StartGuideActivity.this,true);
                        Intent intent=new Intent(StartGuideActivity.this,MainActivity.class);
                        startActivity(intent);
                        // Finishing removes the guide, so pressing back from MainActivity does not
                        // return to it.
                        finish();



                    }
                });
            }
            viewList.add(view1);

        }

        viewPager.setAdapter(new MyAdapter());
        viewPager.setOnPageChangeListener(new MyPageChangeListener());
        viewPager.setCurrentItem(0);
        // The first dot is highlighted directly here so that page 0 appears selected from the
        // start.
        imageViewList.get(0).setBackgroundResource(R.mipmap.point_011);
    }



    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action=ev.getAction();
        // The detector sees every event first, and the event then continues through normal
        // dispatch so the pager still scrolls. The detector's result does not affect the return
        // value.
        boolean consume=detector.onTouchEvent(ev);

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {

        // GestureDetector reports distanceX as previous x minus current x, so a positive value
        // means the finger moved left.
        if(v>0){
            isScrollLeft=true;

        }else{
            isScrollLeft=false;
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {


        return false;
    }



    private class MyPageChangeListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {



        }

        @Override
        public void onPageSelected(int arg0) {
            // Only the new page and its immediate neighbours are repainted, which covers moves of
            // one page at a time.
            imageViewList.get(arg0).setBackgroundResource(R.mipmap.point_011);
            if(arg0-1>=0){
                imageViewList.get(arg0-1).setBackgroundResource(R.mipmap.point_012);
            }
            if (arg0 + 1 < imageViewList.size()) {
                imageViewList.get(arg0 + 1).setBackgroundResource(
                        R.mipmap.point_012);
            }
            // The dot row is hidden on the last page, where the button shows, and is shown again
            // when the user swipes back.
            if(arg0==imageViewList.size()-1){
                linearLayout.setVisibility(View.GONE);
            }else{
                linearLayout.setVisibility(View.VISIBLE);
            }

            myPosition=arg0;



        }
    }

    private class MyAdapter extends PagerAdapter {


        /**
         * The page is only detached here; viewList keeps it so instantiateItem can attach the same
         * view again.
         */
        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView(viewList.get(arg1));
        }

        @Override
        public int getCount() {
            return viewList.size();

        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as its key, so a reference comparison
            // is enough.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A view can have only one parent, so this relies on destroyItem having removed the
            // page before the pager asks for it again.
            container.addView(viewList.get(position));

            return viewList.get(position);
        }


    }

}
