/*
 * Collects a forum post and publishes it: a unit and a post type, a title, one or three cover
 * images in a grid, paragraphs of text and pictures held by ReleaseCommunityListAdapter, and an
 * optional ad image with a link. Submitting runs a chain of steps that hand off to each other
 * through Handlers on the main thread. submitData compresses paragraph images on a worker thread,
 * handler2 and handler1 upload them and build evaluatesJson, upAdv and handler3 upload the ad
 * image, and upImgs, chandler and handler4 compress and upload the covers before
 * JsonUtils.addPostV2 sends everything with what 141. handlerListener reads the replies to
 * JsonUtils calls; when a priced ad duration was chosen it opens SurePayActivity, otherwise it
 * closes the page. Picker and camera results come back through onActivityResult, routed by the
 * isListImg and isAdvImg flags and by the parentPos, childPos and childPos1 positions set just
 * before each picker or camera is launched.
 */
package com.cyderen.literaryEducationApp.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.cyderen.literaryEducationApp.adapter.AdvTimeListAdapter;
import com.cyderen.literaryEducationApp.adapter.ReleaseCommunityListAdapter;
import com.cyderen.literaryEducationApp.bean.AddPostV2Bean;
import com.cyderen.literaryEducationApp.bean.Configs;
import com.cyderen.literaryEducationApp.bean.ReleaseCommunityCommentBean;
import com.cyderen.literaryEducationApp.bean.ReleaseCommunityCommentBean1;
import com.cyderen.literaryEducationApp.bean.SetBean;
import com.cyderen.literaryEducationApp.util.AndroidBug5497Workaround;
import com.cyderen.literaryEducationApp.util.BitmapUtils;
import com.cyderen.literaryEducationApp.util.BizService;
import com.cyderen.literaryEducationApp.util.DensityUtils;
import com.cyderen.literaryEducationApp.util.FileUtils;
import com.cyderen.literaryEducationApp.util.GlideUtils;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.NoticeObserver;
import com.cyderen.literaryEducationApp.util.PutObjectSample;
import com.cyderen.literaryEducationApp.util.SysPrintUtil;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;
import com.cyderen.literaryEducationApp.view.MyLayout;
import com.cyderen.literaryEducationApp.view.ScoreDialog;
import com.yongchun.library.view.ImageCropActivity;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileWithBitmapCallback;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * Listens to its own views, to adapter callbacks that report which paragraph image slot was
 * tapped, and to NoticeObserver notices that end the page after payment.
 */
