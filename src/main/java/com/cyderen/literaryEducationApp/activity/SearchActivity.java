/*
 * Lets the user type a search term for one of four categories chosen by flag, keeps a per-user,
 * per-category history of past terms in ACache, and opens the matching result list activity.
 * onCreate reads the category from the launching intent and wires the Enter key. onResume obtains
 * the cache and loads the stored history into the list, so mCache exists before any search or
 * category switch reads it. The header's right button opens a full-screen popup whose four rows
 * change flag, relabel the header and reload that category's history through setAdapterData.
 */
package com.cyderen.literaryEducationApp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.adapter.SearchListAdapter;
import com.cyderen.literaryEducationApp.bean.SearchBean;
import com.cyderen.literaryEducationApp.util.ACache;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页面
 */

public class SearchActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Rebuilt each time the header's right button is tapped; the row and background click
     * listeners dismiss the latest instance.
     */
    private PopupWindow popupWindow;
    private EditText editText;
    private ListView listView;
    private SearchListAdapter adapter;
    /**
     * History of terms for the current flag, reloaded from the cache on resume, on a category
     * switch and before each new term is stored.
     */
    private List<SearchBean> searchList;
    /**
     * Assigned only in onResume, which runs after onCreate, so the Enter-key listener and
     * setAdapterData see a non-null cache.
     */
    private ACache mCache;
    /**
     * Selects both the header label and the target list activity, and its value is also part of
     * the cache key.
     */
    private int flag = 1;//1-话题头条  2-直播 3-商品 4-单位

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        if (getIntent() != null) {
            // A missing extra yields 0, which matches none of the branches below, so the header
            // keeps its layout text and a search opens no activity.
            flag = getIntent().getIntExtra("flag", 0);
        }
        if (flag == 1) {
            headRightText.setText("讯息");
        } else if (flag == 2) {
            headRightText.setText("直播");
        } else if (flag == 3) {
            headRightText.setText("商品");
        } else if (flag == 4) {
            headRightText.setText("单位");
        }
        listView = (ListView) findViewById(R.id.search_activity_listView);
        //设置adapter
        adapter = new SearchListAdapter(context, flag);
        listView.setAdapter(adapter);
        editText = (EditText) findViewById(R.id.search_activity_edit);
        headLeft.setOnClickListener(this);
        headRight.setOnClickListener(this);
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter is handled, so one press runs one search rather
                // than two.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // 隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    String searchName = editText.getText().toString().trim();
                    // A blank or whitespace-only entry only shows a hint; nothing is stored or
                    // opened.
                    if (TextUtil.isEmpty(searchName)) {
                        //提示输入要搜索的内容
                        ToastUtil.showToast(context, getResources().getString(R.string.search_null), Toast.LENGTH_SHORT);
                    } else {
                        //存数据
                        String getJsonStr = mCache.getAsString(userBean.token + "," + flag);
                        if (TextUtil.isValidate(getJsonStr)) {
                            // Unparseable cached JSON falls back to an empty list, so the new term
                            // starts a fresh history instead of aborting the search.
                            try {
                                searchList = JsonUtils.getJsonData1(getJsonStr, SearchBean.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                                searchList = new ArrayList<>();
                            }
                        } else {
                            searchList = new ArrayList<>();
                        }
                        // Terms are appended with no duplicate check, so searching the same word
                        // twice stores it twice.
                        searchList.add(new SearchBean(searchName));

                        // The whole list is serialized back under the same key, replacing the
                        // earlier entry.
                        String setJsonStr = new Gson().toJson(searchList);
                        mCache.put(userBean.token + "," + flag, setJsonStr);

                        //根据不同的标志位跳转到不同的搜索列表  1-话题头条  2-直播 3-商品 4-单位
                        if (flag == 1) {
                            // Each category passes the term as the "name" extra to its own list
                            // activity; the visible history list is not refreshed here but in
                            // onResume when the user comes back.
                            Intent intent = new Intent(context, ForumListActivity.class);
                            intent.putExtra("name", searchName);
                            startActivity(intent);
                        } else if (flag == 2) {
                            Intent intent = new Intent(context, LiveListActivity.class);
                            intent.putExtra("name", searchName);
                            startActivity(intent);
                        } else if (flag == 3) {
                            Intent intent = new Intent(context, GoodsListActivity.class);
                            intent.putExtra("name", searchName);
                            startActivity(intent);
                        } else if (flag == 4) {
                            Intent intent = new Intent(context, UnitListActivity.class);
                            intent.putExtra("name", searchName);
                            startActivity(intent);
                        }
                    }
                }
                // Returning false leaves the key event unconsumed, so the EditText still gets its
                // default Enter handling.
                return false;
            }
        });
    }


    @Override
    public void onClick(View view) {
        // head_right opens the category picker and head_left closes the page; other ids do
        // nothing.
        switch (view.getId()) {
            case R.id.head_right:
                initPopWindow(view);
                break;
            case R.id.head_left:
                finish();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mCache = ACache.get(context);
        // Reloading on every resume shows a term stored by a search made just before leaving for a
        // result list.
        String getJsonStr = mCache.getAsString(userBean.token + "," + flag);
        if (TextUtil.isValidate(getJsonStr)) {
            try {
                searchList = JsonUtils.getJsonData1(getJsonStr, SearchBean.class);
            } catch (Exception e) {
                e.printStackTrace();
                searchList = new ArrayList<>();
            }
        } else {
            searchList = new ArrayList<>();
        }
        // The adapter is refilled with false as its second argument, the same call setAdapterData
        // makes.
        adapter.addList(searchList, false);
        adapter.notifyDataSetChanged();
    }

    public void initPopWindow(View v) {
        View view = LayoutInflater.from(context).inflate(R.layout.search_pop_view, null);
        LinearLayout linear1 = (LinearLayout) view.findViewById(R.id.search_pop_view_linear1);
        LinearLayout linear2 = (LinearLayout) view.findViewById(R.id.search_pop_view_linear2);
        LinearLayout linear3 = (LinearLayout) view.findViewById(R.id.search_pop_view_linear3);
        LinearLayout linear4 = (LinearLayout) view.findViewById(R.id.search_pop_view_linear4);

        // A focusable MATCH_PARENT by MATCH_PARENT window covers the screen, so taps off the four
        // rows reach the inflated root view, whose listener below dismisses it.
        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        // 设置PopupWindow的View
        popupWindow.setContentView(view);
        popupWindow.setClippingEnabled(false);
        // 设置PopupWindow弹出窗体可点击
        popupWindow.setFocusable(true);
        // 设置PopupWindow外部点击后关闭
        popupWindow.setOutsideTouchable(true);
        // 设置背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 后两个参数x,y是坐标系
        popupWindow.showAtLocation(v, 0, 0, 0);
        //设置键盘事件
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        // Each row dismisses the popup, relabels the header, clears the typed text and sets flag
        // before reloading, so setAdapterData reads the new category's key.
        linear1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                headRightText.setText("讯息");
                editText.setText("");
                flag = 1;
                setAdapterData();
            }
        });
        linear2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                headRightText.setText("直播");
                editText.setText("");
                flag = 2;
                setAdapterData();
            }
        });
        linear3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                headRightText.setText("商品");
                editText.setText("");
                flag = 3;
                setAdapterData();
            }
        });
        linear4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                headRightText.setText("单位");
                editText.setText("");
                flag = 4;
                setAdapterData();
            }
        });
        // Taps on the popup's background, away from the rows, only close it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    //设置Adapter的数据
    private void setAdapterData() {
        // Same cache read as onResume, but setFlag runs first so the adapter's category matches
        // the list it is given.
        String getJsonStr = mCache.getAsString(userBean.token + "," + flag);
        if (TextUtil.isValidate(getJsonStr)) {
            try {
                searchList = JsonUtils.getJsonData1(getJsonStr, SearchBean.class);
            } catch (Exception e) {
                e.printStackTrace();
                searchList = new ArrayList<>();
            }
        } else {
            searchList = new ArrayList<>();
        }
        adapter.setFlag(flag);
        adapter.addList(searchList, false);
        adapter.notifyDataSetChanged();
    }
}
