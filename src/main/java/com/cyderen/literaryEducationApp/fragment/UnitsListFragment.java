/*
 * Shows a pull-to-refresh list of units fetched with JsonUtils.getUnitList in pages of 10, and
 * hands each reply to a MyHandler whose listener updates the adapter. onCreateView inflates the
 * page once and reads position and cateId from the arguments. It then either waits for lazyLoad or
 * calls getData at once, as loadsWhenVisible decides. onRefresh restarts at page 1, while
 * onLoadMore asks for the next page, and that page number is put back if the load fails. The
 * fragment registers with NoticeObserver in initView and removes itself in onDestroy.
 */
package com.cyderen.literaryEducationApp.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.adapter.UnitsListAdapter;
import com.cyderen.literaryEducationApp.bean.UnitListBean;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.NoticeObserver;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Home tab listing units of the chosen city: tab 3 (热门排名) lists them by popularity, the server
 * category tabs list one category. Loads when the tab first becomes visible and again when the
 * city changes.
 */
public class UnitsListFragment extends BaseFragment implements XListView.IXListViewListener,
        NoticeObserver.Observer {

    /**
     * Keys shared by makeArguments, which writes the bundle, and onCreateView, which reads it
     * back.
     */
    private static final String ARG_POSITION = "position";
    private static final String ARG_CATE_ID = "cateId";

    private View view;
    /**
     * isPrepared turns true only after initView has built the list, so lazyLoad cannot fire before
     * the views exist.
     */
    private boolean isPrepared;
    /**
     * Set at the start of getData, so lazyLoad requests only once and city notices are ignored
     * until a first load has begun.
     */
    private boolean mHasLoadedOnce = false;
    private int position = 0;
    private String cateId = "";
    private LinearLayout progressLinear;
    private XListView listView;
    private UnitsListAdapter adapter;
    private MyHandler handler;
    private List<UnitListBean> resultList;
    /**
     * isLoad is true only while a load-more request is out; p is the 1-based page number, sent as
     * text.
     */
    private boolean isLoad = false;
    private int p = 1;
    /**
     * Page size sent to the server; the reply handler treats a page of at least 10 rows as "more
     * may follow".
     */
    private String perpage = "10";

    public static UnitsListFragment newInstance(int position, String cateId) {
        UnitsListFragment fragment = new UnitsListFragment();
        fragment.setArguments(makeArguments(position, cateId));
        return fragment;
    }

    /**
     * Package-private so UnitsListFragment1 builds exactly the same bundle.
     */
    static Bundle makeArguments(int position, String cateId) {
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        b.putString(ARG_CATE_ID, cateId);
        return b;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        // Built once and kept, so the list survives the pager recreating the page view.
        if (view == null) {
            view = inflater.inflate(R.layout.units_list_fragment, null);
            if (getArguments() != null) {
                position = getArguments().getInt(ARG_POSITION);
                cateId = getArguments().getString(ARG_CATE_ID, "");
            }
            initView(view);
            isPrepared = true;
            if (loadsWhenVisible()) {
                lazyLoad();
            } else {
                getData();
            }
        }
        // A View can have only one parent, so the kept view is detached from the container it had
        // before being returned again.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    /**
     * Pager tabs wait until they are shown; a fragment added directly loads at once.
     */
    protected boolean loadsWhenVisible() {
        return true;
    }

    private void initView(View view) {
        NoticeObserver.getInstance().addObserver(this);
        // The listener is set before any request can be sent, so no reply arrives at a handler
        // without one.
        handler = new MyHandler<>(this);
        handler.setOnHandlerListener(handlerListener);
        progressLinear = (LinearLayout) view.findViewById(R.id.progress_linear);
        listView = (XListView) view.findViewById(R.id.units_list_fragment_listView);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        // The adapter is made once and kept with the view; later pages and refreshes go into this
        // same adapter.
        adapter = new UnitsListAdapter(context, 1);
        listView.setAdapter(adapter);
    }

    @Override
    protected void lazyLoad() {
        // All three must hold: views built, page visible, and nothing requested yet.
        if (isPrepared && isVisible && !mHasLoadedOnce) {
            getData();
        }
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * The city shown by the enclosing HomeFragment, "" for the whole country.
     */
    private String getCity() {
        // Walks up through every ancestor fragment, so a HomeFragment at any depth is found; with
        // none, "" is sent as the city.
        Fragment parent = getParentFragment();
        while (parent != null) {
            if (parent instanceof HomeFragment) {
                return ((HomeFragment) parent).getCity();
            }
            parent = parent.getParentFragment();
        }
        return "";
    }

    private void getData() {
        mHasLoadedOnce = true;
        // Tab 3 of the home page is the popularity ranking; "-1" is the "全部" category chip.
        String hot = position == 3 && "".equals(cateId) ? "1" : "";
        String cate = "-1".equals(cateId) ? "" : cateId;
        // 13 is the what code that the reply handler checks on msg.what before it touches the
        // list.
        JsonUtils.getUnitList(context, getCity(), "", cate, hot, "", "", "" + p, perpage, 13, handler);
    }

    @Override
    public void onRefresh() {
        isLoad = false;
        // A refresh always goes back to page 1 and clears load-more mode, whatever page was shown.
        p = 1;
        getData();
    }

    @Override
    public void onLoadMore() {
        isLoad = true;
        // Raised before the request is sent; the reply handler lowers it again if the load fails.
        p++;
        getData();
    }

    @Override
    public <T> void update(String key, T t) {
        // The listView check keeps a notice that arrives before initView from refreshing a list
        // that does not exist.
        if (key.equals("NOTIFY_SELECT_CITY") && mHasLoadedOnce && listView != null) {
            // Posted, so HomeFragment has taken the new city before it is read back.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    onRefresh();
                }
            });
        }
    }

    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @SuppressWarnings("unchecked")
        @Override
        public void handlerMessage(Message msg) {
            // Every reply, good or bad, hides the progress view and stops both the refresh and the
            // load-more indicators first.
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();
            // objs holds the list at 0, the result code as a String at 1, and the message text at
            // 2, which is used for other codes.
            Object[] objs = (Object[]) msg.obj;
            String code = (String) objs[1];
            // Example: a load-more moves p from 1 to 2; if it fails, p goes back to 1, so the next
            // load-more asks for page 2 again.
            if (!code.equals("200") && isLoad && p > 1) {
                p--;
            }
            if (code.equals("200")) {
                if (msg.what == 13) {
                    resultList = (List<UnitListBean>) objs[0];
                    if (resultList != null && resultList.size() > 0) {
                        // A full page of 10 rows keeps load-more on; a short page, such as 7 rows,
                        // is taken as the last one and turns it off.
                        listView.setPullLoadEnable(resultList.size() >= 10);
                        adapter.addList(resultList, isLoad);
                        adapter.notifyDataSetChanged();
                    } else {
                        listView.setPullLoadEnable(false);
                        // On load-more an empty page only shows the "no more data" toast; on
                        // refresh the empty result still goes to the adapter as a first page.
                        if (isLoad) {
                            ToastUtil.showToast(context, getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT);
                        } else {
                            adapter.addList(resultList, false);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            } else if (code.equals("-1")) {
                netError();
            } else {
                // Any other code hands the adapter an empty list and shows the server's message
                // from objs[2].
                if (msg.what == 13) {
                    adapter.addList(new ArrayList<UnitListBean>(), isLoad);
                    adapter.notifyDataSetChanged();
                }
                ToastUtil.showToast(context, (String) objs[2], Toast.LENGTH_SHORT);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // NoticeObserver keeps every observer in its list, so without this call it would go on
        // calling update on a destroyed fragment.
        NoticeObserver.getInstance().removeObserver(this);
    }
}
