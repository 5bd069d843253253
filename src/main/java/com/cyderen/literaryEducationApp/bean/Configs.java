/*
 * Holds the app's shared constants as public static fields: RtcEngine and PRP settings set in a
 * static initializer, storage paths, remote hosts and upload directory prefixes, permission names,
 * response codes, preference keys, broadcast action names and integer request ids. The only values
 * that can change at run time are the three non-final PRP fields, which any class may reassign.
 * The SDK version and the two storage paths come from method calls and are computed once when the
 * class is first initialized; the literal constants are inlined into the classes that read them.
 */
package com.cyderen.literaryEducationApp.bean;

import android.os.Environment;

import io.agora.rtc.RtcEngine;

public class Configs {

    /**
     * A blank final assigned once in the static block below; its value comes from RtcEngine at
     * class initialization, not at compile time, so reading it from another class triggers that
     * initialization.
     */
    public static final String MEDIA_SDK_VERSION;

    /**
     * The PRP fields are public and non-final, so they act as shared mutable state; their starting
     * values are set in the static block, not here.
     */
    public static boolean PRP_ENABLED;
    public static float PRP_DEFAULT_LIGHTNESS;
    public static float PRP_DEFAULT_SMOOTHNESS;
    /**
     * Upper bounds for the PRP values; the defaults stay within them, with lightness at 0.65 of
     * 1.0 and smoothness exactly at its 1.0 maximum.
     */
    public static final float PRP_MAX_LIGHTNESS = 1.0f;
    public static final float PRP_MAX_SMOOTHNESS = 1.0f;

    static {
        //取不到SDK版本时使用默认值
        String sdk = "undefined";
        // The local variable is needed because a blank final must be assigned exactly once;
        // assigning MEDIA_SDK_VERSION in the try and again in the catch would not compile.
        try {
            // Catching Throwable rather than Exception makes an Error from this call also fall
            // back to "undefined", instead of failing class initialization and leaving Configs
            // unusable for the rest of the process.
            sdk = RtcEngine.getSdkVersion();
        } catch (Throwable e) {
        }
        MEDIA_SDK_VERSION = sdk;
        // Static initializers run in source order and finish before any other class can read these
        // fields, so the defaults are always in place when first read.
        PRP_ENABLED = true;
        PRP_DEFAULT_LIGHTNESS = 0.65f;
        PRP_DEFAULT_SMOOTHNESS = 1.0f;
    }

    /**
     * A compile-time constant: its value is inlined into the classes that test it, so a change
     * takes effect only after those classes are recompiled, and the compiler may drop branches
     * guarded by a false value.
     */
    public static final boolean ISDEBUG = true;//是否打印日志
    /**
     * Six category names joined by '|' in one string; String.split takes a regex, so splitting on
     * the pipe needs the escaped pattern "\\|".
     */
    public static final String POI_TYPE = "地名地址信息|风景名胜|商务住宅|政府机构及社会团体|交通设施服务|科教文化服务";

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * Built from a method call, so it is evaluated once at class initialization from the external
     * storage root; it ends without a slash, so appending a file name needs a '/' first.
     */
    public static final String APK_FILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.cyderen.literaryEducationApp/apk";
    /**
     * Ends with a slash, unlike APK_FILE_PATH, so a file name can be appended directly:
     * IMG_FILE_PATH + "a.jpg" ends in "/image/a.jpg".
     */
    public static final String IMG_FILE_PATH = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.cyderen.literaryEducationApp/image/";

    public static final String TENCENT_APPID = "YOUR_TENCENT_APPID";
    public static final String BUCKET = "YOUR_BUCKET";
    public static final String REGION = "ap-guangzhou";

    public static final String DOMAIN = "http://fs.app.example";//腾讯文件API图片拼接
    /**
     * HOST and SHARE_HOST, like DOMAIN, end without a slash, so a path appended to them has to
     * start with one.
     */
    public static final String HOST = "https://api.app.example";//API地址
    public static final String SHARE_HOST = "https://home.app.example/index/share";//分享地址


