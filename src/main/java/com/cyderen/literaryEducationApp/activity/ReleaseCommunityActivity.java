/*
 * Lets a user compose and publish a community post: a title plus a list of paragraphs, each with
 * text and picked or photographed images. On submit, a worker thread copies the paragraphs and
 * compresses every image to a file under Configs.IMG_FILE_PATH, then hands the copy to handler2,
 * which starts one upload thread per image. Each upload reports to handler1, which swaps that
 * image's local path for its URL and counts it. Once the count matches qiNiuBeenList, the post is
 * serialized with Gson and sent through JsonUtils.addForum. The reply reaches handlerListener,
 * which on success deletes the compressed files and closes the screen.
 */
package com.cyderen.literaryEducationApp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.model.object.PutObjectRequest;
import com.tencent.cos.xml.model.object.PutObjectResult;
import com.ueueo.log.UELog;
import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.adapter.ReleaseCommunityListAdapter;
import com.cyderen.literaryEducationApp.bean.Configs;
import com.cyderen.literaryEducationApp.bean.ReleaseCommunityCommentBean;
import com.cyderen.literaryEducationApp.bean.ReleaseCommunityCommentBean1;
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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements the adapter's SelectPosCallback so the adapter can report, before a gallery or camera
 * result returns here, which paragraph and image slot the pick targets and where the camera photo
 * is saved.
 */
public class ReleaseCommunityActivity extends BaseActivity implements View.OnClickListener, ReleaseCommunityListAdapter.SelectPosCallback {

    private ListView listView;
    private ReleaseCommunityListAdapter adapter;
    private TextView submitText;

    /**
     * Receives the addForum reply; handlerListener is attached to it in initView.
     */
    private MyHandler handler;

    private EditText titleEdit;
    /**
     * Working copy of the paragraphs built on submit, holding compressed file paths instead of the
     * user's picks; handler2 sets it and handler1 reads it again once the uploads end.
     */
    private List<ReleaseCommunityCommentBean> commentBeanList;
    /**
     * Every compressed image path of the current submit, across all paragraphs; its size is the
     * number of successful uploads handler1 waits for.
     */
    private List<String> qiNiuBeenList;
    /**
     * Written by the compression thread and read by handler2 after it gets that thread's message,
     * so it reflects the current submit.
     */
    private boolean haveImg = false;
    /**
     * Paragraph index last reported through result(); picker and camera results add images to this
     * paragraph.
     */
    public int parentPos = -1;

    /**
     * Count of uploads that reported success for the current submit; handler2 resets it and only
     * handler1 increments it.
     */
    private int upNum = 0;
    private String org_id = "";
    private String name = "";

    private BizService bizService;

