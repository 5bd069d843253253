/*
 * Lets the user star-rate and comment on each goods item of the order passed in the
 * "OrderListBean" extra, optionally with pictures, and submits all the comments together. A submit
 * click checks that every item has a star and some text, then a worker thread compresses the
 * chosen pictures into local files and hands the results to compressHandler. With no pictures the
 * comments are posted at once; otherwise each picture gets its own upload thread running
 * putObjectForSamllFile. uploadHandler swaps each local path for its returned URL and posts once
 * the count of uploads reaches the number of compressed files. handlerListener handles the reply
 * to request code 86, and the picker and camera results attach paths to the item at parentPos.
 */
package com.cyderen.literaryEducationApp.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.model.object.PutObjectRequest;
import com.tencent.cos.xml.model.object.PutObjectResult;
import com.ueueo.log.UELog;
import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.adapter.ReleaseCommentListAdapter;
import com.cyderen.literaryEducationApp.bean.Configs;
import com.cyderen.literaryEducationApp.bean.GoodsInfoBean;
import com.cyderen.literaryEducationApp.bean.OrderListBean;
import com.cyderen.literaryEducationApp.bean.ReleaseCommentBean;
import com.cyderen.literaryEducationApp.util.BitmapUtils;
import com.cyderen.literaryEducationApp.util.BizService;
import com.cyderen.literaryEducationApp.util.FileUtils;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.NoticeObserver;
import com.cyderen.literaryEducationApp.util.SysPrintUtil;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;
import com.cyderen.literaryEducationApp.view.XListView;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Adapter callbacks reach this screen through SelectPosCallback: result() records which item a
 * picture is being added for, and cameraPath() records where the camera will write.
 */
public class GoodsCommentActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, ReleaseCommentListAdapter.SelectPosCallback {
    //listview
    private XListView listView;
    private ReleaseCommentListAdapter adapter;
    private BizService bizService;
    private OrderListBean orderListBean;
    //网络请求
    private MyHandler handler;
    /**
     * Set on the main thread from the compress result and read again when the final upload
     * finishes to build the request body.
     */
    private List<ReleaseCommentBean> commentBeanList;
    //待上传的压缩图片路径集合
    private List<String> qiNiuBeenList;
    //已上传的图片个数
    private int upNum = 0;

