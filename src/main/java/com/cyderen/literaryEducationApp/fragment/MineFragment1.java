package com.cyderen.literaryEducationApp.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ueueo.log.UELog;
import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.activity.MsgCenterActivity;
import com.cyderen.literaryEducationApp.activity.MyCollectActivity;
import com.cyderen.literaryEducationApp.activity.MyCommentForumActivity;
import com.cyderen.literaryEducationApp.activity.MyGoodsActivity;
import com.cyderen.literaryEducationApp.activity.MyLiveActivity;
import com.cyderen.literaryEducationApp.activity.MyOrderActivity;
import com.cyderen.literaryEducationApp.activity.MyWalletActivity;
import com.cyderen.literaryEducationApp.activity.PersonInfoActivity;
import com.cyderen.literaryEducationApp.activity.ReportActivity;
import com.cyderen.literaryEducationApp.activity.SelectUnitActivity;
import com.cyderen.literaryEducationApp.activity.ServiceCenterActivity;
import com.cyderen.literaryEducationApp.activity.SetActivity;
import com.cyderen.literaryEducationApp.activity.TeamworkActivity;
import com.cyderen.literaryEducationApp.bean.OrderNumBean;
import com.cyderen.literaryEducationApp.bean.UnReadMsgCountBean;
import com.cyderen.literaryEducationApp.bean.UserBean;
import com.cyderen.literaryEducationApp.util.GlideUtils;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.NoticeObserver;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.UserInfoUtil;

import java.util.List;

/**
 * 我的
 */
public class MineFragment1 extends BaseFragment implements NoticeObserver.Observer {


