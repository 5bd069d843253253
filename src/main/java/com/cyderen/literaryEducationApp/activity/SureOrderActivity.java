/*
 * Confirms an order built from the cart items passed in the starting Intent under "list". initView
 * groups those items into per-seller sections for the list and sums the total price, then requests
 * the default address with code 32. Submitting serializes id and quantity pairs with Gson and
 * sends them with code 38. Both replies reach handlerListener through MyHandler: the address reply
 * fills the header, and the order reply opens SurePayActivity with the order number and total. The
 * address can be changed through SelectAddressActivity, and the screen closes when NoticeObserver
 * posts NOTIFY_PAYINFO_GOODS.
 */
package com.cyderen.literaryEducationApp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.adapter.SureOrderAdapter;
import com.cyderen.literaryEducationApp.bean.AddressBean;
import com.cyderen.literaryEducationApp.bean.GoodsCarListBean1;
import com.cyderen.literaryEducationApp.bean.ShopCarBean;
import com.cyderen.literaryEducationApp.bean.SureOrderBean;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.NoticeObserver;
import com.cyderen.literaryEducationApp.util.ToastUtil;
import com.cyderen.literaryEducationApp.view.LoadDialog;
import com.cyderen.literaryEducationApp.view.XListView;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 确认订单
 */
public class SureOrderActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener, NoticeObserver.Observer {

    private LinearLayout addrLienar; //收货地址
    private LinearLayout noaddrLienar,shraddrLienar;
    private TextView priText;
    private TextView shrNameText,shrPhoneText,shrAddrText;
    private TextView submitText;
    private XListView listView;
    private LinearLayout progressLinear;
    private AddressBean addressBean;
    private SureOrderAdapter adapter;
    /**
     * Kept in the order the Intent gave, because seller grouping only compares neighbouring items.
     */
    private List<GoodsCarListBean1>carList;
    /**
     * Built alongside the list sections in initView and sent as JSON when the order is submitted.
     */
    private List<GoodsJsonBean>goodsJsonBeanList;
    /**
     * Accumulated once in initView, shown with two decimals and passed on to the payment screen.
     */
    private float totalPri=0;

    private MyHandler handler;
    private MyHandler.OnHandlerListener handlerListener=new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            // Every reply, whether it succeeded or not, first clears the progress view, the list's
            // refresh and load states and the loading dialog.
            progressLinear.setVisibility(View.GONE);
            listView.stopRefresh();
            listView.stopLoadMore();
            LoadDialog.dismiss(context);