    /**
     * Every directory prefix here starts and ends with '/', and DOMAIN has none at its end, so
     * DOMAIN + TENCENT_HEADIMG + a file name gets exactly one slash at each join; a new prefix
     * must keep both slashes.
     */
    public static final String TENCENT_HEADIMG = "/img/";//头像
    public static final String TENCENT_GOODS = "/Goods/";//商品图片目录
    public static final String TENCENT_POST_IMG = "/Post/Image/";//文学社图片目录
    public static final String TENCENT_ADVERT = "/advert/Image/";//广告图片目录
    public static final String TENCENT_SMALL_VIDEO = "/video/file/";//小视频目录
    public static final String TENCENT_SMALL_VIDEO_IMG = "/video/Image/";//小视频图片目录
    public static final String TENCENT_COMMUNITY = "/community/Image/";//社区图片目录

    /**
     * These two prefixes put files directly under their folder, without the Image subfolder that
     * several prefixes above use.
     */
    public static final String TENCENT_ORGANIZES = "/Organizes/";//企业或机构图片目录
    public static final String TENCENT_LIVE = "/live/";//直播图片目录

    //GPS权限
    public static final String ACCESS_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION";
    /**
     * These strings equal Android's own permission names; as plain literals, a misspelling still
     * compiles but names a permission the system does not know.
     */
    public static final String ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";

    //录音、录像、读写、拍照权限
    public static final String RECORD_AUDIO = "android.permission.RECORD_AUDIO";
    public static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    public static final String READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
    public static final String CAMERA = "android.permission.CAMERA";

    //通讯录语音权限集合
    public static final String SEND_SMS = "android.permission.SEND_SMS";
    /**
     * Listing a name here grants nothing: each still has to be declared in the manifest and, if it
     * is a runtime permission, requested from the user.
     */
    public static final String RECEIVE_SMS = "android.permission.RECEIVE_SMS";
    public static final String READ_SMS = "android.permission.READ_SMS";
    public static final String RECEIVE_WAP_PUSH = "android.permission.RECEIVE_WAP_PUSH";
    public static final String RECEIVE_MMS = "android.permission.RECEIVE_MMS";
    public static final String READ_CONTACTS = "android.permission.READ_CONTACTS";
    public static final String WRITE_CONTACTS = "android.permission.WRITE_CONTACTS";
    public static final String GET_ACCOUNTS = "android.permission.GET_ACCOUNTS";
    /**
     * The only entry outside the android.permission prefix, so it must keep the system's exact
     * spelling.
     */
    public static final String ADD_VOICEMAIL = "com.android.voicemail.permission.ADD_VOICEMAIL";
    public static final String USE_SIP = "android.permission.USE_SIP";
    public static final String READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";
    public static final String CALL_PHONE = "android.permission.CALL_PHONE";
    public static final String READ_CALL_LOG = "android.permission.READ_CALL_LOG";
    public static final String WRITE_CALL_LOG = "android.permission.WRITE_CALL_LOG";
    public static final String PROCESS_OUTGOING_CALLS = "android.permission.PROCESS_OUTGOING_CALLS";
    public static final String READ_CALENDAR = "android.permission.READ_CALENDAR";
    public static final String WRITE_CALENDAR = "android.permission.WRITE_CALENDAR";
    public static final String BODY_SENSORS = "android.permission.BODY_SENSORS";

    /**
     * Status codes are strings, so a code read as the number 200 must become "200" before an
     * equals check against SUCCESS.
     */
    public static final String SUCCESS = "200";
    public static final String FAIL = "-1";
    public static final String ERROR = "-2";

    //SharedPreferences
    public static final String SETTING_INFO = "SETTING_INFO";//App配置信息
    /**
     * Preference key names, with SETTING_INFO above: renaming any string changes the key, so
     * values saved under the old name are no longer found.
     */
    public static final String OPENTAG = "OPENTAG";
    public static final String ADVTAG = "ADVTAG";
    public static final String REMPWD = "REMPWD";

