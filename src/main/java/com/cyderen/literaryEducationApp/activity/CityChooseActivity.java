/*
 * Shows cities read from a local SQLite file, grouped by the sort letter stored with each city,
 * and returns the chosen name as the "addressName" extra with RESULT_OK. read() builds list on a
 * worker thread and then posts to handler, which runs on the main thread and wires list into
 * SelectLetterView and the adapter. Once the location permissions are granted, a location request
 * fills tv_nowCity through getLocationSuccess, and tapping that text returns the located city.
 * Scrolling keeps the letter index in step with the first visible row.
 */
package com.cyderen.literaryEducationApp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.luck.picture.lib.permissions.RxPermissions;
import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.adapter.MeberlistAdapter;
import com.cyderen.literaryEducationApp.bean.CityData;
import com.cyderen.literaryEducationApp.bean.CityModel;
import com.cyderen.literaryEducationApp.impl.MyLocationListener;
import com.cyderen.literaryEducationApp.util.DBManager;
import com.cyderen.literaryEducationApp.view.LoadDialog;
import com.cyderen.literaryEducationApp.view.SelectLetterView;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 描述
 * 城市选择
 */

public class CityChooseActivity extends BaseActivity implements View.OnClickListener, MyLocationListener {

    private ListView listView;
    /**
     * Rows shown by the adapter. It stays null until the worker thread finishes getlist(), which
     * is why scrollitem checks for null.
     */
    private List<CityData> list;
    private SelectLetterView letterView;
    private LinearLayout headRight;
    private ArrayList<CityModel> cityList;
    /**
     * Built by getSortFromPin and indexed by the item click listener. Its positions match list
     * only while nothing precedes the database rows in list.
     */
    private ArrayList<CityData> newCityList;
    private SQLiteDatabase database;
    private int firstItemIndex;
    private TextView nowletter, tv_nowCity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_choose_activity);
        initStat();
        init();
        initView();
    }

    /**
     * Created as a field while the activity is constructed on the main thread, so handleMessage
     * runs there and can touch views. The message content is ignored; the message only signals
     * that list is ready.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LoadDialog.dismiss(context);
            letterView.setList(list);
            letterView.setPuListView(listView);
            letterView.setNowTextView(nowletter);
            MeberlistAdapter adatper = new MeberlistAdapter(CityChooseActivity.this, list);
            listView.setAdapter(adatper);
            // The first row's letter is passed to setNoStr so the index starts on the top group;
            // an empty list leaves the index unset.
            if (list != null && list.size() > 0) {
                letterView.setNoStr(list.get(0).letter);

            }
        }
    };

    private void initView() {
        headTitle.setText(getResources().getString(R.string.city_choose));
        headLeft.setOnClickListener(this);
        tv_nowCity = (TextView) findViewById(R.id.tv_nowCity);
        nowletter = (TextView) findViewById(R.id.nowletter);
        letterView = (SelectLetterView) findViewById(R.id.letter);
        listView = (ListView) findViewById(R.id.listview);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // onScroll can fire before list is loaded; scrollitem checks for that case.
                firstItemIndex = i;
                scrollitem(firstItemIndex);
            }
        });
        DBManager dbManager = new DBManager(this);
        dbManager.openDateBase();
        dbManager.closeDatabase();
        // database must be open before read() starts, because getCityNames queries it on the
        // worker thread.
        database = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH + "/" + "china_city_db.db", null);
        LoadDialog.show(context, getResources().getString(R.string.loading));
        read();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent();
                intent.putExtra("addressName", newCityList.get(i).Title);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // Returns an empty addressName instead of a city name.
        findViewById(R.id.city_choose_activity_qg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("addressName", "");
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        tv_nowCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cityName = tv_nowCity.getText().toString().trim();
                // Taps are ignored while the text still shows the placeholder that is displayed
                // before a location arrives.
                if (!cityName.equals("定位中...")) {
                    Intent intent = new Intent();
                    intent.putExtra("addressName", cityName);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        RxPermissions rxPermissions = new RxPermissions(this);
        // initLocation runs only when the request emits true. If the permissions are refused,
        // tv_nowCity keeps its placeholder and no city can be returned from it.
        rxPermissions.request("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION")
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            initLocation();
                        }
                    }
                });
        setMyLocationListener(this);
    }

    @Override
    public void getLocationSuccess(final AMapLocation location) {
        Log.e("abcdefghijklmn", location.getCity());
        // The text is set through runOnUiThread, so the view is changed on the main thread
        // whichever thread delivers the callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_nowCity.setText(location.getCity());
            }
        });

    }

    @Override
    public void getLocationFail(AMapLocation location) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (database != null) {
            database.close();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_left:
                finish();
                break;
        }
    }

    private void read() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // If getlist throws, the trace is printed and no message is sent, so the loading
                // dialog shown in initView stays open.
                try {
                    list = getlist();
                    handler.sendEmptyMessage(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private List<CityData> getlist() throws Exception {
        List<CityData> list = new ArrayList<>();
        List<CityData> otherlist = new ArrayList<>();
        List<CityData> twolist = new ArrayList<>();
        // otherlist starts empty, so the sorted "#" group adds no rows and list ends up holding
        // the database rows in NameSort order.
        List<CityData> pinlist = this.getSortFromPin();
        otherlist = this.getSortListFrome(otherlist);

        list.clear();
        for (int j = 0; j < otherlist.size(); j++) {
            list.add(otherlist.get(j));
        }
        for (int i = 0; i < pinlist.size(); i++) {
            list.add(pinlist.get(i));
        }

        return list;
    }

    /**
     * Rereads everything on a new worker thread; list is replaced before handler is signalled
     * again.
     */
    public void onRefresh() {
        read();
    }

    private List<CityData> getSortFromPin() {
        cityList = CityChooseActivity.this.getCityNames();
        newCityList = new ArrayList<CityData>();
        for (int i = 0; i < cityList.size(); i++) {
            CityData cityData = new CityData();
            cityData.Title = cityList.get(i).CityName;
            cityData.letter = cityList.get(i).NameSort;
            newCityList.add(cityData);
        }
        return newCityList;
    }

    /**
     * 名称排序
     */
    private List<CityData> getSortListFrome(List<CityData> list) {
        // Orders entries by Title using String.compareTo, which compares UTF-16 code units, and
        // then tags every entry with "#" so they form a single group.
        Collections.sort(list, new Comparator<CityData>() {

            @Override
            public int compare(CityData lhs, CityData rhs) {
                return lhs.Title.compareTo(rhs.Title);
            }
        });
        for (int i = 0; i < list.size(); i++) {
            list.get(i).letter = "#";
        }

        return list;
    }

    public void scrollitem(int i) {
        // Skipped while letterView.isFlag() is true. Otherwise the letter of the first visible row
        // is passed to setNoStr; at the top of the list, that is row 0's letter.
        if (letterView != null && list != null && list.size() > 0) {
            if (!letterView.isFlag()) {
                letterView.setNoStr(list.get(i).letter);
            }
        }
    }

    /**
     * 获取所有城市名
     */
    private ArrayList<CityModel> getCityNames() {
        ArrayList<CityModel> names = new ArrayList<CityModel>();
        // ORDER BY NameSort places rows that share a letter next to each other, which the letter
        // grouping depends on. Columns are read by name, so the column order in T_City does not
        // matter.
        Cursor cursor = database.rawQuery("SELECT * FROM T_City ORDER BY NameSort", null);
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            CityModel cityModel = new CityModel();
            cityModel.CityName = cursor.getString(cursor.getColumnIndex("CityName"));
            cityModel.NameSort = cursor.getString(cursor.getColumnIndex("NameSort"));
            names.add(cityModel);
        }
        cursor.close();
        for (CityModel cy : names) {
            System.out.println("城市名：" + cy.CityName + "首字母：" + cy.NameSort);
        }
        return names;
    }
}
