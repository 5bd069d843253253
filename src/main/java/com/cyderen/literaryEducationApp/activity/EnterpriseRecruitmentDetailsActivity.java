/*
 * Shows one job posting and lets the user collect it, share it, report it, delete it if they
 * posted it, or apply to it with a resume. initView resolves the job id from an "id" extra or a
 * deep-link URI and requests the details; every request carries a numeric type that comes back
 * with its response. httpCallback handles 123 (details), 19 (collect toggle) and 154 (apply),
 * while handlerListener handles requests sent through the MyHandler, acting only on 152 (delete).
 * Responses fill jobDetailBean and isCollect, and the click handlers read both, so share, collect
 * and apply only work after the detail response has arrived. The share, report and delete popups
 * all reuse the single popupWindow field.
 */
package com.cyderen.literaryEducationApp.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.bean.CollectBean;
import com.cyderen.literaryEducationApp.bean.JobDetailBean;
import com.cyderen.literaryEducationApp.bean.UnitListBean;
import com.cyderen.literaryEducationApp.impl.HttpCallback;
import com.cyderen.literaryEducationApp.util.GlideUtils;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.NoticeObserver;
import com.cyderen.literaryEducationApp.util.ShareUtil;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.util.UserInfoUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;

import java.util.List;

/**企业招聘详情
 */
public class EnterpriseRecruitmentDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Sets the layout before initView, so that every findViewById there resolves against this
     * screen. initView also starts the detail request, so all views are bound before any response
     * can reach httpCallback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enterprise_recruitment_details_activity);
        init();
        initStat();

        initView();
    }

    /**
     * Job id sent with the detail, apply, report, popup-collect and delete requests. initView
     * overwrites the empty default with the "id" extra or the URI query parameter, so it becomes
     * null if whichever source it reads lacks an id.
     */
    private String id = "";

    private TextView unitNameText;//单位名称
    private TextView zwNameText;//职位名称
    private TextView cityText;//城市
    private TextView areaText;//地区

    private TextView jyText;//经验
    private TextView xlText;//学历
    private ImageView headImg;//头像
    private TextView xzText;//薪资

    private TextView addrText1;//工作地点1
    private TextView addrText2;//工作地点2
    private TextView contentText;//工作要求

    private LinearLayout collectLinear;//收藏按钮
    private ImageView collectImg;//收藏图片
    private TextView collectText;//收藏文字

    private LinearLayout shareLinear;//分享按钮

    private TextView applyText;//申请按钮

    /**
     * Mirrors whether the current user has collected this job. It is set by the detail response
     * and by each collect response, and read to pick status "-1" (remove) or "1" (add) for the
     * next toggle and to label the popup collect row.
     */
    private boolean isCollect = false;

    /**
     * Null until a successful 123 response with at least one element arrives. The share, collect
     * and apply branches of onClick test it, so those buttons only show a data_error1 toast before
     * then.
     */
    private JobDetailBean jobDetailBean;

    /**
     * Delivers results of the requests that pass handler instead of httpCallback (delete, report
     * and the popup collect) to handlerListener on the main thread.
     */
    private MyHandler handler;

    /**
     * Resolves the job id, binds the views and click listeners, and finally shows a loading dialog
     * and requests the details with type 123. The answer arrives in httpCallback, which fills the
     * views.
     */
    private void initView(){

        if(getIntent() != null){

            id = getIntent().getStringExtra("id");

            Intent intent = getIntent();
            String scheme = intent.getScheme();
            Uri uri =  intent.getData();

            System.out.println("scheme:"+scheme);

            // A URI in the intent data overrides the extra. For data ending in "?id=42", id
            // becomes "42" even if an "id" extra was also passed. If the URI has no id parameter,
            // id becomes null.
            if(uri != null){
                String host = uri.getHost();
                String dataString = intent.getDataString();
                id = uri.getQueryParameter("id");
            }

        }

        headTitle.setText(getResources().getString(R.string.recruitment_details));

        // Created before any request that hands results to it, and wired to handlerListener so
        // that the delete, report and popup-collect results are processed.
        handler = new MyHandler<EnterpriseRecruitmentDetailsActivity>(this);
        handler.setOnHandlerListener(handlerListener);

        unitNameText = (TextView) findViewById(R.id.enterprise_recruitment_details_activity_unit);
        zwNameText = (TextView) findViewById(R.id.enterprise_recruitment_details_activity_zw_name);
        cityText = (TextView) findViewById(R.id.enterprise_recruitment_details_activity_city);
        areaText = (TextView) findViewById(R.id.enterprise_recruitment_details_activity_area);
        jyText = (TextView) findViewById(R.id.enterprise_recruitment_details_activity_jy);
        xlText = (TextView) findViewById(R.id.enterprise_recruitment_details_activity_xl);
        headImg = (ImageView) findViewById(R.id.enterprise_recruitment_details_activity_head_img);
        xzText = (TextView) findViewById(R.id.enterprise_recruitment_details_activity_xz);
        addrText1 = (TextView) findViewById(R.id.enterprise_recruitment_details_activity_addr1);
        addrText2 = (TextView) findViewById(R.id.enterprise_recruitment_details_activity_addr2);
        contentText = (TextView) findViewById(R.id.enterprise_recruitment_details_activity_content);

        collectLinear = (LinearLayout) findViewById(R.id.enterprise_recruitment_details_activity_collect_linear);
        collectImg = (ImageView) findViewById(R.id.enterprise_recruitment_details_activity_collect);
        collectText = (TextView) findViewById(R.id.enterprise_recruitment_details_activity_collect_text);
        shareLinear = (LinearLayout) findViewById(R.id.enterprise_recruitment_details_activity_share_linear);
        applyText = (TextView) findViewById(R.id.enterprise_recruitment_details_activity_apply);

        // The back, collect, share and apply controls all route to onClick. The header image gets
        // its own listener only once details have loaded, because it needs the unit id.
        headLeft.setOnClickListener(this);
        collectLinear.setOnClickListener(this);
        shareLinear.setOnClickListener(this);
        applyText.setOnClickListener(this);

        // The dialog stays up until httpCallback dismisses it. That is the first step for every
        // response, whatever its code.
        LoadDialog.show(context, getResources().getString(R.string.loading));
        JsonUtils.jobDetail(context, userBean.token, id, 123, httpCallback);

    }

    /**
     * Dispatches by view id. Share, collect and apply each require jobDetailBean, and collect and
     * apply also require a stored user with a valid token. Without one they show no_login and open
     * LoginActivity instead of sending anything.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.head_left:

                finish();

                break;

            case R.id.enterprise_recruitment_details_activity_share_linear:

                if(jobDetailBean != null) {
                    initSharePopWindow(v);
                }else {
                    ToastUtil.showToast(context, getResources().getString(R.string.data_error1), Toast.LENGTH_SHORT);
                }

                break;
            case R.id.enterprise_recruitment_details_activity_collect_linear:

                if(jobDetailBean != null) {

                    // Re-reads the stored user on each click, so a login completed in
                    // LoginActivity after this screen opened is picked up. The refreshed userBean
                    // is also what onActivityResult later uses for the apply request.
                    userBean = UserInfoUtil.getUserBean(context);
                    if (userBean != null && TextUtil.isValidate(userBean.token)) {

                        LoadDialog.show(context, getResources().getString(R.string.loading));

                        // Example: with isCollect false the request sends status "1" to add the
                        // job; with it true it sends "-1" to remove it. This path uses
                        // jobDetailBean.id and type "5", and its response comes back as type 19.
                        String status = "1";
                        if(isCollect){
                            status = "-1";
                        }

                        JsonUtils.userCollect(context, userBean.token, jobDetailBean.id, "5", status, 19, httpCallback);

                    } else {
                        ToastUtil.showToast(context, getResources().getString(R.string.no_login), Toast.LENGTH_SHORT);
                        startActivity(new Intent(context, LoginActivity.class));
                    }

                }else {
                    ToastUtil.showToast(context, getResources().getString(R.string.data_error1), Toast.LENGTH_SHORT);
                }

                break;
            case R.id.enterprise_recruitment_details_activity_apply:

                if(jobDetailBean != null) {

                    userBean = UserInfoUtil.getUserBean(context);
                    if (userBean != null && TextUtil.isValidate(userBean.token)) {

                        // Opens the resume list with flag 1 and request code 101. The chosen
                        // resume id comes back through onActivityResult.
                        Intent intent = new Intent(context, MyResumeListActivity.class);
                        intent.putExtra("flag", 1);
                        startActivityForResult(intent, 101);

                    } else {
                        ToastUtil.showToast(context, getResources().getString(R.string.no_login), Toast.LENGTH_SHORT);
                        startActivity(new Intent(context, LoginActivity.class));
                    }

                }else {
                    ToastUtil.showToast(context, getResources().getString(R.string.data_error1), Toast.LENGTH_SHORT);
                }


                break;
        }

    }

    /**
     * Only request 101 with result code 200 and non-null data triggers an apply. That is a custom
     * result code, not RESULT_OK. The returned "id" extra is the resume id, which is sent with the
     * job id as request type 154.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 101 && resultCode == 200 && data != null) {

            String resume_id = data.getStringExtra("id");

            LoadDialog.show(context, getResources().getString(R.string.loading));

            // The job id comes from the intent, so a result that arrives before the job detail has
            // been reloaded (after a recreate) still applies to this job.
            JsonUtils.applyJob(context, userBean.token, id, resume_id, 154, httpCallback);

        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Handles every request sent with httpCallback. objects[1] is the status code string and
     * objects[0] the payload list. "200" is dispatched by request type, "-1" calls netError, and
     * any other code shows the message in objects[2] as a toast.
     */
    HttpCallback httpCallback = new HttpCallback() {
        @Override
        public void onResult(int type, Object[] objects) {

            LoadDialog.dismiss(context);

            String code = (String)objects[1];
            if(code.equals("200")){

                switch (type){

                    case 123:

                        // Only the first element of the payload list is used as the job.
                        List<JobDetailBean> jobDetailBeans = (List<JobDetailBean>)objects[0];
                        if(TextUtil.isValidate(jobDetailBeans)){

                            jobDetailBean = jobDetailBeans.get(0);

                            if(jobDetailBean != null){

                                zwNameText.setText(jobDetailBean.position_name);
                                cityText.setText(jobDetailBean.city);
                                unitNameText.setText(jobDetailBean.unit_name);
                                areaText.setText(jobDetailBean.region);

                                jyText.setText(jobDetailBean.experience_name);
                                xlText.setText(jobDetailBean.degree_name);
                                xzText.setText(jobDetailBean.salary_name);
                                // Tapping the avatar opens UnitDetailsActivity with a fresh
                                // UnitListBean whose only field set here is the unit id.
                                GlideUtils.disPlayImgAvder(context, jobDetailBean.avatar, headImg);

                                headImg.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        UnitListBean unitListBean = new UnitListBean();
                                        unitListBean.id = jobDetailBean.unit_id;

                                        Intent intent = new Intent(context, UnitDetailsActivity.class);
                                        intent.putExtra("UnitListBean", unitListBean);
                                        startActivity(intent);

                                    }
                                });

                                // Joins the three location parts with hyphens. For example,
                                // province "A", city "B" and region "C" show as "A-B-C".
                                addrText1.setText(jobDetailBean.province+"-"+jobDetailBean.city+"-"+jobDetailBean.region);
                                addrText2.setText(jobDetailBean.address);
                                contentText.setText(jobDetailBean.content);

                                // Both the flag and the label and icon are set, so the next
                                // collect click sends the opposite status.
                                if(jobDetailBean.collect){

                                    isCollect = true;
                                    collectText.setText("取消收藏");
                                    collectImg.setBackgroundResource(R.drawable.jl_collect_img_press);

                                }else {

                                    isCollect = false;
                                    collectText.setText("收藏");
                                    collectImg.setBackgroundResource(R.drawable.jl_collect_img);
                                }


                                // An already-applied job shows have_apply with the button
                                // disabled, so it cannot be resent from this screen. Case 154 sets
                                // the same state after a successful apply.
                                if(jobDetailBean.has_apply){//是否申请
                                    applyText.setText(getResources().getString(R.string.have_apply));
                                    applyText.setEnabled(false);
                                }else {
                                    applyText.setText(getResources().getString(R.string.apply_jl));
                                    applyText.setEnabled(true);
                                }

                            }

                        }

                        break;
                    case 19:

                        // Only the first element of the collect response list is used.
                        List<CollectBean> collectBeans = (List<CollectBean>)objects[0];
                        if(TextUtil.isValidate(collectBeans)){

                            CollectBean collectBean = collectBeans.get(0);
                            if(collectBean != null){

                                // The new state follows the status the server returned, not the
                                // one that was requested. "1" means collected; any other value
                                // means not collected and shows the cancel toast.
                                if(collectBean.status.equals("1")){

                                    isCollect = true;
                                    collectText.setText("取消收藏");
                                    collectImg.setBackgroundResource(R.drawable.jl_collect_img_press);

                                    ToastUtil.showToast(context, getResources().getString(R.string.collect_success), Toast.LENGTH_SHORT);

                                }else {

                                    isCollect = false;
                                    collectText.setText("收藏");
                                    collectImg.setBackgroundResource(R.drawable.jl_collect_img);

                                    ToastUtil.showToast(context, getResources().getString(R.string.cancel_collect_success), Toast.LENGTH_SHORT);

                                }


                            }

                        }

                        break;

                    case 154:

                        // After a successful apply, the button switches to have_apply and is
                        // disabled, matching what a reload of the details would show.
                        ToastUtil.showToast(context, getResources().getString(R.string.td_success), Toast.LENGTH_SHORT);

                        applyText.setText(getResources().getString(R.string.have_apply));
                        applyText.setEnabled(false);

                        break;

                }

            } else if(code.equals("-1")){
                netError();
            } else {
                ToastUtil.showToast(context, (String)objects[2], Toast.LENGTH_SHORT);
            }

        }
    };

    /**
     * Shared by the share, report and delete popups; each init method replaces it. Listeners
     * dismiss it before opening the next popup, so the dismiss acts on the popup currently on
     * screen and only one is visible at a time.
     */
    private PopupWindow popupWindow;

    /**
     * 分享弹窗
     *
     * @param v
     */
    public void initSharePopWindow(View v) {

        // Called only from onClick after the jobDetailBean null check, so the share rows can read
        // its fields.
        View view = LayoutInflater.from(context).inflate(R.layout.share_pop_view, null);

        LinearLayout linear1 = (LinearLayout) view.findViewById(R.id.share_pop_view_linear1);
        LinearLayout linear2 = (LinearLayout) view.findViewById(R.id.share_pop_view_linear2);
        LinearLayout linear3 = (LinearLayout) view.findViewById(R.id.share_pop_view_linear3);
        LinearLayout linear4 = (LinearLayout) view.findViewById(R.id.share_pop_view_linear4);
        LinearLayout linear5 = (LinearLayout) view.findViewById(R.id.share_pop_view_linear5);
        LinearLayout jbLinear = (LinearLayout) view.findViewById(R.id.share_pop_view_jb_linear);

        LinearLayout collectLinear = (LinearLayout) view.findViewById(R.id.share_pop_view_collect_linear);
        LinearLayout nullLinear = (LinearLayout) view.findViewById(R.id.share_pop_view_null_linear);

        // The collect row in this popup is hidden and a blank placeholder is shown in its place.
        // The row's label is still set from isCollect, so it matches the current state.
        collectLinear.setVisibility(View.GONE);
        nullLinear.setVisibility(View.VISIBLE);

        TextView collectText = (TextView) view.findViewById(R.id.share_pop_view_collect_text);
        if(isCollect){
            collectText.setText(getResources().getString(R.string.cancel_collect));
        }else{
            collectText.setText(getResources().getString(R.string.collect));
        }

        LinearLayout delLinear = (LinearLayout) view.findViewById(R.id.share_pop_view_del_linear);
        // The delete row appears only when the job's uid equals the current user's uid. Otherwise
        // it is INVISIBLE, which keeps its space in the layout.
        if(jobDetailBean.uid.equals(userBean.uid)){
            delLinear.setVisibility(View.VISIBLE);
        }else {
            delLinear.setVisibility(View.INVISIBLE);
        }

        TextView cancelText = (TextView) view.findViewById(R.id.share_pop_view_cancel);

        // Full-screen and focusable. A non-null background drawable together with
        // setOutsideTouchable lets a touch outside the content dismiss the popup.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setContentView(view);
        popupWindow.setClippingEnabled(false);
        popupWindow.setFocusable(true);//获取焦点
        popupWindow.setOutsideTouchable(true);//外部可点击
        popupWindow.setBackgroundDrawable(new BitmapDrawable());//设置背景

        popupWindow.setAnimationStyle(R.style.Animation);

        // Drawn at (0,0) of the window that holds v. With MATCH_PARENT size this covers the screen
        // regardless of where the share button sits.
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);

        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        jbLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                // The report popup is anchored on headLeft because the share popup has just been
                // dismissed.
                initReportPopWindow(headLeft);

            }
        });

        linear1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                // Every share row builds the same ShareUtil from the position name, content and a
                // share link; only the SHARE_MEDIA target differs. Example: job id "42" gives the
                // link ending "share?id=42&type=6".
                ShareUtil shareUtil = new ShareUtil(context, "", null, jobDetailBean.position_name, jobDetailBean.content, "https://home.example/index/share?id="+jobDetailBean.id+"&type=6");
                shareUtil.share(SHARE_MEDIA.WEIXIN);

            }
        });
        linear2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                ShareUtil shareUtil = new ShareUtil(context, "", null, jobDetailBean.position_name, jobDetailBean.content, "https://home.example/index/share?id="+jobDetailBean.id+"&type=6");
                shareUtil.share(SHARE_MEDIA.WEIXIN_CIRCLE);

            }
        });
        linear3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                ShareUtil shareUtil = new ShareUtil(context, "", null, jobDetailBean.position_name, jobDetailBean.content, "https://home.example/index/share?id="+jobDetailBean.id+"&type=6");
                shareUtil.share(SHARE_MEDIA.SINA);


            }
        });
        linear4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                ShareUtil shareUtil = new ShareUtil(context, "", null, jobDetailBean.position_name, jobDetailBean.content, "https://home.example/index/share?id="+jobDetailBean.id+"&type=6");
                shareUtil.share(SHARE_MEDIA.QQ);

            }
        });
        linear5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                ShareUtil shareUtil = new ShareUtil(context, "", null, jobDetailBean.position_name, jobDetailBean.content, "https://home.example/index/share?id="+jobDetailBean.id+"&type=6");
                shareUtil.share(SHARE_MEDIA.QZONE);

            }
        });

        collectLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                LoadDialog.show(context, getResources().getString(R.string.loading));

                String status = "1";
                if(isCollect){
                    status = "-1";
                }

                // Unlike the bottom-bar collect, this sends the intent id with type "4" and passes
                // handler. Its result therefore goes to handlerListener, which acts on success
                // only for 152.
                JsonUtils.userCollect(context, userBean.token, id, "4", status, 19, handler);

            }
        });

        delLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(popupWindow != null){
                    popupWindow.dismiss();
                }

                initDelWindow(headLeft);

            }
        });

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
     * Shared by all report options. The tapped option's own text becomes the report reason, sent
     * with the job id, type "4" and request type 18 through handler.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            String content = ((TextView)v).getText().toString();

            if(popupWindow != null){
                popupWindow.dismiss();
            }

            LoadDialog.show(context, getResources().getString(R.string.loading));

            JsonUtils.reportUser(context, userBean.token, id, "4", content, 18, handler);

        }
    };

    /**
     * 举报弹窗
     *
     * @param v
     */
    public void initReportPopWindow(View v) {

        // Five report options share onClickListener, and cancel only dismisses. No animation style
        // is set, unlike the share popup.
        View view = LayoutInflater.from(context).inflate(R.layout.onther_info_pop_view2, null);

        TextView text1 = (TextView) view.findViewById(R.id.onther_info_pop_view2_text1);
        TextView text3 = (TextView) view.findViewById(R.id.onther_info_pop_view2_text3);
        TextView text4 = (TextView) view.findViewById(R.id.onther_info_pop_view2_text4);
        TextView text5 = (TextView) view.findViewById(R.id.onther_info_pop_view2_text5);
        TextView text6 = (TextView) view.findViewById(R.id.onther_info_pop_view2_text6);
        TextView cancelTv = (TextView)view.findViewById(R.id.onther_info_pop_view2_cancel);

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setContentView(view);
        popupWindow.setClippingEnabled(false);
        popupWindow.setFocusable(true);//获取焦点
        popupWindow.setOutsideTouchable(true);//外部可点击
        popupWindow.setBackgroundDrawable(new BitmapDrawable());//设置背景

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

        text1.setOnClickListener(onClickListener);
        text3.setOnClickListener(onClickListener);
        text4.setOnClickListener(onClickListener);
        text5.setOnClickListener(onClickListener);
        text6.setOnClickListener(onClickListener);

    }

    /**
     * 创建删除弹窗
     *
     * @param v
     */
    public void initDelWindow(View v) {

        // Confirmation popup for deleting the job. Confirming dismisses it, shows the deling
        // dialog and sends request type 152 through handler; cancel only dismisses.
        View view = LayoutInflater.from(context).inflate(R.layout.del_pop_view, null);

        TextView sureText = (TextView) view.findViewById(R.id.del_pop_view_sure);
        TextView cancelText = (TextView) view.findViewById(R.id.del_pop_view_cancel);

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setContentView(view);
        popupWindow.setClippingEnabled(false);
        popupWindow.setFocusable(true);//获取焦点
        popupWindow.setOutsideTouchable(true);//外部可点击
        popupWindow.setBackgroundDrawable(new BitmapDrawable());//设置背景

        int xh[] = new int[2];
        v.getLocationOnScreen(xh);

        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupWidth = view.getMeasuredWidth();    //  获取测量后的宽度
        int popupHeight = view.getMeasuredHeight();  //获取测量后的高度

        v.getLocationOnScreen(xh);

        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);

        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (popupWindow != null) {
                    popupWindow.dismiss();
                }

                LoadDialog.show(context, context.getResources().getString(R.string.deling));
                // Uses the intent id, so the delete targets the same job the screen was opened
                // for.
                JsonUtils.delJob(context, userBean.token, id, 152, handler);

            }
        });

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
     * Reads objects in the same layout as httpCallback, but dismisses the dialog only after
     * reading the code. On "200" only request 152 is acted on: it notifies observers registered
     * for "NOTIFY_DELJOB", shows del_success and closes the screen. Successful 18 and 19 responses
     * do nothing beyond dismissing the dialog.
     */
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {

            Object objects[] = (Object[])msg.obj;
            String code = (String)objects[1];
            LoadDialog.dismiss(context);
            if(code.equals("200")){

                switch (msg.what){

                    case 152:

                        NoticeObserver.getInstance().notifyObservers("NOTIFY_DELJOB", "");

                        ToastUtil.showToast(context, getResources().getString(R.string.del_success), Toast.LENGTH_SHORT);

                        finish();

                        break;

                }

            }else if(code.equals("-1")){
                netError();
            } else {
                ToastUtil.showToast(context, (String)objects[2], Toast.LENGTH_SHORT);
            }
        }
    };


}
