package com.cyderen.literaryEducationApp.util;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.cyderen.literaryEducationApp.bean.AddLiveBean;
import com.cyderen.literaryEducationApp.bean.AddPostV2Bean;
import com.cyderen.literaryEducationApp.bean.AddressBean;
import com.cyderen.literaryEducationApp.bean.ArticleDetailBean;
import com.cyderen.literaryEducationApp.bean.ArticleListBean;
import com.cyderen.literaryEducationApp.bean.BankCardListBean;
import com.cyderen.literaryEducationApp.bean.BankListBean;
import com.cyderen.literaryEducationApp.bean.BaseBean;
import com.cyderen.literaryEducationApp.bean.CateBean;
import com.cyderen.literaryEducationApp.bean.CollectBean;
import com.cyderen.literaryEducationApp.bean.CommunityCommentBean;
import com.cyderen.literaryEducationApp.bean.CommunityDetailsBean;
import com.cyderen.literaryEducationApp.bean.CommunityListBean;
import com.cyderen.literaryEducationApp.bean.DegreeListBean;
import com.cyderen.literaryEducationApp.bean.DeliverDetailBean;
import com.cyderen.literaryEducationApp.bean.ExperienceListBean;
import com.cyderen.literaryEducationApp.bean.ForumCommentBean;
import com.cyderen.literaryEducationApp.bean.ForumDetailsBean;
import com.cyderen.literaryEducationApp.bean.ForumListBean;
import com.cyderen.literaryEducationApp.bean.GoodsCommentBean;
import com.cyderen.literaryEducationApp.bean.GoodsDetailsBean;
import com.cyderen.literaryEducationApp.bean.GoodsListBean;
import com.cyderen.literaryEducationApp.bean.GoodsMsgDetailBean;
import com.cyderen.literaryEducationApp.bean.GoodsTypeBean;
import com.cyderen.literaryEducationApp.bean.JobDetailBean;
import com.cyderen.literaryEducationApp.bean.JobListBean;
import com.cyderen.literaryEducationApp.bean.LeaveMsgBean;
import com.cyderen.literaryEducationApp.bean.LikeBean;
import com.cyderen.literaryEducationApp.bean.LiveListBean;
import com.cyderen.literaryEducationApp.bean.MoneyLogBean;
import com.cyderen.literaryEducationApp.bean.OrderDetailBean;
import com.cyderen.literaryEducationApp.bean.OrderListBean;
import com.cyderen.literaryEducationApp.bean.OrderNumBean;
import com.cyderen.literaryEducationApp.bean.OrgListBean;
import com.cyderen.literaryEducationApp.bean.PayBean;
import com.cyderen.literaryEducationApp.bean.PeopleNoBean;
import com.cyderen.literaryEducationApp.bean.PostAdBean;
import com.cyderen.literaryEducationApp.bean.PostListBean;
import com.cyderen.literaryEducationApp.bean.Result;
import com.cyderen.literaryEducationApp.bean.ResumeDetailBean;
import com.cyderen.literaryEducationApp.bean.ResumeListBean;
import com.cyderen.literaryEducationApp.bean.SalaryListBean;
import com.cyderen.literaryEducationApp.bean.SetBean;
import com.cyderen.literaryEducationApp.bean.ShopCarBean;
import com.cyderen.literaryEducationApp.bean.SmallVideoBean;
import com.cyderen.literaryEducationApp.bean.StartLiveBean;
import com.cyderen.literaryEducationApp.bean.SureOrderBean;
import com.cyderen.literaryEducationApp.bean.SystemMsgBean;
import com.cyderen.literaryEducationApp.bean.TxLogBean;
import com.cyderen.literaryEducationApp.bean.UnReadMsgCountBean;
import com.cyderen.literaryEducationApp.bean.UnitDetailBean;
import com.cyderen.literaryEducationApp.bean.UnitListBean;
import com.cyderen.literaryEducationApp.bean.UserBean;
import com.cyderen.literaryEducationApp.bean.VersionBean;
import com.cyderen.literaryEducationApp.bean.VideoDetailBean;
import com.cyderen.literaryEducationApp.impl.HttpCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers for two jobs: unpacking JSON responses into beans, and one method per server
 * endpoint. Each endpoint method builds a fresh form map and passes it, with the bean class the
 * response is read into, to SyncHttp.httpPost. No map is shared between calls. Keys added without
 * a TextUtil.isValidate check are always in the map, even when the value is null.
 */
public class JsonUtils {
    /**
     * Splits a response envelope into {payload, code, msg}. code, data and msg must all be
     * present, because getString throws JSONException for a missing key and that exception reaches
     * the caller. The payload slot holds a List<T> when data is an array or an object, and the raw
     * data text otherwise, so callers must check its type before casting.
     */
    public static <T> Object[] getJsonList(String jsonString, Class<T> clasz) throws Exception {
        // 获取key
        JSONObject jsonobject = new JSONObject(jsonString);
        String code = jsonobject.getString("code");
        // getString turns a non-string value into its text, so when data is an object or array brr
        // holds that value's JSON text. The object branch below depends on this to parse it a
        // second time.
        String brr = jsonobject.getString("data");
        String msg = jsonobject.getString("msg");

        List<T> jsonBeans = new ArrayList<T>();
        if (jsonobject.has("data")) {
            // The exact class is compared. The parser yields plain JSONArray and JSONObject
            // values, so for example {"code":"1","msg":"ok","data":[{...},{...}]} produces a
            // two-element list.
            if (jsonobject.get("data").getClass() == JSONArray.class) {
                Gson gson = new Gson();
                JSONArray jsonarray = jsonobject.getJSONArray("data");
                for (int i = 0; i < jsonarray.length(); i++) {
                    // Reusing jsonobject for each element is fine because code and msg were read
                    // before the loop. Every element must be a JSON object: a number or string
                    // element makes getJSONObject throw JSONException.
                    jsonobject = jsonarray.getJSONObject(i);
                    T jsonBean = gson.fromJson(jsonobject.toString(), clasz);
                    jsonBeans.add(jsonBean);
                }
            } else if (jsonobject.get("data").getClass() == JSONObject.class) {
                // data is an object here. It is rebuilt from its text and checked for a nested
                // data field, the shape of a paged wrapper.
                JSONObject jsonobject1 = new JSONObject(brr);
                // 遍历每一条数据
                if (jsonobject1.has("data")) {
                    // Wrapper case. {"data":{"total":3,"data":[{...},{...}]}} gives a two-element
                    // list, and total and any other siblings of the inner data are dropped. If the
                    // inner data exists but is not an array, nothing is added and the list comes
                    // back empty.
                    if (jsonobject1.get("data").getClass() == JSONArray.class) {
                        Gson gson = new Gson();
                        JSONArray jsonarray = jsonobject1.getJSONArray("data");
                        for (int i = 0; i < jsonarray.length(); i++) {
                            jsonobject1 = jsonarray.getJSONObject(i);
                            T jsonBean = gson.fromJson(jsonobject1.toString(), clasz);
                            jsonBeans.add(jsonBean);
                        }
                    }

                } else {
                    {
                        // No inner data, so the whole object becomes one bean. {"data":{"id":7}}
                        // gives a list holding exactly one element.
                        Gson gson = new Gson();
                        T jsonBean = gson.fromJson(brr.toString(), clasz);
                        jsonBeans.add(jsonBean);
                    }
                }
            } else {
                // Scalar data such as "data":5 gives {"5", code, msg}. The first slot is a String,
                // not a List, on this path only.
                return new Object[]{brr, code, msg};
            }
        }
        // The list can be empty, for example when data is [], and the caller still gets code and
        // msg.
        return new Object[]{jsonBeans, code, msg};
    }

    /**
     * 全解析,单个bean非数组
     *
     * @param result
     * @param type
     * @param <T>
     * @return
     * @throws Exception
     */
    public static <T> Object getAllJsonData(String result, Class<T> type) throws Exception {
        // Reads the whole text as one T with no envelope unpacking, so result must be the bean's
        // own JSON. A null result string yields null.
        Gson gson = new Gson();
        T bean = gson.fromJson(result, type);
        return bean;
    }

    /**
     * 按指定的Type解析
     * @param result
     * @param type
     * @param <T>
     * @return
     */
    public static <T> Object getAllJsonData(String result, Type type) {
        // A Class cannot carry type arguments, so generic targets such as a list of beans need a
        // Type, for example one built with Gson's TypeToken. T is only inferred at the call site
        // and is never checked against the parsed value. Gson's JsonSyntaxException is unchecked,
        // so malformed text still propagates even though this overload declares no throws.
        Gson gson = new Gson();
        T bean = gson.fromJson(result, type);
        return bean;
    }

    public static <T> List<T> getJsonData1(String result, Class<T> type) throws Exception {


        // The input must be a top-level JSON array: "[]" gives an empty list, and a non-object
        // element makes getJSONObject throw JSONException. Each element is turned back into text
        // and then read by Gson into the given class.
        JSONArray jsonarray = new JSONArray(result);
        List<T> list = new ArrayList<T>();
        Gson gson = new Gson();

        for (int i = 0; i < jsonarray.length(); i++) {
            T jsonBean = gson.fromJson(jsonarray.getJSONObject(i).toString(), type);
            list.add(jsonBean);
        }

        return list;
    }

    /**
     * Gson gets only the raw class here, so T is not known while parsing. Where the element type
     * matters, the Type overload of getAllJsonData carries it.
     */
    public static <T> Object getJsonData(String result, Class<Result<T>> listType) throws Exception {
        Gson gson = new Gson();
        Result<T> tResult = gson.fromJson(result, listType);
        return tResult;
    }
    //********************************************接口方法**************************************************

    /**
     * 用户登录
     * @param context
     * @param nameStr
     * @param pwdStr
     * @param msgWhat
     * @param iProgressCallback
     * @param handler
     */
    public static void userLogin(Context context, String nameStr, String pwdStr, int msgWhat, SyncHttp.IProgressCallback iProgressCallback, Handler handler) {
        // This login sends username and pwd to the loginDoctor path. phoneLogin sends phone and
        // password instead, and both read the reply into UserBean.
        Map<String, String> m = new HashMap<>();
        m.put("username", nameStr);
        m.put("pwd", pwdStr);

        SyncHttp.httpPost(context, "https://api.sample-host.example/main/loginDoctor", m, UserBean.class, msgWhat, handler);
    }

    /**
     * 分类列表
     * @param context
     * @param type
     * @param msgWhat
     * @param handler
     */
    public static void getCateList(Context context, String type, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        // type is always sent, even when blank.
        m.put("type",type);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Index/getCateList", m, CateBean.class, msgWhat, handler);
    }

    /**
     * 列表
     *
     * @param context
     * @param token
     * @param city
     * @param post_type
     * @param unit_id
     * @param p
     * @param perpage
     * @param msgWhat
     * @param handler
     */
    public static void getPostList(Context context, String token, String city, String name, String post_type, String unit_id,
                                   String cate_id, String is_recommend, String is_follow, int p, String perpage, int msgWhat, MyHandler handler) {
        // All filters are optional and left out when blank. post_type, p and perpage are always
        // sent. p is an int, so p=2 goes as "2".
        Map<String, String> m = new HashMap<>();
        if (TextUtil.isValidate(token))
            m.put("token", token);
        if (TextUtil.isValidate(city))
            m.put("city", city);
        if(TextUtil.isValidate(name))
            m.put("name", name);
        m.put("post_type", post_type);
        if (TextUtil.isValidate(unit_id))
            m.put("unit_id", unit_id);
        if(TextUtil.isValidate(cate_id))
            m.put("cate_id", cate_id);
        if(TextUtil.isValidate(is_recommend))
            m.put("is_recommend", is_recommend);
        if(TextUtil.isValidate(is_follow))
            m.put("is_follow", is_follow);
        m.put("p", "" + p);
        m.put("perpage", perpage);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Index/getPostListV2", m, ForumListBean.class, msgWhat, handler);
    }

