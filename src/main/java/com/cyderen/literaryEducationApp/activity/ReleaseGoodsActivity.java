/*
 * Builds a form for publishing a goods listing and uploads its images before sending it to the
 * server. The category comes from three fixed choices, the subcategory from a server list, and the
 * address from the map screen. On submit the fields are checked in order, and each image in
 * imglist is compressed with Tiny. Once every image is compressed, chandler uploads each file to
 * COS on its own thread. handler1 collects the returned URLs, and when their count equals the
 * image count it calls addGoods, whose reply reaches handlerListener. The fields type, sub_type,
 * address, the goods texts, filePaths and fileUrls carry state between these asynchronous stages.
 */
package com.cyderen.literaryEducationApp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.adapter.GoodsTypeListAdapter;
import com.cyderen.literaryEducationApp.bean.GoodsTypeBean;
import com.cyderen.literaryEducationApp.util.AndroidBug5497Workaround;
import com.cyderen.literaryEducationApp.util.BizService;
import com.cyderen.literaryEducationApp.util.FileUtils;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.NoticeObserver;
import com.cyderen.literaryEducationApp.util.PutObjectSample;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;
import com.cyderen.literaryEducationApp.view.ScoreDialog;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileWithBitmapCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 发布商品
 */

public class ReleaseGoodsActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Routes server replies to handlerListener: the subcategory list comes back as 55 and the
	 * addGoods result as 56.
	 */
	private MyHandler handler;
	private LinearLayout flLinear,zflLinear,addrLinear;
	private TextView flText,zflText,addrText,submitText;
	private EditText goodsNameEdit,goodsPriEdit,goodsKcEdit,goodsMsEdit;
	/**
	 * Stays null until a category reply arrives, so tapping the subcategory row before that only
	 * shows a toast.
	 */
	private List<GoodsTypeBean> resultList; //子分类
	/**
	 * Empty strings mean "not chosen yet"; submit refuses to continue while any of them is empty.
	 */
	private String type = "",sub_type = "",address = "";
	private java.util.List<String> filePaths = new ArrayList<>(); //压缩后待上传的图片集合
	private java.util.List<String> fileUrls = new ArrayList<>(); //上传后生成的图片地址集合
	/**
	 * Copied from the edit boxes on submit so handler1 can still read them after the asynchronous
	 * uploads finish.
	 */
	private String goodsName = "",goodsPri = "",goodsKc = "",goodsMs = "";
	// COS云存储
    private BizService bizService;
    @Override
    protected void onCreate(Bundle savedInstanceState) {    	
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.release_goods_activity);
    	AndroidBug5497Workaround.assistActivity(findViewById(android.R.id.content));  //放在setContentView和initView之间
    	init();
    	initStat();
    	initView();
    }

     private void initView() {
    	headTitle.setText(getResources().getString(R.string.release_goods));
    	// The shared upload service is initialised with the application context before any upload
    	// in chandler uses it.
    	bizService = BizService.instance();
        bizService.init(context.getApplicationContext());//上下文
        
        flLinear = (LinearLayout) this.findViewById(R.id.release_goods_activity_fl_linear);
        flText = (TextView) this.findViewById(R.id.release_goods_activity_fl_text);
        zflLinear = (LinearLayout) this.findViewById(R.id.release_goods_activity_zfl_linear);
        zflText = (TextView) this.findViewById(R.id.release_goods_activity_zfl_text);
        addrLinear = (LinearLayout) this.findViewById(R.id.release_goods_activity_address_linear);
        addrText = (TextView) this.findViewById(R.id.release_goods_activity_address_text);
        goodsNameEdit = (EditText) this.findViewById(R.id.release_goods_activity_goods_name);
        goodsPriEdit = (EditText) this.findViewById(R.id.release_goods_activity_goods_pri);
        goodsKcEdit = (EditText) this.findViewById(R.id.release_goods_activity_goods_kc);
        goodsMsEdit = (EditText) this.findViewById(R.id.release_goods_activity_goods_ms);
        submitText = (TextView) this.findViewById(R.id.release_goods_activity_submit);
    	
        handler = new MyHandler(this);
		handler.setOnHandlerListener(handlerListener);
		
		
		headLeft.setOnClickListener(this);
		flLinear.setOnClickListener(this); 
		zflLinear.setOnClickListener(this);
		addrLinear.setOnClickListener(this); 
		submitText.setOnClickListener(this); 
		addImg();
     }
     
     @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left:
			finish();
			break;
		case R.id.release_goods_activity_fl_linear:
			showTypeDialogs();
			break;
		case R.id.release_goods_activity_zfl_linear:
			// resultList is filled only by reply 55, after a category has been picked.
			if(resultList != null && resultList.size() > 0){
				showTypeDialogs1(resultList);
			}else{
				ToastUtil.showToast(context, getResources().getString(R.string.choose_z_type), Toast.LENGTH_SHORT);
			}
			break;
		case R.id.release_goods_activity_address_linear:
			// Request code 101 is matched in onActivityResult, which expects result code 200 from
			// the map screen.
			Intent intent =new Intent(context, MapActivity.class);
			startActivityForResult(intent,101);
			break;
		case R.id.release_goods_activity_submit:
			// Values are trimmed, so a field holding only spaces counts as empty.
			goodsName = goodsNameEdit.getText().toString().trim();
			goodsPri = goodsPriEdit.getText().toString().trim();
			goodsKc = goodsKcEdit.getText().toString().trim();
			goodsMs = goodsMsEdit.getText().toString().trim();
			// Checks run in a fixed order; the first empty value shows its own toast and returns,
			// so each tap gives at most one message.
			if(TextUtil.isEmpty(type)){
				ToastUtil.showToast(context, getResources().getString(R.string.type_null), Toast.LENGTH_SHORT);
				return;
			}
			if(TextUtil.isEmpty(sub_type)){
				ToastUtil.showToast(context, getResources().getString(R.string.sub_type_null), Toast.LENGTH_SHORT);
				return;
			}
			if(TextUtil.isEmpty(address)){
				ToastUtil.showToast(context, getResources().getString(R.string.addr_type_null), Toast.LENGTH_SHORT);
				return;
			}
			if(TextUtil.isEmpty(goodsName)){
				ToastUtil.showToast(context, getResources().getString(R.string.goods_name_null), Toast.LENGTH_SHORT);
				return;
			}
			if(TextUtil.isEmpty(goodsPri)){
				ToastUtil.showToast(context, getResources().getString(R.string.goods_pri_null), Toast.LENGTH_SHORT);
				return;
			}
			if(TextUtil.isEmpty(goodsKc)){
				ToastUtil.showToast(context, getResources().getString(R.string.goods_kc_null), Toast.LENGTH_SHORT);
				return;
			}
			if(TextUtil.isEmpty(goodsMs)){
				ToastUtil.showToast(context, getResources().getString(R.string.goods_ms_null), Toast.LENGTH_SHORT);
				return;
			}
			
			// The loading dialog is dismissed on a compression failure, an upload failure, when
			// there are no images, or when handlerListener gets any reply.
			LoadDialog.show(context, getResources().getString(R.string.loading));
			fileUrls.clear(); //清空上次上传得到的图片地址
			// Compression is asynchronous and callbacks may arrive in any order. Only the callback
			// that brings filePaths up to imglist's size triggers the upload: with 3 images, the
			// third successful callback sends the message.
			if(imglist != null && imglist.size() > 0){ //压缩图片后保存到cos
				filePaths = new ArrayList<>();
				Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
			    options.size = 300;
				for(String path : imglist){
					Tiny.getInstance().source(path).asFile().withOptions(options).compress(new FileWithBitmapCallback() {
		                @Override
		                public void callback(boolean isSuccess, Bitmap bitmap, String outfile) {
		                	// A failed image returns without being added, so for this submit
		                	// filePaths never reaches imglist's size and chandler is not
		                	// triggered.
		                	if(!isSuccess){
		                		LoadDialog.dismiss(context);
		                		ToastUtil.showToast(context, getResources().getString(R.string.release_goods_fail), Toast.LENGTH_SHORT);
		                		return;
		                	}
		                	filePaths.add(outfile);
		                	if(filePaths.size() == imglist.size()){
								// Hands the next stage to chandler, a Handler created without a
								// looper argument when the activity's fields are initialised.
								chandler.sendMessage(new Message());
		                	}
		                }
		            });
				}
			}else{
				LoadDialog.dismiss(context);
				ToastUtil.showToast(context, getResources().getString(R.string.goods_img_null), Toast.LENGTH_SHORT);
			}
			
			break;
		}
	}
	
	/**
	 * Starts one background thread per compressed file. If getFileName returns "a.jpg" for user id
	 * 7, the object goes to "/7/Goods/a.jpg", and handler1 receives the result.
	 */
	private Handler chandler = new Handler(){
		public void handleMessage(Message msg){
			if(filePaths != null && filePaths.size() > 0){
				for(final String path : filePaths){
					new Thread(new Runnable() {
						public void run(){
							String filename= FileUtils.getFileName(path);
							String cosPath = "/" + userBean.uid + "/Goods/" + filename;
							PutObjectSample.putObjectForSamllFile(userBean.token,bizService,cosPath,path,handler1);
						}
					}).start();
				}
			}else{
				ToastUtil.showToast(context, getResources().getString(R.string.img_null), Toast.LENGTH_SHORT);
			}
		}
	};
	/**
	 * Receives one message per upload. A code of 1001 carries the uploaded URL string in obj; any
	 * other code ends the submit with a failure toast.
	 */
	private Handler handler1 = new Handler(){
		public void handleMessage(Message msg){
			if(msg.what == 1001){
				String headUrl = (String) msg.obj;
				fileUrls.add(headUrl);
				// URLs are counted rather than matched to files, so fileUrls keeps the order in
				// which uploads finished, not the order of selection.
				if(fileUrls.size() == imglist.size()){
					String urls = TextUtil.listToString(fileUrls);
					// Tag 56 routes the server's reply to the matching case in handlerListener.
					JsonUtils.addGoods(context, userBean.token, type, sub_type, address, goodsName, 
    						goodsPri, goodsKc, urls, goodsMs, 56, handler);
				}
			}else{
				LoadDialog.dismiss(context);
				ToastUtil.showToast(context, getResources().getString(R.string.release_goods_fail), Toast.LENGTH_SHORT);
			}
		}
	};
	
	private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
		
		@Override
		public void handlerMessage(Message msg) {
			// Replies are arrays: index 0 holds the payload, index 1 the status code string, and
			// index 2 the message shown for other codes.
			Object[] objs = (Object[]) msg.obj;
			String msgCode = (String) objs[1];
			// Dismissed before the code is checked, so every reply, including the subcategory
			// list, closes the loading dialog.
			LoadDialog.dismiss(context);
			if(msgCode.equals("200")){
				switch (msg.what) {
				case 55:
					// The first subcategory is picked automatically, so choosing a category with a
					// non-empty list leaves sub_type set. An empty list clears sub_type, and
					// submit then stops at the subcategory check.
					resultList = (List<GoodsTypeBean>) objs[0];
					if(resultList != null && resultList.size() > 0){
						GoodsTypeBean bean = resultList.get(0);
						sub_type = bean.id;
						zflText.setText(bean.name);
					}else{
						sub_type = "" ;
						zflText.setText("");
					}
					break;
				case 56:
					// Observers are told a goods item was added before this screen closes.
					NoticeObserver.getInstance().notifyObservers("NOTIFY_ADD_GOODS", "");
					ToastUtil.showToast(context, getResources().getString(R.string.add_goods), Toast.LENGTH_SHORT);
					finish();
					break;
				}
			}else if(msgCode.equals("-1")){
				netError();
			}else{
				String msg1 = (String) objs[2];
				ToastUtil.showToast(context, msg1, Toast.LENGTH_SHORT);
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		System.out.println("压缩前的的地址11" + cameraPath);
		// Request 2 returns picked paths under "select_result". Each one is copied into pathList
		// and removed from the extra's list through the iterator.
		if(requestCode == 2){
			if (resultCode == RESULT_OK) {
				List<String> pathList = new ArrayList<>();
				List<String> mSelectPath = intent.getStringArrayListExtra("select_result");
				if(mSelectPath != null && mSelectPath.size() > 0){
					Iterator<String> stuIter = mSelectPath.iterator();
					while (stuIter.hasNext()) { //调用时用到iter.hasNext()来做判断，用iter.next()来获取下一个数据，iter.remove()来删除数据
			            String url = stuIter.next();
			            pathList.add(url);
			            stuIter.remove();
			        }
				}
				setImglayout(pathList,1);
			}
		}else if(requestCode == 1001){
			// For request 1001 the photo path comes from cameraPath, and it is used only when no
			// intent data comes back.
			if(resultCode == RESULT_OK && intent == null){
				List<String> pathList = new ArrayList<>();
				pathList.add(cameraPath);
				setImglayout(pathList,1);
			}
		}else if(requestCode == 101 && resultCode == 200){
			address = intent.getStringExtra("address");
			addrText.setText(address);
		}
		
		// The superclass sees every result after this class has handled its own codes.
		super.onActivityResult(requestCode, resultCode, intent);
	}
     
	/**
	 * Opens a dialog with three fixed categories. Each choice sets type to "1", "2" or "3" and
	 * then fetches the subcategories for it.
	 */
	public void showTypeDialogs() {
		ScoreDialog dialog = new ScoreDialog(context, R.layout.goods_type_dialog1, R.style.dialog_more_style);
		dialog.setParamsBotton();
		dialog.show();
		dialog.findViewById(R.id.goods_type_dialog1_text1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				type = "1";
				getSubType(type);
			}
		});
		dialog.findViewById(R.id.goods_type_dialog1_text2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				type = "2";
				getSubType(type);
			}
		});
		dialog.findViewById(R.id.goods_type_dialog1_text3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				type = "3";
				getSubType(type);
			}
		});
		dialog.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// The window animation reuses the style the dialog was created with.
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setWindowAnimations(R.style.dialog_more_style);
	}
	
	/**
	 * Sets the category label and requests the subcategory list with tag 55. A value outside "1"
	 * to "3" leaves the label unchanged but still sends the request.
	 */
	private void getSubType(String type){
		if(type.equals("1")){
			flText.setText("文化产品");
		}else if(type.equals("2")){
			flText.setText("教育产品");
		}else if(type.equals("3")){
			flText.setText("体育产品");
		}
		JsonUtils.goodsTypeList(context, userBean.token, type, 55, handler);
	}
     
	/**
	 * Lists the given subcategories; tapping an item sets sub_type to the id at that position and
	 * shows its name.
	 */
	public void showTypeDialogs1(final List<GoodsTypeBean> list) {
		ScoreDialog dialog = new ScoreDialog(context, R.layout.goods_type_dialog5, R.style.dialog_more_style);
		dialog.setParamsBotton();
		dialog.show();
		
		ListView listView = (ListView) dialog.findViewById(R.id.goods_type_dialog5_listView);
    	GoodsTypeListAdapter adapter = new GoodsTypeListAdapter(context);
    	listView.setAdapter(adapter);
    	adapter.addList(list,false);
    	adapter.notifyDataSetChanged();
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				GoodsTypeBean bean = list.get(position);
				sub_type = bean.id;
				zflText.setText(bean.name);
			}
		});
    	
		dialog.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setWindowAnimations(R.style.dialog_more_style);
	}
}
