/*
 * Lets the user pick an address by typing it, by choosing a place from an AMap keyword search, or
 * from the device's own location fix. initView wires the views and registers this activity for
 * location callbacks, then asks for location permission and, if it is granted, starts locating.
 * Each fix updates the search city, the coordinates and the location label on the UI thread. A
 * search fills poiItems and the list adapter in the same order, and tapping a row copies that
 * place's text and coordinates. placePicked stops later fixes from overwriting a picked place's
 * coordinates.
 */
package com.cyderen.literaryEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.bean.Configs;
import com.cyderen.literaryEducationApp.impl.MyLocationListener;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;

/**
 * Address picker. The user types an address or searches AMap places (in the located city) and
 * picks one; "确定" returns result 200 with "address", "lat" and "lng". Without a picked place
 * the position is the device's location, or "0" when there is none.
 */
public class MapActivity extends BaseActivity implements View.OnClickListener, MyLocationListener,
        PoiSearch.OnPoiSearchListener {

    private EditText addressEdit;
    private TextView locText;
    private ArrayAdapter<String> poiAdapter;
    /**
     * Kept in the same order as poiAdapter's rows, so a tapped list position indexes straight into
     * this list.
     */
    private List<PoiItem> poiItems = new ArrayList<>();
    /**
     * Stays "" until the first location fix and is sent as the city of every place query.
     */
    private String city = "";
    /**
     * Kept as strings because they go back as string extras; "0" remains only when there is
     * neither a fix nor a picked place.
     */
    private String lat = "0";
    private String lng = "0";
    /**
     * Once true, location fixes no longer change lat and lng; nothing in this class sets it back
     * to false.
     */
    private boolean placePicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        headTitle.setText("选择地址");
        headLeft.setOnClickListener(this);
        addressEdit = (EditText) findViewById(R.id.map_activity_edit);
        locText = (TextView) findViewById(R.id.map_activity_loc);
        findViewById(R.id.map_activity_search).setOnClickListener(this);
        findViewById(R.id.map_activity_sure).setOnClickListener(this);
        ListView listView = (ListView) findViewById(R.id.map_activity_list);
        poiAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(poiAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Valid because onPoiSearched adds exactly one row per entry of poiItems, in the
                // same order.
                PoiItem item = poiItems.get(position);
                addressEdit.setText(addressOf(item));
                // Puts the cursor after the copied text.
                addressEdit.setSelection(addressEdit.getText().length());
                LatLonPoint point = item.getLatLonPoint();
                // A place without a point still replaces the text, but lat, lng and placePicked
                // keep their earlier values.
                if (point != null) {
                    lat = String.valueOf(point.getLatitude());
                    lng = String.valueOf(point.getLongitude());
                    placePicked = true;
                }
            }
        });

        // Registered before permissions are requested, so callbacks from the location started in
        // the grant branch reach this activity.
        setMyLocationListener(this);
        new RxPermissions(this).request(Configs.ACCESS_FINE_LOCATION, Configs.ACCESS_COARSE_LOCATION)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        // RxPermissions emits true here only when every requested permission is
                        // granted.
                        if (granted) {
                            initLocation();
                        } else {
                            locText.setText("未获得定位权限");
                        }
                    }
                });
    }

    /**
     * Joins city, district, snippet and title with no separators, skipping null parts; for example
     * city "A", district "B", no snippet and title "C" give "ABC".
     */
    private String addressOf(PoiItem item) {
        StringBuilder sb = new StringBuilder();
        if (item.getCityName() != null) {
            sb.append(item.getCityName());
        }
        if (item.getAdName() != null) {
            sb.append(item.getAdName());
        }
        if (item.getSnippet() != null) {
            sb.append(item.getSnippet());
        }
        sb.append(item.getTitle());
        return sb.toString();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_left:
                finish();
                break;
            case R.id.map_activity_search:
                // The trimmed text is the keyword; search rejects an empty one with a toast.
                search(addressEdit.getText().toString().trim());
                break;
            case R.id.map_activity_sure:
                String address = addressEdit.getText().toString().trim();
                if (TextUtil.isEmpty(address)) {
                    ToastUtil.showToast(context, "请输入地址", 0);
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("address", address);
                intent.putExtra("lat", lat);
                intent.putExtra("lng", lng);
                // Result code 200 rather than RESULT_OK, so the caller must check for 200.
                setResult(200, intent);
                finish();
                break;
        }
    }

    private void search(String keyword) {
        if (TextUtil.isEmpty(keyword)) {
            ToastUtil.showToast(context, getResources().getString(R.string.search_null), 0);
            return;
        }
        try {
            PoiSearch.Query query = new PoiSearch.Query(keyword, Configs.POI_TYPE, city);
            // Only the first page of up to 20 places is requested; later pages are never loaded.
            query.setPageSize(20);
            query.setPageNum(0);
            PoiSearch poiSearch = new PoiSearch(context, query);
            poiSearch.setOnPoiSearchListener(this);
            // Runs asynchronously; the result comes back through onPoiSearched.
            poiSearch.searchPOIAsyn();
        } catch (Throwable t) {
            // If building or starting the search throws, only this hint shows and the list keeps
            // its previous rows.
            ToastUtil.showToast(context, "地点搜索不可用，请直接填写地址", 0);
        }
    }

    @Override
    public void onPoiSearched(PoiResult result, int code) {
        // Both lists are cleared before the code is checked, so a failed search also empties the
        // old results.
        poiItems.clear();
        poiAdapter.clear();
        // 1000 is AMap's success code.
        if (code == 1000 && result != null && result.getPois() != null) {
            poiItems.addAll(result.getPois());
            for (PoiItem item : poiItems) {
                // Each row shows the title, then the full address on a second line.
                poiAdapter.add(item.getTitle() + "\n" + addressOf(item));
            }
        }
        poiAdapter.notifyDataSetChanged();
        // Also reached after a failure code, so errors and empty results show the same hint.
        if (poiItems.isEmpty()) {
            ToastUtil.showToast(context, "没有找到地点，可直接填写地址", 0);
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem item, int code) {
    }

    @Override
    public void getLocationSuccess(final AMapLocation location) {
        // The fields and views are changed on the UI thread, where the click handlers read them.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                city = location.getCity() == null ? "" : location.getCity();
                if (!placePicked) {
                    lat = String.valueOf(location.getLatitude());
                    lng = String.valueOf(location.getLongitude());
                }
                String address = location.getAddress();
                // Falls back to the city when the fix has no usable address.
                locText.setText("当前位置：" + (TextUtil.isValidate(address) ? address : city));
                // Fills the box only while it is empty, so typed or picked text is never replaced.
                if (TextUtil.isEmpty(addressEdit.getText().toString()) && TextUtil.isValidate(address)) {
                    addressEdit.setText(address);
                }
            }
        });
    }

    @Override
    public void getLocationFail(AMapLocation location) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the label changes; city, lat and lng keep their previous values.
                locText.setText(getResources().getString(R.string.loc_fail));
            }
        });
    }
}