    /**
     * 文章列表
     *
     * @param context
     * @param p
     * @param perpage
     * @param msgWhat
     * @param handler
     */
    public static void getArticleList(Context context, String name, String type, int p, String perpage, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        if(TextUtil.isValidate(name))
            m.put("name", name);
        if(TextUtil.isValidate(type))
            m.put("type", type);
        // name and type are left out when blank. p is an int and becomes its decimal text.
        m.put("p", "" + p);
        m.put("perpage", perpage);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Index/getArticleList", m, ArticleListBean.class, msgWhat, handler);
    }

    /**
     * 机构(单位)列表
     *
     * @param context
     * @param city
     * @param name
     * @param cate_id
     * @param p
     * @param perpage
     * @param msgWhat
     * @param handler
     */
    public static void getUnitList(Context context, String city, String name, String cate_id, String hot, String lon, String lat, String p, String perpage, int msgWhat, Handler handler) {
        Map<String, String> m = new HashMap<>();
        if (TextUtil.isValidate(city))
            m.put("city", city);
        if(TextUtil.isValidate(name))
            m.put("name", name);
        if(TextUtil.isValidate(cate_id))
            m.put("cate_id", cate_id);
        if(TextUtil.isValidate(hot))
            m.put("hot", hot);
        if(TextUtil.isValidate(lon))
            m.put("lon", lon);
        if(TextUtil.isValidate(lat))
            m.put("lat", lat);
        // p is a String here. "" + p passes it through unchanged, and a null p becomes the text
        // "null".
        m.put("p", "" + p);
        m.put("perpage", perpage);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Index/getUnitList", m, UnitListBean.class, msgWhat, handler);
    }

    /**
     * 文章详情评论
     *
     * @param context
     * @param post_id
     * @param p
     * @param perpage
     * @param msgWhat
     * @param handler
     */
    public static void getPostCommentList(Context context, String post_id, int p, String perpage, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("post_id", post_id);
        m.put("p", "" + p);
        m.put("perpage", perpage);
        SyncHttp.httpPost(context, "https://api.sample-host.example/Index/getPostCommentList", m, ForumCommentBean.class, msgWhat, handler);
    }

    /**
     * 文章评论
     *
     * @param context
     * @param token
     * @param post_id
     * @param parent_id
     * @param content
     * @param msgWhat
     * @param handler
     */
    public static void addPostComment(Context context, String token, String post_id, String parent_id, String content, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        m.put("post_id", post_id);
        // parent_id is left out of the map when blank, so a top-level comment carries no such key.
        if (TextUtil.isValidate(parent_id))
            m.put("parent_id", parent_id);
        m.put("content", content);
        SyncHttp.httpPost(context, "https://api.sample-host.example/Post/addPostComment", m, ForumCommentBean.class, msgWhat, handler);
    }

    /**
     * 文章详情
     *
     * @param context
     * @param token
     * @param id
     * @param mMyHandler
     * @param type
     */
    public static void postDetail(Context context, String token, String id, int type, MyHandler mMyHandler) {
        Map<String, String> m = new HashMap<>();
        if (TextUtil.isValidate(token))
            m.put("token", token);
        m.put("id", id);
        // The int named type is the message code handed to httpPost in the msgWhat position, not a
        // request field. Only token, when valid, and id are sent.
        SyncHttp.httpPost(context, "https://api.sample-host.example/Index/postDetail", m, ForumDetailsBean.class, type, mMyHandler);
    }

    /**
     * 文章点赞
     * @param context
     * @param forumId
     * @param type
     * @param status
     * @param msgWhat
     * @param handler
     */
    public static void userLike(Context context, String token, String forumId, String type, String status, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        // forumId goes as obj_id. The same obj_id, type and status shape is used by userCollect
        // and followForum.
        m.put("obj_id", forumId);
        m.put("type", type);
        m.put("status", status);

        SyncHttp.httpPost(context, "https://api.sample-host.example/User/like", m, LikeBean.class, msgWhat, handler);
    }

    /**
     * 举报
     * @param context
     * @param token
     * @param id
     * @param type
     * @param content
     * @param msgWhat
     * @param handler
     */
    public static void reportUser(Context context, String token, String id, String type, String content, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        // id goes as obj_id, and content carries the report text.
        m.put("obj_id", id);
        m.put("type", type);
        m.put("content", content);

        SyncHttp.httpPost(context, "https://api.sample-host.example/User/report", m, BaseBean.class, msgWhat, handler);
    }

    /**
     * 收藏
     * @param context
     * @param token
     * @param id
     * @param type
     * @param status
     * @param msgWhat
     * @param handler
     */
    public static void userCollect(Context context, String token, String id, String type, String status, int msgWhat, MyHandler handler) {
        // Shares the same obj_id, type and status shape with userLike, followForum and reportUser.
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        m.put("obj_id", id);
        m.put("type", type);
        m.put("status", status);

        SyncHttp.httpPost(context, "https://api.sample-host.example/User/collect", m, CollectBean.class, msgWhat, handler);
    }

    /**
     * 删除文章
     * @param context
     * @param token
     * @param id
     * @param msgWhat
     * @param handler
     */
    public static void delPost(Context context, String token, String id, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        m.put("id", id);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Post/delPost", m, BaseBean.class, msgWhat, handler);
    }

    /**
     * 删除帖子
     * @param context
     * @param token
     * @param id
     * @param msgWhat
     * @param handler
     */
    public static void delForum(Context context, String token, String id, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        m.put("id", id);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Forum/delForum", m, BaseBean.class, msgWhat, handler);
    }

    /**
     * 删除视频
     */
    public static void delVideo(Context context, String token, String id, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        m.put("id", id);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Video/delVideo", m, BaseBean.class, msgWhat, handler);
    }

    /**
     * 登录
     * @param context
     * @param phone
     * @param password
     * @param device_id
     * @param msgWhat
     * @param handler
     */
    public static void phoneLogin(Context context, String phone, String password, String device_id, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("phone", phone);
        m.put("password", password);
        // device_id is left out of the map when blank, so a login without it is still sent.
        if(TextUtil.isValidate(device_id))
            m.put("device_id", device_id);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Index/phoneLogin", m, UserBean.class, msgWhat, handler);
    }

    /**
     * 验证码
     * @param context
     * @param phone
     * @param type
     * @param msgWhat
     * @param handler
     */
    public static void sendPhoneCode(Context context, String phone, String type, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        // type is always sent along with phone.
        m.put("phone", phone);
        m.put("type", type);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Index/sendPhoneCode", m, BaseBean.class, msgWhat, handler);
    }

    /**
     * 忘记密码
     * @param context
     * @param phone
     * @param code
     * @param password
     * @param device_id
     * @param msgWhat
     * @param handler
     */
    public static void forgetPassword(Context context, String phone, String code, String password, String device_id, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("phone", phone);
        m.put("code", code);
        m.put("password", password);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Index/forgetPassword", m, UserBean.class, msgWhat, handler);
    }

    /**
     * 注册
     * @param context
     * @param phone
     * @param code
     * @param password
     * @param device_id
     * @param msgWhat
     * @param handler
     */
    public static void reg(Context context, String phone, String code, String password, String device_id, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("phone", phone);
        m.put("code", code);
        m.put("password", password);
        // Unlike phoneLogin and thirdLogin, device_id is always put into the map here, even when
        // blank or null.
        m.put("device_id", device_id);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Index/reg", m, UserBean.class, msgWhat, handler);
    }

    /**
     * 社区(小组类别)列表
     * @param context
     * @param unit_id /单位ID
     * @param token /用户Token 非必传
     * @param need_all
     * @param p
     * @param perpage
     * @param msgWhat
     * @param handler
     */
    public static void getOrgList(Context context, String unit_id, String token, String need_all, String p, String perpage, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        if(TextUtil.isValidate(unit_id))
            m.put("unit_id",unit_id);
        if(TextUtil.isValidate(token))
            m.put("token",token);
        if(TextUtil.isValidate(need_all))
            m.put("need_all",need_all);
        // p is a String, so "" + p sends it unchanged, and a null p becomes the text "null".
        // unit_id, token and need_all are left out when blank.
        m.put("p",""+p);
        m.put("perpage",perpage);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Index/getOrgList", m, OrgListBean.class, msgWhat, handler);
    }

    /**
     * 直播列表
     * @param context
     * @param token /非必传
     * @param title
     * @param type
     * @param unit_id
     * @param cate_id
     * @param p
     * @param perpage
     * @param msgWhat
     * @param handler
     */
    public static void getLiveList(Context context, String token, String title, String type, String unit_id, String cate_id,
                                   String p, String perpage, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        // token is optional here and left out when blank, as are title, type, unit_id and cate_id.
        if(TextUtil.isValidate(title))
            m.put("title",title);
        if(TextUtil.isValidate(type))
            m.put("type",type);
        if(TextUtil.isValidate(unit_id))
            m.put("unit_id",unit_id);
        if(TextUtil.isValidate(cate_id))
            m.put("cate_id",cate_id);
        if(TextUtil.isValidate(token))
            m.put("token",token);
        m.put("p",""+p);
        m.put("perpage",perpage);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Index/getLiveList", m, LiveListBean.class, msgWhat, handler);
    }

    /**
     * 商品列表
     * @param context
     * @param name
     * @param type
     * @param p
     * @param perpage
     * @param msgWhat
     * @param handler
     */
    public static void getGoodsList(Context context, String name, String type, String p, String perpage, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        if(TextUtil.isValidate(name))
            m.put("name",name);
        if(TextUtil.isValidate(type))
            m.put("type",type);
        // name and type are left out when blank, and p is sent as the String it already is.
        m.put("p", "" + p);
        m.put("perpage", perpage);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Index/getGoodsList", m, GoodsListBean.class, msgWhat, handler);
    }

    /**
     * 商品详情
     * @param context
     * @param id
     * @param msgWhat
     * @param handler
     */
    public static void goodsDetail(Context context, String id, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("id", id);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Index/goodsDetail", m, GoodsDetailsBean.class, msgWhat, handler);
    }

    /**
     * 商品评论列表
     * @param context
     * @param id
     * @param p
     * @param perpage
     * @param msgWhat
     * @param handler
     */
    public static void goodsCommentList(Context context, String id, int p, String perpage, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("id", id);
        m.put("p", "" + p);
        m.put("perpage", perpage);

        // The path segment GoodsCommentList starts with a capital letter, and the goods id goes as
        // id.
        SyncHttp.httpPost(context, "https://api.sample-host.example/Index/GoodsCommentList", m, GoodsCommentBean.class, msgWhat, handler);
    }

    /**
     * 购物车商品列表
     * @param context
     * @param token
     * @param msgWhat
     * @param handler
     */
    public static void cartGoodsList(Context context, String token, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Goods/cartGoodsList", m, ShopCarBean.class, msgWhat, handler);
    }

