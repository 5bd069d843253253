/*
 * Shows one product's detail page: onAttach takes the product id from the arguments, initView
 * finds the views and asks JsonUtils for the details with request code 28, and handlerListener
 * fills the image pager, text fields and a single preview comment when the reply arrives.
 * setViewPager builds the image pages and keeps the "n/total" counter in step with the selected
 * page. A host can register an AttentResultCallback to receive the loaded GoodsDetailsBean.
 * Tapping the all-comments link only broadcasts a notice through NoticeObserver and does not
 * navigate.
 */
package com.cyderen.literaryEducationApp.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.activity.MaxImageActivity;
import com.cyderen.literaryEducationApp.adapter.GoodsDetailsGridAdapter;
import com.cyderen.literaryEducationApp.adapter.ViewPagerAdapters;
import com.cyderen.literaryEducationApp.bean.GoodsDetailsBean;
import com.cyderen.literaryEducationApp.util.GlideUtils;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.NoticeObserver;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.TimeRender;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GoodsFragment extends BaseFragment {

    private ViewPager viewPager;
    /**
     * Raw list of page views that setViewPager fills and hands to ViewPagerAdapters; it is never
     * cleared, so pages from an earlier call would stay in it.
     */
    private ArrayList mPageViews;
    private ImageView[] mImageViews;
    private TextView imgSortText;
    private RelativeLayout rela;
    private TextView goodsNameText;
    private TextView priText;
    private TextView goodsTypeText;
    private TextView sjNameText;
    private TextView sjAddrText;
    private TextView comNumText;
    private LinearLayout comLinear;
    private ImageView comHeadImg;
    private TextView comNickText;
    private RatingBar comRatingBar;
    private TextView comTimeText;
    private TextView comContentText;
    private GridView comGridView;
    private TextView allComText;
    private TextView desText;
    private View comLine;
    private MyHandler handler;
    /**
     * Product id sent with the detail request; it stays empty when the fragment is created without
     * arguments.
     */
    private String id = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getArguments() != null) {
            id = (String) getArguments().get("id");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.goods_fragment, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // The handler and its listener are set up before the request below, so the reply reaches
        // handlerListener.
        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
        viewPager = (ViewPager) view.findViewById(R.id.goods_fragment_pager);
        imgSortText = (TextView) view.findViewById(R.id.goods_fragment_img_sort);
        goodsNameText = (TextView) view.findViewById(R.id.goods_fragment_goods_name);
        priText = (TextView) view.findViewById(R.id.goods_fragment_pri);
        goodsTypeText = (TextView) view.findViewById(R.id.goods_fragment_type);
        sjNameText = (TextView) view.findViewById(R.id.goods_fragment_sj_name);
        sjAddrText = (TextView) view.findViewById(R.id.goods_fragment_addr);
        comNumText = (TextView) view.findViewById(R.id.goods_fragment_com_num);
        comLinear = (LinearLayout) view.findViewById(R.id.comment_view_item_linear);
        comHeadImg = (ImageView) view.findViewById(R.id.comment_view_item_head_img);
        comNickText = (TextView) view.findViewById(R.id.comment_view_item_nick);
        comRatingBar = (RatingBar) view.findViewById(R.id.comment_view_item_rb);
        comTimeText = (TextView) view.findViewById(R.id.comment_view_item_time);
        comContentText = (TextView) view.findViewById(R.id.comment_view_item_content);
        comGridView = (GridView) view.findViewById(R.id.comment_view_item_grid);
        allComText = view.findViewById(R.id.goods_fragment_all_comment);
        desText = view.findViewById(R.id.goods_fragment_des);
        comLine = view.findViewById(R.id.comment_view_item_line);
        mPageViews = new ArrayList();
        rela = view.findViewById(R.id.goods_fragment_rela);
        // Sets the image area's height to screenSize.screenW, so a full-width image area comes out
        // square.
        ViewGroup.LayoutParams layoutParams = rela.getLayoutParams();
        layoutParams.height = screenSize.screenW;
        rela.setLayoutParams(layoutParams);
        // The 28 passed here comes back as msg.what and is the only case handlerListener handles.
        JsonUtils.goodsDetail(context, id, 28, handler);
        allComText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.goods_fragment_all_comment:
                // Sends the key with an empty payload to the registered observers; this fragment
                // does nothing else on the tap.
                NoticeObserver.getInstance().notifyObservers("NOTICE_ALL_COMMENT", "");
                break;
            default:
                break;
        }
    }

    /**
     * The reply array holds the result list at index 0, a status code string at index 1 and a
     * message at index 2; "200" fills the page, "-1" calls netError, and any other code shows the
     * message as a toast.
     */
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            // Dismissed before any branch, so the loading dialog closes on success, network error
            // and server error alike.
            LoadDialog.dismiss(context);
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 28:
                        List<GoodsDetailsBean> resultList = (List<GoodsDetailsBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            GoodsDetailsBean detailsBean = resultList.get(0);
                            // The callback receives the first list element before the null check
                            // below, so a host can be passed null.
                            if (resultCallback != null) {
                                resultCallback.aReusltCallback(detailsBean);
                            }
                            if (detailsBean != null) {
                                // imgs is a comma-separated list of image paths: "a.jpg,b.jpg"
                                // gives a list of two entries for the pager.
                                List<String> imgs = Arrays.asList(detailsBean.imgs.split(","));
                                setViewPager(imgs);
                                // The product name is shown with the sf_by string resource
                                // appended.
                                goodsNameText.setText(detailsBean.name + getResources().getString(R.string.sf_by));
                                priText.setText(detailsBean.price);
                                goodsTypeText.setText(detailsBean.type_name);
                                if (detailsBean.user != null) {
                                    sjNameText.setText(detailsBean.user.nickname);
                                } else {
                                    // Shown as the seller name when the bean has no user.
                                    sjNameText.setText("暂无");
                                }
                                sjAddrText.setText(detailsBean.address);
                                comNumText.setText("商品评论（" + detailsBean.comment_no + "）");
                                // The description row is hidden whenever TextUtil.isValidate
                                // rejects the intro.
                                if (TextUtil.isValidate(detailsBean.intro)) {
                                    desText.setVisibility(View.VISIBLE);
                                    desText.setText(detailsBean.intro);
                                } else {
                                    desText.setVisibility(View.GONE);
                                }
                                // Only one preview comment is shown. When it exists, its block and
                                // the all-comments link become visible and the separator line is
                                // hidden; without it, both the block and the link are hidden.
                                if (detailsBean.comment != null) {
                                    comLinear.setVisibility(View.VISIBLE);
                                    comLine.setVisibility(View.GONE);
                                    allComText.setVisibility(View.VISIBLE);
                                    GlideUtils.disPlayImage(context, detailsBean.comment.avatar, comHeadImg);
                                    comNickText.setText(detailsBean.comment.nickname);
                                    // star arrives as a string and is converted to a float for the
                                    // rating bar.
                                    comRatingBar.setRating(Float.valueOf(detailsBean.comment.star));
                                    comTimeText.setText(TimeRender.getStrTime(detailsBean.comment.create_time));
                                    comContentText.setText(detailsBean.comment.content);
                                    // Comment images are also comma-separated and go into a grid
                                    // through GoodsDetailsGridAdapter; the grid is hidden when
                                    // there are none.
                                    if (TextUtil.isValidate(detailsBean.comment.imgs)) {
                                        comGridView.setVisibility(View.VISIBLE);
                                        List<String> commentImgs = Arrays.asList(detailsBean.comment.imgs.split(","));
                                        GoodsDetailsGridAdapter gridAdapter = new GoodsDetailsGridAdapter(context, commentImgs);
                                        comGridView.setAdapter(gridAdapter);
                                    } else {
                                        comGridView.setVisibility(View.GONE);
                                    }
                                } else {
                                    allComText.setVisibility(View.GONE);
                                    comLinear.setVisibility(View.GONE);
                                }
                            }
                        }
                        break;
                }

            } else if (msgCode.equals("-1")) {
                netError();
            } else {
                ToastUtil.showToast(context, (String) objs[2], 0);
            }
        }
    };


    /**
     * Inflates one view_pager_item page per image path, each opening MaxImageActivity at its own
     * index when tapped. It then sets the adapter and a listener that keeps imgSortText showing
     * the current position.
     */
    public void setViewPager(final List<String> imgs) {
        // An empty list gives a single blank page, with no counter text and no click handler.
        if (imgs != null && imgs.size() == 0) {
            View view_01 = mInflater.inflate(R.layout.view_pager_item,
                    null);
            mPageViews.add(view_01);
        } else {
            // The counter starts at "1/n" because the pager is set to item 0 below.
            imgSortText.setText("1" + "/" + imgs.size());
            for (int i = 0; i < imgs.size(); i++) {
                View view_01 = mInflater.inflate(R.layout.view_pager_item,
                        null);
                ImageView view_pager_item_image = (ImageView) view_01.findViewById(R.id.view_pager_item_image);
                if (TextUtil.isValidate(imgs.get(i))) {
                    GlideUtils.disPlayImage(context, imgs.get(i), view_pager_item_image);
                } else {
                    // An entry that fails validation still gets a page, loaded with an empty path,
                    // so page positions stay aligned with list indexes.
                    GlideUtils.disPlayImage(context, "", view_pager_item_image);
                }

                // A per-iteration copy of the index is captured by the click listener; the
                // activity gets the whole list plus this index as "pos".
                final int imgIndex = i;
                view_pager_item_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, MaxImageActivity.class);
                        intent.putExtra("list", (Serializable) imgs);
                        intent.putExtra("pos", imgIndex);
                        startActivity(intent);
                    }
                });
                mPageViews.add(view_01);
            }

        }
        // With exactly two images the same pages are added a second time, so the pager holds A, B,
        // A, B, and the counter below maps them back with a modulo.
        if (imgs.size() < 3 && imgs.size() > 1) {
            for (int i = 0; i < imgs.size(); i++) {
                View view_01 = mInflater.inflate(R.layout.view_pager_item,
                        null);
                ImageView view_pager_item_image = (ImageView) view_01.findViewById(R.id.view_pager_item_image);
                if (TextUtil.isValidate(imgs.get(i))) {
                    GlideUtils.disPlayImage(context, imgs.get(i), view_pager_item_image);
                } else {
                    GlideUtils.disPlayImage(context, "", view_pager_item_image);
                }

                final int imgIndex = i;
                view_pager_item_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, MaxImageActivity.class);
                        intent.putExtra("list", (Serializable) imgs);
                        intent.putExtra("pos", imgIndex);
                        startActivity(intent);
                    }
                });
                mPageViews.add(view_01);
            }
        }
        mImageViews = new ImageView[imgs.size()];
        // The adapter is given the whole accumulated mPageViews list, and the pager starts on the
        // first page.
        viewPager.setAdapter(new ViewPagerAdapters(mPageViews,getActivity()));
        viewPager.setCurrentItem(0);
        // 翻页时更新图片序号
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    default:
                        // The modulo maps duplicated pages back to image numbers: with two images,
                        // position 3 gives 3 % 2 + 1 = 2, shown as "2/2".
                        imgSortText.setText((position % imgs.size() +1) + "/" + imgs.size());
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Lets the host receive the loaded GoodsDetailsBean, for example to update its own controls.
     */
    public interface AttentResultCallback {
        void aReusltCallback(GoodsDetailsBean detailsBean);
    }

    public AttentResultCallback resultCallback;

    /**
     * Must be set before the detail reply arrives; otherwise handlerListener skips the callback.
     */
    public void setAttentResultCallback(AttentResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }
}
