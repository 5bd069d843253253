/*
 * Lets the user pick a school from a paged list and, depending on the flag extra, either just
 * browse it (flag 2), hand the choice back to the caller with setResult (flag 3), or send a join
 * request for it. getData sends a list request whose reply reaches handlerListener tagged 25, and
 * a join request replies tagged 60. onRefresh, onLoadMore, update and the handler all share p and
 * isLoad, and the handler steps p back when a load-more page fails. After a successful flag-1 join
 * it broadcasts NOTIFY_JOIN_ORG, which makes SelectUnitActivity close itself as well.
 */
package com.cyderen.literaryEducationApp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.adapter.OrgSelectListAdapter;
import com.cyderen.literaryEducationApp.bean.OrgListBean;
import com.cyderen.literaryEducationApp.bean.UserBean;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.NoticeObserver;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.util.UserInfoUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;
import com.cyderen.literaryEducationApp.view.XListView;

import java.util.ArrayList;
import java.util.List;

/***************************************************************
 * Description :    学校选择
 ***************************************************************/
@SuppressLint("HandlerLeak")
public class SelectOrgActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener, NoticeObserver.Observer {
    private MyHandler handler;
    /**
     * True while the pending list request is a load-more page; the handler uses it to pick the
     * toast, to decide whether to roll p back, and passes it to the adapter with each page.
     */
    private boolean isLoad = false;//判断加载更多
    /**
     * 1-based page number sent with each list request: reset to 1 by onRefresh and NOTIFY_ADD_ORG,
     * and incremented before each load-more.
     */
    private int p = 1;//页码
    /**
     * Sent as a string; the handler's literal 10 full-page check assumes this value, so change
     * both together.
     */
    private String perpage = "10";//个数
    private XListView listView;
    private List<OrgListBean> resultList;
    private OrgSelectListAdapter adapter;
    private TextView sureText;//确认选择
    private LinearLayout progressLinear;
    /**
     * Replaced in initView by the intent extra, which is null when the caller does not supply it.
     */
    private String unit_id = "";//单位获取学校列表时使用
    /**
     * Mode set by the caller: 2 shows a browse-only list with the confirm button hidden, 3 returns
     * the choice with setResult, and any other value sends a join request. Flag 1 also saves the
     * user and broadcasts after joining.
     */
    private int flag = 0;
    private String unit_name = "";
    /**
     * Its token authenticates the join request, and it is passed on to CreateOrgActivity.
     */
    private UserBean tempUserBean;//注册用户信息
    /**
     * Read only after a successful flag-1 join: a value of 1 opens MainActivity before this screen
     * finishes.
     */
    private int type = 0;
    private boolean is_create = false;

    /**
     * initView uses the header views and context inherited from BaseActivity, so it runs after
     * init and initStat.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.organization_select_activity);
        init();//基础页面初始化
        initStat();//初始化状态栏
        initView();//界面初始化
    }

    /***************************************************************
     *
     * @Title: initView
     * @Description: 初始化界面
     **************************************************************/
    private void initView() {
        // Extras are read before any view setup because flag decides the title, whether the
        // confirm button shows, and the adapter mode.
        if (getIntent() != null) {
            unit_id = getIntent().getStringExtra("unit_id");
            unit_name = getIntent().getStringExtra("unit_name");
            is_create = getIntent().getBooleanExtra("is_create", false);
            flag = getIntent().getIntExtra("flag", 0);
            type = getIntent().getIntExtra("type", 0);
            tempUserBean = (UserBean) getIntent().getSerializableExtra("UserBean");
        }
        if (flag == 2) {
            headTitle.setText(getResources().getString(R.string.organization_list));
        } else {
            headTitle.setText(getResources().getString(R.string.organization_select));
        }
        // Paired with removeObserver in onDestroy; update() reloads from page 1 when
        // NOTIFY_ADD_ORG is posted.
        NoticeObserver.getInstance().addObserver(this);
        headRight.setVisibility(View.VISIBLE);
        headRightImg.setVisibility(View.GONE);
        // The right header slot acts as a text button that opens CreateOrgActivity.
        headRightText.setVisibility(View.VISIBLE);
        headRightText.setText(getResources().getString(R.string.add_org1));
        sureText = (TextView) findViewById(R.id.organization_select_activity_sure);
        if (flag == 2) {
            sureText.setVisibility(View.GONE);
        } else {
            sureText.setVisibility(View.VISIBLE);
        }
        progressLinear = (LinearLayout) findViewById(R.id.progress_linear);
        listView = (XListView) findViewById(R.id.organization_select_activity_listView);
        listView.setPullRefreshEnable(true);
        // Pull-up loading stays off until a full page arrives, so a short first list never offers
        // load-more.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        adapter = new OrgSelectListAdapter(context, flag);
        listView.setAdapter(adapter);
        // The handler has to exist before getData runs, because the request replies through it.
        handler = new MyHandler<SelectOrgActivity>(this);
        handler.setOnHandlerListener(handlerListener);
        headLeft.setOnClickListener(this);
        sureText.setOnClickListener(this);
        headRight.setOnClickListener(this);
        // First load of page 1; progressLinear stays visible until the handler receives the first
        // reply.
        getData();
    }

