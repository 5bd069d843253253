// Stand-in for the app's own API server: the reply beans' field lists (from ENDPOINTS.md section 6) and the typed shaping of rows into them.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Field specs: "name" is a String, "name:i" int, ":l" long, ":f" float, ":b" boolean, ":a" array, ":o" object (may be absent). */
final class Beans {
    static final String USER = "phone pwd password token openid openid_type nickname avatar sex age money address_id status create_time uid bind_org";
    static final String UNIT_LIST = "id name img visit_no uid distance";
    static final String UNIT_DETAIL = "id uid cate_id name contact imgs intro address site lon lat visit_no status auth create_time has_join:b follow_no";
    static final String ORG = "id unit_id name img has_join:b";
    static final String POST_LIST = "id uid unit_id org_id post_type content_type name content imgs video video_preview ad_img ad_title"
            + " visit_no is_recommend status create_time nickname org_name unit_name rd:i check_status";
    static final String POST_DETAIL = "id uid unit_id org_id post_type content_type name like:b collect:b content imgs video video_preview"
            + " ad_img ad_title visit_no is_recommend create_time comment_no like_no:i version:i nickname org_name unit_name unit_avatar"
            + " follow:b can_buy_ad:b follow_no:i ad_site need_money check_status pc_content content_v2:a";
    static final String REPLY = "id content create_time nickname avatar uid";
    static final String COMMENT = REPLY + " reply:a";
    static final String FORUM_COMMENT = REPLY + " imgs reply:a";
    static final String CONTENT = "text imgs:a";
    static final String THREAD_LIST = "id uid unit_id org_id name status create_time nickname avatar imgs:a";
    static final String THREAD_DETAIL = "id uid unit_id org_id name status create_time comment_no:i nickname avatar collect:b content:a";
    static final String VIDEO = "id uid cate_id unit_id org_id name preview_img video visit_no time create_time nickname org_name unit_name status like_no collect_no";
    static final String VIDEO_DETAIL = "id uid name preview_img video visit_no time create_time like_no:i collect_no collect:b like:b nickname"
            + " comment_no unit_id org_id unit_name org_name status cate_id unit_avatar";
    static final String LIVE = "uid title price deposit live_type img room_no pay_status people_no start_time end_time rest_time create_time"
            + " id type follow:b avatar need_buy:b need_money:f is_host:b";
    static final String ADD_LIVE = "uid title price deposit:f live_type img room_no pay_status people_no start_time end_time rest_time create_time id need_money:f";
    static final String START_LIVE = "id uid title price deposit live_type status is_refund img room_no people_no start_time end_time rest_time:l create_time avatar";
    static final String GOODS_LIST = "id name sub_type price imgs sub_type_name create_time";
    static final String GOODS_DETAIL = "id type sub_type address name price rest_no imgs intro status user:o collect:b create_time comment_no type_name comment:o";
    static final String GOODS_COMMENT = "id goods_id uid star imgs content create_time nickname avatar";
    static final String GUSER = "uid nickname avatar";
    static final String CART_ITEM = "id name price imgs number";
    static final String ORDER_ITEM = "id order_no goods_id name price img number create_time star content imgs:a returnamount seller_id nickName";
    static final String ORDER_LIST = "order_no goodsList:a user:o price status pay_type create_time";
    static final String ORDER_DETAIL = "id order_no uid goodsList:a seller_id real_name phone address zip_code description price pay_type status"
            + " pay_time last_confirm_time tips_times delay_times create_time refund:o user:o";
    static final String REFUND = "order_no refund_no price reason imgs create_time";
    static final String ADDRESS = "id uid real_name phone city address zip_code is_default create_time";
    static final String PAY = "pay appid noncestr packages partnerid prepayid timestamp sign";
    static final String DELIVER = "id order_no express express_no create_time";
    static final String BANK_CARD = "id uid bank_id type real_name card_no open_bank create_time img bank_name";
    static final String BANK = "id bank_name img create_time";
    static final String MONEY_LOG = "id order_no uid money current_money note create_time";
    static final String TX_LOG = "id uid real_name bank_name card_no open_bank money current_money status create_time";
    static final String JOB_LIST = "id position_name degree_name salary_name experience_name unit_name province city region create_time";
    static final String JOB_DETAIL = "id uid position_id experience_id degree_id salary_id province city region address content status create_time"
            + " has_apply:b collect:b salary_name experience_name position_name degree_name nickname avatar unit_name unit_id";
    static final String RESUME_LIST = "id resume_id realname avatar salary_name experience_name position_name create_time email phone qq wx_qr_code";
    static final String RESUME_DETAIL = "id uid realname phone qq wx avatar wx_qr_code certificate_photos sex experience_id degree_id position_id"
            + " birth_date salary_id province city region is_public create_time degree_name position_name experience_name salary_name email"
            + " undergo_list:a collect:b";
    static final String UNDERGO = "id company_name position_id start_time end_time content uid resume_id create_time position_name";
    static final String CATE = "id name sort create_time";
    static final String GOODS_TYPE = "id pid name sort";
    static final String POSITION = "id name pid sort children:a";
    static final String DICT = "id name";
    static final String SET = "id use_agreement about_us deposit ad_img create_time start_img company_name qq email ad_price:a recruit_imgs:a"
            + " live_imgs:a recommend_imgs:a welfare_imgs:a";
    static final String AD_PRICE = "time:l price";
    static final String IMG_URL = "img url";
    static final String VERSION = "version apk_url";
    static final String LEAVE_MSG = "imgs name goods_id create_time to_uid has_new:b nickname avatar";
    static final String MSG_DETAIL = "id goods_id user:o content read create_time i_send:b";
    static final String SYS_MSG = "id title create_time read content";
    static final String UNREAD = "post_msg:i goods_msg:i system_msg:i";
    static final String ARTICLE_LIST = "id name img type sub_type create_time url sub_type_name";
    static final String ARTICLE = "id name img type content create_time";

    private Beans() {
    }

    /** A new map holding exactly the spec's fields, each taken from src or given its typed default. */
    static Map<String, Object> shape(String spec, Map<String, ?> src) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String f : spec.split(" ")) {
            int c = f.indexOf(':');
            String k = c < 0 ? f : f.substring(0, c);
            char t = c < 0 ? 's' : f.charAt(c + 1);
            Object v = src.get(k);
            switch (t) {
                case 'i':
                case 'l':
                    out.put(k, (long) num(v));
                    break;
                case 'f':
                    out.put(k, num(v));
                    break;
                case 'b':
                    out.put(k, v instanceof Boolean ? v : "1".equals(str(v)) || "true".equals(str(v)));
                    break;
                case 'a':
                    out.put(k, v instanceof List ? v : new ArrayList<>());
                    break;
                case 'o':
                    if (v != null) {
                        out.put(k, v);
                    }
                    break;
                default:
                    out.put(k, str(v));
            }
        }
        return out;
    }

    static List<Object> shapeAll(String spec, List<?> rows) {
        List<Object> out = new ArrayList<>();
        for (Object o : rows) {
            if (o instanceof Map) {
                @SuppressWarnings("unchecked") Map<String, ?> m = (Map<String, ?>) o;
                out.add(shape(spec, m));
            }
        }
        return out;
    }

    /** Text of a stored value: "" for null, whole numbers without ".0". */
    static String str(Object v) {
        if (v == null) {
            return "";
        }
        if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) : String.valueOf(d);
        }
        return String.valueOf(v);
    }

    static double num(Object v) {
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        try {
            return Double.parseDouble(str(v).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
