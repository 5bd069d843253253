/*
 * Shows one community post with its comment thread, and lets the user comment with text and up to
 * nine images, collect, report, share or delete the post. initView reads the post id, builds the
 * list header and image grid, then requests the post details. Every JsonUtils reply comes back
 * through handlerListener, keyed by msg.what, and the details reply (137) starts the comment list
 * request (135). A comment with images runs as a chain: upImgs compresses each file, chandler
 * starts one upload thread per compressed file, and handler2 collects the returned URLs and posts
 * the comment (139) once all of them have arrived. imglist, filePaths, fileUrls and content are
 * shared across that chain and are cleared after a successful comment.
 */
package com.cyderen.literaryEducationApp.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.ueueo.log.UELog;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.bean.CollectBean;
import com.cyderen.literaryEducationApp.bean.CommunityCommentBean;
import com.cyderen.literaryEducationApp.bean.CommunityDetailsBean;
import com.cyderen.literaryEducationApp.bean.ContentBean;
import com.cyderen.literaryEducationApp.impl.HttpCallback;
import com.cyderen.literaryEducationApp.util.AndroidBug5497Workaround;
import com.cyderen.literaryEducationApp.util.BizService;
import com.cyderen.literaryEducationApp.util.DensityUtils;
import com.cyderen.literaryEducationApp.util.FileUtils;
import com.cyderen.literaryEducationApp.util.GlideUtils;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.NoticeObserver;
import com.cyderen.literaryEducationApp.util.PutObjectSample;
import com.cyderen.literaryEducationApp.util.ShareUtil;
import com.cyderen.literaryEducationApp.util.SysPrintUtil;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.TimeRender;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.util.UserInfoUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;
import com.cyderen.literaryEducationApp.view.ScoreDialog;
import com.cyderen.literaryEducationApp.view.XListView;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileWithBitmapCallback;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as its own click listener for the header buttons and the image-panel toggle, and as the
 * XListView listener for pull-to-refresh and load-more paging of comments.
 */
public class CommunityDetailsActivity extends BaseActivity  implements View.OnClickListener,XListView.IXListViewListener{
    /**
     * Post id that is sent with the detail, comment list, comment, collect, report and delete
     * requests. It is read from the "id" extra, or from the "id" query parameter when the Intent
     * carries a data URI.
     */
    private String id="";
    /**
     * Initialised once in initView with the application context before any image upload can start.
     */
    private BizService bizService;//腾讯云
    private ImageView headImg,imgView;
    private TextView titleText,nameText,timeText;
    private TextView commentNumText,imgNumText;
    /**
     * Size shared by every thumbnail cell and the add button, so the grid lines up. It is set in
     * setAddImg before the first grid build.
     */
    private LinearLayout.LayoutParams parm;
    private LinearLayout imgGroup,linear1;
    /**
     * One add-button view that setImglayout1 appends after the thumbnails on every rebuild, so it
     * always sits last.
     */
    private View addimgView;
    private LinearLayout groupLinear;
    private RelativeLayout imgRela;
    private RxPermissions rxPermissions;
    private PopupWindow popupWindow;

    private EditText editText;
    /**
     * Trimmed text captured when Enter is pressed. handler2 reads it after the uploads finish, and
     * case 139 reads it to build a local reply, so it must stay untouched until the send
     * completes.
     */
    private String content="";

    private LinearLayout progressLinear;
    private XListView listView;
    private CommunityDetailsCommentListAdapter adapter;
    private List<CommunityCommentBean> resultList;
    /**
     * True while a load-more request is pending. It tells the adapter to append rather than
     * replace, and lets a failed page roll p back.
     */
    private boolean isLoad=false;
    /**
     * One-based page number of the comment list. onRefresh resets it to 1 and onLoadMore advances
     * it.
     */
    private int p=1;
    /**
     * Page size as a string for the request. It is also parsed to tell a short, final page from a
     * full one.
     */
    private String perpage="10";

