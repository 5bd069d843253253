package com.cyderen.literaryEducationApp.fragment;

import android.content.Intent;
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
import com.cyderen.literaryEducationApp.activity.JoinOrgListActivity;
import com.cyderen.literaryEducationApp.activity.MsgCenterActivity;
import com.cyderen.literaryEducationApp.activity.MyAttentActivity;
import com.cyderen.literaryEducationApp.activity.MyCollectActivity;
import com.cyderen.literaryEducationApp.activity.MyReleaseActivity;
import com.cyderen.literaryEducationApp.activity.MyResumeListActivity;
import com.cyderen.literaryEducationApp.activity.MyWalletActivity;
import com.cyderen.literaryEducationApp.activity.PersonInfoActivity;
import com.cyderen.literaryEducationApp.activity.SelectUnitActivity;
import com.cyderen.literaryEducationApp.activity.ServiceCenterActivity;
import com.cyderen.literaryEducationApp.activity.SetActivity;
import com.cyderen.literaryEducationApp.activity.TeamworkActivity;
import com.cyderen.literaryEducationApp.activity.TimeoutForumListActivity;
import com.cyderen.literaryEducationApp.activity.TradeInfoActivity;
import com.cyderen.literaryEducationApp.bean.ForumListBean;
import com.cyderen.literaryEducationApp.bean.OrderNumBean;
import com.cyderen.literaryEducationApp.bean.UnReadMsgCountBean;
import com.cyderen.literaryEducationApp.bean.UserBean;
import com.cyderen.literaryEducationApp.impl.HttpCallback;
import com.cyderen.literaryEducationApp.util.GlideUtils;
import com.cyderen.literaryEducationApp.util.JsonUtils;
import com.cyderen.literaryEducationApp.util.MyHandler;
import com.cyderen.literaryEducationApp.util.NoticeObserver;
import com.cyderen.literaryEducationApp.util.TextUtil;
import com.cyderen.literaryEducationApp.util.UserInfoUtil;

import java.util.List;

/**
 *我的页面
 */
public class MineFragment extends BaseFragment implements NoticeObserver.Observer {

    private ImageView headRightText;
    private LinearLayout infoLinear, collectLinear, attentLinear, releaseLinear, myWalletLinear, sqLinear,
            kfLinear, jlLinear, hzLinear,tfLinear, setLinear;
    private RelativeLayout sysLinear;