    /**
     * Image index inside the paragraph to replace, or -1 to append the new images to its end.
     */
    private int childPos = -1;
    /**
     * Created without a looper argument while the activity is built, so it runs on the main
     * thread, like handler1; that keeps upNum and each tempImgs list changed from one thread only.
     */
    private Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Reset before any upload thread starts, so counts from an earlier submit can't reach
            // the total.
            upNum = 0;
            UELog.v("图片压缩成功");
            Object[] objs = (Object[]) msg.obj;
            // objs[0] is the list posted by the compression thread in onClick.
            commentBeanList = (List<ReleaseCommunityCommentBean>) objs[0];
            if (commentBeanList != null && commentBeanList.size() > 0) {
                // Some paragraph has images: upload them first and leave the post request to
                // handler1.
                if (haveImg) {
                    for (int i = 0; i < commentBeanList.size(); i++) {
                        final ReleaseCommunityCommentBean comBean = commentBeanList.get(i);
                        if (comBean.imgs != null && comBean.imgs.size() > 0) {
                            // Starts as the local paths; each is replaced by its URL when its upload finishes.
                            comBean.tempImgs = new ArrayList<>(comBean.imgs);
                            for (int j = 0; j < comBean.imgs.size(); j++) {
                                final String imgPath = comBean.imgs.get(j);
                                UELog.v("提交的文件路径为>>>"+imgPath);
                                // One thread per image; putObjectForSamllFile blocks until its
                                // upload ends, then posts to handler1. Example: paragraphs with 2
                                // and 1 images start three threads, and handler1 posts only after
                                // three successes.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String filename = FileUtils.getFileName(imgPath);
                                        // Object key is the user's uid, then Goods, then the
                                        // compressed file name, such as /<uid>/Goods/1_2_a.jpg.
                                        String cosPath = "/"+userBean.uid+"/Goods/"+filename;
                                        UELog.v("提交的文件路径为"+cosPath + " "+imgPath);
                                        putObjectForSamllFile(userBean.token, bizService, cosPath, imgPath,comBean.tempImgs, handler1);
                                    }
                                }).start();
                            }
                        }
                    }
                } else {
                    // No images were attached, so the paragraphs go straight to addForum with
                    // their text and image lists as they are.
                    List<ReleaseCommunityCommentBean1> list1 = new ArrayList<>();
                    if (commentBeanList != null && commentBeanList.size() > 0) {
                        for (ReleaseCommunityCommentBean commentBean : commentBeanList) {
                            ReleaseCommunityCommentBean1 commentBean1 = new ReleaseCommunityCommentBean1();
                            commentBean1.text = commentBean.text;
                            commentBean1.imgs = commentBean.imgs;
                            list1.add(commentBean1);
                        }
                    }
                    String evaluatesJson = new Gson().toJson(list1);
                    // 140 tags the reply so handlerListener's case 140 handles it.
                    JsonUtils.addForum(context, userBean.token, org_id, name, evaluatesJson, 140, handler);
                }
            }
        }
    };
    /**
     * Compressed files whose upload succeeded; they are deleted after the server accepts the post.
     */
    private List<String> filePaths = new ArrayList<>();


    private Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 1001 comes from putObjectForSamllFile on success, with {url, local path, owning
            // list}; any other code means a compression or upload failure.
            if (msg.what == 1001) {
                Object[] objs = (Object[]) msg.obj;
                String url = (String) objs[0];
                filePaths.add((String) objs[1]);
                List<String> tempImgs = (List<String>) objs[2];
                // tempImgs is the owning paragraph's own list, passed through the upload message,
                // so each URL lands in the right paragraph. Each URL replaces its own local path,
                // which keeps selection order.
                tempImgs.set(tempImgs.indexOf((String) objs[1]), url);
                SysPrintUtil.pt("上传的图片地址为",url);
                upNum++;
                SysPrintUtil.pt("upCount的值1=", tempImgs.size() + " " + tempImgs.size()+" "+qiNiuBeenList.size());
                // The post goes out only when every compressed image has a URL; after a failed
                // upload the count stays below the total and no request is sent.
                if (upNum == qiNiuBeenList.size()) {
                    List<ReleaseCommunityCommentBean1> list = new ArrayList<>();
                    if (commentBeanList != null && commentBeanList.size() > 0) {
                        for (ReleaseCommunityCommentBean commentBean : commentBeanList) {
                            ReleaseCommunityCommentBean1 commentBean1 = new ReleaseCommunityCommentBean1();
                            commentBean1.text = commentBean.text;
                            // tempImgs now holds the remote URLs in the order the images were
                            // picked.
                            commentBean1.imgs = commentBean.tempImgs;
                            list.add(commentBean1);
                        }
                    }
                    String evaluatesJson = new Gson().toJson(list);
                    JsonUtils.addForum(context, userBean.token, org_id, name, evaluatesJson, 140, handler);
                }
            } else {
                // Ends the release on failure; uploads still running will only add to upNum.
                LoadDialog.dismiss(context);
                ToastUtil.showToast(context, getResources().getString(R.string.release_com_fail), Toast.LENGTH_SHORT);
            }
        }
    };

    /**
     * Handles replies posted to handler; objs[1] is the result code as a string and objs[2] the
     * server message.
     */
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            // Dismissed before the code is checked, so every outcome, errors included, closes the
            // dialog.
            LoadDialog.dismiss(context);
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 140:
                        // Only compressed copies are listed here, so the user's original images
                        // stay; they are removed just after the server accepts the post.
                        for (String path : filePaths) {
                            if (fileIsExists(path))
                                delFile(new File(path));
                        }
                        // Lets observers registered for this key refresh with the new post.
                        NoticeObserver.getInstance().notifyObservers("NOTIFY_ADD_COMMUNITY", "");
                        ToastUtil.showToast(context, getResources().getString(R.string.release_success), Toast.LENGTH_SHORT);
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.release_community_activity);
        // init and initStat from the base class run before initView, which uses context, mInflater
        // and the head views.
        init();
        initStat();
        initView();
    }

    private void initView() {
        if (getIntent() != null) {
            // Group the post is sent to; becomes null if the extra is missing, since
            // getStringExtra returns null then.
            org_id = getIntent().getStringExtra("org_id");
        }
        // BizService is initialized with the application context here, before any upload asks it
        // for its CosXmlService.
        bizService = BizService.instance();
        bizService.init(context.getApplicationContext());
        headTitle.setText(getResources().getString(R.string.release));
        listView = (ListView) findViewById(R.id.release_community_activity_listView);
        View headView = mInflater.inflate(R.layout.release_community_head_view, null);
        titleEdit = (EditText) headView.findViewById(R.id.release_community_head_view_title);
        submitText = (TextView) findViewById(R.id.release_community_activity_submit);
        // The title field lives in a list header, added before setAdapter as older ListView
        // versions require.
        listView.addHeaderView(headView);
        adapter = new ReleaseCommunityListAdapter(context);
        listView.setAdapter(adapter);
        adapter.setSelectImgCallback(this);
        // Starts with one empty paragraph so the user has a row to type into.
        List<ReleaseCommunityCommentBean> list = new ArrayList<>();
        ReleaseCommunityCommentBean detailsBean = new ReleaseCommunityCommentBean();
        list.add(detailsBean);
        adapter.addList(list, false);
        adapter.notifyDataSetChanged();
        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
        headLeft.setOnClickListener(this);
        submitText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_left:
                finish();
                break;
            case R.id.release_community_activity_submit:
                // Checks run in this order: empty title, no paragraphs (silent return), no
                // content, then a title over 30 characters.
                name = titleEdit.getText().toString().trim();
                if (TextUtil.isEmpty(name)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.title_null), Toast.LENGTH_SHORT);
                    return;
                }
                final List<ReleaseCommunityCommentBean> adapterList = adapter.getAll();
                boolean isHaveImg = false;
                boolean isHaveCom = false;
                if (adapterList != null && adapterList.size() > 0) {
                    for (int i = 0; i < adapterList.size(); i++) {
                        ReleaseCommunityCommentBean detailsBean = adapterList.get(i);
                        // Each loop stops at the first paragraph with text or images; either one
                        // is enough to submit.
                        if (TextUtil.isValidate(detailsBean.text)) {
                            isHaveCom = true;
                            break;
                        }
                    }
                    for (int i = 0; i < adapterList.size(); i++) {
                        ReleaseCommunityCommentBean detailsBean = adapterList.get(i);
                        if (TextUtil.isValidate(detailsBean.imgs)) {
                            isHaveImg = true;
                            break;
                        }
                    }
                } else {
                    return;
                }
                if (!isHaveImg && !isHaveCom) {
                    ToastUtil.showToast(context, getResources().getString(R.string.release_content_null), Toast.LENGTH_SHORT);
                    return;
                }
                // Example: a 31-character title is rejected here, after the content checks have
                // passed.
                if(name.length() > 30){
                    ToastUtil.showToast(context, getResources().getString(R.string.title_length_error), Toast.LENGTH_SHORT);
                    return;
                }
                // The dialog stays up until handlerListener, or a failure message in handler1,
                // dismisses it.
                LoadDialog.show(context, getResources().getString(R.string.up_data));
                // Compression reads and writes files, so it runs off the main thread; the
                // adapter's beans are only read, and new beans take the compressed paths.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        List<ReleaseCommunityCommentBean> commentBeanList = new ArrayList<>();
                        // Reset for each submit, before any image is compressed.
                        qiNiuBeenList = new ArrayList<>();
                        haveImg = false;
                        for (int i = 0; i < adapterList.size(); i++) {
                            ReleaseCommunityCommentBean commentBean = new ReleaseCommunityCommentBean();
                            ReleaseCommunityCommentBean detailsBean = adapterList.get(i);
                            commentBean.text = detailsBean.text;
                            if (detailsBean.imgs != null && detailsBean.imgs.size() > 0) {
                                haveImg = true;
                                commentBean.imgs = new ArrayList<>();
                                try {
                                    for (int j = 0; j < detailsBean.imgs.size(); j++) {
                                        String path = detailsBean.imgs.get(j);
                                        ReleaseCommunityCommentBean finalCommentBean = commentBean;
                                        Bitmap bit = BitmapUtils.getBitmapFromPath(path);
                                        // Example: with getFileName giving a.jpg, the third image
                                        // (j=2) of the second paragraph (i=1) becomes 1_2_a.jpg;
                                        // the index prefix keeps names in a paragraph distinct, so
                                        // handler1's indexOf finds each path once.
                                        String imgName = i + "_" + j + "_" + FileUtils.getFileName(path);
                                        // The compressed file is named after the source file, prefixed
                                        // with its paragraph and image index. Its
                                        // path is both uploaded and recorded for later deletion.
                                        BitmapUtils.compressImage1(bit, Configs.IMG_FILE_PATH + imgName, 300);
                                        finalCommentBean.imgs.add(Configs.IMG_FILE_PATH+imgName);
                                        qiNiuBeenList.add(Configs.IMG_FILE_PATH+imgName);
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    // Compression failed: stop the release and report it.
                                    handler1.sendEmptyMessage(1002);
                                    return;
                                }
                            }
                            commentBeanList.add(commentBean);
                        }
                        // handler2 reads this list as objs[0].
                        msg.obj = new Object[]{commentBeanList};
                        handler2.sendMessage(msg);
                    }
                }).start();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 2 is the gallery picker, which returns the chosen paths under "select_result".
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                List<String> pathList = new ArrayList<>();
                List<String> mSelectPath = data.getStringArrayListExtra("select_result");
                if (mSelectPath != null && mSelectPath.size() > 0) {
                    Iterator<String> stuIter = mSelectPath.iterator();
                    String url;
                    // Each path is copied out, then removed from the returned list.
                    while (stuIter.hasNext()) {
                        url = stuIter.next();
                        pathList.add(url);
                        stuIter.remove();
                    }
                }
                List<ReleaseCommunityCommentBean> adapterList = adapter.getAll();
                if (adapterList != null && adapterList.size() > 0) {
                    // -1 appends; otherwise the image at childPos is replaced by all picked paths.
                    // Example: imgs [a, b, c], childPos 1, picks [x, y] gives [a, x, y, c].
                    if (childPos == -1) {
                        adapterList.get(parentPos).imgs.addAll(pathList);
                    } else {
                        adapterList.get(parentPos).imgs.remove(childPos);
                        adapterList.get(parentPos).imgs.addAll(childPos, pathList);
                    }
                    adapter.addList(adapterList, false);
                    adapter.notifyDataSetChanged();
                }
            }
        }else if (requestCode == 1001 && resultCode == RESULT_OK) {
            List<String> pathList = new ArrayList<>();
            pathList.add(cameraPath);
            List<ReleaseCommunityCommentBean> adapterList = adapter.getAll();
            if (adapterList != null && adapterList.size() > 0) {
                if (childPos == -1) {
                    adapterList.get(parentPos).imgs.addAll(pathList);
                } else {
                    adapterList.get(parentPos).imgs.remove(childPos);
                    adapterList.get(parentPos).imgs.addAll(childPos, pathList);
                }
                adapter.addList(adapterList, false);
                adapter.notifyDataSetChanged();
            }
            // Cleared so a later result can't add this photo again.
            cameraPath = "";
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called by the adapter before the picker or camera opens, choosing where the returned images
     * go.
     */
    @Override
    public void result(int parentPos, int childPos) {
        this.parentPos = parentPos;
        this.childPos = childPos;
    }


    @Override
    public void cameraPath(String path) {
        cameraPath = path;
    }

    /**
     * Uploads one file synchronously, so callers run it on a worker thread, then posts the outcome
     * to the given handler.
     */
    public static void putObjectForSamllFile(String token, BizService bizService, String cosPath, String localPath ,List<String> tempImgs, final Handler handler) {
        Message msg = new Message();
        CosXmlService cosXmlService = BizService.instance().getCosXmlService();
        PutObjectRequest putObjectRequest = new PutObjectRequest("example-bucket-APPID", cosPath, localPath);
        //设置签名有效期
        putObjectRequest.setSign(600, null, null);
        // The signature set above stays valid for 600 seconds.
        putObjectRequest.setProgressListener(new CosXmlProgressListener() {
            @Override
            public void onProgress(long progress, long max) {
                // Percent of bytes sent, logged only; example: 512 of 2048 bytes gives 25.
                float result = (float) (progress * 100.0 / max);
                Log.w("TEST", "progress =" + (long) result + "%");
            }
        });
        try {
            final PutObjectResult putObjectResult = cosXmlService.putObject(putObjectRequest);
            // Keep only the object path and put it under the file host
            putObjectResult.accessUrl = putObjectResult.accessUrl.substring(TextUtil.getCharacterPosition(putObjectResult.accessUrl), putObjectResult.accessUrl.length());
            putObjectResult.accessUrl = "http://fs.example" + putObjectResult.accessUrl;
            // Order matches handler1's reads: URL, local path, then the owning paragraph's list.
            msg.obj = new Object[]{ putObjectResult.accessUrl, localPath,tempImgs};
            msg.what = 1001;
            handler.sendMessage(msg);
        } catch (CosXmlClientException clientException) {
            // On either exception, what is 1002 and obj holds the error text; handler1 checks only
            // what.
            msg.obj = clientException.toString();
            msg.what = 1002;
            handler.sendMessage(msg);
            Log.w("TEST", "CosXmlClientException =" + clientException.toString());
        } catch (CosXmlServiceException serviceException) {
            msg.obj = serviceException.toString();
            msg.what = 1002;
            handler.sendMessage(msg);
            Log.w("TEST", "CosXmlServiceException =" + serviceException.toString());
        }
    }
}
