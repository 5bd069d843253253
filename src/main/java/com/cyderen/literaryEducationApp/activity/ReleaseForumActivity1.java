/*
 * Lets a user compose a forum post and submit it through a chain of uploads that ends in one
 * JsonUtils.addPost request. Submitting checks the form, then, if an ad image was picked, uploads
 * it first, and handler1 resumes the step for the chosen content type. A text post is sent at
 * once. An image post compresses each image in upImgs, uploads them from chandler, and handler2
 * gathers the URLs. A video post saves and uploads a thumbnail through upVideoImg, handler3 and
 * chandler, then uploads the video, and handler2 sends the post. Results come back on MyHandler,
 * where what 69 is the post and 75 is the ad image setting.
 */
package com.cyderen.literaryEducationApp.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.ueueo.log.UELog;
import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.bean.Configs;
import com.cyderen.literaryEducationApp.bean.SetBean;
import com.cyderen.literaryEducationApp.util.BitmapUtils;
import com.cyderen.literaryEducationApp.util.BizService;
import com.cyderen.literaryEducationApp.util.FileUtils;
import com.cyderen.literaryEducationApp.util.GlideUtils;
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

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Description: 发布交流
 */
public class ReleaseForumActivity1 extends BaseActivity implements View.OnClickListener {

    private LinearLayout forumTypeLienar1;
    private TextView forumTypeText1;
    private LinearLayout unitLienar;
    private TextView unitText;
    private LinearLayout forumTypeLienar2;
    private TextView forumTypeText2;
    private EditText titleEdit;
    private EditText contentEdit;
    private LinearLayout typeLinear;
    private TextView typeNameText;
    private ImageView videoImg;
    private ImageView advImg;
    private ImageView defaultImg;
    /**
     * Codes sent with the post: post_type is "1" or "2" from showTypeDialogs, and content_type is
     * "1" text, "2" images or "3" video from showTypeDialogs1. An empty value means nothing was
     * chosen, which blocks submit.
     */
    private String post_type = "";
    private String content_type = "";
    /**
     * Set from the SelectUnitActivity result (request 101); submit needs both to be non-empty.
     */
    private String org_id = "";
    private String unit_id = "";

    private String ad_img = "";
    /**
     * Set just before showDialogs when the ad image slot is tapped, so a camera result (request
     * 1001) goes to the ad image rather than the post image list; it is cleared when that result
     * arrives.
     */
    private boolean isAdvImg = false;
    /**
     * Local path of the compressed ad image. Empty means there is no ad image, so every content
     * type skips the ad upload step.
     */
    private String advImgPath = "";
    /**
     * Remote URL of the uploaded ad image, passed as the last post field by handler1 and handler2;
     * cleared after a text post is sent.
     */
    private String advUrl = "";

    /**
     * Filled when submit is tapped, so the async handlers later send the trimmed values that
     * passed the checks.
     */
    private String title = "";
    private String content = "";

    /**
     * Thumbnail of the recorded video; null means no video, which blocks a type "3" submit.
     */
    private Bitmap bitmap;

    /**
     * Compressed copies of the selected images, made by upImgs and uploaded from chandler.
     */
    private List<String> filePaths = new ArrayList<>();
    /**
     * Remote image URLs gathered by handler2; the post is sent once their count equals the size of
     * the inherited imglist.
     */
    private List<String> fileUrls = new ArrayList<>();
    /**
     * Path returned by MovieRecorderActivity; the video itself is uploaded after its thumbnail.
     */
    private String videoPath = "";
    /**
     * Random "<uuid>.png" name of the thumbnail saved under Configs.IMG_FILE_PATH; the file is
     * deleted after a successful post.
     */
    private String videoImgName = "";
    /**
     * Remote URL of the uploaded thumbnail, sent with the video URL.
     */
    private String video_preview = "";
    /**
     * Receives JsonUtils results through handlerListener: what 69 for addPost and 75 for the ad
     * image setting.
     */
    private MyHandler handler;