    /**
     * 10 × 60 = 600 seconds; comparing it with System.currentTimeMillis needs multiplying by 1000,
     * giving 600000 ms.
     */
    public static final int SIGNDURATION = 10 * 60;//签名有效时间，单位秒

    public static final String ORDER_PAY = "OrderPay";

    public static final int VIEWPAGER_TIME = 3;//首页滚动时间
    /**
     * The pair gives a 3:1 ratio, for example 900 against 300.
     */
    public static final int ADV_RATIOX = 3;//广告页高宽比例
    public static final int ADV_RATIOY = 1;

    public static final String REPORT_COMMUNITY = "4";//社区举报

    //handler
    public static final int UPFILE_SUCCESS = 1001;
    /**
     * 1001 and 1002 lie outside the 10 to 167 range of request ids, so these handler codes do not
     * clash with one of those ids in a shared switch.
     */
    public static final int UPFILE_FAIL = 1002;

    //广播标识
    public static final String NOTIFY_SELECT_CITY = "NOTIFY_SELECT_CITY";
    /**
     * Each action string equals its own constant name, so names and values stay unique together;
     * sender and receiver must use the same constant, since actions match only on the exact
     * string.
     */
    public static final String NOTIFY_SELECT_CITY1 = "NOTIFY_SELECT_CITY1";
    public static final String NOTIFY_ADD_ORG = "NOTIFY_ADD_ORG";
    public static final String NOTIFY_JOIN_ORG = "NOTIFY_JOIN_ORG";
    public static final String NOTIFY_ADD_UNIT = "NOTIFY_ADD_UNIT";
    public static final String NOTIFY_LIVE_PUSH = "NOTIFY_LIVE_PUSH";
    public static final String NOTIFY_LIVE_PUSH1 = "NOTIFY_LIVE_PUSH1";
    public static final String NOTIFY_LIVE_BEAN = "NOTIFY_LIVE_BEAN";
    public static final String NOTIFY_ADDLIVE = "NOTIFY_ADDLIVE";
    public static final String NOTIFY_SEARCH_LIVE = "NOTIFY_SEARCH_LIVE";
    public static final String NOTIFY_ADDVIDEO = "NOTIFY_ADDVIDEO";
    public static final String NOTIFY_APPLYREFUND = "NOTIFY_APPLYREFUND";
    public static final String NOTIFY_DELIVERGOODS = "NOTIFY_DELIVERGOODS";
    public static final String NOTIFY_CONFIRMRECEIPT = "NOTIFY_CONFIRMRECEIPT";
    public static final String NOTIFY_CANCELORDER = "NOTIFY_CANCELORDER";
    public static final String NOTIFY_PAYINFO_GOODS = "NOTIFY_PAYINFO_GOODS";
    public static final String NOTIFY_PAYINFO_POST = "NOTIFY_PAYINFO_POST";
    public static final String NOTIFY_PAYINFO_POST1 = "NOTIFY_PAYINFO_POST1";
    public static final String NOTIFY_PAYINFO_LIVE = "NOTIFY_PAYINFO_LIVE";
    public static final String NOTIFY_DOREFUND = "NOTIFY_DOREFUND";
    public static final String NOTIFY_ADD_POST = "NOTIFY_ADD_POST";
    public static final String NOTIFY_ADD_GOODS = "NOTIFY_ADD_GOODS";
    public static final String NOTIFY_COMMENTGOODS = "NOTIFY_COMMENTGOODS";
    public static final String NOTIFY_ADDJOB = "NOTIFY_ADDJOB";
    public static final String NOTIFY_ADDRESUME = "NOTIFY_ADDRESUME";
    public static final String NOTIFY_EDIT_UNDERGO = "NOTIFY_EDIT_UNDERGO";
    public static final String NOTIFY_ADD_UNDERGO = "NOTIFY_ADD_UNDERGO";
    public static final String NOTIFY_DELRESUME = "NOTIFY_DELRESUME";
    public static final String NOTIFY_DEL_UNDERGO = "NOTIFY_DEL_UNDERGO";
    public static final String NOTIFY_DELJOB = "NOTIFY_DELJOB";
    public static final String NOTIFY_CHECK_FORUM = "NOTIFY_CHECK_FORUM";
    public static final String NOTIFY_DEL_FORUM = "NOTIFY_DEL_FORUM";
    public static final String NOTIFY_ADD_COMMUNITY = "NOTIFY_ADD_COMMUNITY";
    public static final String NOTIFY_DEL_COMMUNITY = "NOTIFY_DEL_COMMUNITY";

