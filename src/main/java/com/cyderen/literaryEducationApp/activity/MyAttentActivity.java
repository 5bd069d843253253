/*
 * Lists the units the user follows, one page at a time, in a pull-to-refresh XListView. getData
 * asks for page p of size perpage, with type "2" and reply code 161. handlerListener pushes that
 * page into AttentUnitListAdapter, passing isLoad so a refresh replaces the rows and a load-more
 * adds to them. Whether load-more stays enabled is decided from the size of each reply, and a
 * failed load-more steps p back so the same page is asked for again. onActivityResult hands a
 * picked unit and organization back to the caller with result code 200.
 */
package com.cyderen.literaryEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.adapter.AttentUnitListAdapter;
import com.cyderen.literaryEducationApp.bean.UnitListBean;
import com.cyderen.literaryEducationApp.bean.UserBean;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.SysPrintUtil;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;
import com.cyderen.literaryEducationApp.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我关注的单位
 */
public class MyAttentActivity extends BaseActivity implements View.OnClickListener,
        XListView.IXListViewListener{
    private LinearLayout progressLinear;
    private XListView listView;
    private List<UnitListBean> resultList;//请求回来的列表
    private AttentUnitListAdapter adapter;
    private UserBean tempUserBean;
    private boolean isLoad = false;//加载更多
    private int p = 1;//页码
    private String perpage = "10";//每页数量
    private String name = "";
    private int flag = 0;
    private TextView searchEdit;//搜索
    private TextView joinText;//创建

    private MyHandler handler;
    private int type = 0;
    /**
     * The spinner, the pull indicators and the LoadDialog are all cleared before the status is
     * checked, so no outcome leaves a loading state on screen.
     */
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener(){
        @Override
        public void handlerMessage(Message msg) {
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();
            LoadDialog.dismiss(context);
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            // Rolls back the page number that onLoadMore raised when the request fails. Example:
            // at p = 2, load-more raises p to 3; a "-1" reply lowers it back to 2, so the next
            // load-more asks for page 3 again. Refreshes leave p alone because isLoad is false.
            if(!msgCode.equals("200") && isLoad){
                p--;
            }
            if (msgCode.equals("200")) {
                switch (msg.what){
                    case 161:
                        resultList = (List<UnitListBean>) objs[0];
                        if(resultList!=null&&resultList.size()>0){
                            SysPrintUtil.pt("单位的数目为",resultList.size()+"");
                            // A short page is treated as the last one. With perpage "10", a reply
                            // of 7 units turns load-more off, while exactly 10 keeps it on, so a
                            // final full page costs one more request that comes back empty. The
                            // literal 10 mirrors perpage, and the two must change together.
                            if(resultList.size()<10){
                                listView.setPullLoadEnable(false);
                            }else{
                                listView.setPullLoadEnable(true);
                            }
                            adapter.addList(resultList,isLoad);
                            adapter.notifyDataSetChanged();
                        }else{
                            // An empty or null reply always ends paging. On a refresh, a fresh
                            // empty list clears the old rows before the no-data toast.
                            listView.setPullLoadEnable(false);
                            if(isLoad){
                                ToastUtil.showToast(context,getResources()
                                        .getString(R.string.no_more_data),0);
                            }else{
                                adapter.addList(new ArrayList<UnitListBean>(),isLoad);
                                adapter.notifyDataSetChanged();
                                ToastUtil.showToast(context,getResources().getString(R.string.no_data),0);
                            }
                        }

                        break;
                }
            } else if(msgCode.equals("-1")){
                // Code "-1" goes to netError(). Any other non-200 code only toasts the message at
                // index 2 and keeps the rows already shown.
                netError();
            } else {
                ToastUtil.showToast(context,(String)objs[2],0);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_attent_activity);
        init();
        initStat();
        initView();
    }


    /**
     * 初始化布局
     */
    private void initView() {
        headTitle.setText(getResources().getString(R.string.attent_unit));

        progressLinear = (LinearLayout) findViewById(R.id.progress_linear);
        listView = (XListView) findViewById(R.id.my_attent_activity_listView);

        //启用下拉刷新
        listView.setPullRefreshEnable(true);
        //先不启用加载更多
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        adapter = new AttentUnitListAdapter(context);
        listView.setAdapter(adapter);

        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
        // The handler and its listener are set just above, so the reply to this first request has
        // a receiver.
        getData();

        headLeft.setOnClickListener(this);
        headRight.setOnClickListener(this);

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.head_left:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 101 with result 200 and non-null data is handled. Its unit_id, unit_name,
        // org_id and org_name extras are copied into a new Intent, which is returned with code 200
        // before this screen closes. Every call still reaches the super call.
        if(requestCode==101&&resultCode==200 && data!=null){
            String unit_id = data.getStringExtra("unit_id");
            String unit_name = data.getStringExtra("unit_name");
            String org_id = data.getStringExtra("org_id");
            String org_name = data.getStringExtra("org_name");
            Intent intent = new Intent();
            intent.putExtra("unit_id",unit_id);
            intent.putExtra("unit_name",unit_name);
            intent.putExtra("org_id",org_id);
            intent.putExtra("org_name",org_name);
            setResult(200,intent);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRefresh() {
        // A refresh restarts at page 1 with isLoad false, so the adapter takes the reply as a
        // replacement list.
        isLoad = false;
        p = 1;
        getData();
    }

    @Override
    public void onLoadMore() {
        isLoad = true;
        // Load-more asks for the next page with isLoad true, so the adapter appends the result; a
        // failed request steps the page back.
        p++;
        getData();
    }

    private void getData() {
        // The page number is sent as text, so page 3 goes out as "3". The 161 must match case 161
        // in handlerListener.
        JsonUtils.getFollowList(context,userBean.token,"2",p+"",
                perpage,161,handler);
    }
}