    private CommunityDetailsBean detailsBean;
    /**
     * isShow tracks whether the soft keyboard is up, so the layout listener reacts only once per
     * change. isCollect mirrors the server's collect state for the popup label. isReplay picks the
     * reply path over the new-comment path.
     */
    private boolean isShow=false,isLike=false,isCollect=false,isReplay=false;
    /**
     * beReplayCommentId is sent as the parent comment id. When isReplay is set, beReplayPos is the
     * adapter index of the comment that receives the locally built reply.
     */
    private String beReplayUid="",beReplayNickName="",beReplayCommentId="";
    private int beReplayPos=0;
    private boolean isOne=true;
    /**
     * Output paths of compressed images, filled in compression order. They are deleted from disk
     * after a successful comment.
     */
    private List<String> filePaths = new ArrayList<String>();
    /**
     * URLs returned by the uploads. The comment is posted only when this list is as long as
     * imglist.
     */
    private List<String> fileUrls = new ArrayList<String>();
    /**
     * Remembers whether the user left the image panel closed, so the panel can be reopened after
     * the keyboard hides only if it was open before.
     */
    private boolean isHide=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before the keyboard workaround and initView look up views.
        // initView comes last because it needs the views and base fields that init and initStat
        // prepare.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_details_activity);
        AndroidBug5497Workaround.assistActivity(findViewById(android.R.id.content));//解决键盘遮挡
        init();
        initStat();
        initView();
    }

    //初始化显示
    private void initView(){
        if(getIntent()!=null){
            id=getIntent().getStringExtra("id");
            String scheme=getIntent().getScheme();
            Uri uri=getIntent().getData();
            System.out.println("scheme:"+scheme);
            // A data URI's id takes precedence over the extra. For example, a URI ending "?id=42"
            // sets id to "42" even if an "id" extra was also passed.
            if(uri!=null){
                String host=uri.getHost();
                String dataString=getIntent().getDataString();
                id=uri.getQueryParameter("id");
            }
        }

        bizService=BizService.instance();
        bizService.init(context.getApplicationContext());

        rxPermissions = new RxPermissions(this);
        headTitle.setText(getResources().getString(R.string.details));
        headRight.setVisibility(View.VISIBLE);
        headRightImg.setVisibility(View.VISIBLE);
        headRightText.setVisibility(View.GONE);

        headRightImg.setBackgroundResource(R.mipmap.more_icon);

        // The post body lives in a list header, so it scrolls together with the comments below it.
        View headView= mInflater.inflate(R.layout.community_details_head_view,null);
        titleText=headView.findViewById(R.id.community_details_head_view_title);
        headImg=headView.findViewById(R.id.community_details_head_view_head_img);
        nameText=headView.findViewById(R.id.community_details_head_view_name);
        timeText=headView.findViewById(R.id.community_details_head_view_time);
        groupLinear=headView.findViewById(R.id.community_details_head_view_group);
        commentNumText=headView.findViewById(R.id.community_details_activity_comment_no);

        imgRela=findViewById(R.id.image_and_text_com_activity_img_rela);
        imgView=findViewById(R.id.image_and_text_com_activity_img);
        linear1=findViewById(R.id.linear1);
        imgGroup=findViewById(R.id.community_details_activity_img_group);
        imgNumText=findViewById(R.id.image_and_text_com_activity_num);

        editText=findViewById(R.id.community_details_activity_edit);

        // Must run after imgGroup and imgNumText are found, because it ends by drawing the grid
        // into them.
        setAddImg();

        progressLinear=findViewById(R.id.progress_linear);

        listView=findViewById(R.id.community_details_activity_listView);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        // The header is added before setAdapter, which older platform versions require for list
        // headers.
        listView.addHeaderView(headView);

        adapter=new CommunityDetailsCommentListAdapter(context);
        listView.setAdapter(adapter);


        //点击事件
        headLeft.setOnClickListener(this);
        headRight.setOnClickListener(this);
        imgRela.setOnClickListener(this);
        setSoftKeyboardStat();//监听键盘状态
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Key code 66 is KeyEvent.KEYCODE_ENTER. Only the key-down half is handled, so one
                // press sends once. Returning false lets the event continue to the default
                // handling.
                if (i == 66 && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    //隐藏键盘
                    ((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow( getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    content=editText.getText().toString().trim();
                    if(TextUtil.isEmpty(content)){
                        if(isReplay){
                            ToastUtil.showToast(context,getResources().getString(R.string.replay_null),Toast.LENGTH_SHORT);
                        }else{
                            ToastUtil.showToast(context,getResources().getString(R.string.comment_null),Toast.LENGTH_SHORT);
                        }

                    }else{
                        // The user is read again at send time, so a login made after the screen
                        // opened is picked up.
                        userBean= UserInfoUtil.getUserBean(context);
                        if(userBean!=null && TextUtil.isValidate(userBean.token)){
                            LoadDialog.show(context,getResources().getString(R.string.loading));
                            // With images selected, the text is cleared and the upload chain
                            // starts. The comment is posted later by handler2, and the loading
                            // dialog stays up until the 139 reply or a failure dismisses it.
                            if(TextUtil.isValidate(imglist)){
                                editText.setText("");
                                upImgs(imglist);
                                linear1.setVisibility(View.GONE);
                                isHide=true;
                                imgView.setBackgroundResource(R.drawable.select_img);
                            }else{
                                editText.setText("");
                                // Without images, the comment is posted at once with an empty
                                // image list. The reply arrives as message 139.
                                JsonUtils.addForumComment(context, userBean.token, id, beReplayCommentId, content, "", 139, handler);
                            }
                        }else{
                            ToastUtil.showToast(context,getResources().getString(R.string.no_login),Toast.LENGTH_SHORT);
                            startActivity(new Intent(context,LoginActivity.class));
                        }
                    }
                }
                return false;
            }
        });
        // The handler must exist before the first request below. The key listener above uses it
        // only on a later key press.
        handler=new MyHandler<>(this);
        handler.setOnHandlerListener(handlerListener);
        //获取帖子详情
        JsonUtils.forumDetail(context,userBean.token,id,137,handler);
    }

    @Override
    public void onClick(View v) {
        // head_right opens the share menu only when the details have loaded and no popup from this
        // screen is showing. The image button toggles the picker panel and records the choice in
        // isHide.
        switch (v.getId()){
            case R.id.head_left:
                finish();
                break;
            case R.id.head_right:
                if(popupWindow!=null && popupWindow.isShowing()){
                }else{
                    if(detailsBean!=null){
                        initSharePopWindow(v);
                    }else{
                        ToastUtil.showToast(context,getResources().getString(R.string.data_error1),Toast.LENGTH_SHORT);
                    }
                }
                break;
            case R.id.image_and_text_com_activity_img_rela:
                if(linear1.getVisibility()==View.VISIBLE){
                    linear1.setVisibility(View.GONE);
                    isHide=true;
                    imgView.setBackgroundResource(R.drawable.select_img);
                }else{
                    isHide=false;
                    linear1.setVisibility(View.VISIBLE);
                    imgView.setBackgroundResource(R.drawable.select_img_press);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 2 carries the album selection under "select_result". Request 1001 is a camera
        // shot saved at cameraPath. Both append to imglist through setImglayout1 with type 1.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                //选择
                List<String> pathList=new ArrayList<>();
                List<String> mSelectPath = data.getStringArrayListExtra("select_result");
                if(mSelectPath!=null && mSelectPath.size()>0){
                    // Each path is copied into pathList and removed from the returned list as it
                    // is read.
                    Iterator<String> stuIter = mSelectPath.iterator();
                    while (stuIter.hasNext()) {
                        String s = stuIter.next();
                        pathList.add(s);
                        stuIter.remove();
                    }
                }
                setImglayout1(pathList, 1);
            }
        } else if(requestCode == 1001){//拍照
            if(resultCode == RESULT_OK){
                List<String> pathList=new ArrayList<>();
                pathList.add(cameraPath);
                setImglayout1(pathList, 1);
            }
        }
        // The result is also forwarded to the share SDK, so share callbacks still arrive after
        // this activity handles its own codes.
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRefresh() {
        // A refresh reloads page 1 with isLoad false, so the adapter replaces the list instead of
        // appending.
        isLoad=false;
        p=1;

        getData();
    }

    @Override
    public void onLoadMore() {
        // p is advanced before the request. If the request fails, handlerListener decrements it
        // again.
        isLoad=true;
        p++;
        getData();
    }

    //获取评论列表
    private void getData(){
        // The reply is message 135. p and perpage decide which slice of comments comes back.
        JsonUtils.getForumCommentList(context,id,p,perpage,135,handler);
    }

    //上传图片
    private void upImgs(final List<String> list){
        // filePaths gets a new list and fileUrls is emptied, so results from an earlier send
        // cannot be counted toward this one.
        fileUrls.clear();
        filePaths=new ArrayList<>();
        Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
        options.size=300f;

        for(String path:list){
            Tiny.getInstance().source(path).asFile().withOptions(options).compress(new FileWithBitmapCallback() {
                @Override
                public void callback(boolean isSuccess, Bitmap bitmap, String outfile) {
                    // A failed compression ends the send with a failure toast. Otherwise the
                    // message is sent once the number of results equals the number of selected
                    // images. Paths land in completion order, not selection order.
                    if(!isSuccess || outfile==null){
                        LoadDialog.dismiss(context);
                        ToastUtil.showToast(context,getResources().getString(R.string.comment_fail),Toast.LENGTH_SHORT);
                        return;
                    }
                    filePaths.add(outfile);
                    if(filePaths.size()==list.size()){
                        chandler.sendMessage(new Message());
                    }
                }
            });
        }
    }

    private Handler chandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(filePaths!=null && filePaths.size()>0){
                for(final String path:filePaths){
                    //上传的文件，腾讯云参数
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String filename = FileUtils.getFileName(path);
                            String cosPath = "/"+userBean.uid+"/community/Image/" + filename;//存在腾讯云的位置
                            PutObjectSample.putObjectForSamllFile(cosPath,path,1,handler2);
                        }
                    }).start();
                }
            }else{
                ToastUtil.showToast(context,getResources().getString(R.string.img_null1),Toast.LENGTH_SHORT);
            }
        }
    };

    /**
     * what == 1 means one upload succeeded and obj holds its URL. Once the URL count equals
     * imglist's size, the URLs are joined by TextUtil.listToString and the comment is posted as
     * 139. Any other what dismisses the loading dialog and shows a failure toast. URLs are joined
     * in upload-completion order.
     */
    private Handler handler2 = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1) {
                String headUrl = (String) msg.obj;
                fileUrls.add(headUrl);
                if(fileUrls.size()==imglist.size()){
                    String urls= TextUtil.listToString(fileUrls);
                    JsonUtils.addForumComment(context, userBean.token, detailsBean.id, beReplayCommentId, content, urls, 139, handler);
                }
            } else {
                LoadDialog.dismiss(context);
                ToastUtil.showToast(context,getResources().getString(R.string.comment_fail),Toast.LENGTH_SHORT);
            }}
    };


    //+号添加图片
    private void setAddImg() {
        // Four cells fit across the screen after 40dp of padding, and each cell is 1.5 times as
        // tall as it is wide. Example: 1080px wide at density 3 gives (1080 - 120) / 4 = 240px
        // wide, 360px tall, with 15px margins.
        int picWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        int w = (picWidth - DensityUtils.dp2px(context,40)) / 4;
        parm = new LinearLayout.LayoutParams(w,(int)(w * 1f /2 * 3));
        int m= DensityUtils.dp2px(context,5);
        parm.setMargins(m, m, m, m);

        addimgView = LayoutInflater.from(context).inflate(R.layout.addimg_item_layout, null);
        ImageView imgImageView=addimgView.findViewById(R.id.img);
        imgImageView.setBackgroundResource(R.mipmap.add_default_img);

        RelativeLayout layout=addimgView.findViewById(R.id.imglayout);
        layout.setLayoutParams(parm);

        addimgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // More than 8 images already means the limit of 9 is reached. Otherwise camera and
                // storage permissions are requested, and the picker is opened for the remaining
                // slots: with 4 selected, up to 5 more.
                if(imglist.size()>8){
                    ToastUtil.showToast(context,"亲，只能添加9张图片O(∩_∩)O~~",Toast.LENGTH_SHORT);
                }else{
                    //授权
                    rxPermissions.request(Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe(new Consumer <Boolean>() {
                                @Override
                                public void accept(Boolean aBoolean) throws Exception {
                                    if(aBoolean){
                                        //最多几张
                                        showSelectDialogs(9-imglist.size());
                                    }
                                }
                            });
                }
            }
        });
        // Draws the initial grid from whatever imglist holds, followed by the add button and the
        // "n/9" counter.
        setImglayout1(new ArrayList<String>(), 1);
    }

    //添加/删除图片布局
    public void setImglayout1(List<String> list,int type) {
        //type:type=1添加图片 type=2删除图片
        if(type==1){
            if(list!=null && list.size()>0){
                for (int i = 0; i < list.size(); i++) {
                    imglist.add(list.get(i));
                }
            }
        }
        imgGroup.removeAllViews();
        View item;
        ImageView imgImageView;
        RelativeLayout layout;
        for (int i = 0; i < imglist.size(); i++) {
            item = mInflater.inflate(R.layout.addimg_item_layout, null);
            imgImageView =  item.findViewById(R.id.img);
            System.out.println("图片路径--"+ imglist.get(i));
            GlideUtils.disPlayImage(context, imglist.get(i) , imgImageView);

            layout=item.findViewById(R.id.imglayout);
            layout.setLayoutParams(parm);
            // The tag is the thumbnail's index in imglist. It stays correct because every removal
            // triggers a full rebuild.
            imgImageView.setTag(i);
            imgImageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int pos= (int) view.getTag();
                    showDelDialogs(pos);
                    return false;
                }
            });
            imgGroup.addView(item);
        }
        imgNumText.setText(imglist.size()+"/9");
        imgGroup.addView(addimgView);
    }

    //删除图片弹出框
    @Override
    public void showDelDialogs(final int pos) {
        final ScoreDialog dialog = new ScoreDialog(context, R.layout.select_del_dialog,
                R.style.dialog_more_style);
        dialog.setParamsBotton();//设置属性
        dialog.show();

        TextView cameraText = (TextView) dialog.findViewById(R.id.camera);

        dialog.findViewById(R.id.album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                imglist.remove(pos);
                setImglayout1(imglist,2);
            }
        });
        dialog.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // 获取Dialog的Window
        Window dialogWindow = dialog.getWindow();
        // 设置window动画
        dialogWindow.setWindowAnimations(R.style.dialog_more_style);
    }

    //监听键盘显示与隐藏
    private void setSoftKeyboardStat(){
        // On each layout pass, the keyboard counts as shown when the root view extends more than
        // 200dp below the visible frame. Example: root height 2160px, visible bottom 1300px,
        // difference 860px, which exceeds 600px at density 3.
        View decorView=getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int screenHeight = getWindow().getDecorView().getRootView().getHeight();
                int heightDifference = screenHeight - r.bottom;
                UELog.v("Keyboard Size", "Size: " + heightDifference);
                if(heightDifference > DensityUtils.dp2px(context,200)){
                    //键盘显示
                    if(!isShow){
                        linear1.setVisibility(View.GONE);
                        listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                        isShow=true;
                        SysPrintUtil.pt("Keyboard Size","Size:显示"+(adapter.getCount()-1));
                        listView.setSelection(adapter.getCount()-1);
                    }
                }else if(isShow){
                    //键盘隐藏
                    isShow=false;
                    SysPrintUtil.pt("Keyboard Size","Size:隐藏");
                    // The panel is reopened only if the user had it open before typing. The hint
                    // is reset to the plain comment prompt.
                    if(!isHide){
                        linear1.setVisibility(View.VISIBLE);
                    }
                    editText.setHint(getResources().getString(R.string.write_com));
                }
            }
        });
    }

    /**
     * Reads objs[1] as a status code: "200" is success, "-1" reports a network error, and any
     * other code shows objs[2] as the message.
     */
    HttpCallback httpCallback=new HttpCallback() {
        @Override
        public void onResult(int requestType, Object[] objs) {
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();
            LoadDialog.dismiss(context);
            String code=(String)objs[1];
            if(code.equals("200")){
            }else if(code.equals("-1")){
                netError();
            }else{
                ToastUtil.showToast(context,(String)objs[2],Toast.LENGTH_SHORT);
            }
        }
    };
    private MyHandler handler;

    /**
     * Handles every reply sent to handler. objs[0] is the parsed data, objs[1] the status code and
     * objs[2] the server message. The refresh and load spinners and the loading dialog are cleared
     * first, whatever the outcome.
     */
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();
            LoadDialog.dismiss(context);
            Object[] objs=(Object[])msg.obj;
            String msgCode=(String)objs[1];
            // A failed load-more undoes the p++ from onLoadMore, so the same page is asked for
            // again next time. Example: p goes 2 to 3, the request fails, and p returns to 2.
            if(!msgCode.equals("200") && msg.what==135 && isLoad){
                p--;
            }
            if(msgCode.equals("200")){
                switch (msg.what){
                    case 18:
                        //举报
                        ToastUtil.showToast(context,getResources().getString(R.string.jb_success),Toast.LENGTH_SHORT);
                        break;
                    case 19:
                        //收藏/取消收藏
                        List<CollectBean> collectList=(List<CollectBean>)objs[0];
                        if(collectList!=null && collectList.size()>0){
                            // Status "1" means the post is now collected. Any other status means
                            // it was removed, and isCollect flips so the next menu shows the
                            // opposite action.
                            if(collectList.get(0).status.equals("1")){
                                isCollect=true;
                                ToastUtil.showToast(context,getResources().getString(R.string.collect_success),Toast.LENGTH_SHORT);
                            }else{
                                isCollect=false;
                                ToastUtil.showToast(context,getResources().getString(R.string.cancel_collect_success),Toast.LENGTH_SHORT);
                            }
                        }
                        break;
                    case 135:
                        //帖子评论列表
                        resultList=(List<CommunityCommentBean>)objs[0];
                        if(resultList!=null && resultList.size()>0){
                            // A page shorter than perpage is taken as the last one. With perpage
                            // 10, a page of 7 disables load-more and a page of 10 keeps it on.
                            if(resultList.size()< Integer.valueOf(perpage)){
                                listView.setPullLoadEnable(false);
                            }else{
                                listView.setPullLoadEnable(true);
                            }
                            adapter.addList(resultList,isLoad);
                            adapter.notifyDataSetChanged();
                            // After a refresh the list jumps back to the header at the top.
                            if(!isLoad){
                                listView.setSelection(0);
                            }
                        }else{
                            // An empty page ends paging. On load-more it only shows "no more". On
                            // refresh the empty result is still handed to the adapter as a
                            // refresh.
                            listView.setPullLoadEnable(false);
                            if(isLoad){
                                ToastUtil.showToast(context,getResources().getString(R.string.no_more_data),Toast.LENGTH_SHORT);
                            }else{//刷新
                                adapter.addList(resultList,isLoad);
                                adapter.notifyDataSetChanged();
                            }
                        }
                        break;
                    case 137:
                        //帖子详情
                        List<CommunityDetailsBean> detailsList=(List<CommunityDetailsBean> )objs[0];
                        if(detailsList!=null && detailsList.size()>0){
                            detailsBean=detailsList.get(0);
                            // Seeds isCollect from the server so the share menu's collect label is
                            // correct before any toggle.
                            isCollect=detailsBean.collect;
                            titleText.setText(detailsBean.name);
                            GlideUtils.disPlayImgAvder(context,detailsBean.avatar,headImg);
                            nameText.setText(detailsBean.nickname);
                            timeText.setText(TimeRender.getFormatTime(detailsBean.create_time));
                            commentNumText.setText(detailsBean.comment_no+"");
                            // Clears old sections so a repeated detail reply does not stack
                            // duplicate content.
                            groupLinear.removeAllViews();
                            if(TextUtil.isValidate(detailsBean.content)){
                                ContentBean bean;
                                View view;
                                TextView textView;
                                LinearLayout imgsGroupLinear;
                                List<String> imgList=new ArrayList<>();
                                int k=-1;
                                // Every image of every content section is added to imgList, and k
                                // is that image's index there, so each image opens the viewer at
                                // its own position. Example: sections A (3 images), B (none), C (2
                                // images) give imgList [A0, A1, A2, C0, C1]; A's images open at 0-2
                                // and C's at 3-4.
                                for(int i=0;i<detailsBean.content.size();i++){
                                    bean=detailsBean.content.get(i);

                                    view=mInflater.inflate(R.layout.cummunity_details_view_item,null);
                                    textView=view.findViewById(R.id.forum_details_head_view_content);
                                    imgsGroupLinear=view.findViewById(R.id.cummunity_details_view_item_group);

                                    textView.setText(bean.text);
                                    imgsGroupLinear.removeAllViews();
                                    if(TextUtil.isValidate(bean.imgs)){
                                        for(int j=0;j<bean.imgs.size();j++){
                                            final String url=bean.imgs.get(j);
                                            imgList.add(url);
                                            k++;
                                            View itemView=mInflater.inflate(R.layout.cummunity_details_img_view,null);
                                            final ImageView imgView=itemView.findViewById(R.id.community_details_img_view_img);
                                            // The index is stored under a resource-id key, so it
                                            // does not clash with any plain tag set on the view.
                                            imgView.setTag(R.id.imageloader_uri,k);
                                            imgView.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    int pos=(int)view.getTag(R.id.imageloader_uri);
                                                    Intent intent=new Intent(context,MaxImageActivity.class);
                                                    // All image listeners share imgList, and it is fully
                                                    // built by the time any image can be tapped, so the
                                                    // viewer gets every image of the post.
                                                    intent.putExtra("list", (Serializable) imgList);
                                                    intent.putExtra("pos", pos);
                                                    startActivity(intent);
                                                }
                                            });
                                            GlideUtils.getBitmapCache(context,url).into(new SimpleTarget<Bitmap>() {
                                                @Override
                                                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                                    if(bitmap!=null){
                                                        int w = bitmap.getWidth();
                                                        int h = bitmap.getHeight();
                                                        SysPrintUtil.pt("图片的宽高为",w+" "+h);

                                                        LinearLayout.LayoutParams params= (LinearLayout.LayoutParams) imgView.getLayoutParams();
                                                        // Images fill the screen width minus 30dp, and the
                                                        // height keeps the bitmap's aspect ratio. Example:
                                                        // 1080px screen at density 3 gives width 990, and an
                                                        // 800x600 bitmap gets height 990*600/800 = 742.
                                                        params.width=screenSize.screenW- DensityUtils.dp2px(context,30);
                                                        params.height= (int) (params.width*1.0f*h/w);

                                                        imgView.setLayoutParams(params);

                                                        imgView.setImageBitmap(bitmap);
                                                    }
                                                }
                                            });
                                            imgsGroupLinear.addView(itemView);
                                        }
                                    }

                                    groupLinear.addView(view);
                                }
                            }
                        }
                        //获取评论列表
                        getData();
                        break;
                    case 138:
                        //删除动态
                        NoticeObserver.getInstance().notifyObservers("NOTIFY_DEL_COMMUNITY", "");
                        ToastUtil.showToast(context,getResources().getString(R.string.del_success),Toast.LENGTH_SHORT);
                        finish();
                        break;
                    case 139:
                        //添加评论
                        if(isReplay){//回复
                            ToastUtil.showToast(context,getResources().getString(R.string.replay_success),Toast.LENGTH_SHORT);
                            // A reply is added locally to the target comment with the current
                            // user's nickname and the sent text, without reloading the list.
                            CommunityCommentBean.ReplyBean replyBean=new CommunityCommentBean.ReplyBean();
                            replyBean.nickname=userBean.nickname;
                            replyBean.content=content;
                            ((CommunityCommentBean) adapter.getAll().get(beReplayPos)).reply.add(replyBean);
                            adapter.notifyDataSetChanged();
                        }else{//评论

                            ToastUtil.showToast(context,getResources().getString(R.string.comment_success),Toast.LENGTH_SHORT);
                            List<CommunityCommentBean> resultList=(List<CommunityCommentBean>)objs[0];
                            if(resultList!=null && resultList.size()>0){
                                // A new comment is taken from the server reply and placed at the
                                // top. The count shown below is the previous total plus one.
                                adapter.getAll().add(0,resultList.get(0));
                                adapter.notifyDataSetChanged();
                            }
                            List<CommunityCommentBean> list=adapter.getAll();
                            if(list!=null && list.size()>0){
                                int total;
                                try{
                                    // Example: the counter shows "12", so it becomes "13". If the
                                    // text is not a number, the counter falls back to the size of
                                    // the loaded list.
                                    total=Integer.parseInt(commentNumText.getText().toString().trim())+1;
                                }catch(NumberFormatException e){
                                    total=list.size();
                                }
                                commentNumText.setText(total+"");
                            }else{
                                commentNumText.setText("0");
                            }
                        }
                        // After a comment that carried images, the compressed copies are deleted
                        // and all three lists are reset. The grid is then redrawn empty, ready for
                        // the next comment.
                        if(TextUtil.isValidate(imglist)){
                            for(String path:filePaths){
                                if(fileIsExists(path)){
                                    delFile(new File(path));
                                }
                            }
                            imglist.clear();
                            filePaths.clear();
                            fileUrls.clear();

                            setImglayout1(new ArrayList<String>(),1);
                        }

                        break;
                }
            }else if(msgCode.equals("-1")){
                netError();
            }else{
                ToastUtil.showToast(context,(String)objs[2],Toast.LENGTH_SHORT);
            }
        }
    };

    //显示分享弹出框
    public void initSharePopWindow(View v) {
        View view = LayoutInflater.from(context).inflate(R.layout.share_pop_view, null);

        LinearLayout linear1=view.findViewById(R.id.share_pop_view_linear1);
        LinearLayout linear2=view.findViewById(R.id.share_pop_view_linear2);
        LinearLayout linear3=view.findViewById(R.id.share_pop_view_linear3);
        LinearLayout linear4=view.findViewById(R.id.share_pop_view_linear4);
        LinearLayout linear5=view.findViewById(R.id.share_pop_view_linear5);

        LinearLayout jbLinear=view.findViewById(R.id.share_pop_view_jb_linear);
        LinearLayout collectLinear=view.findViewById(R.id.share_pop_view_collect_linear);
        TextView collectText=view.findViewById(R.id.share_pop_view_collect_text);

        if(isCollect){
            collectText.setText(getResources().getString(R.string.cancel_collect));
        }else{
            collectText.setText(getResources().getString(R.string.collect));
        }

        LinearLayout delLinear=view.findViewById(R.id.share_pop_view_del_linear);

        // Delete is shown only to the post's author. INVISIBLE hides it but keeps its space in the
        // layout.
        if(detailsBean.uid.equals(userBean.uid)){
            delLinear.setVisibility(View.VISIBLE);
        }else{
            delLinear.setVisibility(View.INVISIBLE);
        }

        TextView cancelText=view.findViewById(R.id.share_pop_view_cancel);

        // Overwrites the shared popupWindow field. onClick checks this field's isShowing to avoid
        // opening the menu twice.
        popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT, true);
        popupWindow.setContentView(view);
        popupWindow.setClippingEnabled(false); //  设置是否允许PopupWindow的内容超出屏幕
        popupWindow.setFocusable(true);//使PopupWindow获取焦点。
        popupWindow.setOutsideTouchable(true);//设置PopupWindow外部区域是否可触摸
        // 此处PopupWindow设置背景是为了影响PopupWindow的焦点
        //则此处要给PopupWindow设置一个背景，不要影响原来背景效果，setBackgroundDrawable(new BitmapDrawable())即可
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.Animation);
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);

        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        jbLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // The report menu opens only after this menu is dismissed, and it takes over the
                // popupWindow field.
                initReportPopWindow(headLeft);
            }
        });

        linear1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                // The share preview uses the first image of the first content section, or an empty
                // string when that section has none. The link is built from the post id.
                String img="";
                if(TextUtil.isValidate(detailsBean.content) && TextUtil.isValidate(detailsBean.content.get(0).imgs)){
                    img=detailsBean.content.get(0).imgs.get(0);
                }
                ShareUtil shareUtil=new ShareUtil(context,img,null,detailsBean.name,"-", "https://home.example/index/share?id="+detailsBean.id+"&type=5");
                shareUtil.share(SHARE_MEDIA.WEIXIN);
            }
        });
        // Same share data as the row above. Only the SHARE_MEDIA target differs.
        linear2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                String img="";
                if(TextUtil.isValidate(detailsBean.content) && TextUtil.isValidate(detailsBean.content.get(0).imgs)){
                    img=detailsBean.content.get(0).imgs.get(0);
                }
                ShareUtil shareUtil=new ShareUtil(context,img,null,detailsBean.name,"-", "https://home.example/index/share?id="+detailsBean.id+"&type=5");
                shareUtil.share(SHARE_MEDIA.WEIXIN_CIRCLE);
            }
        });
        // Same share data as the rows above. Only the SHARE_MEDIA target differs.
        linear3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                String img="";
                if(TextUtil.isValidate(detailsBean.content) && TextUtil.isValidate(detailsBean.content.get(0).imgs)){
                    img=detailsBean.content.get(0).imgs.get(0);
                }
                ShareUtil shareUtil=new ShareUtil(context,img,null,detailsBean.name,"-", "https://home.example/index/share?id="+detailsBean.id+"&type=5");
                shareUtil.share(SHARE_MEDIA.SINA);
            }
        });
        // Same share data as the rows above. Only the SHARE_MEDIA target differs.
        linear4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                String img="";
                if(TextUtil.isValidate(detailsBean.content) && TextUtil.isValidate(detailsBean.content.get(0).imgs)){
                    img=detailsBean.content.get(0).imgs.get(0);
                }
                ShareUtil shareUtil=new ShareUtil(context,img,null,detailsBean.name,"-", "https://home.example/index/share?id="+detailsBean.id+"&type=5");
                shareUtil.share(SHARE_MEDIA.QQ);
            }
        });
        // Same share data as the rows above. Only the SHARE_MEDIA target differs.
        linear5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                String img="";
                if(TextUtil.isValidate(detailsBean.content) && TextUtil.isValidate(detailsBean.content.get(0).imgs)){
                    img=detailsBean.content.get(0).imgs.get(0);
                }
                ShareUtil shareUtil=new ShareUtil(context,img,null,detailsBean.name,"-", "https://home.example/index/share?id="+detailsBean.id+"&type=5");
                shareUtil.share(SHARE_MEDIA.QZONE);
            }
        });

        collectLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                LoadDialog.show(context,getResources().getString(R.string.loading));
                String status;
                // The status sent depends on the current state: "-1" removes the collect and "1"
                // adds it. The reply is message 19, which flips isCollect.
                if(isCollect){//取消
                    status="-1";
                }else{//收藏
                    status="1";
                }
                JsonUtils.userCollect(context,userBean.token,id,"4",status,19,handler);
            }
        });
        delLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                // Deletion needs a second confirmation in its own popup, anchored to the back
                // button.
                initDelWindow(headLeft);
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

    //举报
    public void initReportPopWindow(View v) {
        // Five reason rows share one listener, which sends the tapped row's text as the report
        // reason.
        View view = LayoutInflater.from(context).inflate(R.layout.onther_info_pop_view2, null);
        TextView text1=view.findViewById(R.id.onther_info_pop_view2_text1);
        TextView text3=view.findViewById(R.id.onther_info_pop_view2_text3);
        TextView text4=view.findViewById(R.id.onther_info_pop_view2_text4);
        TextView text5=view.findViewById(R.id.onther_info_pop_view2_text5);
        TextView text6=view.findViewById(R.id.onther_info_pop_view2_text6);
        TextView cancelTv=view.findViewById(R.id.onther_info_pop_view2_cancel);

        popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT, true);
        popupWindow.setContentView(view);
        popupWindow.setClippingEnabled(false); //  设置是否允许PopupWindow的内容超出屏幕
        popupWindow.setFocusable(true);//使PopupWindow获取焦点。
        popupWindow.setOutsideTouchable(true);//设置PopupWindow外部区域是否可触摸
        // 此处PopupWindow设置背景是为了影响PopupWindow的焦点
        //则此处要给PopupWindow设置一个背景，不要影响原来背景效果，setBackgroundDrawable(new BitmapDrawable())即可
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });

        text1.setOnClickListener(onClickListener);
        text3.setOnClickListener(onClickListener);
        text4.setOnClickListener(onClickListener);
        text5.setOnClickListener(onClickListener);
        text6.setOnClickListener(onClickListener);
    }

    /**
     * The local content shadows the field, so a report does not overwrite the comment text
     * captured for a pending send. The reply is message 18.
     */
    private View.OnClickListener onClickListener=new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            String content=((TextView)view).getText().toString();
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            LoadDialog.show(context,getResources().getString(R.string.loading));
            JsonUtils.reportUser(context,userBean.token,id,"4",content,18,handler);
        }
    };

    //删除动态
    public void initDelWindow(View v) {
        // Confirming sends the delete request as message 138. Its success reply notifies observers
        // and closes this screen.
        View view = LayoutInflater.from(context).inflate(R.layout.del_pop_view, null);
        TextView sureText=(TextView)view.findViewById(R.id.del_pop_view_sure);
        TextView cancelText=(TextView)view.findViewById(R.id.del_pop_view_cancel);
        popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT, true);
        popupWindow.setContentView(view);
        popupWindow.setClippingEnabled(false); //  设置是否允许PopupWindow的内容超出屏幕
        popupWindow.setFocusable(true);//使PopupWindow获取焦点。
        popupWindow.setOutsideTouchable(true);//设置PopupWindow外部区域是否可触摸
        // 此处PopupWindow设置背景是为了影响PopupWindow的焦点
        //则此处要给PopupWindow设置一个背景，不要影响原来背景效果，setBackgroundDrawable(new BitmapDrawable())即可
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        view.measure(0, 0);
        int popupWidth = view.getMeasuredWidth();
        int popupHeight = view.getMeasuredHeight();
        v.getLocationOnScreen(location);
        // The popup is full-screen at 0,0, so it covers the whole window whatever the anchor's
        // position.
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);

        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                LoadDialog.show(context,context.getResources().getString(R.string.deling));
                JsonUtils.delForum(context,userBean.token,id,138,handler);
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
}