    //是否有图片
    private boolean haveImg = false;
    /**
     * Default of -1 means no item has been chosen yet; onActivityResult indexes the adapter list
     * with this value.
     */
    public int parentPos = -1;//获取子选项的父item索引

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_comment_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        if (getIntent() != null) {
            // The order's goodsList becomes the adapter's rows, so its beans are edited in place
            // as the user rates and types.
            orderListBean = (OrderListBean) getIntent().getSerializableExtra("OrderListBean");
        }
        bizService = BizService.instance();
        bizService.init(context.getApplicationContext());
        final RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                if (granted) {
                }
            }
        });

        headTitle.setText(getResources().getString(R.string.comment));
        headRight.setVisibility(View.VISIBLE);
        headRightImg.setVisibility(View.GONE);
        headRightText.setVisibility(View.VISIBLE);
        headRightText.setText(getResources().getString(R.string.submit));
        listView = (XListView) findViewById(R.id.comment_activity_listView);
        // Both pull gestures are off, which is why onRefresh and onLoadMore do nothing.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        adapter = new ReleaseCommentListAdapter(context);
        listView.setAdapter(adapter);
        // Registers this activity for the result() and cameraPath() callbacks.
        adapter.setSelectImgCallback(this);
        if (orderListBean != null) {
            if (orderListBean.goodsList != null) {
                if (orderListBean.goodsList.size() > 0) {
                    for (GoodsInfoBean infoBean : orderListBean.goodsList) {
                        //默认五星
                        infoBean.star = "5";
                    }
                    adapter.addList(orderListBean.goodsList, false);
                    adapter.notifyDataSetChanged();
                }
            }
        }

        headLeft.setOnClickListener(this);
        headRight.setOnClickListener(this);
        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_left:
                finish();
                break;
            case R.id.head_right:
                // Held final so the worker thread below reads the same list the checks just
                // passed.
                final List<GoodsInfoBean> adapterList = adapter.getAll();
                if (adapterList != null) {
                    if (adapterList.size() > 0) {
                        boolean isPerfect = true;
                        for (int i = 0; i < adapterList.size(); i++) {
                            GoodsInfoBean detailsBean = adapterList.get(i);
                            // A missing star or a star of "0" counts as unrated; this check is
                            // reported before the empty-content check.
                            if (TextUtil.isEmpty(detailsBean.star) || detailsBean.star.equals("0")) {
                                isPerfect = false;
                                break;
                            }
                        }
                        boolean isNoCom = true;
                        for (int i = 0; i < adapterList.size(); i++) {
                            GoodsInfoBean detailsBean = adapterList.get(i);
                            if (TextUtil.isEmpty(detailsBean.content)) {
                                isNoCom = false;
                                break;
                            }
                        }
                        if (!isPerfect) {
                            ToastUtil.showToast(context, getResources().getString(R.string.have_good_no_star), Toast.LENGTH_SHORT);
                        } else {
                            if (!isNoCom) {
                                ToastUtil.showToast(context, getResources().getString(R.string.have_good_no_com), Toast.LENGTH_SHORT);
                            } else {
                                // The loading dialog stays up across compression and uploads and
                                // is dismissed only by an upload failure or by the server reply.
                                LoadDialog.show(context, getResources().getString(R.string.up_data));
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Message msg = new Message();
                                        List<ReleaseCommentBean> commentBeanList = new ArrayList<>();
                                        // Rebuilt on every submit, so its size is the number of
                                        // images that compressed without an IOException on this
                                        // attempt.
                                        qiNiuBeenList = new ArrayList<>();
                                        haveImg = false;
                                        for (int i = 0; i < adapterList.size(); i++) {
                                            ReleaseCommentBean commentBean = new ReleaseCommentBean();
                                            GoodsInfoBean detailsBean = adapterList.get(i);
                                            commentBean.content = detailsBean.content;
                                            commentBean.star = detailsBean.star;
                                            commentBean.goods_id = detailsBean.goods_id;
                                            if (detailsBean.imgs != null) {
                                                if (detailsBean.imgs.size() > 0) {
                                                    commentBean.imgs = new ArrayList<>();
                                                    // An IOException skips only the image that failed.
                                                    for (int j = 0; j < detailsBean.imgs.size(); j++) {
                                                        try {
                                                            String path = detailsBean.imgs.get(j);
                                                            Bitmap bit = BitmapUtils.getBitmapFromPath(path);
                                                            String imgName = System.currentTimeMillis() + "_" + i + "_" + j + "_" + FileUtils.getFileName(path);
                                                            // The compressed copy is named with a time stamp and
                                                            // the item and image index before the source file name
                                                            // under Configs.IMG_FILE_PATH, so each picked file gets
                                                            // its own target path.
                                                            BitmapUtils.compressImage1(bit, Configs.IMG_FILE_PATH + imgName, 300);
                                                            commentBean.imgs.add(Configs.IMG_FILE_PATH + imgName);
                                                            qiNiuBeenList.add(Configs.IMG_FILE_PATH + imgName);
                                                            haveImg = true;
                                                        } catch (IOException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            }
                                            commentBeanList.add(commentBean);
                                        }
                                        // Wrapped in an Object[] so compressHandler can unwrap the
                                        // list from objs[0].
                                        msg.obj = new Object[]{commentBeanList};
                                        compressHandler.sendMessage(msg);
                                    }
                                }).start();
                            }
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onRefresh() {

    }


    @Override
    public void onLoadMore() {

    }


    /**
     * Created during activity construction, so its messages are handled on the main thread, where
     * the shared fields are updated.
     */
    private Handler compressHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Reset for each batch so a repeated submit counts uploads from zero.
            upNum = 0;
            UELog.v("图片压缩成功");
            Object[] objs = (Object[]) msg.obj;
            commentBeanList = (List<ReleaseCommentBean>) objs[0];
            if (commentBeanList != null) {
                if (commentBeanList.size() > 0) {
                    // True if any item has at least one compressed image. Items without images
                    // start no upload.
                    if (haveImg) {
                        for (int i = 0; i < commentBeanList.size(); i++) {
                            final ReleaseCommentBean comBean = commentBeanList.get(i);
                            if (comBean.imgs != null) {
                                if (comBean.imgs.size() > 0) {
                                    //图片集合
                                    // Starts as the local paths; each is replaced by its URL when its upload finishes.
                                    comBean.tempImgs = new ArrayList<>(comBean.imgs);
                                    for (int j = 0; j < comBean.imgs.size(); j++) {
                                        final String imgPath = comBean.imgs.get(j);
                                        UELog.v("提交的文件路径为>>>" + imgPath);
                                        // One thread per image: putObjectForSamllFile blocks until
                                        // its upload ends.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                String filename = FileUtils.getFileName(imgPath);
                                                // Each user's files go under their own folder, e.g.
                                                // uid 7 and file a.jpg give "/7/Goods/a.jpg".
                                                String cosPath = "/" + userBean.uid + "/Goods/" + filename;
                                                UELog.v("提交的文件路径为" + cosPath + " " + imgPath);
                                                putObjectForSamllFile(userBean.token, bizService, cosPath, imgPath, comBean.tempImgs, uploadHandler);
                                            }
                                        }).start();
                                    }
                                }
                            }
                        }
                    } else {
                        // Without pictures the body is built at once; imgs is left null, and Gson
                        // by default leaves null fields out of the JSON.
                        List<ReleaseCommentBean1> list = new ArrayList<>();
                        if (commentBeanList != null) {
                            if (commentBeanList.size() > 0) {
                                for (ReleaseCommentBean commentBean : commentBeanList) {
                                    ReleaseCommentBean1 commentBean1 = new ReleaseCommentBean1();
                                    commentBean1.star = commentBean.star;
                                    commentBean1.content = commentBean.content;
                                    commentBean1.goods_id = commentBean.goods_id;
                                    commentBean1.imgs = null;
                                    list.add(commentBean1);
                                }
                            }
                        }
                        String evaluatesJson = new Gson().toJson(list);
                        // Request code 86 is the one handlerListener answers for a comment post.
                        JsonUtils.commentGoods(context, userBean.token, orderListBean.order_no, evaluatesJson, 86, handler);
                    }
                }
            }
        }
    };

    /**
     * Holds the local path of the most recent successful upload, which is deleted after the post
     * succeeds.
     */
    private String filePath = "";
    private Handler uploadHandler = new Handler() {
        public void handleMessage(Message msg) {
            // 1001 carries {url, localPath, tempImgs} from a finished upload; any other code is a
            // failure.
            int requestId = msg.what;
            if (requestId == 1001) {
                Object[] objs = (Object[]) msg.obj;
                String url = (String) objs[0];
                filePath = (String) objs[1];
                List<String> tempImgs = (List<String>) objs[2];
                // Handlers run on the main thread, so the upload threads never touch tempImgs
                // directly. Each URL replaces its own local path, which keeps selection order.
                tempImgs.set(tempImgs.indexOf(filePath), url);
                SysPrintUtil.pt("上传的图片地址为", url);
                upNum++;
                SysPrintUtil.pt("upCount的值1=", tempImgs.size() + " " + tempImgs.size() + " " + qiNiuBeenList.size());
                // Posting waits until the count of successful uploads equals the number of
                // compressed files, e.g. with three images the third 1001 message triggers the
                // request.
                if (upNum == qiNiuBeenList.size()) {
                    List<ReleaseCommentBean1> list = new ArrayList<>();
                    if (commentBeanList != null) {
                        if (commentBeanList.size() > 0) {
                            for (ReleaseCommentBean commentBean : commentBeanList) {
                                ReleaseCommentBean1 commentBean1 = new ReleaseCommentBean1();
                                commentBean1.star = commentBean.star;
                                commentBean1.content = commentBean.content;
                                commentBean1.goods_id = commentBean.goods_id;
                                //把上传后的图片地址拼成逗号分隔的字符串
                                String imgsStr = commentBean.tempImgs.toString();
                                // List.toString gives "[u1, u2]"; dropping the brackets and every
                                // space gives "u1,u2".
                                String ids = imgsStr.substring(1, imgsStr.length() - 1).replace(" ", "");
                                commentBean1.imgs = ids;
                                list.add(commentBean1);
                            }
                        }
                    }
                    String evaluatesJson = new Gson().toJson(list);
                    JsonUtils.commentGoods(context, userBean.token, orderListBean.order_no, evaluatesJson, 86, handler);
                }
            } else {
                LoadDialog.dismiss(context);
                // A failed upload ends the wait with a failure toast and no post is made.
                ToastUtil.showToast(context, getResources().getString(R.string.comment_fail), Toast.LENGTH_SHORT);
            }
        }
    };


    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            Object[] objs = (Object[]) msg.obj;
            // objs[1] is the status: "200" is success, "-1" a network error, and anything else
            // shows the message in objs[2].
            String msgCode = (String) objs[1];
            LoadDialog.dismiss(context);
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 86:
                        // Only filePath, the local file of the most recent upload, is removed
                        // here.
                        if (fileIsExists(filePath)) {
                            delFile(new File(filePath));
                        }
                        // Announces the finished comment through NoticeObserver before the screen
                        // closes.
                        NoticeObserver.getInstance().notifyObservers("NOTIFY_COMMENTGOODS", "");
                        ToastUtil.showToast(context, getResources().getString(R.string.comment_success), Toast.LENGTH_SHORT);
                        finish();
                        break;
                }
            } else if (msgCode.equals("-1")) {
                netError();
            } else {
                ToastUtil.showToast(context, (String) objs[2], Toast.LENGTH_SHORT);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2 is the gallery picker, which returns paths in "select_result". 1001 is the camera,
        // which has written to cameraPath, whether or not it returns data.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                List<String> pathList = new ArrayList<>();
                // The paths are copied into pathList, and the iterator empties the returned list
                // as it goes.
                List<String> mSelectPath = data.getStringArrayListExtra("select_result");
                if (mSelectPath != null) {
                    if (mSelectPath.size() > 0) {
                        Iterator<String> stuIter = mSelectPath.iterator();
                        while (stuIter.hasNext()) {
                            String url = stuIter.next();
                            pathList.add(url);
                            stuIter.remove();
                        }
                    }
                }
                List<GoodsInfoBean> adapterList = adapter.getAll();
                if (adapterList != null) {
                    if (adapterList.size() > 0) {
                        // The new paths are appended to the imgs of the item whose position
                        // result() last stored.
                        adapterList.get(parentPos).imgs.addAll(pathList);
                        adapter.addList(adapterList, false);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } else if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                List<String> pathList = new ArrayList<>();
                pathList.add(cameraPath);
                List<GoodsInfoBean> adapterList = adapter.getAll();
                if (adapterList != null) {
                    if (adapterList.size() > 0) {
                        adapterList.get(parentPos).imgs.addAll(pathList);
                        adapter.addList(adapterList, false);
                        adapter.notifyDataSetChanged();
                    }
                }
                // Cleared so a later camera result cannot reuse this photo's path.
                cameraPath = "";
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void result(int parentPos) {
        this.parentPos = parentPos;
    }

    @Override
    public void cameraPath(String path) {
        cameraPath = path;
    }

    /**
     * Runs on the calling thread and blocks until the upload ends, then reports to the given
     * handler: what 1001 with {access URL, localPath, tempImgs} on success, or what 1002 with the
     * exception text on failure. The token and bizService arguments are not used; the service
     * comes from BizService.instance().
     */
    public static void putObjectForSamllFile(final String token, BizService bizService, final String cosPath, final String localPath, List<String> tempImgs, Handler handler) {
        Message msg = new Message();
        //获取CosXmlService对象
        CosXmlService cosXmlService = BizService.instance().getCosXmlService();
        //初始化 PutObjectRequest
        //存储桶名称
        PutObjectRequest putObjectRequest = new PutObjectRequest("YOUR_BUCKET-YOUR_APP_ID", cosPath, localPath);
        //设置签名有效时间
        long signDuration = 600; //600s
        // The request signature is valid for signDuration seconds.
        putObjectRequest.setSign(signDuration, null, null);
        putObjectRequest.setProgressListener(new CosXmlProgressListener() {
            @Override
            public void onProgress(long progress, long max) {
                // Percentage of bytes sent, e.g. 512 of 2048 gives 25.0, logged as "25%".
                float result = (float) (100.0 * progress / max);
                Log.w("TEST", "progress =" + (long) result + "%");
            }
        });
        try {
            //执行请求
            PutObjectResult putObjectResult = cosXmlService.putObject(putObjectRequest);
            // Keeps only the part of the access URL starting at the position
            // TextUtil.getCharacterPosition returns, and the next line puts the file host in front
            // of it.
            putObjectResult.accessUrl = putObjectResult.accessUrl.substring(TextUtil.getCharacterPosition(putObjectResult.accessUrl), putObjectResult.accessUrl.length());
            putObjectResult.accessUrl = "http://fs.example" + putObjectResult.accessUrl;
            msg.obj = new Object[]{putObjectResult.accessUrl, localPath, tempImgs};
            msg.what = 1001;
            handler.sendMessage(msg);
            //成功就没有CosXmlClientException和CosXmlServiceException，失败就没有putObjectResult

        } catch (CosXmlClientException e) {
            msg.obj = e.toString();
            msg.what = 1002;
            handler.sendMessage(msg);
            //请求失败，抛出CosXmlClientException
            Log.w("TEST", "CosXmlClientException =" + e.toString());
        } catch (CosXmlServiceException e) {
            msg.obj = e.toString();
            msg.what = 1002;
            handler.sendMessage(msg);
            //请求失败，抛出CosXmlServiceException
            Log.w("TEST", "CosXmlServiceException =" + e.toString());
        }
    }

    /**
     * Shape of one entry in the posted JSON; unlike ReleaseCommentBean, imgs is a single
     * comma-separated string of uploaded URLs.
     */
    public class ReleaseCommentBean1 {
        /**
         * star : 商品评价选中星星
         * content : 商品评论内容
         * goods_id : 商品id
         * imgs : 商品图片
         */
        public String star = "";
        public String content = "";
        public String goods_id = "";
        public String imgs = "";
    }
}