    /**
     * 点击效果
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //返回
            case R.id.head_left:
                finish();
                break;
            case R.id.head_right:
                // Forwards unit_id and the registering user to CreateOrgActivity under request
                // code 101.
                Intent intent = new Intent(context, CreateOrgActivity.class);
                intent.putExtra("unit_id", unit_id);
                intent.putExtra("UserBean", tempUserBean);
                startActivityForResult(intent, 101);
                break;
            //确认
            case R.id.organization_select_activity_sure:
                // The loop stops at the first item whose isClick is set, so if several are set the
                // earliest in list order wins.
                List<OrgListBean> adapterList = adapter.getAll();
                if (adapterList != null && adapterList.size() > 0) {
                    String org_id ="";
                    String org_name = "";
                    for (OrgListBean orgListBean : adapterList) {
                        if (orgListBean.isClick){
                            org_id = orgListBean.id;
                            org_name = orgListBean.name;
                            break;
                        }
                    }
                    // This break leaves the switch, so nothing is returned and no join is sent
                    // until an item is ticked.
                    if (TextUtil.isEmpty(org_id)) {
                        ToastUtil.showToast(context, getResources().getString(R.string.choose_org_null), Toast.LENGTH_SHORT);
                        break;
                    }

                    // Flag 3 returns unit and school to the caller with result code 200 instead of
                    // joining; SelectUnitActivity forwards the same four extras.
                    if (flag == 3) {
                        Intent intent2 = new Intent();
                        intent2.putExtra("unit_id", unit_id);
                        intent2.putExtra("unit_name", unit_name);
                        intent2.putExtra("org_id", org_id);
                        intent2.putExtra("org_name", org_name);
                        setResult(200, intent2);
                        finish();
                    } else {
                        // The dialog is dismissed at the top of handlerMessage when the reply
                        // tagged 60 arrives, whether or not the join succeeded.
                        LoadDialog.show(context, getResources().getString(R.string.loading));
                        //加入学校
                        JsonUtils.joinOrg(context, tempUserBean.token, org_id, 60, handler);
                    }

                } else {
                    // An empty adapter means nothing could be chosen; the message depends on the
                    // mode.
                    if (flag == 3) {
                        ToastUtil.showToast(context, getResources().getString(R.string.org_data_error), Toast.LENGTH_SHORT);
                    } else {
                        ToastUtil.showToast(context, getResources().getString(R.string.add_org_null), Toast.LENGTH_SHORT);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public <T> void update(String eventName, T t) {
        // Resets paging exactly like onRefresh, so the list starts again at page 1.
        if (eventName.equals("NOTIFY_ADD_ORG")) {
            isLoad = false;
            p = 1;
            getData();
        }
    }

    @Override
    public void onRefresh() {
        isLoad = false;
        p = 1;
        getData();
    }

    @Override
    public void onLoadMore() {
        // p is advanced before the request. If the request fails, the handler steps p back.
        // Example: p goes to 2, the request fails, p returns to 1, and the next pull-up asks for
        // page 2 again.
        isLoad = true;
        p++;
        getData();
    }

    /**
     * 获取数据
     */
    private void getData() {
        // Flags 2 and 3 send the logged-in userBean token with "0"; other modes send no token with
        // "1". Tag 25 routes the reply to the list branch.
        if (flag == 2 || flag == 3) {
            //获取自己相关的学校
            JsonUtils.getOrgList(context, unit_id, userBean.token, "0", p + "", perpage, 25, handler);
        } else {
            //获取单位下的所有的学校
            JsonUtils.getOrgList(context, unit_id, "", "1", p + "", perpage, 25, handler);
        }
    }

