/*
 * Shows one goods item as two swipeable pages, the item page and its comments, and handles the
 * bottom-bar actions: customer message, collect, cart, add to cart and buy now, plus share and
 * report from the header. The goods id comes from an intent extra or a link query, and is passed
 * to both fragments. When the item fragment has loaded, it calls back with the details, which
 * fills detailBean and the collect icon; most actions wait for detailBean and a login token.
 * Server calls go through JsonUtils with a message code (18, 19 or 85) and the shared handler,
 * whose listener shows the result; the share, report and buy popups all reuse one popupWindow
 * field.
 */
package com.cyderen.literaryEducationApp.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.bean.CollectBean;
import com.cyderen.literaryEducationApp.bean.GoodsCarListBean1;
import com.cyderen.literaryEducationApp.bean.GoodsDetailsBean;
import com.cyderen.literaryEducationApp.bean.LeaveMsgBean;
import com.cyderen.literaryEducationApp.fragment.GoodsCommentFragment;
import com.cyderen.literaryEducationApp.fragment.GoodsFragment;
import com.cyderen.literaryEducationApp.util.AndroidBug5497Workaround;
import com.cyderen.literaryEducationApp.util.GlideUtils;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.NoticeObserver;
import com.cyderen.literaryEducationApp.util.ShareUtil;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.util.UserInfoUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;
import com.cyderen.literaryEducationApp.view.PagerSlidingTabStrip;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情界面
 */
public class GoodsDetailsActivity extends BaseActivity implements View.OnClickListener,NoticeObserver.Observer{
	
	private MyPagerAdapter adapter;
	private LinearLayout kfLinear;
	private LinearLayout collectLinear;
	private ImageView collectImg;
	private LinearLayout carLinear;
	private TextView addCarText;
	private TextView ljgmText;
	
