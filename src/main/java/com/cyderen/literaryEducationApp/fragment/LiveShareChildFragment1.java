/*
 * Shows paged live items in a grid inside the header of a pull-to-refresh XListView, for one tab
 * category and one unit id passed in through newInstance. The root view is inflated once and
 * reused. Four entry points set the page counter p and the isLoad flag and then call getData: the
 * first lazyLoad, pull-to-refresh, load-more, and a "NOTIFY_SEARCH_LIVE" notice that carries a
 * search name. getData sends a request tagged 26. Its reply comes back through MyHandler to
 * handlerListener, which replaces or appends grid data according to isLoad, turns load-more on or
 * off by page size, and rolls p back when a load-more fails.
 */
package com.cyderen.literaryEducationApp.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.adapter.LiveShareChildGridAdapter;
import com.cyderen.literaryEducationApp.adapter.NullListAdapter;
import com.cyderen.literaryEducationApp.bean.LiveListBean;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.NoticeObserver;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class LiveShareChildFragment1 extends BaseFragment implements XListView.IXListViewListener, NoticeObserver.Observer{

    private View view;
    /**
     * Bundle keys written by newInstance and read back once in onCreateView.
     */
    private static final String ARG_POSITION = "position";
    /**
     * Zero-based tab index. getData sends position+1 as the type, so tab 0 requests type "1".
     */
    private int position = 0;
    private static final String TERID_POSITION = "terId";
    private boolean isPrepared;//初始化完成标志
    private boolean mHasLoadedOnce = false;//数据加载完成标志
    public String name = "";//搜索条件
    public String type = "";//选择条件
    private LinearLayout progressLinear;// 进度条
    private XListView listView;
    private LiveShareChildGridAdapter gridAdapter;
    private View headView;
    /**
     * Taken from the terId argument and sent with every list request.
     */
    private String unit_id = "";

    private boolean isLoad = false;//是否是加载更多（false不是  true是）
    /**
     * Set to 1 by a first load, a refresh or a search. Raised by onLoadMore and lowered again when
     * that load fails, so it stays on the last page requested successfully.
     */
    private int p = 1;//页码
    /**
     * Paired with the literal 10 in handlerMessage: a reply shorter than this counts as the last
     * page.
     */
    private String perpage = "10";//每页条数
    private MyHandler handler;
    /**
     * Holds only the page from the latest reply, not everything shown in the grid.
     */
    private List<LiveListBean> resultList;//直播数据集合

    /**
     * Arguments go into a Bundle so the framework can restore them when it re-creates the
     * fragment.
     */
    public static LiveShareChildFragment1 newInstance(int position,String terId) {
        LiveShareChildFragment1 cFragment = new LiveShareChildFragment1();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        b.putString(TERID_POSITION, terId);
        cFragment.setArguments(b);
        return cFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        // Inflation, argument reading, observer registration and the first lazyLoad run only once
        // per instance. Later calls return the cached view.
        if(view == null){
            view = inflater.inflate(R.layout.live_child_fragment, null);
            position = getArguments().getInt(ARG_POSITION);
            unit_id = getArguments().getString(TERID_POSITION);
            initView(view);

            isPrepared = true;
            lazyLoad();
        }


        // A cached view may still be attached to the container from an earlier call, and a view
        // with a parent cannot be added again, so it is detached first.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }

        return view;
    }

    private void initView(View view){
        // Runs once because initView runs once. It is balanced by removeObserver in onDestroy.
        NoticeObserver.getInstance().addObserver(this);
        progressLinear = (LinearLayout) view.findViewById(R.id.progress_linear);
        listView = (XListView) view.findViewById(R.id.live_child_fragment_listView);
        listView.setPullRefreshEnable(true);
        // Load-more stays off until a full page of 10 items arrives.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);

        // The grid sits in a header view while the list body gets a NullListAdapter. The header is
        // attached only on the first non-empty reply.
        headView = mInflater.inflate(R.layout.live_child_head_view, null);
        GridView gridView = (GridView) headView.findViewById(R.id.live_child_head_view_grid);
        gridAdapter = new LiveShareChildGridAdapter(context);
        gridView.setAdapter(gridAdapter);
        // Replies to requests made with this handler and what 26 are delivered to handlerListener.
        handler = new MyHandler(LiveShareChildFragment1.this);
        handler.setOnHandlerListener(handlerListener);
        NullListAdapter adapter = new NullListAdapter(context);
        listView.setAdapter(adapter);
    }

    @Override
    protected void lazyLoad() {
        // Nothing is requested until the view is built and the fragment is visible, and not after
        // a load is marked done.
        if(!isPrepared || !isVisible || mHasLoadedOnce) {
            return ;
        }
        isLoad = false;
        p = 1;
        getData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case 0:
                break;
        }
    }

    @Override
    public <T> void update(String key, T t) {
        // The payload is cast to String and becomes the name filter. Paging restarts at 1 so the
        // results replace the grid.
        if (key.equals("NOTIFY_SEARCH_LIVE")) {
            name = (String) t;
            isLoad = false;
            p = 1;
            getData();
        }
    }

    private void getData(){
        type = position+1+"";
        // Tag 26 must match case 26 in handlerListener. Page and size are sent as strings, e.g.
        // "2" and "10".
        JsonUtils.getLiveList(context,userBean.token, name, type,unit_id,"",p+"",perpage, 26, handler);
    }

    /**
     * Handler处理请求返回后的数据
     */
    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener(){

        @Override
        public void handlerMessage(Message msg) {
            // The progress bar and both list spinners are stopped before the status is checked, so
            // they stop on success and failure alike.
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();

            // Reply layout as read here: objs[0] is the list, objs[1] is the status code string,
            // and objs[2] is the message shown for codes other than "200" and "-1".
            Object[] objs = (Object[]) msg.obj;
            String msgCode = (String) objs[1];
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 26:
                        resultList = (List<LiveListBean>) objs[0];
                        if(resultList != null && resultList.size() > 0){
                            // For example, 10 items keeps load-more on; 7 items means the last
                            // page, so it is turned off.
                            if(resultList.size() < 10){
                                listView.setPullLoadEnable(false);
                            }else{
                                listView.setPullLoadEnable(true);
                            }
                            gridAdapter.addList(resultList, isLoad);
                            gridAdapter.notifyDataSetChanged();
                            // The header is added only once, so later loads do not stack copies of
                            // it.
                            if(isFirst){
                                isFirst = false;
                                listView.addHeaderView(headView);
                            }
                        }else{
                            listView.setPullLoadEnable(false);
                            // A load-more that returns nothing keeps the shown items and only
                            // shows a toast. A refresh or search that returns nothing hands the
                            // null or empty result to the adapter with isLoad false.
                            if (isLoad) {
                                ToastUtil.showToast(context,getResources().getString(R.string.no_more_data),0);
                                // 没有更多数据
                            }

                            else {
                                gridAdapter.addList(resultList, isLoad);
                                gridAdapter.notifyDataSetChanged();
                            }
                        }
                        break;

                }
            } else {
                // Undoes the p++ from onLoadMore, so the next attempt asks for the same page
                // again; e.g. 3 goes back to 2.
                if (isLoad) {
                    p--;
                }
                // "-1" goes to the inherited netError. Any other failure code gives the adapter an
                // empty list and shows the server's message.
                if (msgCode.equals("-1")) {
                    // 系统异常
                    netError();// 网络错误
                }else{
                    switch (msg.what) {
                        case 26:
                            resultList =new ArrayList<LiveListBean>();
                            resultList.clear();
                            gridAdapter.addList(resultList, isLoad);
                            gridAdapter.notifyDataSetChanged();
                            break;

                    }
                    String msgText = (String) objs[2];
                    ToastUtil.showToast(context, msgText, 0);
                }
            }
        }
    };

    @Override
    public void onRefresh() {
        // Refresh goes back to page 1 and replaces the data.
        isLoad = false;
        p = 1;
        getData();
    }

    @Override
    public void onLoadMore() {
        // Load-more moves to the next page and appends, because isLoad is true.
        isLoad = true;
        p++;
        getData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NoticeObserver.getInstance().removeObserver(this);
    }
}