    private ImageView headImg, mineBg, headRightText;
    private TextView nickText, sellerOrderNumText, buyerOrderNumText;
    private RelativeLayout headRight, rela, sellerLinear, buyerLinear;
    private LinearLayout infoLinear, collectLinear, walletLinear, unitLinear, tzLinear, liveLinear, goodsLinear,
            hzLinear, kfLinear, reportLinear, setLinear;
    private MyHandler handler;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mine_fragment1, null);
        initStat(view);
        initView(view);
        return view;
    }

    private void initView(View view) {
        NoticeObserver.getInstance().addObserver(this);
        if (Build.VERSION.SDK_INT >= 19) {
            View headStat1 = view.findViewById(R.id.head_stat_view1);
            LinearLayout.LayoutParams textlp = (LinearLayout.LayoutParams) headStat1.getLayoutParams();
            textlp.height = getStatusBarHeight();
            headStat1.setLayoutParams(textlp);

        }
        headRightText = (ImageView) view.findViewById(R.id.head_right_text);

        rela = (RelativeLayout) view.findViewById(R.id.rela);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rela.getLayoutParams();
        lp.height = (int) (screenSize.screenW * 13f / 24f - dp2px(5));
        rela.setLayoutParams(lp);

        infoLinear = (LinearLayout) view.findViewById(R.id.mine_fragment_info_linear);
        headImg = (ImageView) view.findViewById(R.id.mine_fragment_head_img);
        mineBg = (ImageView) view.findViewById(R.id.mine_fragment_bg_img);
        nickText = (TextView) view.findViewById(R.id.mine_fragment_nick);
        UELog.v("头像地址为" + userBean.avatar);
        GlideUtils.disPlayImage(context, userBean.avatar, headImg);
        nickText.setText(userBean.nickname);


        headRight = (RelativeLayout) view.findViewById(R.id.head_right);
        collectLinear = (LinearLayout) view.findViewById(R.id.mine_fragment_collect_linear);
        sellerLinear = (RelativeLayout) view.findViewById(R.id.mine_fragment_seller_linear);
        buyerLinear = (RelativeLayout) view.findViewById(R.id.mine_fragment_buyer_linear);
        sellerOrderNumText = (TextView) view.findViewById(R.id.mine_fragment_order_num2);
        buyerOrderNumText = (TextView) view.findViewById(R.id.mine_fragment_order_num3);
        walletLinear = (LinearLayout) view.findViewById(R.id.mine_fragment_my_wallet_linear);
        unitLinear = (LinearLayout) view.findViewById(R.id.mine_fragment_my_unit_linear);
        tzLinear = (LinearLayout) view.findViewById(R.id.mine_fragment_my_tz_linear);
        liveLinear = (LinearLayout) view.findViewById(R.id.mine_fragment_my_live_linear);
        goodsLinear = (LinearLayout) view.findViewById(R.id.mine_fragment_my_goods_linear);
        hzLinear = (LinearLayout) view.findViewById(R.id.mine_fragment_hz_linear);
        kfLinear = (LinearLayout) view.findViewById(R.id.mine_fragment_kf_linear);
        reportLinear = (LinearLayout) view.findViewById(R.id.mine_fragment_report_linear);
        setLinear = (LinearLayout) view.findViewById(R.id.mine_fragment_set_linear);

        infoLinear.setOnClickListener(this);
        collectLinear.setOnClickListener(this);
        sellerLinear.setOnClickListener(this);
        buyerLinear.setOnClickListener(this);
        walletLinear.setOnClickListener(this);
        unitLinear.setOnClickListener(this);
        tzLinear.setOnClickListener(this);
        liveLinear.setOnClickListener(this);
        goodsLinear.setOnClickListener(this);
        hzLinear.setOnClickListener(this);
        kfLinear.setOnClickListener(this);
        reportLinear.setOnClickListener(this);
        setLinear.setOnClickListener(this);
        headRight.setOnClickListener(this);


        handler = new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
    }

    private MyHandler.OnHandlerListener handlerListener = new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            Object[] objs = (Object[]) msg.obj;
            String msgCode = ((String) objs[1]);
            if (msgCode.equals("200")) {//成功
                switch (msg.what) {
                    case 94://个人信息
                        List<UserBean> list = (List<UserBean>) objs[0];
                        if (list != null && list.size() > 0) {
                            UserBean userBean1 = list.get(0);
                            userBean1.pwd = userBean.pwd;
                            UserInfoUtil.saveUserBean(context, userBean1);
                        }
                        break;
                    case 103:
                        List<UnReadMsgCountBean> unReadMsgCountList = (List<UnReadMsgCountBean>) objs[0];
                        if (unReadMsgCountList != null && unReadMsgCountList.size() > 0) {
                            UnReadMsgCountBean bean = unReadMsgCountList.get(0);
                            if (bean.goods_msg > 0 || bean.system_msg > 0) {
                                headRightText.setVisibility(View.VISIBLE);
                            } else {
                                headRightText.setVisibility(View.GONE);
                            }
                        } else {
                            headRightText.setVisibility(View.GONE);
                        }
                        break;
                    case 100:
                        List<OrderNumBean> orderNullist = (List<OrderNumBean>) objs[0];
                        if (orderNullist != null && orderNullist.size() > 0) {
                            OrderNumBean bean = orderNullist.get(0);
                            if (TextUtil.isValidate(bean.sell_count) && !bean.sell_count.equals("0")) {
                                sellerOrderNumText.setVisibility(View.VISIBLE);
                                sellerOrderNumText.setText(bean.sell_count);
                            } else {
                                sellerOrderNumText.setVisibility(View.INVISIBLE);
                            }
                            if (TextUtil.isValidate(bean.buy_count) && !bean.buy_count.equals("0")) {
                                buyerOrderNumText.setVisibility(View.VISIBLE);
                                buyerOrderNumText.setText(bean.buy_count);
                            } else {
                                buyerOrderNumText.setVisibility(View.INVISIBLE);
                            }
                        }
                        break;
                }
            } else if (msgCode.equals("-1")) {//其它异常

            }
        }
    };

    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.head_right:
                intent = new Intent(context, MsgCenterActivity.class);
                break;
            case R.id.mine_fragment_info_linear:
                intent = new Intent(context, PersonInfoActivity.class);
                break;
            case R.id.mine_fragment_collect_linear:
                intent = new Intent(context, MyCollectActivity.class);
                break;
            case R.id.mine_fragment_my_wallet_linear:
                intent = new Intent(context, MyWalletActivity.class);
                break;
            case R.id.mine_fragment_kf_linear:
                intent = new Intent(context, ServiceCenterActivity.class);
                break;
            case R.id.mine_fragment_hz_linear:
                intent = new Intent(context, TeamworkActivity.class);
                break;
            case R.id.mine_fragment_set_linear:
                intent = new Intent(context, SetActivity.class);
                break;
            case R.id.mine_fragment_seller_linear:
                intent = new Intent(context, MyOrderActivity.class);
                intent.putExtra("userType", 2);
                break;
            case R.id.mine_fragment_buyer_linear:
                intent = new Intent(context, MyOrderActivity.class);
                intent.putExtra("userType", 1);
                break;
            case R.id.mine_fragment_my_unit_linear:
                intent = new Intent(context, SelectUnitActivity.class);
                intent.putExtra("flag", 2);
                break;
            case R.id.mine_fragment_my_tz_linear:
                intent = new Intent(context, MyCommentForumActivity.class);
                intent.putExtra("flag", 1);
                break;
            case R.id.mine_fragment_my_live_linear:
                intent = new Intent(context, MyLiveActivity.class);
                break;
            case R.id.mine_fragment_my_goods_linear:
                intent = new Intent(context, MyGoodsActivity.class);
                break;
            case R.id.mine_fragment_report_linear:
                intent = new Intent(context, ReportActivity.class);
                break;

        }
        if (intent != null) startActivity(intent);
    }

    @Override
    public <T> void update(String key, T t) {
        if (key.equals("NICKNAME_UPDATE")) {
            nickText.setText((String) t);
        } else if (key.equals("HEADIMG_UPDATE")) {
            UELog.d("收到的头像通知为", (String) t);
            GlideUtils.disPlayImage(context, (String) t, headImg);
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        if (userBean != null && TextUtil.isValidate(userBean.token)) {
            JsonUtils.userInfo(context, userBean.token, 94, handler);
            JsonUtils.unfinishedOrderCount(context, userBean.token, 100, handler);
            JsonUtils.unReadMsgCount(context, userBean.token, 103, handler);


        }


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        NoticeObserver.getInstance().removeObserver(this);
    }
}