	private PagerSlidingTabStrip pagersliding;
	private ViewPager viewpagerview;
	/**
	 * The length of this array sets the page count at two, and its order must match the fragments
	 * list: index 0 is the goods page and index 1 the comments page.
	 */
	private String[] TITLES = {"商品","评价"};
	private GoodsFragment goodsFragment;
	private GoodsCommentFragment goodsCommentFragment;
	/**
	 * The adapter is attached before this list is filled; getItem reads from it only later, when
	 * the pager lays out its pages.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Shared by the share, report and buy popups; each open replaces the reference, so any dismiss
	 * call closes the popup shown most recently.
	 */
	private PopupWindow popupWindow;
	/**
	 * The goods id sent to both fragments and to the collect and report requests; null if a link
	 * carries no id query parameter.
	 */
	private String id = "";
	/**
	 * Mirrors the server's collect state; it decides whether the next tap on the collect button
	 * sends "1" (collect) or "-1" (cancel).
	 */
	private boolean isCollect = false;
	/**
	 * Stays null until GoodsFragment's callback delivers the loaded details; share, message,
	 * add-to-cart and buy check it first and otherwise show an error toast.
	 */
	private GoodsDetailsBean detailBean;
	private MyHandler handler;
	/**
	 * The quantity chosen in the buy popup; its text field is read back into this value on every
	 * button press.
	 */
	private int buyNum = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set before the keyboard workaround and before initView, which
		// finds views by id.
		setContentView(R.layout.goods_details_activity);
		AndroidBug5497Workaround.assistActivity(findViewById(android.R.id.content));
		init();
		initStat();
		initView();
	}
	private void initView(){
		// The extra is read first, but a data Uri overrides it. For example, a link ending in
		// ?id=42 sets id to "42" even if an extra was also given.
		if(getIntent()!=null){
			id = getIntent().getStringExtra("id");
			String scheme = getIntent().getScheme();
			Uri uri = getIntent().getData();
			System.out.println("scheme:"+scheme);
			if(uri!=null){
				 String host = uri.getHost();

				 String dataString = getIntent().getDataString();

				 id = uri.getQueryParameter("id");
			}
		}
		// Registered here and removed in onDestroy; update() uses it to jump to the comments page.
		NoticeObserver.getInstance().addObserver(this);
		kfLinear = (LinearLayout)findViewById(R.id.goods_details_activity_kf_linear);
		collectLinear = (LinearLayout)findViewById(R.id.goods_details_activity_collect_linear);
		collectImg = (ImageView)findViewById(R.id.goods_details_activity_collect_img);
		carLinear = (LinearLayout)findViewById(R.id.goods_details_activity_car_linear);
		addCarText = (TextView)findViewById(R.id.goods_details_activity_add_car);
		ljgmText = (TextView)findViewById(R.id.goods_details_activity_ljgm);
		pagersliding = (PagerSlidingTabStrip)findViewById(R.id.goods_details_activity_tabs);
		viewpagerview = (ViewPager)findViewById(R.id.goods_details_activity_viewpager);
		adapter = new MyPagerAdapter(getSupportFragmentManager());
		viewpagerview.setAdapter(adapter);
		 // Converts 4 dp to pixels for the gap between pages; at density 2.0 this gives 8 px, and
		 // the cast drops any fraction.
		 final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		 viewpagerview.setPageMargin(pageMargin);
		 pagersliding.setViewPager(viewpagerview);
		 viewpagerview.setCurrentItem(0);
		 // ViewPager raises limits below 1 to 1, so the page next to the current one is still kept
		 // alive.
		 viewpagerview.setOffscreenPageLimit(0);
		 pagersliding.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		 // All bar and header buttons share this activity's onClick, which switches on the view
		 // id.
		 headLeft.setOnClickListener(this);
		 headRight.setOnClickListener(this);
		 kfLinear.setOnClickListener(this);
		 collectLinear.setOnClickListener(this);
		 carLinear.setOnClickListener(this);
		 addCarText.setOnClickListener(this);
		 ljgmText.setOnClickListener(this);
		 goodsFragment = new GoodsFragment();
		 Bundle g_bundle = new Bundle();
		 g_bundle.putString("id", id);
		 goodsFragment.setArguments(g_bundle);
		 // This loading dialog is closed when the goods fragment calls back with the loaded
		 // details.
		 LoadDialog.show(context,getResources().getString(R.string.loading));
		 goodsFragment.setAttentResultCallback(new GoodsFragment.AttentResultCallback() {
			
			@Override
			public void aReusltCallback(GoodsDetailsBean detailsBean) {
				LoadDialog.dismiss(context);
				detailBean = detailsBean;
				if(detailBean.collect){
					isCollect = true;
				}else{
					isCollect = false;
				}
				if(isCollect){
					collectImg.setBackgroundResource(R.mipmap.goods_collection_img_press);
				}else{
					collectImg.setBackgroundResource(R.mipmap.goods_collection_img);
				}
			}
		});
		 // Add order decides page index: goods first, comments second, matching TITLES and the
		 // index 1 used in update().
		 fragments.add(goodsFragment);
		 goodsCommentFragment = new GoodsCommentFragment();
		 Bundle c_bundle = new Bundle();
		 c_bundle.putString("id", id);
		 goodsCommentFragment.setArguments(c_bundle);
		 fragments.add(goodsCommentFragment);
		 // The handler delivers every JsonUtils result of this screen to handlerListener,
		 // dispatched by the code passed with each request.
		 handler = new MyHandler<>(this);
	     handler.setOnHandlerListener(handlerListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left:
			finish();
			break;
		case R.id.head_right:
			// Sharing needs both loaded details and a login; the login check also makes sure
			// userBean is set before the report option, reached from the share popup, reads its
			// token.
			if(detailBean!=null){
				userBean = UserInfoUtil.getUserBean(context);
				if(userBean!=null&&TextUtil.isValidate(userBean.token)){
					initSharePopWindow(v);
				}else{
					ToastUtil.showToast(context, getResources().getString(R.string.no_login), 0);
					startActivity(new Intent(context, LoginActivity.class));
				}
			}else{
				ToastUtil.showToast(context, getResources().getString(R.string.data_error1), 0);
			}
			break;
		case R.id.goods_details_activity_kf_linear:
			if(detailBean!=null){
				userBean = UserInfoUtil.getUserBean(context);
				if(userBean!=null&&TextUtil.isValidate(userBean.token)){
					// Builds a message context from the goods (id, seller uid, images, name, time)
					// and hands it to the message screen as a serializable extra.
					Intent intent = new Intent(context,LeaveMsgDetailsActivity.class);
					LeaveMsgBean msgBean = new LeaveMsgBean();
					msgBean.goods_id = detailBean.id;
					msgBean.to_uid = detailBean.user.uid;
					msgBean.imgs = detailBean.imgs;
					msgBean.name = detailBean.name;
					msgBean.create_time = detailBean.create_time;
					intent.putExtra("LeaveMsgBean", msgBean);
					startActivity(intent);
				}else{
					ToastUtil.showToast(context, getResources().getString(R.string.no_login), 0);
					startActivity(new Intent(context, LoginActivity.class));
				}
				
			}else{
				ToastUtil.showToast(context, getResources().getString(R.string.goods_data_error), 0);
			}
			break;
		case R.id.goods_details_activity_collect_linear:
			// The icon does not change here; it changes only when the code-19 response comes back
			// with the new status.
			userBean = UserInfoUtil.getUserBean(context);
			if(userBean!=null&&TextUtil.isValidate(userBean.token)){
				String status = "";
				if(isCollect){
					status = "-1";
				}else{
					status = "1";
				}
				JsonUtils.userCollect(context, userBean.token, id, "2",status, 19, handler);
			}else{
				ToastUtil.showToast(context, getResources().getString(R.string.no_login), 0);
				startActivity(new Intent(context, LoginActivity.class));
			}
			break;
		case R.id.goods_details_activity_car_linear:
			userBean = UserInfoUtil.getUserBean(context);
			if(userBean!=null&&TextUtil.isValidate(userBean.token)){
				startActivity(new Intent(context, ShopCarActivity.class));
			}else{
				ToastUtil.showToast(context, getResources().getString(R.string.no_login), 0);
				startActivity(new Intent(context, LoginActivity.class));
			}
			break;
		case R.id.goods_details_activity_add_car:
			// Flag 2 makes the buy popup's confirm button add to the cart; flag 1 in the next case
			// goes to order confirmation.
			if(detailBean!=null){
				initSignPopWindow(v,detailBean,2);
			}else{
				ToastUtil.showToast(context, getResources().getString(R.string.goods_data_error), 0);
			}
			break;
		case R.id.goods_details_activity_ljgm:
			if(detailBean!=null){
				initSignPopWindow(v,detailBean,1);
			}else{
				ToastUtil.showToast(context, getResources().getString(R.string.goods_data_error), 0);
			}
			break;
		}
	}
	/**
	 * getItem returns the fragments already built in initView, so both pages keep the arguments
	 * and callback set there.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
        	return fragments.get(position);
        }
    }

	@Override
	public <T> void update(String key, T t) {
		if(key.equals("NOTICE_ALL_COMMENT")){
			if(viewpagerview!=null){
				viewpagerview.setCurrentItem(1);
			}
		}
	}
	/**
	 * msg.obj is an Object array: [0] the parsed data, [1] the result code as a string, [2] the
	 * server message. The loading dialog is closed first, whatever the outcome.
	 */
	private MyHandler.OnHandlerListener handlerListener=new MyHandler.OnHandlerListener() {
		
		@Override
		public void handlerMessage(Message msg) {
			LoadDialog.dismiss(context);
			Object[] objs = (Object[]) msg.obj;
			String msgCode = (String) objs[1];
			// "200" dispatches on msg.what, "-1" is treated as a network error, and any other code
			// shows the server text from objs[2].
			if(msgCode.equals("200")){
				switch (msg.what) {
				case 18:
					ToastUtil.showToast(context, getResources().getString(R.string.jb_success), 0);
					break;
				case 19://收藏
					// Only the first returned bean counts; a null or empty list leaves isCollect
					// and the icon unchanged. For example, status "1" marks the item collected,
					// and any other status clears it.
					List<CollectBean> collectList = (List<CollectBean>) objs[0];
					if(collectList!=null&&collectList.size()>0){
						CollectBean collectBean = collectList.get(0);
						if(collectBean.status.equals("1")){
							isCollect = true;
							collectImg.setBackgroundResource(R.mipmap.goods_collection_img_press);
							ToastUtil.showToast(context, getResources().getString(R.string.collect_success), 0);
						}else{
							isCollect = false;
							collectImg.setBackgroundResource(R.mipmap.goods_collection_img);
							ToastUtil.showToast(context, getResources().getString(R.string.cancel_collect_success), 0);
						}
					}
					break;
				// Answer to the add-to-cart request sent from the buy popup with flag 2.
				case 85:
					ToastUtil.showToast(context, getResources().getString(R.string.add_success), 0);
					break;
				}
			}else if(msgCode.equals("-1")){
				netError();
			}else{
				ToastUtil.showToast(context, (String) objs[2], 0);
			}
			
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the addObserver in initView, so the notifier no longer calls back into this
		// finished activity.
		NoticeObserver.getInstance().removeObserver(this);
	}

	/**
	 * Opens a full-screen share sheet. Each of the five share rows closes it and shares the same
	 * content (first image, goods name, fixed text and a link built from detailBean.id) to a
	 * different target; the report row opens the report sheet instead.
	 */
	public void initSharePopWindow(View v){
		View view = LayoutInflater.from(context).inflate(R.layout.share_pop_view2, null);
		LinearLayout linear1 = (LinearLayout)view.findViewById(R.id.share_pop_view2_linear1);
		LinearLayout linear2 = (LinearLayout)view.findViewById(R.id.share_pop_view2_linear2);
		LinearLayout linear3 = (LinearLayout)view.findViewById(R.id.share_pop_view2_linear3);
		LinearLayout linear4 = (LinearLayout)view.findViewById(R.id.share_pop_view2_linear4);
		LinearLayout linear5 = (LinearLayout)view.findViewById(R.id.share_pop_view2_linear5);
		LinearLayout jbLinear = (LinearLayout)view.findViewById(R.id.share_pop_view2_jb_linear);
		TextView cancelText = (TextView)view.findViewById(R.id.share_pop_view2_cancel);
		popupWindow = new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setContentView(view);
		// Turning off clipping lets the full-screen popup extend past the screen's normal bounds.
		popupWindow.setClippingEnabled(false);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());// 不设置此参数点击屏幕别处popupwindow不消失
		popupWindow.setAnimationStyle(R.style.Animation);
		popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		// The share popup is closed before the report popup takes the shared popupWindow field; it
		// is anchored on headLeft because v in this listener is the tapped row.
		jbLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				initReportPopWindow(headLeft);
			}
		});
		linear1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				// The first comma-separated entry becomes the share image; for "a.jpg,b.jpg" this
				// is "a.jpg", and it stays empty when imgs fails TextUtil.isValidate.
				String img = "";
				if(TextUtil.isValidate(detailBean.imgs)){
					String[] imgs = detailBean.imgs.split(",");
					if(imgs!=null&&imgs.length>0){
						img = imgs[0];
					}
				}
				// The link carries the goods id and type 2, the same type value used by the
				// collect and report requests.
				ShareUtil shareUtil = new ShareUtil(context,img, null, detailBean.name, "这商品不错，来一起看看吧！", "https://shop.example/index/share?id="+detailBean.id+"&type=2");
				shareUtil.share(SHARE_MEDIA.WEIXIN);
			}
		});
		linear2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				String img = "";
				if(TextUtil.isValidate(detailBean.imgs)){
					String[] imgs = detailBean.imgs.split(",");
					if(imgs!=null&&imgs.length>0){
						img = imgs[0];
					}
				}
				ShareUtil shareUtil = new ShareUtil(context,img, null, detailBean.name, "这商品不错，来一起看看吧！", "https://shop.example/index/share?id="+detailBean.id+"&type=2");
				shareUtil.share(SHARE_MEDIA.WEIXIN_CIRCLE);
			}
		});
		linear3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				String img = "";
				if(TextUtil.isValidate(detailBean.imgs)){
					String[] imgs = detailBean.imgs.split(",");
					if(imgs!=null&&imgs.length>0){
						img = imgs[0];
					}
				}
				ShareUtil shareUtil = new ShareUtil(context,img, null, detailBean.name, "这商品不错，来一起看看吧！", "https://shop.example/index/share?id="+detailBean.id+"&type=2");
				shareUtil.share(SHARE_MEDIA.SINA);
			}
		});
		linear4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				String img = "";
				if(TextUtil.isValidate(detailBean.imgs)){
					String[] imgs = detailBean.imgs.split(",");
					if(imgs!=null&&imgs.length>0){
						img = imgs[0];
					}
				}
				ShareUtil shareUtil = new ShareUtil(context,img, null, detailBean.name, "这商品不错，来一起看看吧！", "https://shop.example/index/share?id="+detailBean.id+"&type=2");
				shareUtil.share(SHARE_MEDIA.QQ);
			}
		});
		linear5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				String img = "";
				if(TextUtil.isValidate(detailBean.imgs)){
					String[] imgs = detailBean.imgs.split(",");
					if(imgs!=null&&imgs.length>0){
						img = imgs[0];
					}
				}
				ShareUtil shareUtil = new ShareUtil(context,img, null, detailBean.name, "这商品不错，来一起看看吧！", "https://shop.example/index/share?id="+detailBean.id+"&type=2");
				shareUtil.share(SHARE_MEDIA.QZONE);
			}
		});
		// Closes the sheet without sharing.
		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
	}
	/**
	 * Every reason row uses the shared onClickListener, which sends the row's own label text as
	 * the report reason.
	 */
	public void initReportPopWindow(View v){
		View view = LayoutInflater.from(context).inflate(R.layout.onther_info_pop_view2, null);
		TextView text1 = (TextView)view.findViewById(R.id.onther_info_pop_view2_text1);
		TextView text3 = (TextView)view.findViewById(R.id.onther_info_pop_view2_text3);
		TextView text4 = (TextView)view.findViewById(R.id.onther_info_pop_view2_text4);
		TextView text5 = (TextView)view.findViewById(R.id.onther_info_pop_view2_text5);
		TextView text6 = (TextView)view.findViewById(R.id.onther_info_pop_view2_text6);
		TextView cancelTv = (TextView)view.findViewById(R.id.onther_info_pop_view2_cancel);
		popupWindow = new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setContentView(view);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());// 不设置此参数点击屏幕别处popupwindow不消失 
			popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		cancelTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
		// Reason rows have no listener of their own; onClickListener reads the label of whichever
		// row was tapped.
		text1.setOnClickListener(onClickListener);
		text3.setOnClickListener(onClickListener);
		text4.setOnClickListener(onClickListener);
		text5.setOnClickListener(onClickListener);
		text6.setOnClickListener(onClickListener);
	}
	/**
	 * 选购布局
	 * @param v
	 * @param detailBean
	 * @param flag 1 立即购买，2 加入购物车
	 */
	public void initSignPopWindow(View v,final GoodsDetailsBean detailBean,final int flag) {
		// Inflates the buy popup and fills in image, price and stock. The minus and plus buttons
		// change the quantity field, and the confirm button checks login, quantity and stock
		// before acting on flag.
		View view = LayoutInflater.from(context).inflate(R.layout.shop_buy_pop_view, null);
		ImageView img = (ImageView)view.findViewById(R.id.shop_buy_pop_view_img);
		TextView titleText = (TextView)view.findViewById(R.id.title);
		TextView priNumText = (TextView)view.findViewById(R.id.shop_buy_pop_view_pri_num);
		LinearLayout layout = (LinearLayout)view.findViewById(R.id.shop_buy_pop_view_linear);
		LinearLayout linear2 = (LinearLayout)view.findViewById(R.id.linear2);
		ImageView delRela = (ImageView)view.findViewById(R.id.shop_buy_pop_view_delete);
		final EditText numEdit = (EditText)view.findViewById(R.id.shop_cart_list_item_num_edit);
		ImageView addRela = (ImageView)view.findViewById(R.id.shop_cart_list_item_add);
		LinearLayout ljBuyText = (LinearLayout)view.findViewById(R.id.shop_buy_pop_view_add_shop_car);
		// buyNum restarts at 1 each time the popup opens. The stock check and the order use
		// buyNum, which is read from the field's text when the buy button is tapped.
		buyNum = 1;
		List<GoodsCarListBean1> goodsCarListBeans = new ArrayList<GoodsCarListBean1>();
		// Everything, including showing the popup, happens only when detailBean is non-null;
		// otherwise the call does nothing.
		if(detailBean!=null){
			if(TextUtil.isValidate(detailBean.imgs)){
				String[] imgs = detailBean.imgs.split(",");
				if(imgs!=null&&imgs.length>0){
					// Only the first of the comma-separated image URLs is shown.
					GlideUtils.disPlayImage(context, imgs[0], img);
				}
			}
			priNumText.setText("￥"+detailBean.price);
			titleText.setText("库存："+detailBean.rest_no);
			popupWindow = new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			popupWindow.setContentView(view);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());// 不设置此参数点击屏幕别处popupwindow不消失 
			popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
			view.setFocusable(true);
			view.setFocusableInTouchMode(true);
			// A tap on the backdrop, outside the inner panel, closes the popup.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
				}
			});
			// This empty listener makes the inner panel clickable, so taps on it are consumed
			// there and do not reach the backdrop listener that closes the popup.
			linear2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
				}
			});
			delRela.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty field is treated as 1 before parsing, in all three quantity
					// buttons.
					if(numEdit.getText().toString().trim().equals("")){
						numEdit.setText("1");
					}
					buyNum = Integer.valueOf(numEdit.getText().toString().trim());
					// Lowers the count only while it is above 1, so this button never takes it
					// below 1; at 1 it shows a toast instead.
					if(buyNum>1){
						buyNum--;
						numEdit.setText(buyNum+"");
					}else{
						ToastUtil.showToast(context, getResources().getString(R.string.good_num_error1), 0);
					}
				}
			});
			// No upper limit is enforced here; stock is checked only when the confirm button is
			// tapped.
			addRela.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(numEdit.getText().toString().trim().equals("")){
						numEdit.setText("1");
					}
					buyNum = Integer.valueOf(numEdit.getText().toString().trim());
					buyNum++;
					numEdit.setText(buyNum+"");
				}
			});
			ljBuyText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					userBean = UserInfoUtil.getUserBean(context);
					if(userBean!=null&&TextUtil.isValidate(userBean.token)){
						if(numEdit.getText().toString().trim().equals("")){
							numEdit.setText("1");
						}
						// The typed value is parsed again, so a number entered by hand is also
						// checked against stock.
						buyNum = Integer.valueOf(numEdit.getText().toString().trim());
						if(buyNum<1){
							ToastUtil.showToast(context, getResources().getString(R.string.good_num_error1), 0);
							return;
						}
						// Stock comes as a string. With rest_no "0" the out-of-stock toast shows;
						// with rest_no "5" and buyNum 7 the not-enough-stock toast shows; buyNum 5
						// or less goes on.
						if(Integer.valueOf(detailBean.rest_no)==0){
							ToastUtil.showToast(context, getResources().getString(R.string.kc_null1), 0);
						}else if(Integer.valueOf(detailBean.rest_no)<buyNum){
							ToastUtil.showToast(context, getResources().getString(R.string.kc_null), 0);
						}else{
							if (popupWindow != null) {
								popupWindow.dismiss();
							}
							// Buy now wraps this single item, with seller, price and quantity, in
							// a one-item list for the order confirmation screen, in the same form
							// as cart entries.
							if(flag==1){
								List<GoodsCarListBean1> list = new ArrayList<>();
								GoodsCarListBean1 carBean = new GoodsCarListBean1();
								carBean.seller = detailBean.user;
								carBean.id = detailBean.id;
								carBean.name = detailBean.name;
								carBean.price = detailBean.price;
								carBean.imgs = detailBean.imgs;
								carBean.number = "" + buyNum;
								list.add(carBean);
								
								Intent intent = new Intent(context, SureOrderActivity.class);
								intent.putExtra("list", (Serializable) list);
								startActivity(intent);
							}else if(flag==2){
								// The cart request's answer comes back as code 85 to
								// handlerListener, which closes this loading dialog.
								LoadDialog.show(context,getResources().getString(R.string.loading));
								JsonUtils.addToCart(context, userBean.token, detailBean.id, buyNum+"", 85, handler);
							}
						}
					}else if(userBean==null||!TextUtil.isValidate(userBean.token)){
						ToastUtil.showToast(context, getResources().getString(R.string.no_login), 0);
						startActivity(new Intent(context, LoginActivity.class));
					}
				}
			});
		}
	}
	/**
	 * 举报选项点击监听
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TextView textView = (TextView)v;
			String content = textView.getText().toString();
			if(popupWindow!=null){
				popupWindow.dismiss();
			}
			LoadDialog.show(context, getResources().getString(R.string.loading));
			JsonUtils.reportUser(context, userBean.token, id, "2", content, 18,handler);
		}
	};
}