    public static final String NOTICE_ALL_COMMENT = "NOTICE_ALL_COMMENT";
    public static final String NICKNAME_UPDATE = "NICKNAME_UPDATE";//同步昵称至关注列表
    public static final String HEADIMG_UPDATE = "HEADIMG_UPDATE";//同步头像至关注列表
    public static final String ADDRESS_UPDATE = "ADDRESS_UPDATE";//选中收货地址更新
    public static final String BANK_CARD_UPDATE = "BANK_CARD_UPDATE";//添加或删除银行卡更新列表

    public static final String LOGIN_SUCCESS = "LOGIN_SUCCESS";//登录成功后执行支付

    //接口标识
    public static final int GETCATELIST = 10;//资讯分类列表
    /**
     * Request ids are compile-time int constants, so they can serve as switch case labels; each
     * value from 10 to 167 occurs at most once in this list, and a new id must avoid every
     * existing value.
     */
    public static final int GETPOSTLIST = 11;//文学社帖子列表
    public static final int GETARTICLELIST = 12;//资讯列表
    public static final int GETUNITLIST = 13;//文学社列表
    public static final int GETPOSTCOMMENTLIST = 14;//文学社帖子评论列表
    public static final int ADDPOSTCOMMENT = 15;//添加文学社评论
    public static final int POSTDETAIL = 16;//文学社帖子详情
    public static final int USERLIKE = 17;//帖子点赞、取消点赞
    public static final int REPORTUSER = 18;//举报用户
    public static final int USERCOLLECT = 19;//帖子收藏、取消收藏
    public static final int DELPOST = 20;//删除帖子
    public static final int PHONELOGIN = 21;//手机号码登录
    public static final int SENDPHONECODE = 22;//发送手机验证码
    public static final int FORGETPASSWORD = 23;//忘记密码
    public static final int REG = 24;//提交注册申请
    public static final int GETORGLIST = 25;//企业或机构列表
    public static final int GETLIVELIST = 26;//直播列表
    public static final int GETGOODSLIST = 27;//商品列表
    public static final int GOODSDETAIL = 28;//获取商品详情
    public static final int GOODSCOMMENTLIST = 29;//获取商品评论列表
    public static final int CARTGOODSLIST = 30;//我的购物车商品列表
    public static final int DELFROMCART = 31;//删除购物车商品
    public static final int DEFAULTADDRESS = 32;//获取用户默认地址
    public static final int ADDRESSLIST = 33;//地址列表
    public static final int SETDEFAULTADDRESS = 34;//设置默认地址
    public static final int DELADDRESS = 35;//删除地址
    public static final int ADDADDRESS = 36;//添加地址
    public static final int EDITADDRESS = 37;//编辑地址
    public static final int COMMITORDER = 38;//提交订单
    public static final int UPDATEUSER_SEX = 39;//修改用户性别
    public static final int UPDATEUSER_NICKNAME = 40;//修改用户昵称
    public static final int GETBANKLIST = 41;//获取平台绑定银行卡列表
    public static final int GETBANKCARDLIST = 42;//获取绑定的银行卡列表
    public static final int ADDBANKCARD = 43;//添加银行卡
    public static final int UPDATEUSER_HEADIMG = 44;//修改用户头像
    public static final int MESSAGELIST = 45;//获取系统消息列表
    public static final int GETCOLLECTFORUMLIST = 46;//获取收藏的帖子列表
    public static final int GETCOLLECTGOODSLIST = 47;//获取收藏的商品列表
    public static final int ORDERLIST = 48;//订单列表
    public static final int CANCELORDER = 49;//取消订单
    public static final int TIPSSENDGOODS = 50;//提醒发货
    public static final int CONFIRMRECEIVE = 51;//确认收货
    public static final int APPLYREFUND = 52;//申请退款
    public static final int DELIVERDETAIL = 53;//物流详情
    public static final int ORDERDETAIL = 54;//订单详情
    public static final int GOODSTYPELIST = 55;//商品类型列表
    public static final int ADDGOODS = 56;//添加商品
    public static final int ADDLIVE = 57;//添加直播
    public static final int ADDUNIT = 58;//创建文学社
    public static final int ADDORG = 59;//创建机构
    public static final int JOINORG = 60;//加入机构
    public static final int USERUNITLIST = 61;//获取用户创建或加入的文学社列表
    public static final int EXITUNIT = 62;//退出文学社
    public static final int FEEDBACK = 63;//意见反馈
    public static final int DOREFUND_TY = 64;//发货前退款同意
    public static final int DOREFUND_JJ = 65;//发货前退款拒绝
    public static final int COMMENTEDPOSTLIST = 66;//我评论的文学社帖子列表
    public static final int GOODSMSGLIST = 67;//商家消息列表
    public static final int PAYORDER = 68;//订单支付
    public static final int ADDPOST = 69;//发布文学社帖子
    public static final int MONEYLOGLIST = 70;//明细记录
    public static final int TXLOGLIST = 71;//提现记录
    public static final int REPORT = 72;//举报
    public static final int COOPERATION = 73;//广告合作咨询
    public static final int GOODSMSGDETAIL = 74;//商家消息详情
    public static final int GETSETTING = 75;//获取APP配置信息
    public static final int PAYLIVEDEPOSIT = 76;//直播支付保证金
    public static final int TESTPAYSUCC = 77;//测试模拟支付成功
    public static final int DELIVERGOODS = 78;//发货
    public static final int DELAYCONFIRM = 79;//延长确认发货时间
    public static final int UNITDETAIL = 80;//获取文学社详情
    public static final int ADDGOODSMSG = 81;//添加商家消息
    /**
     * GETGOODSLIST (27) and GOODSLIST (82), like GETLIVELIST (26) and LIVELIST (84), have similar
     * comments but are separate ids, so code branching on one does not cover the other.
     */
    public static final int GOODSLIST = 82;//商品列表
    public static final int DELGOODS = 83;//删除商品
    public static final int LIVELIST = 84;//直播列表
    public static final int ADDTOCART = 85;//加入购物车
    public static final int COMMENTGOODS = 86;//评论商品
    public static final int COMPLAINTORDER = 87;//订单举报
    public static final int GETSETTING_WELFARE_IMG = 88;//福利广告图
    public static final int GETSETTING_RECOMMEND_IMGS = 89;//广告 推荐位177px*200px
    public static final int GETSETTING_LIVE_IMGS = 90;//广告 直播
    public static final int INLIVEROOM = 91;//进入直播间
    public static final int THIRDLOGIN = 92;//三方登录
    public static final int TX = 93;//提现
    public static final int USERINFO = 94;//用户信息
    public static final int DELPOSTCOMMENT = 95;//删除帖子评论
    public static final int ARTICLEDETAIL = 96;//文学资讯详情
    public static final int WELFAREAPPLY = 97;//福利申请
    public static final int MODIFYPWD = 98;//修改登录密码
    public static final int FOLLOWLIVEROOM = 99;//关注主播或取消关注
    public static final int UNFINISHEDORDERCOUNT = 100;//未完成订单数量 待支付
    public static final int STARTLIVE = 101;//开始直播
    public static final int BUYLIVEROOM = 102;//购票
    public static final int UNREADMSGCOUNT = 103;//未读消息数量
    public static final int ENDLIVE = 104;//结束直播
    public static final int OUTLIVEROOM = 105;//离开直播
    public static final int LIVEPEOPLENO = 106;//获取直播观看人数
    public static final int ABOUT_US = 107;//关于桔嗒
    public static final int USE_AGREEMENT = 108;//使用协议
    public static final int UPDATEAPP = 109;//app版本更新
    public static final int ADDVIDEO = 110;//小视频发布
    public static final int VIDEOLIST = 111;//小视频列表
    public static final int VIDEODETAIL = 112;//小视频详情
    public static final int GETVIDEOCOMMENTLIST = 113;//获取小视频评论列表
    public static final int ADDVIDEOCOMMENT = 114;//发布小视频评论
    public static final int DELVIDEO = 115;//删除小视频
    public static final int DELVIDEOCOMMENT = 116;//删除小视频评论
    public static final int POSITIONLIST = 117;//职称列表
    public static final int EXPERIENCELIST = 118;//工作经验列表
    public static final int SALARYLIST = 119;//工作薪资列表
    public static final int JOBLIST = 120;//职位列表
    public static final int RESUMEDETAIL = 121;//简历详情
    /**
     * Declared out of numeric order: DEGREELIST is 124 and the next line is 123, so source order
     * does not follow value.
     */
    public static final int DEGREELIST = 124;//学历列表
    public static final int JOBDETAIL = 123;//职位详情
    public static final int ADDJOB = 125;//职位发布
    public static final int MYRESUMELIST = 126;//个人已投简历列表
    public static final int RESUMELIST = 127;//简历列表
    public static final int UNDERGOLIST = 128;//经历列表
    public static final int DELUNDERGO = 129;//删除经历
    public static final int ADDUNDERGO = 130;//添加经历
    public static final int DELRESUME = 131;//删除简历
    public static final int ADDRESUME = 132;//添加简历
    public static final int EDITRESUME = 133;//修改简历
    public static final int FORUMLIST = 134;//论坛列表
    public static final int GETFORUMCOMMENTLIST = 135;//论坛详情评论列表
    public static final int DELFORUMCOMMENT = 136;//论坛详情评论删除
    public static final int FORUMDETAIL = 137;//论坛详情
    public static final int DELFORUM = 138;//论坛帖子删除
    public static final int ADDFORUMCOMMENT = 139;//论坛详情评论发表
    public static final int ADDFORUM = 140;//论坛帖子发表
    public static final int ADDPOSTV2 = 141;//论坛帖子发表  -  V2.0
    public static final int  CHECKPOSTLIST = 142;//论坛免审帖子列表
    public static final int  BUYPOSTAD = 143;//购买贴子广告
    public static final int  APPLYUNITAUTH = 144;//申请文学社实名认证
    public static final int  CHECKPOST = 145;//发帖免审，后台操作
    public static final int  GETENTERCOLLECTLIST = 146;//获取企业或机构信息收集
    public static final int  GETCOMMUNITYCOLLECTLIST = 147;//获取文学社信息收集
    public static final int  MYVIDEOLIST = 148;//获取我的作品
    public static final int  MYFORUMLIST = 149;//获取我的文学帖子
    public static final int  MYJOBLIST = 150;//获取我的职位发布
    public static final int  APPLYJOBLIST = 151;//获取职位申请人列表
    public static final int  DELJOB = 152;//删除职位
    public static final int  FOLLOWFORUM = 153; //我关注的贴子列表
    public static final int  APPLYJOB = 154;//投递简历
    public static final int  EXPIREPOSTLIST = 155;//云南养老信息到期预警
    public static final int  RECRUIT_IMGS = 156;//地一次招聘列表页第二个轮播位广告图
    public static final int  EXITORG = 157;//退出机构
    public static final int  AD_PRICE = 158;//获取广告价格及时间
    public static final int  DELLIVE = 159;//删除直播
    public static final int  GETRESUMECOLLECTLIST = 160;//属于我的简历
    public static final int  GETFOLLOWLIST = 161;//属于我的关注
    public static final int  JOINUNIT = 162;//加入文学社
    public static final int  CLICKPOSTAD = 163;//查看广告
    public static final int  BINDPHONE = 164;//绑定手机号码
    public static final int  MYNOEXPIREDPOSTLIST = 165;//我的到期预警（未过期）
    public static final int  MYEXPIREDPOSTLIST = 166;//我的到期预警（已过期）
    public static final int  EDITUNDERGO = 167;//编辑经历
}
