/*
 * Shows a paged list of units and offers buttons to search for a unit and to add one. Flags 2 and
 * 3 list the logged-in user's units, and other flags list all units; each reply reaches
 * handlerListener tagged 13. The adapter receives type, flag and the registering user. When a
 * child started with request 101 returns 200, this screen relays the unit and school to its own
 * caller. It reloads page 1 on NOTIFY_ADD_UNIT and closes on NOTIFY_JOIN_ORG, which
 * SelectOrgActivity sends after a flag-1 join.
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
import com.cyderen.literaryEducationApp.adapter.UnitSelectListAdapter;
import com.cyderen.literaryEducationApp.bean.UnitListBean;
import com.cyderen.literaryEducationApp.bean.UserBean;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.NoticeObserver;
import com.cyderen.literaryEducationApp.util.SysPrintUtil;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;
import com.cyderen.literaryEducationApp.view.XListView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class SelectUnitActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, NoticeObserver.Observer {
    private MyHandler handler;
    /**
     * True while the pending request is a load-more page; the handler uses it for toasts, for
     * rolling p back, and passes it to the adapter.
     */
    private boolean isLoad = false;//判断加载更多
    /**
     * 1-based page number: reset to 1 on refresh and NOTIFY_ADD_UNIT, and incremented before each
     * load-more.
     */
    private int p = 1;//页码
    /**
     * The handler's literal 10 page-size check assumes this value.
     */
    private String perpage = "10";//个数
    private XListView listView;
    private List<UnitListBean> resultList;
    private UnitSelectListAdapter adapter;
    private LinearLayout progressLinear;
    private TextView searchEdit;//搜索单位
    private TextView joinText;//加入单位
    /**
     * Name filter sent with every list request; nothing in this class changes it from the empty
     * string.
     */
    private String name = "";
    /**
     * 2 sets the "my unit" title, 2 and 3 fetch the user's own units, and 1 shows the no_unit
     * message on entry.
     */
    private int flag = 0;
    private UserBean tempUserBean;//注册用户信息
    /**
     * Only passed on to the adapter.
     */
    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unit_select_activity);
        init();//基础页面初始化
        initStat();//初始化状态栏
        initView();//初始化界面
    }

    /***************************************************************
     * 
     * @Title: initView
     * @Description: 初始化界面
     ***************************************************************/
    private void initView() {
        if (getIntent() != null) {
            flag = getIntent().getIntExtra("flag", 0);
            type = getIntent().getIntExtra("type", 0);
            tempUserBean = (UserBean) getIntent().getSerializableExtra("UserBean");
        }
        if (flag == 2) {
            headTitle.setText(getResources().getString(R.string.my_unit));
        } else {
            headTitle.setText(getResources().getString(R.string.unit_select));
        }
        // Flag 1 shows the no_unit message as soon as the screen opens, before any data has
        // loaded.
        if (flag == 1) {
            ToastUtil.showToast(context, getResources().getString(R.string.no_unit), Toast.LENGTH_SHORT);
        }
        // Paired with removeObserver in onDestroy; update() handles unit additions and org joins.
        NoticeObserver.getInstance().addObserver(this);
        searchEdit = (TextView) findViewById(R.id.unit_select_activity_search);
        joinText = (TextView) findViewById(R.id.unit_select_activity_join);
        progressLinear = (LinearLayout) findViewById(R.id.progress_linear);
        listView = (XListView) findViewById(R.id.unit_select_activity_listView);
        listView.setPullRefreshEnable(true);
        // Pull-up stays off until a full page of 10 arrives.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        // The adapter gets type, flag and the registering user, since this class does not use them
        // itself beyond loading.
        adapter = new UnitSelectListAdapter(context, type, flag, tempUserBean);
        listView.setAdapter(adapter);
        handler = new MyHandler<SelectUnitActivity>(this);
        handler.setOnHandlerListener(handlerListener);
        // The request is sent before the click listeners are set, but it replies later through the
        // handler, which already exists at this point.
        getData();
        headLeft.setOnClickListener(this);
        headRight.setOnClickListener(this);
        joinText.setOnClickListener(this);
        searchEdit.setOnClickListener(this);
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
            //搜索
            case R.id.unit_select_activity_search:
                // Opens SearchActivity with flag 4; no result is awaited.
                Intent intent = new Intent(context, SearchActivity.class);
                intent.putExtra("flag", 4);
                startActivity(intent);
                break;
            //加入单位
            case R.id.unit_select_activity_join:
                // Only the registering user is passed on; no result is awaited.
                Intent intent2 = new Intent(context, AddUnitActivity.class);
                intent2.putExtra("UserBean", tempUserBean);
                startActivity(intent2);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a request-101 reply with result 200 and non-null data is relayed. Its unit and
        // school extras are copied into a new intent under the same code 200, matching what
        // SelectOrgActivity's flag-3 mode sends. This screen then finishes.
        if(requestCode == 101 && resultCode == 200 && data!= null){
            String unit_id  = data.getStringExtra("unit_id");
            String unit_name  = data.getStringExtra("unit_name");
            String org_id  = data.getStringExtra("org_id");
            String org_name  = data.getStringExtra("org_name");
            Intent intent2 = new Intent();
            intent2.putExtra("unit_id",unit_id);
            intent2.putExtra("unit_name",unit_name);
            intent2.putExtra("org_id", org_id);
            intent2.putExtra("org_name", org_name);
            setResult(200, intent2);
            finish();
        }
        // Runs for every result, including those relayed above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public <T> void update(String eventName, T t) {
        // NOTIFY_ADD_UNIT restarts paging at page 1, while NOTIFY_JOIN_ORG closes this screen
        // after a school is joined.
        if(eventName.equals("NOTIFY_ADD_UNIT")){
            isLoad = false;
            p = 1;
            getData();
        }else if(eventName.equals("NOTIFY_JOIN_ORG")){
            finish();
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
        // p is advanced before the request; a failed reply steps it back so the same page is
        // requested next time.
        isLoad = true;
        p++;
        getData();
    }

    /**
     * 获取数据
     */
    private void getData() {
        // Flags 2 and 3 send the logged-in userBean token; other modes call the general unit list
        // with blank filters. Both tag the reply 13.
        if (flag == 2 || flag == 3) {
            JsonUtils.userUnitList(context, userBean.token,  name, p + "", perpage, 13, handler);
        } else {
            JsonUtils.getUnitList(context, "", name, "","","","", p + "", perpage, 13, handler);
        }
    }

    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {

        @SuppressWarnings("unchecked")
        @Override
        public void handlerMessage(Message msg) {
            // Every reply first clears the progress view, both list indicators and the loading
            // dialog.
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();
            LoadDialog.dismiss(context);
            // objs holds the payload at index 0, the status code string at 1, and a message at 2.
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            // Undoes the p++ of a failed load-more page. Example: p goes to 3, the request fails,
            // p returns to 2, and the next pull-up asks for page 3 again.
            if (!msgCode.equals("200") && msg.what == 13 && isLoad) {
                p--;
            }
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 13:
                        resultList = (List<UnitListBean>) objs[0];

                        if (resultList != null && resultList.size() > 0) {
                            // Logs the unit count of each non-empty page.
                            SysPrintUtil.pt("单位的数目为", "" + resultList.size());
                            // Fewer than 10 items means this is the last page, so pull-up loading
                            // is turned off.
                            if (resultList.size() < 10) {
                                listView.setPullLoadEnable(false);
                            } else {
                                listView.setPullLoadEnable(true);
                            }
                            adapter.addList(resultList, isLoad);
                            adapter.notifyDataSetChanged();
                        } else {
                            // An empty load-more page only reports "no more data"; an empty first
                            // page passes a fresh empty list to the adapter, then shows "no data".
                            listView.setPullLoadEnable(false);
                            if (isLoad) {
                                ToastUtil.showToast(context, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT);
                            } else {
                                adapter.addList(new ArrayList<UnitListBean>(), isLoad);
                                adapter.notifyDataSetChanged();
                                ToastUtil.showToast(context, getResources().getString(R.string.no_data), Toast.LENGTH_SHORT);
                            }
                        }
                        break;
                    // A reply tagged 61 also carries a unit list; it is passed to the adapter with
                    // the current isLoad, and pull-up state is left unchanged.
                    case 61:
                        resultList = (List<UnitListBean>) objs[0];
                        if (resultList != null && resultList.size() > 0) {
                            adapter.addList(resultList, isLoad);
                            adapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showToast(context, getResources().getString(R.string.no_data), Toast.LENGTH_SHORT);
                        }
                        break;
                }
            } else if (msgCode.equals("-1")) {
                // Code "-1" is handed to netError from BaseActivity.
                netError();
            } else {
                switch (msg.what) {
                    case 13:
                        // A failed page request passes an empty list to the adapter with the
                        // current isLoad.
                        resultList = new ArrayList<>();
                        resultList.clear();
                        adapter.addList(resultList, isLoad);
                        adapter.notifyDataSetChanged();
                        break;
                }
                // Any other code shows the message from objs[2].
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