    /**
     * 购物车商品删除
     * @param context
     * @param token
     * @param id
     * @param msgWhat
     * @param handler
     */
    public static void delFromCart(Context context, String token, String id, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        // The id goes under the plural key ids. A caller removing several items must join them
        // into one string itself.
        m.put("ids", id);
        m.put("token", token);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Goods/delFromCart", m, BaseBean.class, msgWhat, handler);
    }

    /**
     * 查询默认地址
     * @param context
     * @param token /用户token
     * @param msgWhat
     * @param handler
     */
    public static void defaultAddress(Context context, String token, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token",token);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Goods/defaultAddress", m, AddressBean.class, msgWhat, handler);
    }

    /**
     * 查询地址列表
     * @param context
     * @param token /用户token
     * @param msgWhat
     * @param handler
     */
    public static void addressList(Context context, String token, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token",token);

        // The same AddressBean reads both this list and the defaultAddress reply.
        SyncHttp.httpPost(context, "https://api.sample-host.example/Goods/addressList", m, AddressBean.class, msgWhat, handler);
    }

    /**
     * 设置默认地址
     * @param context
     * @param token /用户token
     * @param id /	地址ID
     * @param msgWhat
     * @param handler
     */
    public static void setDefaultAddress(Context context, String token, String id, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token",token);
        m.put("id",id);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Goods/setDefaultAddress", m, BaseBean.class, msgWhat, handler);
    }

    /**
     * 删除地址
     * @param context
     * @param token
     * @param id
     * @param msgWhat
     * @param handler
     */
    public static void delAddress(Context context, String token, String id, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token",token);
        m.put("id",id);

        // Takes the same token and id as setDefaultAddress.
        SyncHttp.httpPost(context, "https://api.sample-host.example/Goods/delAddress", m, BaseBean.class, msgWhat, handler);
    }

    /**
     * 添加新地址
     * @param context
     * @param token /用户token
     * @param name /收货人
     * @param mobile /手机号
     * @param province /省市区
     * @param zipCode /邮编
     * @param address /详细地址
     * @param msgWhat
     * @param handler
     */
    public static void addAddress(Context context, String token, String name, String mobile, String province,
                                  String zipCode, String address, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        // Parameter names differ from the keys: name goes as real_name, mobile as phone, province
        // as city, zipCode as zip_code. Every field is sent even when null.
        m.put("real_name", name);
        m.put("phone", mobile);
        m.put("city", province);
        m.put("address", address);
        m.put("zip_code", zipCode);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Goods/addAddress", m, BaseBean.class, msgWhat, handler);
    }

    /**
     * 编辑地址
     * @param context
     * @param id
     * @param name
     * @param mobile
     * @param province
     * @param zipCode
     * @param address
     * @param msgWhat
     * @param handler
     */
    public static void editAddress(Context context, String token, String id, String name, String mobile, String province, String zipCode, String address, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        // Uses the same key mapping as addAddress, plus the address id.
        m.put("id", id);
        m.put("token", token);
        m.put("real_name", name);
        m.put("phone", mobile);
        m.put("city", province);
        m.put("address", address);
        m.put("zip_code", zipCode);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Goods/editAddress", m, BaseBean.class, msgWhat, handler);
    }

    /**
     * 提交订单
     * @param context
     * @param token
     * @param address_id
     * @param goods
     * @param msgWhat
     */
    public static void commitOrder(Context context, String token, String address_id, String goods, int msgWhat
            , MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        m.put("address_id", address_id);
        // goods must already be JSON text. It goes unchanged under goods_json, and this method
        // does no encoding.
        m.put("goods_json", goods);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Goods/commitOrder", m, SureOrderBean.class, msgWhat, handler);
    }

    /**
     * 编辑资料
     * @param context
     * @param token
     * @param nickname
     * @param avatar
     * @param age
     * @param sex
     * @param msgWhat
     * @param handler
     */
    public static void updateUser(Context context, String token, String nickname, String avatar, String age, String sex, int msgWhat
            , MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        // Only non-blank profile fields are sent, so a blank input leaves that field unchanged in
        // the request rather than sending it empty.
        m.put("token", token);
        if(TextUtil.isValidate(nickname))
            m.put("nickname", nickname);
        if(TextUtil.isValidate(avatar))
            m.put("avatar", avatar);
        if(TextUtil.isValidate(age))
            m.put("age", age);
        if(TextUtil.isValidate(sex))
            m.put("sex", sex);

        SyncHttp.httpPost(context, "https://api.sample-host.example/User/updateUser", m, BaseBean.class, msgWhat, handler);
    }

    /**
     * 列表-银行卡
     *
     * @param context
     * @param token
     * @param p
     * @param perpage
     * @param msgWhat
     * @param handler
     */
    public static void getBankCardList(Context context, String token, String p, String perpage, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        // p is a String, so "" + p passes it unchanged, and a null p becomes the text "null".
        m.put("p", "" + p);
        m.put("perpage", perpage);

        SyncHttp.httpPost(context, "https://api.sample-host.example/User/getBankCardList", m, BankCardListBean.class, msgWhat, handler);
    }

    /**
     * 列表-银行卡类型
     *
     * @param context
     * @param token
     * @param p
     * @param perpage
     * @param msgWhat
     * @param handler
     */
    public static void getBankList(Context context, String token, String p, String perpage, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        m.put("p", "" + p);
        m.put("perpage", perpage);

        SyncHttp.httpPost(context, "https://api.sample-host.example/User/getBankList", m, BankListBean.class, msgWhat, handler);
    }

    /**
     * 添加银行卡
     * @param context
     * @param token
     * @param name
     * @param cardNum
     * @param bankId
     * @param openBank
     * @param msgWhat
     * @param handler
     */
    public static void addBankCard(Context context, String token, String name, String cardNum, String bankId, String openBank,
                                   int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        // name goes as real_name, cardNum as card_no, bankId as bank_id and openBank as open_bank.
        m.put("real_name", name);
        m.put("card_no", cardNum);
        m.put("bank_id", bankId);
        m.put("open_bank", openBank);

        SyncHttp.httpPost(context, "https://api.sample-host.example/User/addBankCard", m, BaseBean.class, msgWhat, handler);
    }

    /**
     * 系统消息
     * @param context
     * @param token
     * @param page
     * @param perPage
     * @param msgWhat
     * @param handler
     */
    public static void messageList(Context context, String token, String page, String perPage,
                                   int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        // page goes under p and perPage under perpage.
        m.put("p", "" + page);
        m.put("perpage", perPage);

        SyncHttp.httpPost(context, "https://api.sample-host.example/User/messageList", m, SystemMsgBean.class, msgWhat, handler);
    }

    /**
     * 收藏列表-动态
     * @param context
     * @param token
     * @param type
     * @param p
     * @param perpage
     */
    public static void getCollectForumList(Context context, String token, String type, String p, String perpage
            , int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        // getCollectList is shared by six methods that differ only in type and bean class. The
        // bean passed here has to fit the items the server returns for the given type.
        m.put("type", type);
        m.put("p", "" + p);
        m.put("perpage", perpage);

        SyncHttp.httpPost(context, "https://api.sample-host.example/User/getCollectList", m, ForumListBean.class, msgWhat, handler);
    }

    /**
     * 收藏列表-商品
     * @param context
     * @param token
     * @param type
     * @param p
     * @param perpage
     */
    public static void getCollectGoodsList(Context context, String token, String type, String p, String perpage
            , int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        // The endpoint is the same as getCollectForumList, and the reply is read into
        // GoodsListBean. type must select goods for that bean to fit.
        m.put("type", type);
        m.put("p", "" + p);
        m.put("perpage", perpage);

        SyncHttp.httpPost(context, "https://api.sample-host.example/User/getCollectList", m, GoodsListBean.class, msgWhat, handler);
    }

    /**
     * 订单列表
     * @param context
     * @param token
     * @param status
     * @param type
     * @param p
     * @param perpage
     * @param msgWhat
     * @param handler
     */
    public static void orderList(Context context, String token, String status, String type, String p, String perpage
            , int msgWhat, Handler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        m.put("status", status);
        m.put("type", type);
        m.put("p", "" + p);
        m.put("perpage", perpage);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Goods/orderList", m, OrderListBean.class, msgWhat, handler);
    }

    /**
     * 前台取消订单
     * @param context
     * @param token
     * @param orderNo
     * @param msgWhat
     * @param handler
     */
    public static void cancelOrder(Context context, String token, String orderNo, int msgWhat, Handler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        // orderNo goes under order_no. The other order calls also put their order number, whether
        // named sn or orderNo, under this key.
        m.put("order_no", orderNo);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Goods/cancelOrder", m, BaseBean.class, msgWhat, handler);
    }

    /**
     * 提醒发货
     * @param context
     * @param token
     * @param sn
     * @param msgWhat
     * @param handler
     */
    public static void tipsSendGoods(Context context, String token, String sn, int msgWhat, Handler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        // sn goes under order_no.
        m.put("order_no", sn);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Goods/tipsSendGoods", m, BaseBean.class, msgWhat, handler);
    }

    /**
     * 确认收货
     * @param context
     * @param token
     * @param orderNo
     * @param msgWhat
     * @param handler
     */
    public static void confirmReceive(Context context, String token, String orderNo, int msgWhat, Handler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        m.put("order_no", orderNo);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Goods/confirmReceive", m, BaseBean.class, msgWhat, handler);
    }

    /**
     * 申请售后
     * @param context
     * @param token
     * @param orderNo
     * @param reason
     * @param pic
     * @param msgWhat
     * @param handler
     */
    public static void applyRefund(Context context, String token, String orderNo, String reason, String pic, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        m.put("order_no", orderNo);
        m.put("reason", reason);
        // imgs is left out when pic is blank, while reason is always sent.
        if(TextUtil.isValidate(pic))
            m.put("imgs", pic);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Goods/applyRefund", m, BaseBean.class, msgWhat, handler);
    }

    /**
     * 查看物流
     * @param context
     * @param token
     * @param sn
     * @param msgWhat
     * @param handler
     */
    public static void deliverDetail(Context context, String token, String sn, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        // sn goes under order_no, and the reply is read into DeliverDetailBean.
        m.put("order_no", sn);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Goods/deliverDetail", m, DeliverDetailBean.class, msgWhat, handler);
    }

    /**
     * 订单详情
     * @param context
     * @param token
     * @param sn
     * @param type
     * @param msgWhat
     * @param handler
     */
    public static void orderDetail(Context context, String token, String sn, String type, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        m.put("order_no", sn);
        // type is always sent along with order_no.
        m.put("type", type);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Goods/orderDetail", m, OrderDetailBean.class, msgWhat, handler);
    }

    /**
     * 获取商品分类
     * @param context
     * @param token
     * @param pid /	上级ID
     * @param msgWhat
     * @param handler
     */
    public static void goodsTypeList(Context context, String token, String pid, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        // pid is always sent, even when blank.
        m.put("pid", pid);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Goods/goodsTypeList", m, GoodsTypeBean.class, msgWhat, handler);
    }
    
    /**
     * 发布商品
     * @param context
     * @param token
     * @param unitId
     * @param typeId
     * @param address
     * @param goodsName
     * @param price
     * @param stock
     * @param iconJson
     * @param description
     * @param msgWhat
     * @param handler
     */
    public static void addGoods(Context context, String token, String unitId, String typeId, String address, String goodsName, String price, String stock, String iconJson,
                                String description, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        // Keys differ from the parameter names: unitId goes as type, typeId as sub_type, stock as
        // rest_no, iconJson as imgs, description as intro.
        m.put("type", unitId);
        m.put("sub_type", typeId);
        m.put("address", address);
        m.put("name", goodsName);
        m.put("price", price);
        m.put("rest_no", stock);
        m.put("imgs", iconJson);
        m.put("intro", description);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Goods/addGoods", m, BaseBean.class, msgWhat, handler);
    }

    /**
     * 添加直播
     * @param context
     * @param token
     * @param title
     * @param liveType /直播类型
     * @param price
     * @param img
     * @param startTime
     * @param unitId /机构ID
     * @param orgId /小组ID
     * @param msgWhat
     * @param handler
     */
    public static void addLive(Context context, String token, String title, String liveType, String price, String img,
                               String startTime, String unitId, String orgId, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        // Every field is always sent. liveType goes as live_type and orgId as org_id, and the
        // reply is read into AddLiveBean.
        m.put("token", token);
        m.put("title", title);
        m.put("live_type", liveType);
        m.put("price", price);
        m.put("img", img);
        m.put("start_time", startTime);
        m.put("unit_id", unitId);
        m.put("org_id", orgId);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Live/addLive", m, AddLiveBean.class, msgWhat, handler);
    }

    /**
     * 添加机构
     * @param context
     * @param token
     * @param typeId /机构类型ID
     * @param name /机构名称
     * @param iconPath /机构图片
     * @param intro /机构简介
     * @param msgWhat
     * @param handler
     */
    public static void addUnit(Context context, String token, String typeId, String name, String iconPath
            , String intro, String address, String lat, String lon, String site, String contact, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        // typeId goes as cate_id and iconPath as imgs. lat and lon are sent as given, without the
        // validity check that getUnitList applies to them.
        m.put("cate_id", typeId);
        m.put("name", name);
        m.put("imgs", iconPath);
        m.put("intro", intro);
        m.put("address", address);
        m.put("lat", lat);
        m.put("lon", lon);
        m.put("site", site);
        m.put("contact", contact);

        SyncHttp.httpPost(context, "https://api.sample-host.example/User/addUnit", m, BaseBean.class, msgWhat, handler);
    }

    /**
     * 添加小组
     * @param context
     * @param token
     * @param unitId /机构ID
     * @param name /小组名称
     * @param icon /小组头像
     * @param msgWhat
     * @param handler
     */
    public static void addOrg(Context context, String token, String unitId, String name, String icon, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        m.put("unit_id", unitId);
        m.put("name", name);
        // icon goes under the singular key img.
        m.put("img", icon);

        SyncHttp.httpPost(context, "https://api.sample-host.example/User/addOrg", m, BaseBean.class, msgWhat, handler);
    }

    /**
     * 加入小组
     * @param context
     * @param token
     * @param orgId
     * @param msgWhat
     * @param handler
     */
    public static void joinOrg(Context context, String token, String orgId, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        m.put("org_id", orgId);

        SyncHttp.httpPost(context, "https://api.sample-host.example/User/joinOrg", m, BaseBean.class, msgWhat, handler);
    }

    /**
     * 用户的机构列表
     * @param context
     * @param token
     * @param name
     * @param p
     * @param perpage
     * @param msgWhat
     * @param handler
     */
    public static void userUnitList(Context context, String token, String name, String p, String perpage, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        if(TextUtil.isValidate(name))
            m.put("name", name);
        m.put("p", "" + p);
        m.put("perpage", perpage);

        SyncHttp.httpPost(context, "https://api.sample-host.example/User/userUnitList", m, UnitListBean.class, msgWhat, handler);
    }

    /**
     * 退出机构
     * @param context
     * @param token
     * @param unitId
     * @param msgWhat
     * @param handler
     */
    public static void exitUnit(Context context, String token, String unitId, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        // unitId goes as unit_id.
        m.put("unit_id", unitId);

        SyncHttp.httpPost(context, "https://api.sample-host.example/User/exitUnit", m, BaseBean.class, msgWhat, handler);
    }

    /**
     * 加入机构
     * @param context
     * @param token
     * @param unitId /机构ID
     * @param msgWhat
     * @param handler
     */
    public static void joinUnit(Context context, String token, String unitId, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        // unitId goes as unit_id.
        m.put("unit_id", unitId);

        SyncHttp.httpPost(context, "https://api.sample-host.example/User/joinUnit", m, BaseBean.class, msgWhat, handler);
    }

    /**
     * 留言
     * @param context
     * @param token
     * @param des
     * @param msgWhat
     * @param handler
     */
    public static void feedback(Context context, String token, String des, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        m.put("content", des);

        SyncHttp.httpPost(context, "https://api.sample-host.example/User/feedback", m, BaseBean.class, msgWhat, handler);
    }

    /**
     * 退款
     * @param context
     * @param token
     * @param sn
     * @param type
     * @param msgWhat
     * @param handler
     */
    public static void doRefund(Context context, String token, String sn, String type, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        m.put("order_no", sn);
        // type goes under the key refund_status.
        m.put("refund_status", type);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Goods/doRefund", m, BaseBean.class, msgWhat, handler);
    }

    /**
     * 我评论的文章列表
     * @param context
     * @param token
     * @param p
     * @param perpage
     * @param msgWhat
     * @param handler
     */
    public static void commentedPostList(Context context, String token, String p, String perpage, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        m.put("p", "" + p);
        m.put("perpage", perpage);

        SyncHttp.httpPost(context, "https://api.sample-host.example/User/commentedPostList", m, ForumListBean.class, msgWhat, handler);
    }

    /**
     * 我发布的文章列表
     * @param context
     * @param token
     * @param p
     * @param perpage
     * @param msgWhat
     * @param handler
     */
    public static void postList(Context context, String token, String p, String perpage, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        m.put("p", "" + p);
        m.put("perpage", perpage);

        SyncHttp.httpPost(context, "https://api.sample-host.example/User/postList", m, ForumListBean.class, msgWhat, handler);
    }

    /**
     * 我的招聘列表
     * @param context
     * @param token
     * @param has_apply
     * @param p
     * @param perpage
     * @param msgWhat
     * @param handler
     */
    public static void myJobList(Context context, String token, String has_apply, String p, String perpage, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        // has_apply is left out of the map when blank.
        if(TextUtil.isValidate(has_apply))
            m.put("has_apply", has_apply);
        m.put("p", "" + p);
        m.put("perpage", perpage);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Job/myJobList", m, JobListBean.class, msgWhat, handler);
    }

    /**
     * 论坛列表
     * @param context
     * @param token
     * @param p
     * @param perpage
     * @param msgWhat
     * @param handler
     */
    public static void myForumList(Context context, String token, String p, String perpage, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        m.put("p", "" + p);
        m.put("perpage", perpage);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Forum/myForumList", m, CommunityListBean.class, msgWhat, handler);
    }

    /**
     * 我的短视频
     * @param context
     * @param token
     * @param p
     * @param perpage
     * @param msgWhat
     * @param handler
     */
    public static void myVideoList(Context context, String token, String p, String perpage, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        m.put("p", "" + p);
        m.put("perpage", perpage);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Video/myVideoList", m, SmallVideoBean.class, msgWhat, handler);
    }

    /**
     * 商品留言列表
     * @param context
     * @param token
     * @param p
     * @param perpage
     * @param msgWhat
     * @param handler
     */
    public static void goodsMsgList(Context context, String token, String p, String perpage, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        m.put("p", "" + p);
        m.put("perpage", perpage);

        SyncHttp.httpPost(context, "https://api.sample-host.example/User/goodsMsgList", m, LeaveMsgBean.class, msgWhat, handler);
    }

    /**
     * 支付订单
     * @param context
     * @param sn
     * @param type
     * @param msgWhat
     * @param handler
     */
    public static void payOrder(Context context, String token, String sn, String type, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        m.put("order_no", sn);
        // sn goes as order_no and type as pay_type. The reply is read into PayBean.
        m.put("pay_type", type);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Goods/payOrder", m, PayBean.class, msgWhat, handler);
    }

    //发布文章
    public static void addPost(Context context, String token, String unitId, String groupId, String type, String content_type, String title, String content, String imgProjson, String video, String video_preview, String ad_img,int msgWhat, MyHandler handler) {
        // unitId goes as unit_id, groupId as org_id, type as post_type and title as name. Media
        // fields are left out when blank.
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        m.put("unit_id", unitId);
        m.put("org_id", groupId);
        m.put("post_type", type);
        m.put("content_type", content_type);
        m.put("name", title);
        m.put("content", content);
        if (TextUtil.isValidate(imgProjson))
            m.put("imgs", imgProjson);
        if(TextUtil.isValidate(video))
            m.put("video", video);
        if(TextUtil.isValidate(video_preview))
            m.put("video_preview", video_preview);
        if(TextUtil.isValidate(ad_img))
            m.put("ad_img", ad_img);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Post/addPost", m, BaseBean.class, msgWhat, handler);
    }


    /**
     * 账务列表
     * @param context
     * @param token  用户token
     * @param p  页码
     * @param perpage  每页显示
     * @param TYPE
     * @param mMyHandler
     */
    public static void moneyLogList(Context context, String token, String p, String perpage, int TYPE, MyHandler mMyHandler) {
        Map<String, String> m = new HashMap<>();
        m.put("token",token);
        m.put("p",""+p);
        m.put("perpage",perpage);

        // TYPE is the message code handed to httpPost, not a request field.
        SyncHttp.httpPost(context, "https://api.sample-host.example/User/moneyLogList", m, MoneyLogBean.class, TYPE, mMyHandler);
    }

    /**
     * 提现列表
     * @param context
     * @param token  用户token
     * @param p  页码
     * @param perpage  每页显示
     * @param TYPE
     * @param mMyHandler
     */
    public static void txLogList(Context context, String token, String p, String perpage, int TYPE, MyHandler mMyHandler) {
        Map<String, String> m = new HashMap<>();
        m.put("token",token);
        m.put("p",""+p);
        m.put("perpage",perpage);

        // TYPE is the message code handed to httpPost, not a request field.
        SyncHttp.httpPost(context, "https://api.sample-host.example/User/txLogList", m, TxLogBean.class, TYPE, mMyHandler);
    }

    /**
     * 举报列表
     */
    public static void report(Context context, String token, String type, String p, String perpage
            , int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        m.put("type", type);
        m.put("p", "" + p);
        m.put("perpage", perpage);

        // Posts to getReportList: type "1" items are posts (ForumListBean), type "2" goods (GoodsListBean).
        SyncHttp.httpPost(context, "https://api.sample-host.example/User/getReportList", m, (Class<?>) ("2".equals(type) ? GoodsListBean.class : ForumListBean.class), msgWhat, handler);
    }

    /**
     * "我要合作"提交
     * @param context
     * @param token
     * @param name
     * @param phone
     * @param cooperationType
     * @param content
     * @param type
     * @param msgWhat
     */
    public static void cooperation(Context context, String token, String name, String phone, String cooperationType,
                                   String content, String type, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        m.put("real_name", name);
        m.put("phone", phone);
        // cooperationType goes under the key title.
        m.put("title", cooperationType);
        m.put("content", content);
        m.put("type", type);

        SyncHttp.httpPost(context, "https://api.sample-host.example/User/cooperation", m, BaseBean.class, msgWhat, handler);
    }

    /**
     * 商品留言详情
     * @param context
     * @param token
     * @param goodsId
     * @param toUid
     * @param p
     * @param perpage
     * @param msgWhat
     * @param handler
     */
    public static void goodsMsgDetail(Context context, String token, String goodsId, String toUid, String p, String perpage, int msgWhat, MyHandler handler){
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        m.put("goods_id", goodsId);
        // goodsId goes as goods_id and toUid as to_uid. The reply is read into GoodsMsgDetailBean.
        m.put("to_uid", toUid);
        m.put("p", "" + p);
        m.put("perpage", perpage);

        SyncHttp.httpPost(context, "https://api.sample-host.example/User/goodsMsgDetail", m, GoodsMsgDetailBean.class, msgWhat, handler);
    }

    //全局设置
    public static void getSetting(Context context, String fields, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        // fields is always sent, and the reply is read into SetBean.
        m.put("fields", fields);
        SyncHttp.httpPost(context, "https://api.sample-host.example/Index/getSetting", m, SetBean.class,msgWhat,handler);
    }

    /**
     * 缴纳保证金
     * @param context
     * @param token
     * @param liveId
     * @param payType
     * @param msgWhat
     * @param handler
     */
    public static void payLiveDeposit(Context context, String token, String liveId, String payType
            , int msgWhat, MyHandler handler){
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        m.put("live_id", liveId);
        m.put("pay_type", payType);

        // The reply is read into PayBean, the same as buyLiveRoom, and liveId goes as live_id.
        SyncHttp.httpPost(context, "https://api.sample-host.example/Live/payLiveDeposit", m, PayBean.class, msgWhat, handler);
    }

    /**
     * 直播间购买
     * @param context
     * @param token
     * @param liveId
     * @param payType
     * @param msgWhat
     * @param handler
     */
    public static void buyLiveRoom(Context context, String token, String liveId, String payType
            , int msgWhat, MyHandler handler){
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        m.put("live_id", liveId);
        m.put("pay_type", payType);

        // Sends the same keys as payLiveDeposit to a different path.
        SyncHttp.httpPost(context, "https://api.sample-host.example/Live/buyLiveRoom", m, PayBean.class, msgWhat, handler);
    }

    /**
     * 测试商城付款成功接口
     * @param context
     * @param token
     * @param sn
     * @param msgWhat
     * @param handler
     */
    public static void testPaySucc(Context context, String token, String sn , int msgWhat, MyHandler handler){
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        m.put("order_no", sn);

        SyncHttp.httpPost(context, "https://api.sample-host.example/User/testPaySucc", m, BaseBean.class, msgWhat, handler);
    }

    /**
     * 商城订单填写物流
     * @param context
     * @param token
     * @param sn
     * @param express
     * @param expressNo
     * @param msgWhat
     * @param handler
     */
    public static void deliverGoods(Context context, String token, String sn, String express, String expressNo , int msgWhat, MyHandler handler){
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        m.put("order_no", sn);
        // sn goes as order_no and expressNo as express_no.
        m.put("express", express);
        m.put("express_no", expressNo);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Goods/deliverGoods", m, BaseBean.class, msgWhat, handler);
    }

    /**
     * 商城订单延迟收货
     * @param context
     * @param token
     * @param sn
     * @param msgWhat
     * @param handler
     */
    public static void delayConfirm(Context context, String token, String sn, int msgWhat, MyHandler handler){
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        // sn goes under order_no.
        m.put("order_no", sn);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Goods/delayConfirm", m, BaseBean.class, msgWhat, handler);
    }

    /**
     * 机构详情
     * @param context
     * @param unitId
     * @param token
     * @param msgWhat
     * @param handler
     */
    public static void unitDetail(Context context, String unitId, String token, int msgWhat, MyHandler handler){
        Map<String, String> m = new HashMap<>();
        m.put("id", unitId);
        // id comes from unitId, and token is always sent here, even when blank.
        m.put("token", token);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Index/unitDetail", m, UnitDetailBean.class, msgWhat, handler);
    }

    /**
     * 添加商品留言
     * @param context
     * @param token
     * @param goodsId
     * @param toUid
     * @param content
     * @param msgWhat
     * @param handler
     */
    public static void addGoodsMsg(Context context, String token, String goodsId, String toUid, String content, int msgWhat, MyHandler handler){
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        m.put("goods_id", goodsId);
        // Uses the same goods_id and to_uid keys as goodsMsgDetail.
        m.put("to_uid", toUid);
        m.put("content", content);

        SyncHttp.httpPost(context, "https://api.sample-host.example/User/addGoodsMsg", m, BaseBean.class, msgWhat, handler);
    }

    /**
     * 货品列表
     * @param context
     * @param token
     * @param p
     * @param perpage
     * @param msgWhat
     * @param handler
     */
    public static void goodsList(Context context, String token, String p, String perpage, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        m.put("p", "" + p);
        m.put("perpage", perpage);

        SyncHttp.httpPost(context, "https://api.sample-host.example/User/goodsList", m, GoodsListBean.class, msgWhat, handler);
    }

    /**
     * 删除商品
     * @param context
     * @param token
     * @param id
     * @param msgWhat
     * @param handler
     */
    public static void delGoods(Context context, String token, String id, int msgWhat, MyHandler handler){
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        m.put("id", id);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Goods/delGoods", m, BaseBean.class, msgWhat, handler);
    }

    /**
     * 我的直播间
     * @param context
     * @param token
     * @param type
     * @param cateId
     * @param p
     * @param perpage
     * @param TYPE_LIVE_LIST
     * @param mMyHandler
     */
    public static void liveList(Context context, String token, String type, String cateId, String p, String perpage, int TYPE_LIVE_LIST, MyHandler mMyHandler){
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        m.put("type", type);
        m.put("cate_id", cateId);
        m.put("p", "" + p);
        m.put("perpage", perpage);

        // TYPE_LIVE_LIST is the message code, not a request field. Unlike getLiveList, type and
        // cate_id are always sent here, even when blank.
        SyncHttp.httpPost(context, "https://api.sample-host.example/User/liveList", m, LiveListBean.class, TYPE_LIVE_LIST, mMyHandler);
    }

    /**
     * 购物车添加
     * @param context
     * @param token
     * @param goodsId
     * @param goodsNum
     * @param TYPE
     * @param mMyHandler
     */
    public static void addToCart(Context context, String token, String goodsId, String goodsNum, int TYPE, MyHandler mMyHandler){
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        m.put("goods_id", goodsId);
        m.put("number", goodsNum);

        // goodsNum goes under number as text. TYPE is the message code, not a request field.
        SyncHttp.httpPost(context, "https://api.sample-host.example/Goods/addToCart", m, BaseBean.class, TYPE, mMyHandler);
    }

    /**
     * 商品评论
     * @param context
     * @param token
     * @param sn
     * @param goods_json
     * @param TYPE
     * @param mMyHandler
     */
    public static void commentGoods(Context context, String token, String sn, String goods_json, int TYPE, MyHandler mMyHandler){
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        m.put("order_no", sn);
        // goods_json is pre-built JSON text and goes unchanged under comment_json. This method
        // does no encoding.
        m.put("comment_json", goods_json);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Goods/commentGoods", m, BaseBean.class, TYPE, mMyHandler);
    }

    /**
     * 订单投诉
     * @param context
     * @param token
     * @param complaintContent
     * @param customerService
     * @param imgProjson
     * @param sn
     * @param TYPE
     * @param mMyHandler
     */
    public static void complaintOrder(Context context, String token, String type, String complaintContent, String customerService, String imgProjson, String sn, int TYPE, MyHandler mMyHandler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        m.put("type", type);
        m.put("content", complaintContent);
        // customerService goes under phone. type and order_no are always sent, and imgs only when
        // imgProjson is valid.
        m.put("phone", customerService);
        if(TextUtil.isValidate(imgProjson))
            m.put("imgs", imgProjson);
        m.put("order_no", sn);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Goods/complaintOrder", m, BaseBean.class, TYPE, mMyHandler);
    }

    /**
     * 进入直播间
     */
    public static void inLiveRoom(Context context, String token, String roomId, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        // roomId goes as live_id, and the reply is read into LiveListBean.
        m.put("live_id", roomId);
        SyncHttp.httpPost(context, "https://api.sample-host.example/Live/inLiveRoom", m, LiveListBean.class, msgWhat, handler);
    }

    /**
     * 第三方登陆
     * @param context
     * @param device_id
     * @param openid
     * @param openid_type
     * @param nickname
     * @param sex
     * @param avatar
     * @param msgWhat
     * @param handler
     */
    public static void thirdLogin(Context context, String device_id, String openid, String openid_type, String nickname,
                                  String sex, String avatar, int msgWhat, Handler handler) {
        Map<String, String> m = new HashMap<>();
        // Sends no token. openid, openid_type, nickname and avatar are always present, while sex
        // and device_id are left out when blank.
        m.put("openid", openid);
        m.put("openid_type", openid_type);
        m.put("nickname", nickname);
        if(TextUtil.isValidate(sex))
            m.put("sex", sex);
        m.put("avatar", avatar);
        if(TextUtil.isValidate(device_id))
            m.put("device_id", device_id);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Index/thirdLogin", m, UserBean.class, msgWhat, handler);
    }

    /**
     * 提交提现
     * @param context
     * @param token
     * @param bank_card_id 银行卡id
     * @param money 金额
     * @param msgWhat
     * @param handler
     */
    public static void tx(Context context, String token, String bank_card_id, String money, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        m.put("bank_card_id", bank_card_id);
        // money is sent as text exactly as given, so any formatting is the caller's job.
        m.put("money", money);

        SyncHttp.httpPost(context, "https://api.sample-host.example/User/tx", m, BaseBean.class, msgWhat, handler);
    }

    /**
     * 用户信息
     * @param context
     * @param token
     * @param msgWhat
     * @param handler
     */
    public static void userInfo(Context context, String token, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);

        SyncHttp.httpPost(context, "https://api.sample-host.example/User/userInfo", m, UserBean.class, msgWhat, handler);
    }

    /**
     * 删除文章评论
     * @param context
     * @param token
     * @param id
     * @param msgWhat
     * @param handler
     */
    public static void delPostComment(Context context, String token, String id, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        m.put("id", id);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Post/delPostComment", m, BaseBean.class, msgWhat, handler);
    }

    /**
     * 删除视频评论
     * @param context
     * @param token
     * @param id
     * @param msgWhat
     * @param handler
     */
    public static void delVideoComment(Context context, String token, String id, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        m.put("id", id);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Video/delVideoComment", m, BaseBean.class, msgWhat, handler);
    }

    /**
     * 文章详情
     * @param context
     * @param id 文章id
     * @param msgWhat
     * @param handler
     */
    public static void articleDetail(Context context, String id, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("id", id);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Index/articleDetail", m, ArticleDetailBean.class, msgWhat, handler);
    }

    /**
     * 福利申请表单
     * @param context
     * @param token
     * @param msgWhat
     * @param handler
     */
    public static void welfareApply(Context context, String token, String realname, String id_card, String city,
                                    String address, String age, String sex, String contact, String wx,
                                    String use, String detail, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        m.put("real_name", realname);
        m.put("id_card", id_card);
        m.put("city", city);
        m.put("address", address);
        m.put("age", age);
        m.put("sex", sex);
        m.put("contact", contact);
        // wx goes under the key wechat here, while addResume and editResume send it as wx.
        m.put("wechat", wx);
        m.put("use", use);
        m.put("detail", detail);

        SyncHttp.httpPost(context, "https://api.sample-host.example/User/welfareApply", m, BaseBean.class, msgWhat, handler);
    }

    /**
     * Sends the same phone, code and password keys as forgetPassword, plus token, and reads the
     * reply into UserBean.
     */
    public static void modifyPwd(Context context, String token, String phone, String code, String pwd, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        m.put("phone", phone);
        m.put("code", code);
        m.put("password", pwd);

        SyncHttp.httpPost(context, "https://api.sample-host.example/User/modifyPwd", m, UserBean.class, msgWhat, handler);
    }

    public static void followLiveRoom(Context context, String token, String state, String live_id, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        // state goes under the key status.
        m.put("status", state);
        m.put("live_id", live_id);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Live/followLiveRoom", m, BaseBean.class, msgWhat, handler);
    }

    public static void unfinishedOrderCount(Context context, String token, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Goods/unfinishedOrderCount", m, OrderNumBean.class, msgWhat, handler);
    }

    public static void startLive(Context context, String token, String live_id, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        m.put("live_id", live_id);

        // The reply is read into StartLiveBean. The other live-room calls expect only a BaseBean,
        // except livePeopleNo, which uses PeopleNoBean.
        SyncHttp.httpPost(context, "https://api.sample-host.example/Live/startLive", m, StartLiveBean.class, msgWhat, handler);
    }

    public static void unReadMsgCount(Context context, String token, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);

        SyncHttp.httpPost(context, "https://api.sample-host.example/User/unReadMsgCount", m, UnReadMsgCountBean.class, msgWhat, handler);
    }

    public static void endLive(Context context, String token, String live_id, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        m.put("live_id", live_id);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Live/endLive", m, BaseBean.class, msgWhat, handler);
    }

    public static void outLiveRoom(Context context, String token, String live_id, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        m.put("live_id", live_id);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Live/outLiveRoom", m, BaseBean.class, msgWhat, handler);
    }

    public static void livePeopleNo(Context context, String token, String live_id, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        m.put("live_id", live_id);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Live/livePeopleNo", m, PeopleNoBean.class, msgWhat, handler);
    }

    /**
     * 更新版本
     */
    public static void updateApp(Context context, int msgWhat, Handler handler) {
        // Sends an empty form, and the reply is read into VersionBean.
        Map<String, String> m = new HashMap<>();

        SyncHttp.httpPost(context, "https://api.sample-host.example/Index/updateApp", m, VersionBean.class, msgWhat, handler);
    }

    //发表视频
    public static void addVideo(Context context, String token, String unit_id, String name, String video, String preview_img, String time, int msgWhat, HttpCallback httpCallback) {
        // The reply is read into SmallVideoBean, the same bean used by the video lists.
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("unit_id", unit_id);
        map.put("name", name);
        map.put("video", video);
        map.put("preview_img", preview_img);
        map.put("time", time);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Video/addVideo", map, SmallVideoBean.class, msgWhat, httpCallback);
    }

    /**
     * 短视频列表
     * @param context
     * @param cate_id
     * @param p
     * @param perpage
     * @param msgWhat
     * @param httpCallback
     */
    public static void videoList(Context context, String cate_id, int p, String perpage, int msgWhat, HttpCallback httpCallback) {
        // cate_id is always sent, even when blank. This overload and the next post to the same
        // path.
        Map<String, String> map = new HashMap<>();

        map.put("cate_id", cate_id);
        map.put("p", p + "");
        map.put("perpage", perpage);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Index/videoList", map, SmallVideoBean.class, msgWhat, httpCallback);
    }
    //机构下的短视频列表
    public static void videoList(Context context, String cate_id, String unit_id, int p, String perpage, int msgWhat, HttpCallback httpCallback) {
        // Adds unit_id to the same videoList request, so filtering by unit is the only difference.
        Map<String, String> map = new HashMap<>();

        map.put("cate_id", cate_id);
        map.put("unit_id", unit_id);
        map.put("p", p + "");
        map.put("perpage", perpage);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Index/videoList", map, SmallVideoBean.class, msgWhat, httpCallback);
    }

    //视频详情
    public static void videoDetail(Context context, String token, String detail, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        m.put("id", detail);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Index/videoDetail", m, VideoDetailBean.class, msgWhat, handler);
    }

    public static void getVideoCommentList(Context context, String videoId, int p, String perpage, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        // Video comments are read into ForumCommentBean, the same bean used for post comments.
        m.put("video_id", videoId);
        m.put("p", "" + p);
        m.put("perpage", perpage);
        SyncHttp.httpPost(context, "https://api.sample-host.example/Index/getVideoCommentList", m, ForumCommentBean.class, msgWhat, handler);
    }

    public static void addVideoComment(Context context, String token, String post_id, String parent_id, String content, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        // post_id goes under video_id. parent_id is left out when blank, as in addPostComment.
        m.put("video_id", post_id);
        if (TextUtil.isValidate(parent_id))
            m.put("parent_id", parent_id);
        m.put("content", content);
        SyncHttp.httpPost(context, "https://api.sample-host.example/Video/addVideoComment", m, ForumCommentBean.class, msgWhat, handler);
    }

    /**
     * 招聘职位列表
     * @param context
     * @param pid
     * @param all
     * @param msgWhat
     * @param handler
     */
    public static void positionList(Context context, String pid, String all, int msgWhat, HttpCallback handler) {
        Map<String, String> m = new HashMap<>();
        // pid and all are always sent, even when blank.
        m.put("pid", pid);
        m.put("all", all);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Index/positionList", m, PostListBean.class, msgWhat, handler);
    }

    /**
     * 经验列表
     * @param context
     * @param msgWhat
     * @param handler
     */
    public static void experienceList(Context context, int msgWhat, HttpCallback handler) {
        // Sends an empty form.
        Map<String, String> m = new HashMap<>();

        SyncHttp.httpPost(context, "https://api.sample-host.example/Index/experienceList", m, ExperienceListBean.class, msgWhat, handler);
    }

    /**
     * 薪资列表
     * @param context
     * @param msgWhat
     * @param handler
     */
    public static void salaryList(Context context, int msgWhat, HttpCallback handler) {
        // Sends an empty form.
        Map<String, String> m = new HashMap<>();

        SyncHttp.httpPost(context, "https://api.sample-host.example/Index/salaryList", m, SalaryListBean.class, msgWhat, handler);
    }

    /**
     * 职位列表
     * @param context
     * @param unit_id 机构id
     * @param position_id 职位id
     * @param experience_id 经验id
     * @param salary_id 薪资id
     * @param province 省id
     * @param city 市id
     * @param region 区id
     * @param p
     * @param perpage
     * @param msgWhat
     * @param handler
     */
    public static void jobList(Context context, String unit_id, String position_id, String experience_id, String salary_id, String province,
                               String city, String region, int p, String perpage, int msgWhat, HttpCallback handler) {
        Map<String, String> m = new HashMap<>();

        // Every filter is optional and left out of the map when blank. p is an int, so p=1 goes as
        // "1".
        if (TextUtil.isValidate(unit_id)) {
            m.put("unit_id", unit_id);
        }
        if (TextUtil.isValidate(position_id)) {
            m.put("position_id", position_id);
        }
        if (TextUtil.isValidate(experience_id)) {
            m.put("experience_id", experience_id);
        }
        if (TextUtil.isValidate(salary_id)) {
            m.put("salary_id", salary_id);
        }
        if (TextUtil.isValidate(province)) {
            m.put("province", province);
        }
        if (TextUtil.isValidate(city)) {
            m.put("city", city);
        }
        if (TextUtil.isValidate(region)) {
            m.put("region", region);
        }
        m.put("p", "" + p);
        m.put("perpage", perpage);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Index/jobList", m, JobListBean.class, msgWhat, handler);
    }

    /**
     * 简历详情
     * @param context
     * @param token
     * @param id
     * @param msgWhat
     * @param handler
     */
    public static void resumeDetail(Context context, String token, String id, int msgWhat, HttpCallback handler) {
        Map<String, String> m = new HashMap<>();
        // Both token and id are optional here and left out of the map when blank.
        if (TextUtil.isValidate(token)) {
            m.put("token", token);
        }
        if (TextUtil.isValidate(id)) {
            m.put("id", id);
        }

        SyncHttp.httpPost(context, "https://api.sample-host.example/Index/resumeDetail", m, ResumeDetailBean.class, msgWhat, handler);
    }

    /**
     * 职位详情
     * @param context
     * @param token
     * @param id
     * @param msgWhat
     * @param handler
     */
    public static void jobDetail(Context context, String token, String id, int msgWhat, HttpCallback handler) {
        Map<String, String> m = new HashMap<>();
        if (TextUtil.isValidate(token)) {
            m.put("token", token);
        }
        // id is always sent, while token is only added when valid.
        m.put("id", id);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Index/jobDetail", m, JobDetailBean.class, msgWhat, handler);
    }

    /**
     * 收藏
     * @param context
     * @param token
     * @param id
     * @param type
     * @param status
     * @param msgWhat
     * @param handler
     */
    public static void userCollect(Context context, String token, String id, String type, String status, int msgWhat, HttpCallback handler) {
        // Uses the same endpoint and keys as the MyHandler overload of userCollect and differs
        // only in the callback type, so both must change together.
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        m.put("obj_id", id);
        m.put("type", type);
        m.put("status", status);

        SyncHttp.httpPost(context, "https://api.sample-host.example/User/collect", m, CollectBean.class, msgWhat, handler);
    }

    /**
     * 学历列表
     * @param context
     * @param msgWhat
     * @param handler
     */
    public static void degreeList(Context context, int msgWhat, HttpCallback handler) {
        // Sends an empty form.
        Map<String, String> m = new HashMap<>();

        SyncHttp.httpPost(context, "https://api.sample-host.example/Index/degreeList", m, DegreeListBean.class, msgWhat, handler);
    }

    /**
     * 添加招聘
     * @param context
     * @param token
     * @param unit_id
     * @param position_id
     * @param experience_id
     * @param degree_id
     * @param salary_id
     * @param province
     * @param city
     * @param region
     * @param address
     * @param content
     * @param msgWhat
     * @param handler
     */
    public static void addJob(Context context, String token, String unit_id, String position_id, String experience_id,
                              String degree_id, String salary_id, String province, String city, String region,
                              String address, String content, int msgWhat, HttpCallback handler) {
        Map<String, String> m = new HashMap<>();
        // Only unit_id is optional. All other job fields are always sent.
        m.put("token", token);
        if (TextUtil.isValidate(unit_id))
            m.put("unit_id", unit_id);
        m.put("position_id", position_id);
        m.put("experience_id", experience_id);
        m.put("degree_id", degree_id);
        m.put("salary_id", salary_id);
        m.put("province", province);
        m.put("city", city);
        m.put("region", region);
        m.put("address", address);
        m.put("content", content);
        SyncHttp.httpPost(context, "https://api.sample-host.example/Job/addJob", m, JobListBean.class, msgWhat, handler);
    }

    /**
     * 我的简历列表
     * @param context
     * @param token
     * @param p
     * @param perpage
     * @param msgWhat
     * @param handler
     */
    public static void myResumeList(Context context, String token, int p, String perpage, int msgWhat, HttpCallback handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        m.put("p", "" + p);
        m.put("perpage", perpage);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Job/myResumeList", m, ResumeListBean.class, msgWhat, handler);
    }

    /**
     * 简历列表
     * @param context
     * @param position_id
     * @param experience_id
     * @param salary_id
     * @param province
     * @param city
     * @param region
     * @param p
     * @param perpage
     * @param msgWhat
     * @param handler
     */
    public static void resumeList(Context context, String position_id, String experience_id, String salary_id,
                                  String province, String city, String region, int p, String perpage, int msgWhat, HttpCallback handler) {
        Map<String, String> m = new HashMap<>();

        // Filters are optional and left out of the map when blank, while p and perpage are always
        // sent.
        if (TextUtil.isValidate(position_id))
            m.put("position_id", position_id);
        if (TextUtil.isValidate(experience_id))
            m.put("experience_id", experience_id);
        if (TextUtil.isValidate(salary_id))
            m.put("salary_id", salary_id);
        if (TextUtil.isValidate(province))
            m.put("province", province);
        if (TextUtil.isValidate(city))
            m.put("city", city);
        if (TextUtil.isValidate(region))
            m.put("region", region);
        m.put("p", "" + p);
        m.put("perpage", perpage);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Index/resumeList", m, ResumeListBean.class, msgWhat, handler);
    }

    /**
     * 经历列表
     * @param context
     * @param token
     * @param id
     * @param msgWhat
     * @param handler
     */
    public static void undergoList(Context context, String token, String id, int msgWhat, HttpCallback handler) {
        Map<String, String> m = new HashMap<>();
        m.put("id", id);
        m.put("token", token);

        // Lives under the Index path but still sends token, and reads the reply into the nested
        // UndergoListBean.
        SyncHttp.httpPost(context, "https://api.sample-host.example/Index/undergoList", m, ResumeDetailBean.UndergoListBean.class, msgWhat, handler);
    }

    /**
     * 删除经历
     * @param context
     * @param token
     * @param id
     * @param msgWhat
     * @param handler
     */
    public static void delUndergo(Context context, String token, String id, int msgWhat, HttpCallback handler) {
        Map<String, String> m = new HashMap<>();
        m.put("id", id);
        m.put("token", token);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Job/delUndergo", m, BaseBean.class, msgWhat, handler);
    }

    /**
     * 添加经历
     * @param context
     * @param token
     * @param resume_id
     * @param company_name
     * @param position_id
     * @param start_time
     * @param end_time
     * @param content
     * @param msgWhat
     * @param handler
     */
    public static void addUndergo(Context context, String token, String resume_id, String company_name,
                                  String position_id, String start_time, String end_time, String content, int msgWhat, HttpCallback handler) {
        Map<String, String> m = new HashMap<>();
        // The reply is read into the nested ResumeDetailBean.UndergoListBean.
        m.put("resume_id", resume_id);
        m.put("company_name", company_name);
        m.put("position_id", position_id);
        m.put("start_time", start_time);
        m.put("end_time", end_time);
        m.put("content", content);
        m.put("token", token);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Job/addUndergo", m, ResumeDetailBean.UndergoListBean.class, msgWhat, handler);
    }

    /**
     * 删除简历
     * @param context
     * @param token
     * @param id
     * @param msgWhat
     * @param handler
     */
    public static void delResume(Context context, String token, String id, int msgWhat, HttpCallback handler) {
        Map<String, String> m = new HashMap<>();
        m.put("id", id);
        m.put("token", token);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Job/delResume", m, BaseBean.class, msgWhat, handler);
    }

    /**
     * 添加简历
     * @param context
     * @param token
     * @param realname
     * @param phone
     * @param avatar
     * @param experience_id 经验id
     * @param degree_id 学历
     * @param salary_id 薪资id
     * @param birth_date 出生日期
     * @param province 省
     * @param city 市
     * @param region 县区
     * @param sex 性别
     * @param qq qq
     * @param wx 微信
     * @param email 邮箱
     * @param wx_qr_code 二维码
     * @param certificate_photos 证书照片
     * @param msgWhat
     * @param handler
     */
    public static void addResume(Context context, String token, String realname, String phone, String avatar,
                                 String experience_id, String degree_id, String salary_id, String birth_date, String province, String city, String region,
                                 String sex, String qq, String wx, String email, String wx_qr_code, String certificate_photos, String is_public, int msgWhat, HttpCallback handler) {
        // Every field except is_public is left out of the map when blank, so an omitted field is
        // absent rather than sent empty.
        Map<String, String> m = new HashMap<>();
        if (TextUtil.isValidate(token))
            m.put("token", token);
        if (TextUtil.isValidate(realname))
            m.put("realname", realname);
        if (TextUtil.isValidate(phone))
            m.put("phone", phone);
        if (TextUtil.isValidate(avatar))
            m.put("avatar", avatar);
        if (TextUtil.isValidate(experience_id))
            m.put("experience_id", experience_id);
        if (TextUtil.isValidate(degree_id))
            m.put("degree_id", degree_id);
        if (TextUtil.isValidate(salary_id))
            m.put("salary_id", salary_id);
        if (TextUtil.isValidate(birth_date))
            m.put("birth_date", birth_date);
        if (TextUtil.isValidate(province))
            m.put("province", province);
        if (TextUtil.isValidate(city))
            m.put("city", city);
        if (TextUtil.isValidate(region))
            m.put("region", region);
        if (TextUtil.isValidate(sex))
            m.put("sex", sex);
        if (TextUtil.isValidate(qq))
            m.put("qq", qq);
        if (TextUtil.isValidate(wx))
            m.put("wx", wx);
        if (TextUtil.isValidate(email))
            m.put("email", email);
        if (TextUtil.isValidate(wx_qr_code))
            m.put("wx_qr_code", wx_qr_code);
        if (TextUtil.isValidate(certificate_photos))
            m.put("certificate_photos", certificate_photos);
        // is_public is always sent, even when blank or null.
        m.put("is_public", is_public);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Job/addResume", m, ResumeDetailBean.class, msgWhat, handler);
    }

    /**
     * 编辑简历
     * @param context
     * @param token
     * @param id
     * @param realname
     * @param phone
     * @param avatar
     * @param experience_id
     * @param degree_id
     * @param salary_id
     * @param birth_date
     * @param province
     * @param city
     * @param region
     * @param sex
     * @param qq
     * @param wx
     * @param email
     * @param wx_qr_code
     * @param certificate_photos
     * @param msgWhat
     * @param handler
     */
    public static void editResume(Context context, String token, String id, String realname, String phone, String avatar,
                                  String experience_id, String degree_id, String salary_id, String birth_date, String province, String city, String region,
                                  String sex, String qq, String wx, String email, String wx_qr_code, String certificate_photos, String is_public, int msgWhat, HttpCallback handler) {
        // Unlike addResume, every field is always put into the map, so blank or null values are
        // included as given.
        Map<String, String> m = new HashMap<>();
        m.put("id", id);
        m.put("token", token);
        m.put("realname", realname);
        m.put("phone", phone);
        m.put("avatar", avatar);
        m.put("experience_id", experience_id);
        m.put("degree_id", degree_id);
        m.put("salary_id", salary_id);
        m.put("birth_date", birth_date);
        m.put("province", province);
        m.put("city", city);
        m.put("region", region);
        m.put("sex", sex);
        m.put("qq", qq);
        m.put("wx", wx);
        m.put("email", email);
        m.put("wx_qr_code", wx_qr_code);
        m.put("certificate_photos", certificate_photos);
        m.put("is_public", is_public);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Job/editResume", m, ResumeDetailBean.class, msgWhat, handler);
    }

    /**
     * 帖子列表
     * @param context
     * @param orgId
     * @param p
     * @param perpage
     * @param msgWhat
     * @param handler
     */
    public static void forumList(Context context, String orgId, int p, String perpage, int msgWhat, HttpCallback handler){
        Map<String, String> m = new HashMap<>();
        // org_id is left out when blank.
        if (TextUtil.isValidate(orgId))
            m.put("org_id", orgId);
        m.put("p", "" + p);
        m.put("perpage", perpage);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Index/forumList", m, CommunityListBean.class, msgWhat, handler);
    }

    /**
     * 帖子评论列表
     * @param context
     * @param forumId /帖子id
     * @param p
     * @param perpage
     * @param msgWhat
     * @param handler
     */
    public static void getForumCommentList(Context context, String forumId, int p, String perpage, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        // forum_id is left out when blank, while p and perpage are always sent.
        if(TextUtil.isValidate(forumId))
            m.put("forum_id", forumId);
        m.put("p", "" + p);
        m.put("perpage", perpage);
        SyncHttp.httpPost(context, "https://api.sample-host.example/Index/getForumCommentList", m, CommunityCommentBean.class, msgWhat, handler);
    }

    /**
     * 删除帖子评论
     * @param context
     * @param token
     * @param id
     * @param msgWhat
     * @param handler
     */
    public static void delForumComment(Context context, String token, String id, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        m.put("id", id);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Forum/delForumComment", m, BaseBean.class, msgWhat, handler);
    }

    /**
     * 帖子详情
     * @param context
     * @param token
     * @param forumId
     * @param msgWhat
     * @param handler
     */
    public static void forumDetail(Context context, String token, String forumId, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        m.put("id", forumId);
        // token is always sent here, even when blank. The path segment ForumDetail starts with a
        // capital letter, unlike most paths here.
        SyncHttp.httpPost(context, "https://api.sample-host.example/Index/ForumDetail", m, CommunityDetailsBean.class, msgWhat, handler);
    }

    public static void addForumComment(Context context, String token, String forumId, String parent_comment_id,
                                       String commentText, String imgProjson, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        m.put("forum_id", forumId);
        // parent_comment_id goes as parent_id, and imgProjson as imgs. Both are left out when
        // blank.
        if(TextUtil.isValidate(parent_comment_id))
            m.put("parent_id", parent_comment_id);
        m.put("content", commentText);
        if(TextUtil.isValidate(imgProjson))
            m.put("imgs", imgProjson);
        SyncHttp.httpPost(context, "https://api.sample-host.example/Forum/addForumComment", m, CommunityCommentBean.class, msgWhat, handler);
    }

    /**
     * 发布帖子
     * @param context
     * @param token 用户token
     * @param orgId 小组id
     * @param title 标题
     * @param content 内容
     * @param msgWhat
     * @param handler
     */
    public static void addForum(Context context, String token, String orgId, String title, String content, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        m.put("org_id", orgId);
        m.put("name", title);
        m.put("content", content);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Forum/addForum", m, BaseBean.class, msgWhat, handler);
    }

    //发表文章
    public static void addPostV2(Context context, String token, String unitId, String postType, String title, String contentV2, String imgProjson, String adImg, String addSite, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        m.put("unit_id", unitId);
        m.put("post_type", postType);
        m.put("name", title);
        // contentV2 goes as content_v2. The parameter addSite is sent under ad_site, and the reply
        // is read into AddPostV2Bean.
        m.put("content_v2", contentV2);
        if (TextUtil.isValidate(imgProjson))
            m.put("imgs", imgProjson);
        if(TextUtil.isValidate(adImg))
            m.put("ad_img", adImg);
        if(TextUtil.isValidate(addSite))
            m.put("ad_site", addSite);
        SyncHttp.httpPost(context, "https://api.sample-host.example/Post/addPostV2", m, AddPostV2Bean.class, msgWhat, handler);
    }

    //待审核文章列表
    public static void checkPostList(Context context, String token, int p, String perpage, int msgWhat, HttpCallback httpCallback) {
        // Paging only, with the token. Items are read into ForumListBean.
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        m.put("p", "" + p);
        m.put("perpage", perpage);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Post/checkPostList", m, ForumListBean.class, msgWhat, httpCallback);
    }

    //购买文章广告
    public static void buyPostAd(Context context, String token, String postId, String payType, String adPrice, String adImgPath, String adSite, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        m.put("post_id", postId);
        m.put("pay_type", payType);
        // adPrice is always sent, while ad_img and ad_site are left out when blank. The reply is
        // read into PayBean, like the other payment calls.
        m.put("ad_price", adPrice);

        if (TextUtil.isValidate(adImgPath))
            m.put("ad_img", adImgPath);
        if (TextUtil.isValidate(adSite))
            m.put("ad_site", adSite);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Post/buyPostAd", m, PayBean.class, msgWhat, handler);
    }

    /**
     * 机构认证申请
     * @param context
     * @param token
     * @param avatarPath
     * @param unitId
     * @param userName
     * @param phone
     * @param typeId
     * @param identityId
     * @param identityZ
     * @param identityF
     * @param certificateNum
     * @param certificatePath
     * @param msgWhat
     * @param httpCallback
     */
    public static void applyUnitAuth(Context context, String token, String avatarPath, String unitId, String userName, String phone,
                                     String typeId, String identityId, String identityZ, String identityF,
                                     String certificateNum, String certificatePath, int msgWhat, HttpCallback httpCallback) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        m.put("unit_id", unitId);
        m.put("realname", userName);
        m.put("phone", phone);
        // typeId goes as type, identityZ as id_card_front_url, identityF as id_card_behind_url,
        // and userName as realname. Identity and certificate fields are left out of the map when
        // blank, while avatarPath is always sent.
        m.put("type", typeId);
        m.put("avatar", avatarPath);
        if (TextUtil.isValidate(identityId))
            m.put("id_no", identityId);
        if (TextUtil.isValidate(identityZ))
            m.put("id_card_front_url", identityZ);
        if (TextUtil.isValidate(identityF))
            m.put("id_card_behind_url", identityF);
        if (TextUtil.isValidate(certificateNum))
            m.put("certificate_no", certificateNum);
        if (TextUtil.isValidate(certificatePath))
            m.put("certificate_url", certificatePath);

        SyncHttp.httpPost(context, "https://api.sample-host.example/User/applyUnitAuth", m, BaseBean.class, msgWhat, httpCallback);
    }

    /**
     * 审核帖子
     * @param context
     * @param token
     * @param postId
     * @param checkStatus
     * @param msgWhat
     * @param handler
     */
    public static void checkPost(Context context, String token, String postId, String checkStatus, int msgWhat, MyHandler handler) {
        // postId goes as post_id and checkStatus as check_status.
        Map<String, String> m = new HashMap<>();
        m.put("token",token);
        m.put("post_id",postId);
        m.put("check_status",checkStatus);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Post/checkPost", m, BaseBean.class, msgWhat, handler);
    }

    /**
     * 收藏招聘
     * @param context
     * @param token
     * @param type
     * @param p
     * @param perpage
     * @param msgWhat
     * @param httpCallback
     */
    public static void getEnterCollectList(Context context, String token, String type, String p, String perpage, int msgWhat, HttpCallback httpCallback) {
        Map<String, String> map = new HashMap<>();
        // Shared getCollectList endpoint, with items read into JobListBean.
        map.put("token", token);
        map.put("type", type);
        map.put("p", p + "");
        map.put("perpage", perpage);

        SyncHttp.httpPost(context, "https://api.sample-host.example/User/getCollectList", map, JobListBean.class, msgWhat, httpCallback);
    }

    /**
     * 收藏简历
     * @param context
     * @param token
     * @param type
     * @param p
     * @param perpage
     * @param msgWhat
     * @param httpCallback
     */
    public static void getResumeCollectList(Context context, String token, String type, String p, String perpage, int msgWhat, HttpCallback httpCallback) {
        Map<String, String> map = new HashMap<>();
        // Shared getCollectList endpoint, with items read into ResumeListBean.
        map.put("token", token);
        map.put("type", type);
        map.put("p", p + "");
        map.put("perpage", perpage);

        SyncHttp.httpPost(context, "https://api.sample-host.example/User/getCollectList", map, ResumeListBean.class, msgWhat, httpCallback);
    }

    /**
     * 收藏视频
     * @param context
     * @param token
     * @param type
     * @param p
     * @param perpage
     * @param msgWhat
     * @param httpCallback
     */
    public static void getVideoCollectList(Context context, String token, String type, String p, String perpage, int msgWhat, HttpCallback httpCallback) {
        Map<String, String> map = new HashMap<>();
        // Shared getCollectList endpoint, with items read into SmallVideoBean.
        map.put("token", token);
        map.put("type", type);
        map.put("p", p + "");
        map.put("perpage", perpage);

        SyncHttp.httpPost(context, "https://api.sample-host.example/User/getCollectList", map, SmallVideoBean.class, msgWhat, httpCallback);
    }

    /**
     * 收藏论坛
     * @param context
     * @param token
     * @param type
     * @param p
     * @param perpage
     * @param msgWhat
     * @param httpCallback
     */
    public static void getCommunityCollectList(Context context, String token, String type, String p, String perpage, int msgWhat, HttpCallback httpCallback) {
        Map<String, String> map = new HashMap<>();
        // Shared getCollectList endpoint, with items read into CommunityListBean.
        map.put("token", token);
        map.put("type", type);
        map.put("p", p + "");
        map.put("perpage", perpage);

        SyncHttp.httpPost(context, "https://api.sample-host.example/User/getCollectList", map, CommunityListBean.class, msgWhat, httpCallback);
    }

    /**
     * 投递职位用户列表
     * @param context
     * @param token
     * @param jobId
     * @param p
     * @param perpage
     * @param msgWhat
     * @param handler
     */
    public static void applyJobList(Context context, String token, String jobId, String p, String perpage, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        m.put("job_id", jobId);
        m.put("p", p + "");
        m.put("perpage", perpage);

        // The reply is read into ResumeListBean, the same bean used by resumeList.
        SyncHttp.httpPost(context, "https://api.sample-host.example/Job/applyJobList", m, ResumeListBean.class, msgWhat, handler);
    }

    public static void delJob(Context context, String token, String id, int msgWhat, MyHandler handler) {
        // This method has no javadoc and sends only token and id.
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        m.put("id", id);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Job/delJob", m, BaseBean.class, msgWhat, handler);
    }

    /**
     * 关注
     * @param context
     * @param forumId
     * @param type
     * @param status
     * @param msgWhat
     * @param handler
     */
    public static void followForum(Context context, String token, String forumId, String type, String status, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        // forumId goes as obj_id. The path is User/follow and the reply is read into LikeBean, the
        // same bean userLike uses.
        m.put("obj_id", forumId);
        m.put("type", type);
        m.put("status", status);

        SyncHttp.httpPost(context, "https://api.sample-host.example/User/follow", m, LikeBean.class, msgWhat, handler);
    }

    /**
     * 投递简历
     * @param context
     * @param token
     * @param id
     * @param resumeId
     * @param msgWhat
     * @param httpCallback
     */
    public static void applyJob(Context context, String token, String id, String resumeId, int msgWhat, HttpCallback httpCallback) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        // id goes as job_id and resumeId as resume_id.
        m.put("job_id", id);
        m.put("resume_id", resumeId);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Job/applyJob", m, BaseBean.class, msgWhat, httpCallback);
    }

    /**
     * 过期文章列表
     * @param context
     * @param p
     * @param perpage
     * @param msgWhat
     * @param httpCallback
     */
    public static void expirePostList(Context context, int p, String perpage, int msgWhat, HttpCallback httpCallback) {
        // Sends no token, only paging.
        Map<String, String> m = new HashMap<>();
        m.put("p", p + "");
        m.put("perpage", perpage);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Index/expirePostList", m, ForumListBean.class, msgWhat, httpCallback);
    }

    public static void exitOrg(Context context, String token, String orgId, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        // orgId goes as org_id.
        m.put("org_id", orgId);

        SyncHttp.httpPost(context, "https://api.sample-host.example/User/exitOrg", m, BaseBean.class, msgWhat, handler);
    }

    /**
     * 删除直播
     * @param context
     * @param token
     * @param live_id
     * @param msgWhat
     * @param handler
     */
    public static void delLive(Context context, String token, String live_id, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        m.put("live_id", live_id);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Live/delLive", m, BaseBean.class, msgWhat, handler);
    }

    /**
     * 关注列表
     * @param context
     * @param token
     * @param type
     * @param p
     * @param perpage
     * @param msgWhat
     * @param handler
     */
    public static void getFollowList(Context context, String token, String type, String p, String perpage, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        m.put("type", type);
        m.put("p", p + "");
        m.put("perpage", perpage);

        // Follow lists are read into UnitListBean whatever type is passed.
        SyncHttp.httpPost(context, "https://api.sample-host.example/User/getFollowList", m, UnitListBean.class, msgWhat, handler);
    }

    /**
     * 点击文章广告
     * @param context
     * @param token
     * @param id
     * @param msgWhat
     * @param handler
     */
    public static void clickPostAd(Context context, String token, String id, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        m.put("post_id", id);

        // id goes as post_id, and the reply is read into PostAdBean.
        SyncHttp.httpPost(context, "https://api.sample-host.example/Post/clickPostAd", m, PostAdBean.class, msgWhat, handler);
    }

    /**
     * 绑定手机
     */
    public static void bindPhone(Context context, String token, String phone, String code, String password, int msgWhat, MyHandler handler) {
        // Sends the same phone, code and password keys as the password methods, plus token, and
        // expects only a BaseBean reply.
        Map<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("code", code);
        map.put("password", password);
        map.put("token", token);

        SyncHttp.httpPost(context, "https://api.sample-host.example/User/bindPhone", map, BaseBean.class, msgWhat, handler);
    }

    /**
     * 我的未过期文章列表
     */
    public static void myNoExpiredPostList(Context context, String token, String p, String perpage, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        m.put("p", "" + p);
        m.put("perpage", perpage);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Post/myNoExpiredPostList", m, ForumListBean.class, msgWhat, handler);
    }

    /**
     * 我的已过期文章列表
     */
    public static void myExpiredPostList(Context context, String token, String p, String perpage, int msgWhat, MyHandler handler) {
        Map<String, String> m = new HashMap<>();
        m.put("token", token);
        m.put("p", "" + p);
        m.put("perpage", perpage);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Post/myExpiredPostList", m, ForumListBean.class, msgWhat, handler);
    }

    /**
     * 编辑经历
     * @param context
     * @param token
     * @param id
     * @param company
     * @param position
     * @param startTime
     * @param endTime
     * @param desc
     * @param msgWhat
     * @param httpCallback
     */
    public static void editUndergo(Context context, String token, String id, String company, String position,
                                   String startTime, String endTime, String desc, int msgWhat, HttpCallback httpCallback) {
        Map<String, String> m = new HashMap<>();
        // No resume_id is sent: the entry is identified by its own id. The reply type matches
        // addUndergo.
        m.put("id", id);
        m.put("company_name", company);
        m.put("position_id", position);
        m.put("start_time", startTime);
        m.put("end_time", endTime);
        m.put("content", desc);
        m.put("token", token);

        SyncHttp.httpPost(context, "https://api.sample-host.example/Job/editUndergo", m, ResumeDetailBean.UndergoListBean.class, msgWhat, httpCallback);
    }
}