public class ReleaseForumActivity extends BaseActivity implements View.OnClickListener,
        ReleaseCommunityListAdapter.SelectPosCallback, NoticeObserver.Observer {
    /**
     * Index of the paragraph whose picker was opened last, set by result(); onActivityResult adds
     * picked or captured images to this paragraph's imgs.
     */
    public int parentPos = -1;
    /**
     * Cached reply to the ad_price setting, stored by the what-158 branch; its ad_price list fills
     * the duration window, and while it is null a submit with an ad image fetches it first.
     */
    private SetBean bean;
    private RxPermissions rxPermissions;
    /**
     * Upload service, initialised with the application context in initView before any upload can
     * start.
     */
    private BizService bizService;
    private LinearLayout forumTypeLienar1, unitLienar;
    private EditText titleEdit, urlEdit;
    private TextView submitText, forumTypeText1, unitText;
    // 文章类型：1 或 2，由类型对话框选择
    private String post_type = "", ad_site = "";
    private ImageView advImg, defaultImg;
    /**
     * True between launching a picker for the ad image and receiving its result, so
     * onActivityResult puts the image in the ad slot; cleared when the result arrives or is
     * cancelled.
     */
    private boolean isAdvImg = false;
    /**
     * Path of the compressed ad image; empty means no ad, which skips the duration window on
     * submit and the ad upload in upAdv.
     */
    private String advImgPath = "";
    /**
     * MyHandler that delivers JsonUtils replies to handlerListener, told apart by the what codes
     * 141, 75 and 158.
     */
    private MyHandler handler;
    /**
     * title is read from its field at submit; unit_id and org_id come back from
     * SelectUnitActivity, and an empty unit_id blocks submitting.
     */
    private String title = "", unit_id = "", org_id = "";
    //上传配图
    private View addimgView;
    /**
     * Square item size for the cover grid, computed once in addImg1 and applied to every cover and
     * to the add button.
     */
    private LinearLayout.LayoutParams parm;
    /**
     * Every compressed paragraph image path of the current submit; its size is the number of
     * upload replies handler1 waits for before it builds evaluatesJson.
     */
    private List<String> qiNiuBeenList;
    /**
     * Paragraphs read from the adapter at submit time and read again by submitData on its worker
     * thread.
     */
    private List<ReleaseCommunityCommentBean> adapterList;
    /**
     * Compressed copies of the paragraphs, handed over by submitData through handler2 and read
     * again by handler1 to build the JSON from their tempImgs.
     */
    private List<ReleaseCommunityCommentBean> commentBeanList;
    /**
     * Set by submitData when any paragraph has an image; handler2 uses it to choose between
     * starting paragraph uploads and building the JSON at once.
     */
    private boolean haveImg = false;
    /**
     * Paragraph uploads finished so far in this submit; compared with qiNiuBeenList's size in
     * handler1.
     */
    private int upNum = 0;
    private ReleaseCommunityListAdapter adapter;
    /**
     * True while a picker or camera is open for the cover grid, so its result goes to imglist
     * instead of a paragraph.
     */
    private boolean isListImg = false;
    /**
     * Cover image URLs in the order their uploads finish; cleared by upImgs at the start of each
     * cover pass.
     */
    private List<String> fileUrls = new ArrayList<>();
    private ListView listView;
    /**
     * Image slot within the parentPos paragraph to replace, or -1 to append the picked images.
     */
    private int childPos = -1;
    /**
     * Slot in imglist to replace with the next cover result, or -1 to append; copied from
     * showSelectDialogs2's argument when the user picks camera or album.
     */
    private int childPos1 = -1;
    private PopupWindow popupWindow;
    /**
     * True until the first ad_price reply; that first reply, requested in initView, only caches
     * bean, while later ones open the duration window.
     */
    private boolean isOne = true;
    /**
     * ad_price holds the index of the chosen duration row as a string and need_money its price;
     * both are reset on each submit and filled by the window's confirm button.
     */
    private String ad_price = "", need_money = "";
    /**
     * new Handler() binds to the looper of the thread that constructs the activity, the main
     * thread, so this runs on the UI thread; it receives the compressed paragraphs from
     * submitData.
     */
    private Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Reset before any upload starts, so the count in handler1 begins at zero for this
            // submit, even after an earlier failed attempt.
            upNum = 0;
            UELog.v("图片压缩成功");
            Object[] objs = (Object[]) msg.obj;
            // Stored in the field so handler1 later reads these same compressed paragraphs, with
            // the tempImgs filled in below.
            commentBeanList = (List<ReleaseCommunityCommentBean>) objs[0];
            if (commentBeanList != null && commentBeanList.size() > 0) {
                if (haveImg) {
                    for (int i = 0; i < commentBeanList.size(); i++) {
                        final ReleaseCommunityCommentBean comBean = commentBeanList.get(i);
                        if (comBean.imgs != null && comBean.imgs.size() > 0) {
                            // Each paragraph collects its uploaded URLs in tempImgs. imgs keeps
                            // the local paths. tempImgs starts as the local paths; each is
                            // replaced by its URL when its upload finishes.
                            comBean.tempImgs = new ArrayList<>(comBean.imgs);
                            for (int j = 0; j < comBean.imgs.size(); j++) {
                                final String imgPath = comBean.imgs.get(j);
                                UELog.v("提交的文件路径为>>>" + imgPath);
                                // Each image uploads on its own thread because
                                // putObjectForSamllFile blocks for the whole transfer; with two
                                // images in paragraph 0 and one in paragraph 1, three threads run
                                // at once and may finish in any order.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String filename = FileUtils.getFileName(imgPath);
                                        // Paragraph images go under the user's uid in a Goods
                                        // folder, named after the compressed file, which already
                                        // carries the i_j_ prefix when its name repeated.
                                        String cosPath = "/" + userBean.uid + "/Goods/" + filename;
                                        UELog.v("提交的文件路径为" + cosPath + " " + imgPath);
                                        // Replies reach handler1 with what 1001 plus the URL, the
                                        // local path and this paragraph's tempImgs, or with what
                                        // 1002 on failure.
                                        putObjectForSamllFile(userBean.token, bizService, cosPath, imgPath, comBean.tempImgs, handler1);
                                    }
                                }).start();
                            }
                        }
                    }
                } else {
                    // No paragraph has images, so there is nothing to upload and the JSON is built
                    // at once from the text and the imgs as submitData left them.
                    List<ReleaseCommunityCommentBean1> list1 = new ArrayList<>();
                    if (commentBeanList != null && commentBeanList.size() > 0) {
                        for (ReleaseCommunityCommentBean commentBean : commentBeanList) {
                            ReleaseCommunityCommentBean1 commentBean1 = new ReleaseCommunityCommentBean1();
                            commentBean1.text = commentBean.text;
                            commentBean1.imgs = commentBean.imgs;
                            list1.add(commentBean1);
                        }
                    }
                    // evaluatesJson is the paragraph content that handler4 later passes to
                    // addPostV2; Gson serialises the whole list of entries.
                    evaluatesJson = new Gson().toJson(list1);
                    // Continues the chain with the ad image and then the covers.
                    upAdv();
                }
            }
        }
    };
    /**
     * Compressed cover files waiting for upload; upImgs replaces the list with a new one, so paths
     * added by handler1 never reach chandler.
     */
    private List<String> filePaths = new ArrayList<>();
    /**
     * Main-thread handler for the paragraph image upload replies, and for the compression failure
     * submitData reports with what 1002.
     */
    private Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1001) {
                Object[] objs = (Object[]) msg.obj;
                String url = (String) objs[0];
                filePaths.add((String) objs[1]);
                List<String> tempImgs = (List<String>) objs[2];
                // objs[2] is the tempImgs list of the paragraph this image came from, so the URL
                // lands in the right paragraph. It replaces its own local path, which keeps
                // selection order.
                tempImgs.set(tempImgs.indexOf((String) objs[1]), url);
                SysPrintUtil.pt("上传的图片地址为", url);
                upNum++;
                SysPrintUtil.pt("upCount的值1=", tempImgs.size() + " " + tempImgs.size()
                        + " " + qiNiuBeenList.size());
                // Completion is judged by count, not by which images finished: with qiNiuBeenList
                // holding 3 paths, the third 1001 reply builds the JSON. A failed upload takes the
                // else branch instead and does not count.
                if (upNum == qiNiuBeenList.size()) {
                    List<ReleaseCommunityCommentBean1> list = new ArrayList<>();
                    if (commentBeanList != null && commentBeanList.size() > 0) {
                        for (ReleaseCommunityCommentBean commentBean : commentBeanList) {
                            ReleaseCommunityCommentBean1 commentBean1 = new ReleaseCommunityCommentBean1();
                            commentBean1.text = commentBean.text;
                            // tempImgs now holds URLs in the order the images were picked, since
                            // each URL replaced its own local path.
                            commentBean1.imgs = commentBean.tempImgs;
                            list.add(commentBean1);
                        }
                    }
                    evaluatesJson = new Gson().toJson(list);
                    upAdv();
                }
            } else {
                // Any what other than 1001, whether an upload failure or a compression failure
                // from submitData, ends the submit with a toast.
                LoadDialog.dismiss(context);
                ToastUtil.showToast(context, getResources().getString(R.string.release_com_fail),
                        Toast.LENGTH_SHORT);
            }
        }
    };

    /**
     * Uploads the ad image if one was picked, then calls upImgs. Without an ad image advUrl is
     * cleared and upImgs runs directly.
     */
    private void upAdv() {
        if (TextUtil.isEmpty(advImgPath)) {
            advUrl = "";
            upImgs();
        } else {
            // The upload blocks, so it runs on a worker thread; PutObjectSample replies to
            // handler3, which continues with upImgs.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String filename = FileUtils.getFileName(advImgPath);
                    // The ad image goes into the Post/Image folder, the same one the covers use,
                    // under the compressed file's name.
                    String cosPath = "/" + userBean.uid + "/Post/Image/" + filename;
                    PutObjectSample.putObjectForSamllFile(userBean.token, bizService, cosPath, advImgPath, handler3);
                }
            }).start();
        }
    }

    /**
     * The content view must be set before the keyboard workaround, which is given the content
     * root, and before initView looks up views; the inherited init and initStat run before
     * initView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.release_forum_activity);
        AndroidBug5497Workaround.assistActivity(findViewById(android.R.id.content));
        init();
        initStat();

        initView();
    }

    /**
     * URL of the uploaded ad image, or empty when there is none; sent to addPostV2 along with the
     * cover URLs.
     */
    private String advUrl = "";

    /**
     * Builds the page: the ListView carries the form fields in a header view, one editable
     * paragraph per row, and the ad image, link and submit button in a footer view. It also
     * requests the ad_price (158) and ad_img (75) settings, whose replies arrive in
     * handlerListener.
     */
    private void initView() {
        // Registered here and removed in onDestroy; update() closes the page when the payment
        // notice arrives.
        NoticeObserver.getInstance().addObserver(this);
        rxPermissions = new RxPermissions(this);
        bizService = BizService.instance();
        // Initialised before any upload, since every upload in this class goes through
        // BizService.instance().
        bizService.init(context.getApplicationContext());
        headTitle.setText(getResources().getString(R.string.release_forum1));
        listView = (ListView) findViewById(R.id.release_forum_activity_listView);
        View headView = mInflater.inflate(R.layout.release_forum_head_view, null);
        forumTypeLienar1 = (LinearLayout) headView.findViewById(R.id.release_forum_activity_type1_linear);
        forumTypeText1 = (TextView) headView.findViewById(R.id.release_forum_activity_type1_text);
        unitLienar = (LinearLayout) headView.findViewById(R.id.release_forum_activity_unit_linear);
        unitText = (TextView) headView.findViewById(R.id.release_forum_activity_unit_text);
        titleEdit = (EditText) headView.findViewById(R.id.release_forum_activity_title);
        myLayout = (MyLayout) headView.findViewById(R.id.mylayout);
        // Must run after myLayout is found, because it draws the initial cover grid into it.
        addImg1();
        View footView = mInflater.inflate(R.layout.release_forum_foot_view, null);
        advImg = (ImageView) footView.findViewById(R.id.add_organization_activity_img);
        defaultImg = (ImageView) footView.findViewById(R.id.release_forum_activity_default_img);
        urlEdit = (EditText) footView.findViewById(R.id.release_forum_activity_url_edit);
        submitText = (TextView) footView.findViewById(R.id.release_forum_foot_view_submit);
        // Header and footer are added before setAdapter, so the ListView wraps the adapter
        // together with them.
        listView.addHeaderView(headView);
        listView.addFooterView(footView);
        adapter = new ReleaseCommunityListAdapter(context);
        listView.setAdapter(adapter);
        adapter.setSelectImgCallback(this);
        // The form starts with one empty paragraph for the user to fill.
        List<ReleaseCommunityCommentBean> list = new ArrayList<>();
        list.add(new ReleaseCommunityCommentBean());
        adapter.addList(list, false);
        adapter.notifyDataSetChanged();
        handler = new MyHandler<>(this);
        handler.setOnHandlerListener(handlerListener);

        headLeft.setOnClickListener(this);
        forumTypeLienar1.setOnClickListener(this);
        unitLienar.setOnClickListener(this);
        advImg.setOnClickListener(this);
        submitText.setOnClickListener(this);
        // isOne is still true here, so this first ad_price reply only caches bean and opens
        // nothing.
        JsonUtils.getSetting(context, "ad_price", 158, handler);
        JsonUtils.getSetting(context, "ad_img", 75, handler);
        // A long press on the ad image offers to remove it.
        advImg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showDelDialogs2();
                return true;
            }
        });
    }

    /**
     * Handles taps on the ad image, the type and unit rows, the back button and submit.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_organization_activity_img:
                // Storage permission must be granted before the picker opens; if it is refused,
                // nothing happens.
                rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                if (granted) {
                                    // Set before the picker starts, so its result is routed to the
                                    // ad slot.
                                    isAdvImg = true;
                                    MultiImageSelectorActivity.startSelect((Activity) context,
                                            2, 1,
                                            1, true,
                                            3, 1);
                                }
                            }
                        });
                break;
            case R.id.release_forum_activity_type1_linear:
                showTypeDialogs();
                break;
            case R.id.release_forum_activity_unit_linear:
                // The unit picker answers request 101 with resultCode 200, handled at the top of
                // onActivityResult.
                Intent intent = new Intent(context, SelectUnitActivity.class);
                intent.putExtra("flag", 3);
                startActivityForResult(intent, 101);
                break;
            case R.id.head_left:
                finish();
                break;
            case R.id.release_forum_foot_view_submit:
                // Checks run in this order: unit, title, cover count, paragraph content, title
                // length; the first failing check shows a toast and stops the submit.
                title = titleEdit.getText().toString().trim();
                ad_site = urlEdit.getText().toString().trim();
                if (TextUtil.isEmpty(unit_id)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.unit_org_null),
                            Toast.LENGTH_SHORT);
                    return;
                }
                if (TextUtil.isEmpty(title)) {
                    ToastUtil.showToast(context, getResources().getString(R.string.title_null),
                            Toast.LENGTH_SHORT);
                    return;
                }
                if (imglist == null || imglist.size() == 0) {
                    ToastUtil.showToast(context, getResources().getString(R.string.add_bm_img),
                            Toast.LENGTH_SHORT);
                    return;
                }
                // Only one or three covers are accepted: 0 fails above, and 2 or anything above 3
                // fails here.
                if (imglist.size() == 2 || imglist.size() > 3) {
                    ToastUtil.showToast(context, getResources().getString(R.string.img_size_error),
                            Toast.LENGTH_SHORT);
                    return;
                }
                // If the adapter returns no paragraphs at all, the submit does nothing further.
                adapterList = adapter.getAll();
                boolean isHaveImg = false, isHaveCom = false;
                if (adapterList != null && adapterList.size() > 0) {
                    for (int i = 0; i < adapterList.size(); i++) {
                        ReleaseCommunityCommentBean detailsBean = adapterList.get(i);
                        // A post needs at least one paragraph with text or with images; empty
                        // paragraphs elsewhere are kept and sent as they are.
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
                    // Cleared so that a post without an ad never carries a price left from an
                    // earlier attempt; handlerListener treats an empty need_money as a free post.
                    need_money = "";
                    ad_price = "";
                    if (isHaveImg || isHaveCom) {
                        // length() counts UTF-16 units, so a 30-character title passes and 31
                        // characters are rejected.
                        if (title.length() > 30) {
                            ToastUtil.showToast(context, getResources().getString(R.string.title_length_error),
                                    Toast.LENGTH_SHORT);
                            return;
                        }
                        // With an ad image a duration must be chosen first; submitData then runs
                        // from the window's confirm button instead of from here.
                        if (TextUtil.isValidate(advImgPath)) {
                            if (bean != null && TextUtil.isValidate(bean.ad_price)) {
                                initTimeWindow(view, bean.ad_price);
                            } else {
                                // bean is not cached yet: the loading dialog waits for the
                                // ad_price reply, which opens the window once isOne is false, as
                                // it is after the first reply from initView.
                                LoadDialog.show(context, getResources().getString(R.string.loading));
                                JsonUtils.getSetting(context, "ad_price", 158, handler);
                            }
                        } else {
                            // No ad image means no price and no window, so the uploads start at
                            // once.
                            submitData();
                        }
                    } else {
                        ToastUtil.showToast(context, getResources().getString(R.string.release_content_null),
                                Toast.LENGTH_SHORT);
                        return;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Paragraph JSON built by handler2 or handler1 and read by handler4 when the post is sent.
     */
    private String evaluatesJson = "";

    /**
     * Starts the upload chain. A worker thread copies each paragraph, re-encodes its images into
     * Configs.IMG_FILE_PATH with BitmapUtils.compressImage1 and records every new path in
     * qiNiuBeenList, then hands the copies to handler2 on the main thread.
     */
    private void submitData() {
        LoadDialog.show(context, getResources().getString(R.string.loading));
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                // A local list, separate from the field of the same name; handler2 stores it in
                // the field.
                final List<ReleaseCommunityCommentBean> commentBeanList = new ArrayList<>();
                // Rebuilt for each submit, so names from an earlier attempt don't count as
                // duplicates.
                qiNiuBeenList = new ArrayList<>();
                haveImg = false;
                for (int i = 0; i < adapterList.size(); i++) {
                    ReleaseCommunityCommentBean commentBean = new ReleaseCommunityCommentBean();
                    ReleaseCommunityCommentBean detailsBean = adapterList.get(i);
                    commentBean.text = detailsBean.text;
                    if (detailsBean.imgs != null && detailsBean.imgs.size() > 0) {
                        haveImg = true;
                        commentBean.imgs = new ArrayList<>();
                        // An IOException ends the submit with a failure message.
                        try {
                            for (int j = 0; j < detailsBean.imgs.size(); j++) {
                                String path = detailsBean.imgs.get(j);
                                final ReleaseCommunityCommentBean finalCommentBean = commentBean;
                                Bitmap bit = BitmapUtils.getBitmapFromPath(path);
                                String imgName = FileUtils.getFileName(path);
                                // The compressed copy is written to IMG_FILE_PATH under the
                                // original file name. A name already taken in this post gets the
                                // paragraph and image index in front, so the two stay apart.
                                if (qiNiuBeenList.contains(Configs.IMG_FILE_PATH + imgName)) {
                                    // For example, a.jpg in paragraph 0 and a.jpg again as image 0
                                    // of paragraph 1 are written as a.jpg and 1_0_a.jpg.
                                    imgName = i + "_" + j + "_" + imgName;
                                }
                                BitmapUtils.compressImage1(bit, Configs.IMG_FILE_PATH + imgName, 300);
                                finalCommentBean.imgs.add(Configs.IMG_FILE_PATH + imgName);
                                qiNiuBeenList.add(Configs.IMG_FILE_PATH + imgName);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            // handler1 treats any what other than 1001 as a failure, which closes
                            // the loading dialog.
                            handler1.sendEmptyMessage(1002);
                            return;
                        }
                    }
                    commentBeanList.add(commentBean);
                }
                // The list travels as the first element of an Object array, which handler2
                // unpacks.
                msg.obj = new Object[]{commentBeanList};
                handler2.sendMessage(msg);
            }
        }).start();
    }

    /**
     * NoticeObserver callback; the payment notice closes this page, which stays open behind
     * SurePayActivity until then.
     */
    @Override
    public <T> void update(String key, T t) {
        if (key.equals("NOTIFY_PAYINFO_POST")) {
            finish();
        }
    }

    /**
     * Routes results by request code: 101 from the unit picker, 2 from the multi-image picker,
     * 1001 from the camera, and 1002 and 69 for the ad image. Within 2 and 1001 the flags choose
     * the target: the cover grid, the ad slot, or the parentPos paragraph.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 101
                && resultCode == 200 && data != null) {
            unit_id = data.getStringExtra("unit_id");
            String unit_name = data.getStringExtra("unit_name");
            org_id = data.getStringExtra("org_id");
            data.getStringExtra("org_name");
            unitText.setText(unit_name);
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                List<String> pathList = new ArrayList<>();
                List<String> mSelectPath = data
                        .getStringArrayListExtra("select_result");
                if (mSelectPath != null && mSelectPath.size() > 0) {
                    // Moves the picked paths into pathList, emptying the returned list as it goes.
                    Iterator<String> stuIter = mSelectPath.iterator();
                    while (stuIter.hasNext()) {
                        String url = stuIter.next();
                        pathList.add(url);
                        stuIter.remove();
                    }
                }
                if (isListImg) {
                    isListImg = false;
                    // Example: with covers [a, b, c] and b tapped, childPos1 is 1 and picking x
                    // gives [a, x, c]; with childPos1 at -1 the picks are appended at the end.
                    if (childPos1 == -1) {
                        setImglayout1(pathList, 1);
                    } else {
                        imglist.remove(childPos1);
                        imglist.addAll(childPos1, pathList);
                        // type 2 only redraws, because imglist was already edited just above.
                        setImglayout1(pathList, 2);
                    }
                } else if (isAdvImg) {
                    isAdvImg = false;
                    // Only the first picked path is used; the compressed output becomes advImgPath
                    // and its bitmap is shown in the ad slot.
                    Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
                    options.size = 300;
                    Tiny.getInstance().source(pathList.get(0)).asFile()
                            .withOptions(options)
                            .compress(new FileWithBitmapCallback() {
                                @Override
                                public void callback(boolean isSuccess, Bitmap bitmap, String outfile) {
                                    advImgPath = outfile;
                                    advImg.setImageBitmap(bitmap);
                                }
                            });
                } else {
                    List<ReleaseCommunityCommentBean> adapterList = adapter.getAll();
                    if (adapterList != null && adapterList.size() > 0) {
                        if (childPos == -1) {
                            // childPos -1 appends to the paragraph's images; otherwise the image
                            // at childPos is replaced by the picked ones in its place.
                            adapterList.get(parentPos).imgs.addAll(pathList);
                        } else {
                            adapterList.get(parentPos).imgs.remove(childPos);
                            adapterList.get(parentPos).imgs.addAll(childPos, pathList);
                        }
                        adapter.addList(adapterList, false);
                        adapter.notifyDataSetChanged();
                    }
                }
            } else {
                // A cancelled pick clears both flags, so the next result isn't routed to the wrong
                // target.
                isAdvImg = false;
                isListImg = false;
            }
        } else if (requestCode == 1001) {
            System.out.println("拍照的类型为" + isListImg);
            if (isListImg) {
                // Cleared before resultCode is checked, so a cancelled photo also resets the
                // route.
                isListImg = false;
                // With EXTRA_OUTPUT set, the camera writes the photo to cameraPath, so RESULT_OK
                // marks a taken photo whether or not a result intent comes back.
                if (resultCode == RESULT_OK) {//拍照
                    List<String> pathlist = new ArrayList<>();
                    pathlist.add(cameraPath);//添加拍照照片路径
                    if (childPos1 == -1) {
                        setImglayout1(pathlist, 1);
                    } else {
                        imglist.remove(childPos1);
                        imglist.addAll(childPos1, pathlist);
                        setImglayout1(pathlist, 2);
                    }
                }
            } else if (isAdvImg) {
                isAdvImg = false;
                if (resultCode == RESULT_OK) {//拍照
                    // A captured ad photo is sent to ImageCropActivity instead of being used
                    // directly.
                    ImageCropActivity.startCrop(this, cameraPath, 3, 1);
                }
            } else {
                if (resultCode == RESULT_OK) {//拍照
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
                    // Cleared after use, so a later result can't pick up this photo's path again.
                    cameraPath = "";
                }
            }
        } else if (requestCode == 1002) {
            // Takes the image Uri from the result and compresses it into the ad slot, like the
            // other ad branches.
            if (data != null) {
                Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
                options.size = 300;
                Tiny.getInstance().source(data.getData()).asFile()
                        .withOptions(options)
                        .compress(new FileWithBitmapCallback() {
                            @Override
                            public void callback(boolean isSuccess, Bitmap bitmap, String outfile) {
                                advImgPath = outfile;
                                advImg.setImageBitmap(bitmap);
                            }
                        });
            }
        } else if (requestCode == 69 && data != null) {
            // A cancelled crop with no intent is ignored.
            String path = data.getStringExtra("outputPath");
            Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
            options.size = 300;
            Tiny.getInstance().source(path).asFile()
                    .withOptions(options)
                    .compress(new FileWithBitmapCallback() {
                        @Override
                        public void callback(boolean isSuccess, Bitmap bitmap, String outfile) {
                            advImgPath = outfile;
                            advImg.setImageBitmap(bitmap);
                        }
                    });
        }
        // super runs last, after this class has handled the result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    //添加图片并且增加事件(一个框框)
    public void addImg1() {
        //获取屏幕的宽
        int width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        // Three slots fit per row: the screen width minus 65dp is split in three. On a 1080-pixel
        // screen at density 3, (1080 - 195) / 3 gives 295-pixel squares, each with a 5dp margin.
        int w = (width - DensityUtils.dp2px(context, 65)) / 3;
        parm = new LinearLayout.LayoutParams(w, w);
        int m = DensityUtils.dp2px(context, 5);
        parm.setMargins(m, m, m, m);

        // The add button is created once here and reused on every redraw of the grid.
        addimgView = LayoutInflater.from(context).inflate(R.layout.addimg_item_layout, null);
        ImageView imgImageView = (ImageView) addimgView.findViewById(R.id.img);
        imgImageView.setBackgroundResource(R.mipmap.add_default_img);
        RelativeLayout layout = (RelativeLayout) addimgView.findViewById(R.id.imglayout);
        layout.setLayoutParams(parm);

        addimgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add button is shown only while imglist holds fewer than 3, so the count
                // passed below is 1 to 3 here.
                if (imglist.size() > 3) {
                    ToastUtil.showToast(context, "亲，只能添加3张图片O(∩_∩)O~~", Toast.LENGTH_SHORT);
                    return;
                }
                showSelectDialogs2(-1, 3 - imglist.size());
            }
        });

        // Draws the initial grid, which with no covers is just the add button; parm and addimgView
        // must exist before any call to setImglayout1.
        setImglayout1(new ArrayList<String>(), 1);
    }

    /**
     * Rebuilds the cover grid from imglist. Only type 1 appends list first; other types only
     * redraw, which lets callers that already edited imglist, or that pass imglist itself, avoid
     * adding it twice.
     */
    public void setImglayout1(List<String> list, int type) {
        if (type == 1) {
            if (list != null && list.size() > 0) {
                imglist.addAll(list);
            }
        }
        // Removing all views also detaches the reused add button, which addView would reject while
        // it still had a parent.
        myLayout.removeAllViews();
        for (int i = 0; i < imglist.size(); i++) {
            View item = mInflater.inflate(R.layout.addimg_item_layout, null);
            RelativeLayout imglayout = (RelativeLayout) item.findViewById(R.id.rela);
            imglayout.setTag(i);
            ImageView imgImageView = (ImageView) item.findViewById(R.id.img);
            GlideUtils.disPlayImage(context, imglist.get(i), imgImageView);
            RelativeLayout layout = (RelativeLayout) item.findViewById(R.id.imglayout);
            layout.setLayoutParams(parm);

            // The index is stored on the view so the click handlers read the slot when tapped.
            imgImageView.setTag(R.id.imageloader_uri, i);
            imgImageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int pos = (int) view.getTag(R.id.imageloader_uri);
                    showDelDialogs1(pos);
                    return true;
                }
            });

            imgImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = (int) view.getTag(R.id.imageloader_uri);
                    // Tapping a cover replaces it: one image, at this slot.
                    showSelectDialogs2(pos, 1);
                }
            });
            myLayout.addView(item);
        }
        // At 3 covers the add button is left out of the grid.
        if (imglist.size() < 3) {
            myLayout.addView(addimgView);
        }
    }

    /**
     * Callback for this activity's own cover picker; baseCameraPath receives the camera target
     * path before the camera starts.
     */
    public interface SelectPosCallback {
        void baseResult(int parentPos, int childPos);

        void baseCameraPath(String path);
    }

    /**
     * Bottom dialog offering camera or album for the cover grid. childPos is the slot to replace
     * or -1 to append, and num goes to the album picker as its count: 3 minus the current covers
     * when adding, 1 when replacing.
     */
    public void showSelectDialogs2(final int childPos, final int num) {
        final ScoreDialog dialog = new ScoreDialog(context, R.layout.select_camera_dialog1,
                R.style.dialog_more_style);
        dialog.setParamsBotton();
        dialog.show();
        TextView camera = (TextView) dialog.findViewById(R.id.camera);
        TextView album = (TextView) dialog.findViewById(R.id.album);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copied at the moment of choice, so onActivityResult knows whether to replace or
                // append. isListImg makes the next camera result count as a cover image.
                childPos1 = childPos;
                isListImg = true;
                dialog.dismiss();
                // Creates the image folder when it is missing, so the camera has a place to write.
                File file = new File(Configs.IMG_FILE_PATH);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // The file name is the capture time to the second, with no extension, so two
                // photos taken in the same second share one path.
                SimpleDateFormat timeFormatter = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
                long time = System.currentTimeMillis();
                String imageName = timeFormatter.format(new Date(time));
                cameraPath = Configs.IMG_FILE_PATH + imageName;
                if (selectImgCallback != null) {
                    selectImgCallback.baseCameraPath(cameraPath);
                }
                // Passed as EXTRA_OUTPUT, so the camera writes the full photo to cameraPath.
                Uri cameraUri = Uri.fromFile(new File(cameraPath));
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                camera.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                ((Activity) context).startActivityForResult(camera, 1001);
            }
        });
        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same routing as the camera branch: the slot and the cover flag are set before
                // the picker opens.
                childPos1 = childPos;
                isListImg = true;
                dialog.dismiss();
                MultiImageSelectorActivity
                        .startSelect((Activity) context,
                                2, num, 1);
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

    /**
     * Optional listener for baseCameraPath; when it is null the notice is skipped.
     */
    private SelectPosCallback selectImgCallback;

    public void setSelectImgCallback(SelectPosCallback selectImgCallback) {
        this.selectImgCallback = selectImgCallback;
    }

    /**
     * Confirm dialog for removing the cover at pos; the album view serves as the confirm button in
     * this layout.
     */
    public void showDelDialogs1(final int pos) {//shanchu
        final ScoreDialog dialog = new ScoreDialog(context, R.layout.select_del_dialog,
                R.style.dialog_more_style);
        dialog.setParamsBotton();
        dialog.show();
        TextView view = (TextView) dialog.findViewById(R.id.camera);
        dialog.findViewById(R.id.album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Removing shifts later covers down; the redraw retags every item with its new
                // index.
                imglist.remove(pos);
                setImglayout1(imglist, 2);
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

    /**
     * Confirm dialog for removing the ad image; it deletes the compressed file and clears
     * advImgPath, so the next submit goes without an ad.
     */
    public void showDelDialogs2() {//shanchu
        final ScoreDialog dialog = new ScoreDialog(context, R.layout.select_del_dialog,
                R.style.dialog_more_style);
        dialog.setParamsBotton();
        dialog.show();
        TextView view = (TextView) dialog.findViewById(R.id.camera);
        dialog.findViewById(R.id.album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (fileIsExists(advImgPath)) {
                    delFile(new File(advImgPath));
                }
                advImgPath = "";
                advImg.setImageDrawable(getResources().getDrawable(R.drawable.add_adv_img));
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

    /**
     * Adapter callback recording which paragraph and which image slot the next picker or camera
     * result fills; childPos -1 means append.
     */
    @Override
    public void result(int parentPos, int childPos) {
        this.parentPos = parentPos;
        this.childPos = childPos;
        SysPrintUtil.pt("子位置为", "" + childPos);
    }

    /**
     * Adapter callback giving the camera target path, read by the paragraph branch of the 1001
     * result.
     */
    @Override
    public void cameraPath(String path) {
        cameraPath = path;
    }

    /**
     * Collects cover URLs from the upload threads and sends the post once every cover has one.
     */
    private Handler handler4 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1001) {
                String headUrl = (String) msg.obj;
                fileUrls.add(headUrl);
                // Counts against imglist, so with 3 covers the third URL triggers addPostV2; the
                // joined URLs follow the order in which uploads finished.
                if (fileUrls.size() == imglist.size()) {
                    String urls = TextUtil.listToString(fileUrls);
                    UELog.v("广告图" + advUrl);
                    // what 141 routes the reply to the post branch of handlerListener.
                    JsonUtils.addPostV2(context, userBean.token, unit_id, post_type, title,
                            evaluatesJson, urls, advUrl, ad_site, 141, ReleaseForumActivity.this.handler);
                }
            } else {
                LoadDialog.dismiss(context);
                ToastUtil.showToast(context, getResources().getString(R.string.release_forum_fail),
                        Toast.LENGTH_SHORT);
            }
        }
    };
    /**
     * Starts one upload thread per compressed cover once upImgs has them all; an empty list ends
     * the submit with a failure toast.
     */
    private Handler chandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (filePaths != null && filePaths.size() > 0) {
                for (final String path : filePaths) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String filename = FileUtils.getFileName(
                                    path);
                            String cosPath = "/" + userBean.uid + "/Post/Image/" + filename;
                            // Replies go to handler4.
                            PutObjectSample.putObjectForSamllFile(userBean.token, bizService, cosPath, path, handler4);
                        }
                    }).start();
                }
            } else {
                ToastUtil.showToast(context, getResources().getString(R.string.release_forum_fail),
                        Toast.LENGTH_SHORT);
            }
        }
    };
    /**
     * Receives the ad image upload reply; on success it stores the URL and moves on to the covers.
     */
    private Handler handler3 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1001) {
                advUrl = (String) msg.obj;
                upImgs();
            } else {
                LoadDialog.dismiss(context);
                ToastUtil.showToast(context, getResources().getString(R.string.release_forum_fail),
                        Toast.LENGTH_SHORT);
            }
        }
    };

    /**
     * Compresses each cover with Tiny to a size of 300, collecting the outputs in filePaths; when
     * their count equals imglist's size, chandler starts the uploads.
     */
    private void upImgs() {
        // Cleared so that URLs from an earlier failed attempt don't count toward this one.
        fileUrls.clear();
        if (imglist != null && imglist.size() > 0) {
            filePaths = new ArrayList<>();
            Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
            options.size = 300;
            for (String path : imglist) {
                Tiny.getInstance().source(path).asFile()
                        .withOptions(options)
                        .compress(new FileWithBitmapCallback() {
                            @Override
                            public void callback(boolean isSuccess, Bitmap bitmap, String outfile) {
                                // A failed compression ends the submit with a toast; filePaths
                                // then never reaches imglist's size, so chandler is not reached.
                                if (!isSuccess || outfile == null) {
                                    LoadDialog.dismiss(context);
                                    ToastUtil.showToast(context, getResources().getString(R.string.release_forum_fail),
                                            Toast.LENGTH_SHORT);
                                    return;
                                }
                                filePaths.add(outfile);
                                // Callbacks may arrive in any order; only the count decides when
                                // every cover is ready.
                                if (filePaths.size() == imglist.size()) {
                                    chandler.sendMessage(new Message());
                                }
                            }
                        });
            }
        } else {
            // With no covers it fails at once, though onClick already requires one or three.
            ToastUtil.showToast(context, getResources().getString(R.string.release_forum_fail),
                    Toast.LENGTH_SHORT);
        }
    }

    /**
     * Bottom dialog setting post_type to 1 or 2 and showing the matching label; back leaves the
     * current choice unchanged.
     */
    public void showTypeDialogs() {
        final ScoreDialog dialog = new ScoreDialog(context, R.layout.goods_type_dialog2,
                R.style.dialog_more_style);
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
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialog_more_style);
    }

    /**
     * Uploads one file to COS and reports to handler. The call blocks for the whole transfer, so
     * callers run it on a worker thread. On success handler gets what 1001 with the URL, the local
     * path and tempImgs; on a client or service exception it gets what 1002 with the exception
     * text.
     */
    public static void putObjectForSamllFile(String token, BizService bizService,
                                             String cosPath,
                                             String localPath, final List<String> tempImgs, Handler handler) {
        Message msg = new Message();
        CosXmlService cosXmlService = BizService.instance().getCosXmlService();
        PutObjectRequest putObjectRequest = new PutObjectRequest(
                "examplebucket-1250000000", cosPath, localPath);
        // 设置签名有效期，单位秒
        putObjectRequest.setSign(600, null, null);
        // 设置进度回调
        putObjectRequest.setProgressListener(new CosXmlProgressListener() {
            @Override
            public void onProgress(long progress, long max) {
                // Percent of bytes sent: 512 of 2048 logs 25%.
                float result = (float) (progress * 100.0 / max);
                Log.w("TEST", "progress =" + (long) result + "%");
            }
        });
        try {
            PutObjectResult putObjectResult = cosXmlService.putObject(putObjectRequest);
            // The returned accessUrl is cut from the index TextUtil.getCharacterPosition gives to
            // its end, and that tail is placed after a fixed host.
            putObjectResult.accessUrl = putObjectResult.accessUrl.substring(
                    TextUtil.getCharacterPosition(putObjectResult.accessUrl),
                    putObjectResult.accessUrl.length()
            );
            putObjectResult.accessUrl = "http://files.example" + putObjectResult.accessUrl;
            // localPath lets handler1 find the slot in tempImgs to fill with this URL.
            msg.obj = new Object[]{putObjectResult.accessUrl, localPath, tempImgs};
            msg.what = 1001;
            handler.sendMessage(msg);
        } catch (CosXmlClientException e) {
            msg.obj = e.toString();
            msg.what = 1002;
            handler.sendMessage(msg);
            Log.w("TEST", "CosXmlClientException =" + e.toString());
        } catch (CosXmlServiceException e) {
            msg.obj = e.toString();
            msg.what = 1002;
            handler.sendMessage(msg);
            Log.w("TEST", "CosXmlServiceException =" + e.toString());
        }
    }

    /**
     * Camera or album dialog for imgNum images; it sets neither isListImg nor isAdvImg, so results
     * follow the paragraph branch of onActivityResult unless one of those flags is still set.
     */
    public void showSelectDialogs1(final int imgNum) {
        final ScoreDialog dialog = new ScoreDialog(context, R.layout.select_camera_dialog1,
                R.style.dialog_more_style);
        dialog.setParamsBotton();
        dialog.show();
        TextView camera = (TextView) dialog.findViewById(R.id.camera);
        TextView album = (TextView) dialog.findViewById(R.id.album);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                File file = new File(Configs.IMG_FILE_PATH);
                if (!file.exists()) {
                    file.mkdirs();
                }
                SimpleDateFormat timeFormatter = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
                long time = System.currentTimeMillis();
                String imageName = timeFormatter.format(new Date(time));
                cameraPath = Configs.IMG_FILE_PATH + imageName;
                // cameraUri is kept in the field along with cameraPath.
                cameraUri = Uri.fromFile(new File(cameraPath));
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                camera.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                startActivityForResult(camera, 1001);
            }
        });
        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                MultiImageSelectorActivity
                        .startSelect((Activity) context,
                                2, imgNum,
                                1, true,
                                3, 1);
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

    /**
     * Full-screen popup listing the ad durations in list; confirming with a row selected stores
     * its index and price and starts submitData.
     */
    public void initTimeWindow(View v, List<SetBean.AdPriceBean> list) {
        View view = LayoutInflater.from(context).inflate(R.layout.adv_time_pop_view, null);
        ListView listView = (ListView) view.findViewById(R.id.adv_time_pop_view_listView);
        final AdvTimeListAdapter adapter = new AdvTimeListAdapter(context, list);
        listView.setAdapter(adapter);
        TextView sureText = (TextView) view.findViewById(R.id.adv_time_pop_view_sure);
        TextView cancelText = (TextView) view.findViewById(R.id.adv_time_pop_view_cancel);
        // Focusable and outside-touchable with a background drawable set, which PopupWindow needs
        // to close on touches outside it on older platforms.
        popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setContentView(view);
        popupWindow.setClippingEnabled(false);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupWidth = view.getMeasuredWidth();
        int popupHeight = view.getMeasuredHeight();
        v.getLocationOnScreen(location);
        // Shown at the screen origin whatever v's position; at full screen the anchor only
        // supplies the window.
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY,
                0, 0);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<SetBean.AdPriceBean> adapterList = adapter.getAll();
                ad_price = "";
                need_money = "";
                if (TextUtil.isValidate(adapterList)) {
                    for (int i = 0; i < adapterList.size(); i++) {
                        SetBean.AdPriceBean bean = adapterList.get(i);
                        // The first row with isClick set wins: choosing the third row gives
                        // ad_price "2" and need_money that row's price.
                        if (bean.isClick) {
                            ad_price = i + "";
                            need_money = bean.price;
                            break;
                        }
                    }
                    // With no row selected the window stays open and a toast asks for a duration.
                    if (TextUtil.isValidate(ad_price)) {
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                        submitData();
                    } else {
                        ToastUtil.showToast(context, getResources().getString(R.string.choose_time),
                                Toast.LENGTH_SHORT);
                    }
                } else {
                    ToastUtil.showToast(context, getResources().getString(R.string.choose_time),
                            Toast.LENGTH_SHORT);
                }
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    /**
     * Handles replies to JsonUtils calls. Each message carries an Object array: parsed results at
     * 0, a status code string at 1 and, on errors, a message at 2. The loading dialog is closed
     * for every reply.
     */
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            LoadDialog.dismiss(context);
            // Only "200" counts as success; "-1" goes to netError and other codes show the server
            // message, except for the ad_price fetch (158), whose failures only clear isOne.
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 141:
                        List<AddPostV2Bean> resultList = (List<AddPostV2Bean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            AddPostV2Bean bean = resultList.get(0);
                            // No duration was chosen, so the post is finished and the page closes.
                            if (TextUtil.isEmpty(need_money)) {
                                ToastUtil.showToast(context, getResources().getString(R.string.release_forum_success),
                                        Toast.LENGTH_SHORT);
                                finish();
                            } else {
                                // need_money must parse as a float; a price of 0 finishes like a
                                // free post, while a positive one opens SurePayActivity with the
                                // chosen index, the amount and the new post_id.
                                if (Float.valueOf(need_money) > 0) {
                                    Intent intent = new Intent(context, SurePayActivity.class);
                                    intent.putExtra("ad_price", ad_price);
                                    intent.putExtra("totalPri", Float.valueOf(need_money));
                                    intent.putExtra("post_id", bean.post_id);
                                    intent.putExtra("flag", 1);
                                    // The page stays open until update() receives the payment
                                    // notice.
                                    startActivity(intent);
                                } else {
                                    ToastUtil.showToast(context, getResources().getString(R.string.release_forum_success),
                                            Toast.LENGTH_SHORT);
                                    finish();
                                }
                            }
                        }
                        break;
                    case 75:
                        List<SetBean> resultList1 = (List<SetBean>) objs[0];
                        if (resultList1 != null && resultList1.size() > 0) {
                            SetBean setBean = resultList1.get(0);
                            // Shows the default ad image; tapping it opens the image in
                            // MaxImageActivity.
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
                    case 158:
                        List<SetBean> resultList2 = (List<SetBean>) objs[0];
                        if (resultList2 != null && resultList2.size() > 0) {
                            bean = resultList2.get(0);
                            // The first reply only caches bean; later replies come from a submit
                            // waiting for the price list.
                            if (!isOne) {
                                initTimeWindow(headLeft, bean.ad_price);
                            }
                            isOne = false;
                        }
                        break;
                }
            } else if (msgCode.equals("-1")) {
                if (msg.what != 158) {
                    netError();
                } else {
                    isOne = false;
                }
            } else {
                if (msg.what != 158) {
                    ToastUtil.showToast(context, (String) objs[2], Toast.LENGTH_SHORT);
                } else {
                    isOne = false;
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Unregisters the observer added in initView.
        super.onDestroy();
        NoticeObserver.getInstance().removeObserver(this);
    }
}
