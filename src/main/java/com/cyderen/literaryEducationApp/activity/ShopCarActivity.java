/*
 * Shows the user's shopping cart as a flat list of goods grouped under seller headers. It lets the
 * user select items, keeps the selected total up to date, and then either sends the selection to
 * order confirmation or deletes it on the server. Cart data arrives through MyHandler as message
 * 30, which the handler flattens per seller into shopCarList and hands to the adapter; delete
 * replies come back as message 31. The head-right button switches between normal and edit mode,
 * turning the bottom button from submit into delete. Adapter selection changes call back into
 * getClick and getNumClick, and a payment notice from NoticeObserver closes the screen.
 */
package com.cyderen.literaryEducationApp.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.adapter.ShopCarAdapter;
import com.cyderen.literaryEducationApp.bean.GoodsCarListBean1;
import com.cyderen.literaryEducationApp.bean.ShopCarBean;
import com.cyderen.literaryEducationApp.impl.ShopCarClickListener;
import com.cyderen.literaryEducationApp.impl.ShopCarNumClickListener;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.NoticeObserver;
import com.cyderen.literaryEducationApp.util.SysPrintUtil;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;
import com.cyderen.literaryEducationApp.view.XListView;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ShopCarActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, ShopCarClickListener, ShopCarNumClickListener, NoticeObserver.Observer {
    private XListView listView;
    private LinearLayout progressLinear;
    private boolean isLoad = false;
    private List<ShopCarBean> resultList;
    private int p = 1;
    private String perpage = "10";

    private MyHandler handler;

    private ShopCarAdapter adapter;
    /**
     * Flattened cart rows, one per goods entry, each carrying its own seller; cleared and refilled
     * on every non-empty successful load.
     */
    private List<GoodsCarListBean1> shopCarList = new ArrayList<>();

    private RelativeLayout allCheckRela;
    private ImageView allCheckImg;
    private TextView priText, sureText;
    /**
     * Sum of price times number over selected rows, recomputed by getTotalPriData and reset to
     * zero after a delete; the submit branch refuses to proceed while it is zero.
     */
    private float totalPri = 0.0f;

    private PopupWindow popupWindow;

    //编辑按钮标识，默认显示
    private boolean editTag = true;
    //全选标识
    private boolean allCheckTag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_car_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        headTitle.setText(getResources().getString(R.string.shop_car));
        headRight.setVisibility(View.VISIBLE);
        headRightImg.setVisibility(View.GONE);
        headRightText.setVisibility(View.VISIBLE);
        headRightText.setText(getResources().getString(R.string.edit));

        // Registration is undone in onDestroy; without it update would never receive the payment
        // notice that closes this screen.
        NoticeObserver.getInstance().addObserver(this);

        allCheckRela = (RelativeLayout) findViewById(R.id.shop_car_activity_all_check_rela);
        allCheckImg = (ImageView) findViewById(R.id.shop_car_activity_all_check_img);
        priText = (TextView) findViewById(R.id.shop_car_list_item_pri);
        sureText = (TextView) findViewById(R.id.shop_car_activity_sure);
        progressLinear = (LinearLayout) findViewById(R.id.progress_linear);
        listView = (XListView) findViewById(R.id.shop_car_activity_listView);
        listView.setPullRefreshEnable(true);
        // The cart is fetched whole in one request, so only pull-to-refresh is offered.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);

        adapter = new ShopCarAdapter(context);
        listView.setAdapter(adapter);

        headLeft.setOnClickListener(this);
        headRight.setOnClickListener(this);
        allCheckRela.setOnClickListener(this);
        sureText.setOnClickListener(this);

        adapter.setShopCarClickListener(this);
        adapter.setShopCarNumClickListener(this);

        // Replies from both JsonUtils requests arrive here and are told apart by msg.what, 30 for
        // the cart list and 31 for deletion.
        handler = new MyHandler<ShopCarActivity>(this);
        handler.setOnHandlerListener(handlerListener);

        getData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.head_left:
                finish();
                break;
            case R.id.head_right:
                if (shopCarList != null) {
                    // editTag true means normal mode, so this branch enters edit mode; every row's
                    // editTag is set to the opposite so the adapter can draw rows in the matching
                    // form.
                    if (editTag) {
                        editTag = false;
                        headRightText.setText(getResources().getString(R.string.complete));
                        sureText.setText(getResources().getString(R.string.del));
                        for (int i = 0; i < shopCarList.size(); i++) {
                            shopCarList.get(i).editTag = true;
                        }
                    } else {
                        editTag = true;
                        headRightText.setText(getResources().getString(R.string.edit));
                        sureText.setText(getResources().getString(R.string.submit_order));
                        for (int i = 0; i < shopCarList.size(); i++) {
                            shopCarList.get(i).editTag = false;
                        }
                    }
                    adapter.setEditStat(editTag);
                    adapter.addList(shopCarList, false);
                    adapter.notifyDataSetChanged();
                    // The total is recomputed only when leaving edit mode; while editing, the
                    // price text keeps its last value.
                    if (editTag) {
                        getTotalPriData();
                    }
                } else {
                    ToastUtil.showToast(context, getResources().getString(R.string.car_data_error), Toast.LENGTH_SHORT);
                }
                break;
            case R.id.shop_car_activity_all_check_rela:
                if (shopCarList != null) {
                    // allCheckTag is true while not every row is selected, so a click here selects
                    // all rows (both childClick and parentClick), and the next click clears them
                    // all.
                    if (allCheckTag) {
                        allCheckTag = false;
                        allCheckImg.setBackgroundResource(R.mipmap.car_check_img_press);
                        for (int i = 0; i < shopCarList.size(); i++) {
                            shopCarList.get(i).childClick = true;
                            shopCarList.get(i).parentClick = true;
                        }
                    } else {
                        allCheckTag = true;
                        allCheckImg.setBackgroundResource(R.mipmap.car_check_img);
                        for (int i = 0; i < shopCarList.size(); i++) {
                            shopCarList.get(i).childClick = false;
                            shopCarList.get(i).parentClick = false;
                        }
                    }
                    adapter.addList(shopCarList, false);
                    adapter.notifyDataSetChanged();
                    if (editTag) { //计算金额
                        getTotalPriData();
                    }
                } else {
                    ToastUtil.showToast(context, getResources().getString(R.string.car_data_error), Toast.LENGTH_SHORT);
                }
                break;
            case R.id.shop_car_activity_sure:
                if (editTag) { //编辑为false时为点击完成按钮
                    // An exact zero comparison blocks submitting when no row is selected, and also
                    // when the selected rows add up to zero.
                    if (totalPri == 0.0f) {
                        ToastUtil.showToast(context, getResources().getString(R.string.pay_goods_null), Toast.LENGTH_SHORT);
                        return;
                    }
                    // The adapter's list is read because deletion writes the remaining rows back
                    // through adapter.addList rather than into shopCarList.
                    List<GoodsCarListBean1> buyList = adapter.getAll();
                    List<GoodsCarListBean1> list1 = new ArrayList<>();
                    for (int i = 0; i < buyList.size(); i++) {
                        GoodsCarListBean1 bean = buyList.get(i);
                        if (bean.childClick) {
                            list1.add(bean);
                        }
                    }
                    Intent intent = new Intent(context, SureOrderActivity.class);
                    // ArrayList implements Serializable, so the cast of the list itself succeeds;
                    // the rows travel under the extra key "list".
                    intent.putExtra("list", (Serializable) list1);
                    startActivity(intent);
                } else {
                    initDelWindow(view);
                }
                break;
        }
    }

    @Override
    public <T> void update(String key, T t) {
        // Any other key is ignored.
        if (key.equals("NOTIFY_PAYINFO_GOODS")) {
            ShopCarActivity.this.finish();
        }
    }

    @Override
    public void onRefresh() {
        // getData sends neither p nor isLoad, so a refresh always refetches the whole cart.
        isLoad = false;
        p = 1;
        getData();
    }

    @Override
    public void onLoadMore() {
        isLoad = true;
        p++;
        getData();
    }

    private void getData() {
        JsonUtils.cartGoodsList(context, userBean.token, 30, handler);
    }

    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {

        @Override
        public void handlerMessage(Message msg) {
            // These steps run for every reply, success or failure, so the refresh header, load
            // footer and loading dialog are always closed.
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();
            LoadDialog.dismiss(context);
            Object[] objs = (Object[]) msg.obj;
            // Reply layout: objs[0] is the payload, objs[1] the status code string, and objs[2]
            // the message shown for codes other than "200" and "-1".
            String msgCode = (String) objs[1];
            if (msgCode.equals("200")) {
                switch (msg.what) {
                    case 30:
                        List<ShopCarBean> resultList = (List<ShopCarBean>) objs[0];
                        // An empty or null result leaves shopCarList and the adapter as they were
                        // and only shows a toast.
                        if (resultList != null && resultList.size() > 0) {
                            shopCarList.clear();
                            for (int i = 0; i < resultList.size(); i++) {
                                ShopCarBean resultBean = resultList.get(i);
                                // Flattening example: seller A with two goods and seller B with
                                // one yields three rows A, A, B, each copying its seller, id,
                                // name, price, number and images.
                                if (TextUtil.isValidate(resultBean.goodsList)) {
                                    for (int j = 0; j < resultBean.goodsList.size(); j++) {
                                        ShopCarBean.GoodsInfoBean listBean = resultBean.goodsList.get(j);
                                        GoodsCarListBean1 bean1 = new GoodsCarListBean1();
                                        bean1.seller = resultBean.seller;
                                        bean1.id = listBean.id;
                                        bean1.name = listBean.name;
                                        bean1.price = listBean.price;
                                        bean1.number = listBean.number;
                                        bean1.imgs = listBean.imgs;
                                        shopCarList.add(bean1);
                                    }
                                }
                            }
                            adapter.addList(shopCarList, false);
                            adapter.notifyDataSetChanged();
                            // Header flags are set after flattening, so consecutive rows of one
                            // seller share a single header; the total is then recomputed so the
                            // price text and all-check icon match the new rows.
                            adapter.addTagList(serParentTag(shopCarList));
                            getTotalPriData();

                        } else {
                            ToastUtil.showToast(context, getResources().getString(R.string.no_data), Toast.LENGTH_SHORT);
                        }
                        break;
                    case 31:
                        // The list was already updated locally before this request was sent, so
                        // success only shows a toast.
                        ToastUtil.showToast(context, getResources().getString(R.string.del_success), Toast.LENGTH_SHORT);
                        break;
                }
            } else if (msgCode.equals("-1")) {
                netError();
            } else {
                ToastUtil.showToast(context, (String) objs[2], Toast.LENGTH_SHORT);
            }
        }
    };

    public void initDelWindow(View v) {
        View view = LayoutInflater.from(context).inflate(R.layout.del_pop_view, null);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(context.getResources().getString(R.string.del_goods));
        TextView sureText = (TextView) view.findViewById(R.id.del_pop_view_sure);
        TextView cancelText = (TextView) view.findViewById(R.id.del_pop_view_cancel);

        // The focusable popup is sized to match its parent, and the background drawable set below
        // is what lets touches outside it close it.
        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, true);
        popupWindow.setContentView(view);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());  //要为popupWindow设置一个背景才有效
        //得到点击控件的坐标
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        //设置popupWindow显示的位置
        view.measure(0, 0);
        view.getMeasuredWidth();
        view.getMeasuredHeight();
        v.getLocationOnScreen(location);
        // With a full-size popup shown at offset 0,0, the popup covers the window whatever
        // location and size were read above.
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);

        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                List<GoodsCarListBean1> list = adapter.getAll();
                List<Integer> integerList = new ArrayList<>();
                List<Integer> integerList1 = new ArrayList<>();
                // Indices of the selected rows are collected in ascending order.
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).childClick) {
                        integerList.add(i);
                    }
                }

                //倒序排列，从后往前删除
                for (int m = integerList.size() - 1; m >= 0; m--) {
                    integerList1.add(integerList.get(m));
                    SysPrintUtil.pt("排列的数据为", String.valueOf(integerList.get(m)) + "");
                }

                // Removing from the highest index down keeps the lower indices valid. For example,
                // with selected indices [1, 3], index 3 is removed before index 1; removing 1
                // first would shift the old index 3 to 2.
                StringBuffer idBuffer = new StringBuffer();
                for (int s = 0; s < integerList1.size(); s++) {
                    SysPrintUtil.pt("排列的数据为====", String.valueOf(integerList1.get(s)) + "");
                    idBuffer.append(list.get(integerList1.get(s)).id + ",");
                    // The int cast selects List.remove(int index) instead of remove(Object).
                    list.remove((int) integerList1.get(s));
                }

                SysPrintUtil.pt("排列的数据为1111====", list.size() + "");
                if (list != null && list.size() > 0) {
                    for (int k = 0; k < list.size(); k++) {
                        // Only unselected rows remain, so clearing parentClick leaves no selection
                        // flags set.
                        list.get(k).parentClick = false;
                    }
                }

                // The screen is updated locally before the server is asked to delete, so the rows
                // disappear even if the request later fails.
                totalPri = 0.0f;
                adapter.addList(list, false);
                adapter.addTagList(serParentTag(list));
                adapter.notifyDataSetChanged();
                priText.setText("￥0.0");

                if (idBuffer.length() > 0) {
                    // The trailing comma is trimmed: ids 5 and 8 at indices 1 and 3 build "8,5,"
                    // and send "8,5".
                    String cartIds = idBuffer.substring(0, idBuffer.length() - 1);
                    LoadDialog.show(context, getResources().getString(R.string.deling));
                    JsonUtils.delFromCart(context, userBean.token,
                            cartIds, 31, handler);
                } else {
                    // With nothing selected no request is sent, although the popup has already
                    // closed and the adapter has been reloaded.
                    ToastUtil.showToast(context, getResources().getString(R.string.choose_product), Toast.LENGTH_SHORT);
                }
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

    @Override
    public void getClick() {
        // Called by the adapter after a row's check state changes.
        getTotalPriData();
    }

    @Override
    public void getNumClick() {
        // Called by the adapter after a row's quantity changes.
        getTotalPriData();
    }

    private void getTotalPriData() {
        // The total is rebuilt from zero on each call. For example, a selected row with price
        // "12.5" and number "2" adds 25.0; a price or number that is not numeric makes valueOf
        // throw NumberFormatException.
        totalPri = 0.0f;
        int goodsNum = 0;
        List<GoodsCarListBean1> list = adapter.getAll();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).childClick) {
                    GoodsCarListBean1 bean = list.get(i);
                    SysPrintUtil.pt("选择的价格数据为", bean.price);
                    totalPri += Float.valueOf(bean.price) * (Integer.valueOf(bean.number));
                    goodsNum = goodsNum + 1;
                }
            }
        }
        // An empty list also counts as fully selected, since 0 equals 0. Setting allCheckTag false
        // here makes the next all-check click clear every row.
        if (goodsNum == list.size()) { //说明所有的商品均被选择
            allCheckTag = false;
            allCheckImg.setBackgroundResource(R.mipmap.car_check_img_press);
        } else {
            allCheckTag = true;
            allCheckImg.setBackgroundResource(R.mipmap.car_check_img);
        }
        // "0.00" always shows two decimals, so 25.0 is shown as "25.00".
        DecimalFormat df = new DecimalFormat("0.00");
        priText.setText(df.format(totalPri));
    }

    /**
     * Each row is compared with the row just before it by seller.uid, and a header is shown only
     * where the uid changes. For example, uids A, A, B, A give true, false, true, true, so this
     * relies on one seller's rows being adjacent, as the handler's flattening produces.
     */
    private List<GoodsCarListBean1> serParentTag(List<GoodsCarListBean1> list) {
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                String type = list.get(i).seller.uid;
                if (i >= 1) {
                    String type1 = list.get(i - 1).seller.uid;
                    if (type.equals(type1)) {
                        list.get(i).isVisible = false;
                    } else {
                        list.get(i).isVisible = true;
                        SysPrintUtil.pt("Adapter显示的位置为为======", i + "");
                    }
                } else {
                    list.get(i).isVisible = true;
                }
            }
        }
        return list;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView so the singleton does not keep calling a
        // destroyed activity.
        NoticeObserver.getInstance().removeObserver(this);
    }
}