    private ImageView headImg;
    private TextView nickText, orderRedPointText, sysRedPointText;
    private MyHandler handler;
    private RelativeLayout headRight, jyLinear;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mine_fragment, null);
        initStat(view);
        initView(view);
        return view;
    }

    private void initView(View view) {
        NoticeObserver.getInstance().addObserver(this);
        headRightText = (ImageView) view.findViewById(R.id.head_right_text);
        infoLinear = (LinearLayout) view.findViewById(R.id.mine_fragment_info_linear);
        headImg = (ImageView) view.findViewById(R.id.mine_fragment_head_img);
        nickText = (TextView) view.findViewById(R.id.mine_fragment_nick);
        GlideUtils.disPlayImage(context, userBean.avatar, headImg);
        nickText.setText(userBean.nickname);

        headRight = (RelativeLayout) view.findViewById(R.id.head_right);
        collectLinear = (LinearLayout) view.findViewById(R.id.mine_fragment_collect_linear);
        attentLinear = (LinearLayout) view.findViewById(R.id.mine_fragment_attent_linear);
        releaseLinear = (LinearLayout) view.findViewById(R.id.mine_fragment_release_linear);
        myWalletLinear = (LinearLayout) view.findViewById(R.id.mine_fragment_my_wallet_linear);
        jyLinear = (RelativeLayout) view.findViewById(R.id.mine_fragment_jy_linear);
        sqLinear = (LinearLayout) view.findViewById(R.id.mine_fragment_sq_linear);
        kfLinear = (LinearLayout) view.findViewById(R.id.mine_fragment_kf_linear);
        jlLinear = (LinearLayout) view.findViewById(R.id.mine_fragment_jl_linear);
        tfLinear = (LinearLayout) view.findViewById(R.id.mine_fragment_tf_linear);
        hzLinear = (LinearLayout) view.findViewById(R.id.mine_fragment_hz_linear);
        sysLinear = (RelativeLayout) view.findViewById(R.id.mine_fragment_sys_linear);
        setLinear = (LinearLayout) view.findViewById(R.id.mine_fragment_set_linear);

        orderRedPointText = (TextView) view.findViewById(R.id.order_red_point);
        sysRedPointText = (TextView) view.findViewById(R.id.sys_red_point);

        headRight.setOnClickListener(this);
        infoLinear.setOnClickListener(this);
        collectLinear.setOnClickListener(this);
        attentLinear.setOnClickListener(this);
        releaseLinear.setOnClickListener(this);
        myWalletLinear.setOnClickListener(this);
        jyLinear.setOnClickListener(this);
        sqLinear.setOnClickListener(this);
        kfLinear.setOnClickListener(this);
        jlLinear.setOnClickListener(this);
        tfLinear.setOnClickListener(this);
        hzLinear.setOnClickListener(this);
        sysLinear.setOnClickListener(this);
        setLinear.setOnClickListener(this);

        handler=new MyHandler(this);
        handler.setOnHandlerListener(handlerListener);
    }

    @Override
    public void onClick(View view) {
        Intent intent=null;
        switch(view.getId()){
            case R.id.head_right:
                intent=new Intent(context, MsgCenterActivity.class);
                break;
            case R.id.mine_fragment_info_linear:
                intent=new Intent(context, PersonInfoActivity.class);
                break;
            case R.id.mine_fragment_collect_linear:
                intent=new Intent(context,MyCollectActivity.class);
                break;
            case R.id.mine_fragment_attent_linear:
                intent=new Intent(context,MyAttentActivity.class);
                break;
            case R.id.mine_fragment_release_linear:
                intent=new Intent(context,MyReleaseActivity.class);
                break;
            case R.id.mine_fragment_my_wallet_linear:
                intent=new Intent(context,MyWalletActivity.class);
                break;
            case R.id.mine_fragment_jy_linear:
                intent=new Intent(context,TradeInfoActivity.class);
                break;
            case R.id.mine_fragment_sq_linear:
                intent=new Intent(context, SelectUnitActivity.class);
                intent.putExtra("flag",2);
                break;
            case R.id.mine_fragment_kf_linear:
                intent=new Intent(context, ServiceCenterActivity.class);
                break;
            case R.id.mine_fragment_jl_linear:
                intent=new Intent(context, MyResumeListActivity.class);
                break;
            case R.id.mine_fragment_tf_linear://超时帖
                intent=new Intent(context, TimeoutForumListActivity.class);
                break;
            case R.id.mine_fragment_hz_linear:
                intent=new Intent(context, TeamworkActivity.class);
                break;
            case R.id.mine_fragment_sys_linear:
                intent=new Intent(context, JoinOrgListActivity.class);
                break;
            case R.id.mine_fragment_set_linear:
                intent=new Intent(context, SetActivity.class);
                break;
        }
        if(intent!=null)startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        if(userBean!=null&&TextUtil.isValidate(userBean.token)) {
            JsonUtils.userInfo(context, userBean.token, 94, handler);
            JsonUtils.unfinishedOrderCount(context, userBean.token, 100, handler);
            JsonUtils.unReadMsgCount(context, userBean.token, 103, handler);
        }

    }

    @Override
    public <T> void update( String key, T t) {
        if(key.equals("NICKNAME_UPDATE")){
            nickText.setText((String)t);
        } else if (key.equals("HEADIMG_UPDATE")) {
            UELog.d("收到的头像通知为",(String)t);
            GlideUtils.disPlayImage(context,(String)t,headImg);
        }
    }


    private MyHandler.OnHandlerListener handlerListener=new MyHandler.OnHandlerListener() {
        @Override
        public void handlerMessage(Message msg) {
            Object[] objs=(Object[])msg.obj;
            String msgCode=((String) objs[1]);
            if(msgCode.equals("200")) {//成功
                switch (msg.what) {
                    case 94://个人信息
                        List<UserBean> list = (List<UserBean>) objs[0];
                        if (list != null && list.size() > 0) {
                            UserBean userBean1 = list.get(0);
                            userBean1.pwd=userBean.pwd;
                            UserInfoUtil.saveUserBean(context, userBean1);
                        }
                        break;
                    case 100://未完成订单数量
                        List<OrderNumBean> orderNullist= (List<OrderNumBean>) objs[0];
                        if(orderNullist!=null&&orderNullist.size()>0){
                            OrderNumBean bean=orderNullist.get(0);
                            if(TextUtil.isValidate(bean.sell_count)&&!bean.sell_count.equals("0")||TextUtil.isValidate(bean.buy_count)&&!bean.buy_count.equals("0")){
                                orderRedPointText.setVisibility(View.VISIBLE);
                                orderRedPointText.setText((Integer.valueOf(bean.sell_count)+Integer.valueOf(bean.buy_count))+"");
                            }else {
                                orderRedPointText.setVisibility(View.INVISIBLE);
                            }
                        }
                        break;
                    case 103:
                        List<UnReadMsgCountBean> unReadMsgCountList= (List<UnReadMsgCountBean>) objs[0];
                        if(unReadMsgCountList!=null&&unReadMsgCountList.size()>0){
                            UnReadMsgCountBean bean =unReadMsgCountList.get(0);
                            if(bean.goods_msg>0||bean.system_msg>0){
                                headRightText.setVisibility(View.VISIBLE);
                            }else {
                                headRightText.setVisibility(View.GONE);
                            }
                        }else{
                            headRightText.setVisibility(View.GONE);
                        }

                        //获取超时的帖子个数
                        getCheckData();
                        break;
                }
            } else if (msgCode.equals("-1")) {//其它异常
                if(msg.what==103){
                    //获取超时的帖子个数
                    getCheckData();
                }
            }else {//错误码
                if(msg.what==103){
                    //获取超时的帖子个数
                    getCheckData();
                }
            }
        }
    };


    HttpCallback httpCallback=new HttpCallback() {
        @Override
        public void onResult( int requestType, Object[] objs) {
            String code = ((String) objs[1]);
            if (code.equals("200")) {//成功
                switch (requestType) {
                    case 142://获取超时的帖子
                        List<ForumListBean> resultList = (List<ForumListBean>) objs[0];
                        if (TextUtil.isValidate(resultList)) {
                            headRightText.setVisibility(View.VISIBLE);
                        }
                        break;


                }
            } else if (code.equals("-1")) {//其它异常

            }
        }
    };


    private void getCheckData() {
        JsonUtils.checkPostList(context, userBean.token,1,"1", 142,httpCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NoticeObserver.getInstance().removeObserver(this);
    }
}