            // Reply layout: objs[0] is the parsed payload, objs[1] is the status code string, and
            // objs[2] is the message shown for codes other than "200" and "-1".
            Object[] objs=(Object[])msg.obj;
            String msgCode=(String)objs[1];
            if(msgCode.equals("200")){
                switch (msg.what){
                    // 32 is the request code passed to defaultAddress; only the first address
                    // returned is used.
                    case 32:
                        List<AddressBean> addressBeen=(List<AddressBean>)(objs[0]);
                        if(addressBeen!=null&&addressBeen.size()>0){
                            addressBean=addressBeen.get(0);
                            shraddrLienar.setVisibility(View.VISIBLE);
                            noaddrLienar.setVisibility(View.GONE);
                            shrNameText.setText(addressBean.real_name);
                            shrPhoneText.setText(addressBean.phone);
                            shrAddrText.setText(addressBean.address);
                        }else{
                            // With no address, addressBean stays as it was (null on first load),
                            // so submit shows the no-address toast.
                            shraddrLienar.setVisibility(View.GONE);
                            noaddrLienar.setVisibility(View.VISIBLE);
                        }
                        break;
                    // 38 is the request code passed to commitOrder. Only the first result's
                    // order_no is forwarded, and this screen stays open until the notice closes
                    // it.
                    case 38:
                        List<SureOrderBean>sureOrderBeen=(List<SureOrderBean>)(objs[0]);
                        if(sureOrderBeen!=null&&sureOrderBeen.size()>0){
                            SureOrderBean sureOrderBean=sureOrderBeen.get(0);
                            Intent intent=new Intent(context,SurePayActivity.class);
                            intent.putExtra("order_no",sureOrderBean.order_no);
                            intent.putExtra("totalPri",totalPri);
                            startActivity(intent);
                        }

                        break;
                }

            }else if(msgCode.equals("-1")){
                netError();
            }else{
                ToastUtil.showToast(context,(String)objs[2],Toast.LENGTH_SHORT);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sure_order_activity);
        init();
        initStat();
        initView();
    }

    private void initView() {
        if(getIntent()!=null){
            // If the extra is missing, carList stays null, the grouping loop is skipped, and the
            // screen shows an empty list with a total of 0.00.
            carList=(List<GoodsCarListBean1>) getIntent().getSerializableExtra("list");
        }
        headTitle.setText(getResources().getString(R.string.sure_order));
        // Registered here and removed in onDestroy, so update can close the screen once payment
        // info is posted.
        NoticeObserver.getInstance().addObserver(this);

        // The address views live in a list header row rather than the main layout, so they are
        // looked up through headListView.
        View headListView = mInflater.inflate(R.layout.sure_order_head_view, null);
        addrLienar=(LinearLayout)headListView.findViewById(R.id.sure_order_activity_yj_linear);
        noaddrLienar = (LinearLayout)headListView.findViewById(R.id.sure_order_activity_shr_addr_no_linear);
        shraddrLienar=(LinearLayout)headListView.findViewById(R.id.sure_order_activity_shr_addr_linear);

        shrNameText=(TextView)headListView.findViewById(R.id.sure_order_activity_shr_name);
        shrPhoneText=(TextView)headListView.findViewById(R.id.sure_order_activity_shr_phone);
        shrAddrText=(TextView)headListView.findViewById(R.id.sure_order_activity_shr_addr);

        priText=(TextView)findViewById(R.id.sure_order_activity_pri);
        submitText=(TextView)findViewById(R.id.sure_order_activity_submit);
        progressLinear=(LinearLayout)findViewById(R.id.progress_linear);
        listView=(XListView)findViewById(R.id.sure_order_activity_listView);
        // Both pull modes are off, so onRefresh and onLoadMore are never needed and stay empty.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.addHeaderView(headListView);
        adapter = new SureOrderAdapter(context);
        listView.setAdapter(adapter);

        headLeft.setOnClickListener(this);
        addrLienar.setOnClickListener(this);
        submitText.setOnClickListener(this);

        handler=new MyHandler<SureOrderActivity>(this);
        handler.setOnHandlerListener(handlerListener);

        List<ShopCarBean>infoBeanList=new ArrayList<ShopCarBean>();
        goodsJsonBeanList=new ArrayList<GoodsJsonBean>();
        if(carList!=null&&carList.size()>0){
            for(int i=0;i<carList.size();i++){
                GoodsCarListBean1 carBean=carList.get(i);
                GoodsJsonBean jsonBean=new GoodsJsonBean();
                jsonBean.goods_id=carBean.id;
                jsonBean.number=carBean.number;
                goodsJsonBeanList.add(jsonBean);

                // Price is parsed as a float and number as an integer; for example, price "12.5"
                // with number "2" adds 25.0. A non-numeric string throws NumberFormatException.
                totalPri+=(Float.valueOf(carBean.price)*Integer.valueOf(carBean.number).intValue());

                // Grouping compares each item only with the item before it, so sellers A, A, B, A
                // produce three sections: A with 2 items, B with 1, and A with 1.
                String sellerUid=carList.get(i).seller.uid;
                if(i>=1){
                    String preSellerUid=carList.get(i-1).seller.uid;
                    if(sellerUid.equals(preSellerUid)){
                        ShopCarBean.GoodsInfoBean  childBean=new ShopCarBean.GoodsInfoBean();
                        childBean.id=carBean.id;
                        childBean.name=carBean.name;
                        childBean.price=carBean.price;
                        childBean.imgs=carBean.imgs;
                        childBean.number=carBean.number;

                        // The item is appended to the last section, which was opened for the
                        // previous item's seller.
                        infoBeanList.get(infoBeanList.size()-1).goodsList.add(childBean);
                    }else{
                        ShopCarBean infoBean=new ShopCarBean();
                        infoBean.seller=carBean.seller;
                        infoBean.goodsList=new ArrayList<ShopCarBean.GoodsInfoBean>();
                        ShopCarBean.GoodsInfoBean  childBean=new ShopCarBean.GoodsInfoBean();
                        childBean.id=carBean.id;
                        childBean.name=carBean.name;
                        childBean.price=carBean.price;
                        childBean.imgs=carBean.imgs;
                        childBean.number=carBean.number;

                        infoBean.goodsList.add(childBean);
                        infoBeanList.add(infoBean);
                    }

                }else{
                    // The first item always opens a new section.
                    ShopCarBean infoBean=new ShopCarBean();
                    infoBean.seller=carBean.seller;
                    infoBean.goodsList=new ArrayList<ShopCarBean.GoodsInfoBean>();
                    ShopCarBean.GoodsInfoBean  childBean=new ShopCarBean.GoodsInfoBean();
                    childBean.id=carBean.id;
                    childBean.name=carBean.name;
                    childBean.price=carBean.price;
                    childBean.imgs=carBean.imgs;
                    childBean.number=carBean.number;

                    infoBean.goodsList.add(childBean);
                    infoBeanList.add(infoBean);
                }
            }
        }

        // Pattern "0.00" always shows two decimals; for example, 25.0 becomes "25.00".
        DecimalFormat    df   = new DecimalFormat("0.00");
        priText.setText(df.format(totalPri));
        adapter.addList(infoBeanList,false);
        adapter.notifyDataSetChanged();

        LoadDialog.show(context,getResources().getString(R.string.loading));
        // Request code 32 routes the reply to the address branch of handlerListener.
        JsonUtils.defaultAddress(context,userBean.token,32,handler);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left:
                finish();
                break;
            case R.id.sure_order_activity_submit:
                // Submitting requires both a loaded address and at least one goods entry;
                // otherwise a toast explains which one is missing.
                if(addressBean!=null){
                    if(goodsJsonBeanList!=null&&goodsJsonBeanList.size()>0){
                        Gson gson=new Gson();
                        // Gson writes each bean's public fields as a JSON array, for example
                        // [{"goods_id":"7","number":"2"}].
                        String goodsJsonStr=gson.toJson(goodsJsonBeanList);
                        LoadDialog.show(context,getResources().getString(R.string.loading));
                        JsonUtils.commitOrder(context,userBean.token,addressBean.id,goodsJsonStr,38,handler);
                    }else{
                        ToastUtil.showToast(context, getResources().getString(R.string.no_goods), Toast.LENGTH_SHORT);
                    }
                }else{
                    ToastUtil.showToast(context, getResources().getString(R.string.no_addr), Toast.LENGTH_SHORT);
                }
                break;
            case R.id.sure_order_activity_yj_linear:
                Intent addAddrIntent=new Intent(context,SelectAddressActivity.class);
                // The current address is passed along; it is null if none has been loaded yet.
                addAddrIntent.putExtra("AddressBean",addressBean);
                startActivityForResult(addAddrIntent,101);
                break;
        }
    }

    @Override
    public <T> void update(String noticeKey, T t) {
        if(noticeKey.equals("NOTIFY_PAYINFO_GOODS")){
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 200 for request 101 updates the address; any other result leaves the
        // current one in place.
        if(requestCode==101&&resultCode==200){
            if(data!=null){
                addressBean=(AddressBean)data.getSerializableExtra("AddressBean");
                shraddrLienar.setVisibility(View.VISIBLE);
                noaddrLienar.setVisibility(View.GONE);
                shrNameText.setText(addressBean.real_name);
                shrPhoneText.setText(addressBean.phone);
                shrAddrText.setText(addressBean.address);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    private void getData(){
        // Code 30 has no case in handlerListener's switch, so a successful reply only clears the
        // loading indicators.
        JsonUtils.cartGoodsList(context,userBean.token,30,handler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NoticeObserver.getInstance().removeObserver(this);
    }

    /**
     * Payload for the order request: one entry per cart item. Unset fields are sent as empty
     * strings.
     */
    public class GoodsJsonBean implements Serializable{
        public String goods_id="";
        public String number="";//商品数量
    }
}
