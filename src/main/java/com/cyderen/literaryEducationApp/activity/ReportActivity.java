/*
 * Report page with two tabs, posts and points goods, that share one fragment container. A tab
 * click moves the pressed icon and red text colour onto that tab and calls loadFragment, which
 * hides whichever fragments exist and then shows or creates the chosen one. Fragments are found
 * again by their class-name tags, so each is created at most once per FragmentManager and stays
 * alive while hidden. The goods tab, position 1, is loaded on entry.
 */
package com.cyderen.literaryEducationApp.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.fragment.CollectForumFragment;
import com.cyderen.literaryEducationApp.fragment.ReportGoodsFragment;
import com.cyderen.literaryEducationApp.util.SysPrintUtil;

/**
 * 举报页面
 */
public class ReportActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout forumLinear;  // 帖子布局
    private ImageView forumImg;  // 帖子图标
    private TextView forumText;  // 帖子文字

    private LinearLayout goodsLinear;  // 积分商品布局
    private ImageView goodsImg;  // 积分商品图标
    private TextView goodsText;  // 积分商品文字

    /**
     * Started afresh on each loadFragment call, because a transaction can be committed only once.
     */
    private FragmentTransaction ft;
    private FragmentManager fm;
    private CollectForumFragment collectForumFragment;  // 帖子
    private ReportGoodsFragment reportGoodsFragment;  // 商品

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        fm = getSupportFragmentManager();
        headTitle.setText(getResources().getString(R.string.report));

        forumLinear = (LinearLayout) findViewById(R.id.report_activity_forum_linear);
        forumImg = (ImageView) findViewById(R.id.report_activity_forum_img);
        forumText = (TextView) findViewById(R.id.report_activity_forum_text);
        goodsLinear = (LinearLayout) findViewById(R.id.report_activity_goods_linear);
        goodsImg = (ImageView) findViewById(R.id.report_activity_goods_img);
        goodsText = (TextView) findViewById(R.id.report_activity_goods_text);
        forumLinear.setOnClickListener(this);
        goodsLinear.setOnClickListener(this);
        headLeft.setOnClickListener(this);

        // Position 1 opens the goods tab first.
        loadFragment(1);
        headLeft.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_left:  // 返回
                finish();
                break;
            case R.id.report_activity_goods_linear:  // 积分商品
                forumImg.setBackgroundResource(R.mipmap.collect_img1);
                forumText.setTextColor(getResources().getColor(R.color.gray_333333));

                goodsImg.setBackgroundResource(R.mipmap.collect_img2_press);
                goodsText.setTextColor(getResources().getColor(R.color.red_f04134));

                loadFragment(1);
                break;
            case R.id.report_activity_forum_linear:  // 帖子
                forumImg.setBackgroundResource(R.mipmap.collect_img1_press);
                forumText.setTextColor(getResources().getColor(R.color.red_f04134));

                goodsImg.setBackgroundResource(R.mipmap.collect_img2);
                goodsText.setTextColor(getResources().getColor(R.color.gray_333333));

                loadFragment(0);
                break;
        }
    }

    /**
     * 加载fragment
     * @param pos 0为帖子，1为积分商品
     */
    private void loadFragment(int pos) {
        SysPrintUtil.pt("加载的页面的位置为", pos + "");
        ft = fm.beginTransaction();
        // Looks up by tag while the field is null, so fragments the FragmentManager restored after
        // recreation are reused instead of added again.
        if (collectForumFragment == null) collectForumFragment = (CollectForumFragment) fm.findFragmentByTag(CollectForumFragment.class.getName());
        if (reportGoodsFragment == null) reportGoodsFragment = (ReportGoodsFragment) fm.findFragmentByTag(ReportGoodsFragment.class.getName());

        // Both existing fragments are hidden first; the switch then shows or adds only the chosen
        // one, so only it ends up visible.
        if (collectForumFragment != null) {
            ft.hide(collectForumFragment);
        }
        if (reportGoodsFragment != null) {
            ft.hide(reportGoodsFragment);
        }

        switch (pos) {
            case 0:  // 帖子
                if (collectForumFragment == null) {
                    collectForumFragment = new CollectForumFragment();
                    Bundle bundle = new Bundle();
                    // The posts tab reuses CollectForumFragment and sets it up with flag 2 in its
                    // arguments.
                    bundle.putInt("flag", 2);
                    collectForumFragment.setArguments(bundle);
                    ft.add(R.id.report_activity_frag, collectForumFragment, CollectForumFragment.class.getName());
                } else {
                    ft.show(collectForumFragment);
                }
                break;
            case 1:  // 积分商品
                if (reportGoodsFragment == null) {
                    reportGoodsFragment = new ReportGoodsFragment();
                    ft.add(R.id.report_activity_frag, reportGoodsFragment, ReportGoodsFragment.class.getName());
                } else {
                    ft.show(reportGoodsFragment);
                }
                break;
        }
        // Allowing state loss lets the tab switch commit even after the activity state has been
        // saved, where a plain commit would throw.
        ft.commitAllowingStateLoss();
    }
}