    /**
     * Handles replies on the handler for both request kinds: 25 for a list page and 60 for a join.
     */
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {

        @SuppressWarnings("unchecked")
        @Override
        public void handlerMessage(Message msg) {
            // Every reply, success or failure, first clears the progress view, both list
            // indicators and the loading dialog, so no spinner is left running.
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();
            LoadDialog.dismiss(context);
            // objs holds the payload at index 0, the status code string at 1, and a message at 2.
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            // Undoes the p++ of a failed load-more; the p > 1 guard keeps the page from going
            // below 1.
            if (!msgCode.equals("200") && msg.what == 25 && isLoad && p > 1) {
                p--;
            }
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 25:
                        resultList = (List<OrgListBean>) objs[0];

                        if (resultList != null && resultList.size() > 0) {
                            // Fewer than 10 items marks the last page (10 matches perpage).
                            // Example: 7 results turn pull-up off, while 10 leave it on.
                            if (resultList.size() < 10) {
                                listView.setPullLoadEnable(false);
                            } else {
                                listView.setPullLoadEnable(true);
                            }
                            adapter.addList(resultList, isLoad);
                            adapter.notifyDataSetChanged();
                        } else {
                            // An empty load-more page only shows "no more data" and leaves the
                            // adapter untouched. An empty first page is still passed to the
                            // adapter with isLoad false, then "no data" is shown.
                            listView.setPullLoadEnable(false);
                            if (isLoad) {
                                ToastUtil.showToast(context, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT);
                            } else {
                                adapter.addList(resultList, isLoad);
                                adapter.notifyDataSetChanged();
                                ToastUtil.showToast(context, getResources().getString(R.string.no_data), Toast.LENGTH_SHORT);
                            }
                        }
                        break;
                    case 60:
                        ToastUtil.showToast(context, getResources().getString(R.string.join_success), Toast.LENGTH_SHORT);
                        // Only flag 1 saves tempUserBean and broadcasts NOTIFY_JOIN_ORG with the
                        // flag. Every mode finishes this screen after a successful join.
                        if (flag == 1) {
                            UserInfoUtil.saveUserBean(context, tempUserBean);
                            if (type == 1) {
                                startActivity(new Intent(context, MainActivity.class));
                            }
                            NoticeObserver.getInstance().notifyObservers("NOTIFY_JOIN_ORG", flag);
                        }
                        finish();
                        break;
                }
            } else if (msgCode.equals("-1")) {
                // Code "-1" is handed to netError from BaseActivity.
                netError();
            } else {
                switch (msg.what) {
                    case 25:
                        // A failed list request passes an empty list to the adapter, together with
                        // the current isLoad.
                        resultList = new ArrayList<>();
                        resultList.clear();
                        adapter.addList(resultList, isLoad);
                        adapter.notifyDataSetChanged();
                        break;
                }
                // Any other code shows the message carried in objs[2], for both request kinds.
                ToastUtil.showToast(context, (String) objs[2], Toast.LENGTH_SHORT);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the notifier from calling back into this finished activity.
        NoticeObserver.getInstance().removeObserver(this);
    }

}