    private RxPermissions rxPermissions;
    private BizService bizService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.release_forum_activity1);
        init();
        initStat();
        initView();
    }

    private void initView() {
        // The shared BizService is set up with the application context before any upload thread
        // passes it to PutObjectSample.
        bizService = BizService.instance();
        bizService.init(context.getApplicationContext());
        rxPermissions = new RxPermissions(this);
        headTitle.setText(getResources().getString(R.string.release_forum));
        headRight.setVisibility(View.VISIBLE);
        headRightImg.setVisibility(View.GONE);
        headRightText.setVisibility(View.VISIBLE);
        headRightText.setText(getResources().getString(R.string.submit));

        forumTypeLienar1 = (LinearLayout) findViewById(R.id.release_forum_activity_type1_linear);
        forumTypeText1 = (TextView) findViewById(R.id.release_forum_activity_type1_text);
        unitLienar = (LinearLayout) findViewById(R.id.release_forum_activity_unit_linear);
        unitText = (TextView) findViewById(R.id.release_forum_activity_unit_text);
        forumTypeLienar2 = (LinearLayout) findViewById(R.id.release_forum_activity_type2_linear);
        forumTypeText2 = (TextView) findViewById(R.id.release_forum_activity_type2_text);
        titleEdit = (EditText) findViewById(R.id.release_forum_activity_title);
        contentEdit = (EditText) findViewById(R.id.release_forum_activity_content);
        typeLinear = (LinearLayout) findViewById(R.id.release_forum_activity_linear);
        // The upload area stays hidden until image or video content is chosen in showTypeDialogs1.
        typeLinear.setVisibility(View.GONE);
        typeNameText = (TextView) findViewById(R.id.release_forum_activity_type_name);
        videoImg = (ImageView) findViewById(R.id.release_forum_activity_add_video);
        advImg = (ImageView) findViewById(R.id.add_organization_activity_img);
        defaultImg = (ImageView) findViewById(R.id.release_forum_activity_default_img);
        addImg();
        // The handler and its listener must exist before the settings request below, because that
        // request reports back through them.
        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);

        headLeft.setOnClickListener(this);
        headRight.setOnClickListener(this);
        forumTypeLienar1.setOnClickListener(this);
        forumTypeLienar2.setOnClickListener(this);
        unitLienar.setOnClickListener(this);
        videoImg.setOnClickListener(this);
        advImg.setOnClickListener(this);
        advImg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showDelDialogs();
                return true;
            }
        });
        // While a finger is on the multi-line content field, the parent is told not to intercept
        // touches, so the field scrolls its own text; ACTION_UP gives control back. Returning
        // false lets the EditText still handle the event normally.
        contentEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });

        // Fetches the "ad_img" setting; the reply arrives as what 75 and fills defaultImg.
        JsonUtils.getSetting(context, "ad_img", 75, handler);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_left:
                finish();
                break;
            case R.id.head_right:
                // Trimmed first, so a title or content made only of spaces counts as empty.
                title = titleEdit.getText().toString().trim();
                content = contentEdit.getText().toString().trim();
                // Checks run in this order, and the first that fails shows its toast and ends the
                // click, so the user sees one message at a time.
                if (TextUtil.isEmpty(post_type)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.msg_type1_null), 0);
                    break;
                }
                if (TextUtil.isEmpty(org_id)||TextUtil.isEmpty(unit_id)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.unit_org_null), 0);
                    break;
                }
                if (TextUtil.isEmpty(content_type)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.release_type_null), 0);
                    break;
                }
                if (TextUtil.isEmpty(title)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.title_null), 0);
                    break;
                }

                if (TextUtil.isEmpty(content)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.content_null), 0);
                    break;
                }

                // The limit applies after trimming: a 31-character title is rejected and a
                // 30-character one passes.
                if(title.length()>30){
                    ToastUtil.showToast(context, getResources().getString(R.string.title_length_error), 0);
                    break;
                }

                // Each content type follows one pattern. With no ad image it goes straight to its
                // own step. Otherwise the ad image is uploaded on a background thread, and
                // handler1 resumes the same step once the URL is known.
                if (content_type.equals("1")) { //  纯文本
                    LoadDialog.show(context, getResources().getString(R.string.loading));
                    if(TextUtil.isEmpty(advImgPath)){ //  不传图片
                        JsonUtils.addPost(context, userBean.token, unit_id, org_id,post_type,
                                content_type, title, content, "", "", "", "",
                                69, handler);
                    }else { //  传图片
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String filename = FileUtils.getFileName(advImgPath);
                                String cosPath = "/" + userBean.uid + "/Post/Image/" + filename;
                                PutObjectSample.putObjectForSamllFile(userBean.token, bizService, cosPath, advImgPath, handler1);
                            }
                        }).start();
                    }
                } else if (content_type.equals("2")) { //  带图
                   LoadDialog.show(context, getResources().getString(R.string.loading));
                    if(TextUtil.isEmpty(advImgPath)){ //  不传图片
                        upImgs();
                    }else { //  传图片
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String filename = FileUtils.getFileName(advImgPath);
                                String cosPath = "/" + userBean.uid + "/Post/Image/" + filename;
                                PutObjectSample.putObjectForSamllFile(userBean.token, bizService, cosPath, advImgPath, handler1);
                            }
                        }).start();
                    }
                } else if (content_type.equals("3")) { //  视频
                    // Checked before the loading dialog appears, so this toast never leaves a
                    // dialog open.
                    if (bitmap == null) {
                        ToastUtil.showToast(context, getResources().getString(R.string.video_null), 0);
                        break;
                    }
                    LoadDialog.show(context, getResources().getString(R.string.loading));
                    if(TextUtil.isEmpty(advImgPath)){ //  不传图片
                        upVideoImg();
                    }else { //  传图片
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String filename = FileUtils.getFileName(advImgPath);
                                String cosPath = "/" + userBean.uid + "/Post/Image/" + filename;
                                PutObjectSample.putObjectForSamllFile(userBean.token, bizService, cosPath, advImgPath, handler1);
                            }
                        }).start();
                    }
                }
                break;
            case R.id.release_forum_activity_type1_linear:
                showTypeDialogs();
                break;
            case R.id.release_forum_activity_unit_linear:
                // The result comes back as request 101 with result code 200 and carries unit and
                // org ids and names.
                Intent intent = new Intent(context, SelectUnitActivity.class);
                intent.putExtra("flag", 3);
                startActivityForResult(intent, 101);
                break;
            case R.id.release_forum_activity_type2_linear:
                showTypeDialogs1();
                break;
            case R.id.release_forum_activity_add_video:
                // The recorder opens only when the grouped request reports all four permissions
                // granted; a denial does nothing.
                rxPermissions.request(Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                if (granted) {
                                    Intent intent = new Intent(context, MovieRecorderActivity.class);
                                    startActivityForResult(intent, 102);
                                }
                            }
                        });
                break;
            case R.id.add_organization_activity_img:
                // After storage access is granted, isAdvImg marks the upcoming image pick as the
                // ad image before the picker dialog opens.
                rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                if (granted) {
                                    isAdvImg = true;
                                    showDialogs();
                                }
                            }
                        });
                break;
        }
    }

    /**
     * Handles the ad image upload result: what 1001 is success, with the remote URL in obj, and
     * any other value ends the submit with a failure toast. On success, text posts are sent here,
     * while image and video posts go on to their own upload steps.
     */
    private Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1001) {
                advUrl = (String) msg.obj;
                if (content_type.equals("1")) {
                    JsonUtils.addPost(context, userBean.token, unit_id, org_id,post_type,
                            content_type, title, content, "", "", "", advUrl,
                            69, handler);
                    // Only the text branch clears the URL here; for types "2" and "3" it must
                    // survive until handler2 sends the post.
                    advUrl = "";
                } else if (content_type.equals("2")) {
                    upImgs();
                } else if (content_type.equals("3")) {
                    upVideoImg();
                }
            } else {
                LoadDialog.dismiss(context);
                ToastUtil.showToast(context, getResources().getString(R.string.release_forum_fail), 0);
            }
        }
    };

    /**
     * Compresses every image in imglist with a size limit of 300, then signals chandler once all
     * are done. Both lists are reset first, so a repeated submit counts only its own files and
     * URLs.
     */
    private void upImgs() {
        fileUrls.clear();
        if (imglist != null && imglist.size() > 0) {
            filePaths = new ArrayList<>();
            Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
            options.size = 300;
            for (String path : imglist) {
                Tiny.getInstance().source(path).asFile().withOptions(options).compress(new FileWithBitmapCallback() {
                    @Override
                    public void callback(boolean isSuccess, Bitmap bitmap, String outfile) {
                        // A failed compression ends the submit. Entries are in callback order, not
                        // selection order.
                        if (!isSuccess || outfile == null) {
                            LoadDialog.dismiss(context);
                            ToastUtil.showToast(context, getResources().getString(R.string.release_forum_fail), 0);
                            return;
                        }
                        filePaths.add(outfile);
                        // Completion is counted, not ordered: with 3 images, the third successful
                        // callback sends a bare Message. Its what is 0, so chandler takes its
                        // default branch and starts the uploads.
                        if (filePaths.size() == imglist.size()) {
                            chandler.sendMessage(new Message());
                        }
                    }
                });
            }
        } else {
            // Choosing image content with no images selected ends the submit with img_null2 and
            // closes the loading dialog.
            LoadDialog.dismiss(context);
            ToastUtil.showToast(context, getResources().getString(R.string.img_null2), 0);
        }
    }

    /**
     * Serves three senders: what 1001 is a successful thumbnail upload from handler3, 1002 is a
     * failure, and anything else is the "all images compressed" signal from upImgs.
     */
    private Handler chandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1001) {
                // The thumbnail URL is kept for the post before the video file itself is uploaded;
                // that upload's result goes to handler2.
                video_preview = (String) msg.obj;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String filename = FileUtils.getFileName(videoPath);
                        String cosPath = "/" + userBean.uid + "/Post/Image/" + filename;
                        PutObjectSample.putObjectForSamllFile(userBean.token, bizService, cosPath, videoPath, handler2);
                    }
                }).start();
            } else if (msg.what == 1002) {
                LoadDialog.dismiss(context);
                ToastUtil.showToast(context, getResources().getString(R.string.release_forum_fail), 0);
            } else {
                if (filePaths != null && filePaths.size() > 0) {
                    // One thread per image, all running at once. handler2 receives the results in
                    // completion order, so the URL order may differ from filePaths.
                    for (final String path : filePaths) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String filename = FileUtils.getFileName(path);
                                String cosPath = "/" + userBean.uid + "/Post/Image/" + filename;
                                PutObjectSample.putObjectForSamllFile(userBean.token, bizService, cosPath, path, handler2);
                            }
                        }).start();
                    }
                } else {
                    ToastUtil.showToast(context, getResources().getString(R.string.img_null1), 0);
                }
            }
        }
    };

    /**
     * Collects upload results for image and video posts. For images, each URL is added until the
     * count matches imglist: with 3 images, the third success joins the URLs with
     * TextUtil.listToString and sends the post. For video, the one result is the video URL and is
     * sent with the preview URL. Any result other than 1001 ends the submit.
     */
    private Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1001) {
                String headUrl = (String) msg.obj;
                if (content_type.equals("2")) {
                    fileUrls.add(headUrl);
                    if (fileUrls.size() == imglist.size()) {
                        String urls = TextUtil.listToString(fileUrls);
                        UELog.v("广告图" + advUrl);
                        JsonUtils.addPost(context, userBean.token, unit_id, org_id,post_type,
                                content_type, title, content, urls, "", "", advUrl,
                                69, handler);
                    }
                } else if (content_type.equals("3")) {
                    JsonUtils.addPost(context, userBean.token, unit_id, org_id,post_type,
                            content_type, title, content, "", headUrl, video_preview, advUrl,
                            69, handler);
                }
            } else {
                LoadDialog.dismiss(context);
                ToastUtil.showToast(context, getResources().getString(R.string.release_forum_fail), 0);
            }
        }
    };

    /**
     * The message content is ignored. upVideoImg triggers this once the thumbnail file is written,
     * and the upload result goes to chandler, which then starts the video upload.
     */
    private Handler handler3 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String cosPath = "/" + userBean.uid + "/Post/Image/" + videoImgName;
                    PutObjectSample.putObjectForSamllFile(userBean.token, bizService, cosPath, Configs.IMG_FILE_PATH + videoImgName, chandler);
                }
            }).start();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The unit picker and the recorder report success with result code 200 rather than
        // RESULT_OK, and both results need the Intent.
        if (requestCode == 101 && resultCode == 200 && data != null) {
            unit_id = data.getStringExtra("unit_id");
            String unit_name = data.getStringExtra("unit_name");
            org_id=data.getStringExtra("org_id");
            String org_name = data.getStringExtra("org_name");
            unitText.setText(unit_name + "-" + org_name);
        } else if (requestCode == 102 && resultCode == 200 && data != null) {
            videoPath = data.getStringExtra("VideoPath");
            // The thumbnail is built from the recorded file; its presence is what lets a video
            // submit pass.
            bitmap = BitmapUtils.getVideoThumbnail(videoPath);
            videoImg.setImageBitmap(bitmap);
        } else if (requestCode == 2) { //  相册
            if (resultCode == RESULT_OK) {
                List<String> pathList = new ArrayList<String>();
                List<String> mSelectPath = data.getStringArrayListExtra("select_result"); //本次选中的图片
                if (mSelectPath != null && mSelectPath.size() > 0) {
                    // Each selected path is copied to pathList and removed from the returned list,
                    // then the whole batch is handed to setImglayout.
                    for (Iterator<String> stuIter = mSelectPath.iterator(); stuIter.hasNext(); ) {
                        String url = stuIter.next();
                        pathList.add(url);
                        stuIter.remove();
                    }
                }
                setImglayout(pathList, 1);
            }
        } else if (requestCode == 1001) {
            // The shared camera request code is told apart by isAdvImg: an ad image photo is
            // compressed here, while any other photo joins the post images.
            if (isAdvImg) {
                isAdvImg = false;
                // Only a successful capture is handled, with or without a returned Intent; the
                // photo is read from cameraUri.
                if (resultCode == RESULT_OK) {
                    Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
                    options.size = 300;
                    Tiny.getInstance().source(cameraUri).asFile().withOptions(options).compress(new FileWithBitmapCallback() {
                        @Override
                        public void callback(boolean isSuccess, Bitmap bitmap, String outfile) {
                            // The compressed copy, not the camera file, becomes the ad image to
                            // upload, and the preview shows the bitmap from the compressor.
                            advImgPath = outfile;
                            advImg.setImageBitmap(bitmap);
                        }
                    });
                }
            } else {
                if (resultCode == RESULT_OK) { // 拍照所得
                    List<String> pathList = new ArrayList<String>();
                    // The photo saved at cameraPath becomes a single-item batch for the post image
                    // list.
                    pathList.add(cameraPath);
                    setImglayout(pathList, 1);
                }
            }
        } else if(requestCode == 1002){
            // An album pick for the ad image: the returned content URI is compressed the same way
            // as a camera photo. A missing Intent leaves the previous ad image in place.
            isAdvImg = false;
            if (data != null) {
                Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
                options.size = 300;
                Tiny.getInstance().source(data.getData()).asFile().withOptions(options).compress(new FileWithBitmapCallback() {
                    @Override
                    public void callback(boolean isSuccess, Bitmap bitmap, String outfile) {
                        advImgPath = outfile;
                        advImg.setImageBitmap(bitmap);
                    }
                });
            }
        }
        // Every result is also passed to the superclass, whatever branch ran above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void showTypeDialogs() {
        // A bottom-anchored dialog with two choices, each setting post_type and its label. Back
        // closes it and keeps the earlier choice.
        final ScoreDialog dialog = new ScoreDialog(context, R.layout.goods_type_dialog2, R.style.dialog_more_style);
        dialog.setParamsBotton();
        dialog.show();
        dialog.findViewById(R.id.goods_type_dialog2_text1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                post_type = "1";
                forumTypeText1.setText(getResources().getString(R.string.wx_xxq));
            }
        });
        dialog.findViewById(R.id.goods_type_dialog2_text2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                post_type = "2";
                forumTypeText1.setText(getResources().getString(R.string.gy_xxq));
            }
        });
        dialog.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Window dialogWindow = dialog.getWindow();
        // Set after show, on the window the dialog now has.
        dialogWindow.setWindowAnimations(R.style.dialog_more_style);
    }

    public void showTypeDialogs1() {
        // Sets content_type and switches the upload area: images show myLayout and hide the video
        // slot, video does the reverse, and text hides the whole area. Changing type only changes
        // visibility; selected images and a recorded video stay in their fields.
        final ScoreDialog dialog = new ScoreDialog(context, R.layout.goods_type_dialog3, R.style.dialog_more_style);
        dialog.setParamsBotton();
        dialog.show();
        dialog.findViewById(R.id.goods_type_dialog3_text1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                content_type = "1";
                forumTypeText2.setText(getResources().getString(R.string.text_forum));
                typeLinear.setVisibility(View.GONE);
            }
        });
        dialog.findViewById(R.id.goods_type_dialog3_text2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                content_type = "2";
                forumTypeText2.setText(getResources().getString(R.string.img_forum));
                typeLinear.setVisibility(View.VISIBLE);
                myLayout.setVisibility(View.VISIBLE);
                videoImg.setVisibility(View.GONE);
                typeNameText.setText(getResources().getString(R.string.up_img));
            }
        });
        dialog.findViewById(R.id.goods_type_dialog3_text3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                content_type = "3";
                forumTypeText2.setText(getResources().getString(R.string.video_forum));
                typeLinear.setVisibility(View.VISIBLE);
                myLayout.setVisibility(View.GONE);
                videoImg.setVisibility(View.VISIBLE);
                typeNameText.setText(getResources().getString(R.string.up_video));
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

    // 删除广告图弹出框
    public void showDelDialogs() {
        // The "album" button here confirms deletion. It clears the preview, restores the
        // placeholder, deletes the compressed file if it exists, and empties advImgPath, so the
        // next submit skips the ad upload.
        final ScoreDialog dialog = new ScoreDialog(context, R.layout.select_del_dialog, R.style.dialog_more_style);
        dialog.setParamsBotton();
        dialog.show();
        dialog.findViewById(R.id.album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                advImg.setImageBitmap(null);
                advImg.setBackgroundResource(R.mipmap.add_img_bg);
                if(fileIsExists(advImgPath)){
                    delFile(new File(advImgPath));
                }
                advImgPath = "";
            }
        });
        dialog.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialog_more_style);
    }

    private void upVideoImg() {
        // Writes the thumbnail to disk under a new random name on a background thread, then wakes
        // handler3 with an empty message to upload it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                videoImgName = UUID.randomUUID() + ".png";
                BitmapUtils.savePathToBitmap(Configs.IMG_FILE_PATH + videoImgName, bitmap);
                handler3.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * Every request result has obj as an array: [0] the payload, [1] the status code string and
     * [2] the server message. The loading dialog is closed for every result. "200" is success,
     * "-1" is a network error, and any other code shows the server message.
     */
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            LoadDialog.dismiss(context);
            if (msgCode.equals("200")) { // 请求成功
                switch (msg.what) {
                    case 69:
                        // 发布成功
                        delFile(new File(Configs.IMG_FILE_PATH + videoImgName));
                        NoticeObserver.getInstance().notifyObservers("NOTIFY_ADD_POST", "");
                        ToastUtil.showToast(context, getResources().getString(R.string.add_post_success), 0);
                        finish();
                        break;
                    case 75: // 广告图
                        List<SetBean> resultList = (List<SetBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            // Only the first setting is used. Its image is shown, and tapping it
                            // opens MaxImageActivity with a one-item list at position 0.
                            SetBean setBean = resultList.get(0);
                            GlideUtils.disPlayImage(context, setBean.ad_img, defaultImg);
                            final List<String> list = new ArrayList<>();
                            list.add(setBean.ad_img);
                            defaultImg.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(context, MaxImageActivity.class);
                                    intent.putExtra("list", (Serializable) list);
                                    intent.putExtra("pos", 0);
                                    context.startActivity(intent);
                                }
                            });
                        }
                        break;
                }
            } else if (msgCode.equals("-1")) {
                netError();
            } else { // 其他错误
                ToastUtil.showToast(context, (String) objs[2], 0);
            }
        }
    };

}
