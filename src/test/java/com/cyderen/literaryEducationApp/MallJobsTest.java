package com.cyderen.literaryEducationApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyderen.literaryEducationApp.activity.GoodsDetailsActivity;
import com.cyderen.literaryEducationApp.activity.GoodsListActivity;
import com.cyderen.literaryEducationApp.activity.LeaveMsgDetailsActivity;
import com.cyderen.literaryEducationApp.activity.LoginActivity;
import com.cyderen.literaryEducationApp.activity.MaxImageActivity;
import com.cyderen.literaryEducationApp.activity.SearchActivity;
import com.cyderen.literaryEducationApp.bean.UserBean;
import com.cyderen.literaryEducationApp.util.UserInfoUtil;
import com.cyderen.literaryEducationApp.activity.MainActivity;
import com.cyderen.literaryEducationApp.activity.MallActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Jobs J74–J84: the mall, a product, the cart, ordering, paying and delivery addresses. */
public class MallJobsTest extends AppHarness {

    /** J74: the mall's category tabs list each category's products; a product opens its page. */
    @Test
    public void browseProductsByCategory() throws Exception {
        String seller = login("13900007401").token;
        String book = addGoods(seller, "1", "11", "红楼梦", "39.00", "5");
        addGoods(seller, "2", "21", "狼毫笔", "12.50", "9");
        MainActivity main = start(MainActivity.class, null);
        settle();
        main.findViewById(R.id.main_activity_linear5).performClick();
        popup().findViewById(R.id.function_pop_view_mall_linear).performClick();
        MallActivity mall = next(main, MallActivity.class);
        waitFor(() -> shown(mall).contains("红楼梦"));
        assertFalse(shown(mall).contains("狼毫笔"));
        ((ViewPager) mall.findViewById(R.id.mall_fragment_viewpager)).setCurrentItem(1);
        waitFor(() -> shown(mall).contains("狼毫笔"));
        clickUp(find(mall, "红楼梦"), R.id.mall_child_grid_item_linear);
        GoodsDetailsActivity details = next(mall, GoodsDetailsActivity.class);
        assertEquals(book, details.getIntent().getStringExtra("id"));
    }

    /** J75: a search from the mall's header lists the products whose name holds the words. */
    @Test
    public void searchProducts() throws Exception {
        String seller = login("13900007501").token;
        addGoods(seller, "1", "11", "唐诗三百首", "28.00", "3");
        addGoods(seller, "1", "11", "宋词选", "22.00", "3");
        MallActivity mall = start(MallActivity.class, null);
        mall.findViewById(R.id.head_right).performClick();
        SearchActivity search = next(mall, SearchActivity.class);
        EditText edit = search.findViewById(R.id.search_activity_edit);
        shadowOf(search).setCurrentFocus(edit); // Robolectric keeps the activity's focus apart from the views'
        edit.setText("唐诗");
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        GoodsListActivity list = next(search, GoodsListActivity.class);
        waitFor(() -> shown(list).contains("唐诗三百首"));
        assertFalse(shown(list).contains("宋词选"));
    }

    /** J76: a product's page shows its pictures, facts and seller, and its comments on the second tab. */
    @Test
    public void viewProduct() throws Exception {
        String seller = login("13900007601").token;
        String id = addGoods(seller, "3", "31", "竹书签", "8.80", "20");
        String buyer = login("13900007602").token;
        buyAndComment(buyer, id, "做工精细");
        GoodsDetailsActivity page = details(id);
        String text = shown(page);
        assertTrue(text, text.contains("竹书签") && text.contains("8.80") && text.contains("书签")
                && text.contains("竹书签的介绍") && text.contains("商品评论（1）") && text.contains("做工精细"));
        page.findViewById(R.id.view_pager_item_image).performClick();
        assertEquals(MaxImageActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        page.findViewById(R.id.goods_fragment_all_comment).performClick();
        assertEquals(1, ((ViewPager) page.findViewById(R.id.goods_details_activity_viewpager)).getCurrentItem());
        waitFor(() -> find(page.findViewById(R.id.goods_comment_fragment_listView), "做工精细") != null);
    }

    /** J77: collect and un-collect, share (no platform app here) and report a product; logged out, collecting asks to log in. */
    @Test
    public void collectShareAndReportProduct() throws Exception {
        String seller = login("13900007701").token;
        String id = addGoods(seller, "1", "12", "古文观止", "45.00", "2");
        String me = login("13900007702").uid;
        GoodsDetailsActivity page = details(id);
        page.findViewById(R.id.goods_details_activity_collect_linear).performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, rels("collect", id, me));
        page.findViewById(R.id.goods_details_activity_collect_linear).performClick();
        waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rels("collect", id, me));

        page.findViewById(R.id.head_right).performClick();
        popup().findViewById(R.id.share_pop_view2_linear1).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("分享失败"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("未安装"));

        page.findViewById(R.id.head_right).performClick();
        popup().findViewById(R.id.share_pop_view2_jb_linear).performClick();
        TextView reason = popup().findViewById(R.id.onther_info_pop_view2_text1);
        reason.performClick();
        waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, rels("report", id, me));

        UserInfoUtil.clearUserBean(app());
        page.findViewById(R.id.goods_details_activity_collect_linear).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    /** J78: "客服" opens the talk with the seller about this product; a message is sent, an empty one refused. */
    @Test
    public void messageTheSeller() throws Exception {
        UserBean seller = login("13900007801");
        String id = addGoods(seller.token, "2", "22", "宣纸", "66.00", "4");
        String me = login("13900007802").uid;
        GoodsDetailsActivity page = details(id);
        page.findViewById(R.id.goods_details_activity_kf_linear).performClick();
        LeaveMsgDetailsActivity talk = next(page, LeaveMsgDetailsActivity.class);
        settle();
        talk.findViewById(R.id.leave_msg_details_activity_send).performClick();
        assertEquals("请输入留言内容", ShadowToast.getTextOfLatestToast());
        ((EditText) talk.findViewById(R.id.leave_msg_details_activity_edit)).setText("请问几天发货？");
        talk.findViewById(R.id.leave_msg_details_activity_send).performClick();
        waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(talk).contains("请问几天发货？"));
        Map<String, Object> m = server.rows("goods_msg").get(0);
        assertEquals(me, m.get("uid"));
        assertEquals(seller.uid, m.get("to_uid"));
        assertEquals(id, m.get("goods_id"));
        assertEquals("请问几天发货？", m.get("content"));
    }

    // ---- helpers ----

    /** The product page, loaded. */
    private static GoodsDetailsActivity details(String id) {
        GoodsDetailsActivity page = start(GoodsDetailsActivity.class,
                new Intent(app(), GoodsDetailsActivity.class).putExtra("id", id));
        waitFor(() -> shown(page).contains("商品评论"));
        return page;
    }

    private static int rels(String kind, String objId, String uid) {
        int n = 0;
        for (Map<String, Object> r : server.rows("rel")) {
            if (kind.equals(r.get("kind")) && "2".equals(r.get("type")) && objId.equals(r.get("obj_id")) && uid.equals(r.get("uid"))) {
                n++;
            }
        }
        return n;
    }

    /** An address of the user through the API; returns its id. */
    private static String address(String token, String name) throws Exception {
        api("/Goods/addAddress", "token", token, "real_name", name, "phone", "13700000000", "city", "北京市北京市东城区",
                "address", "东四十条1号", "zip_code", "100010");
        java.util.List<Map<String, Object>> rows = server.rows("address");
        return String.valueOf(rows.get(rows.size() - 1).get("id"));
    }

    /** Buys one of the product, has it paid, shipped and received, and comments on it (all through the API). */
    private static void buyAndComment(String buyer, String goodsId, String comment) throws Exception {
        String addr = address(buyer, "买家");
        String no = api("/Goods/commitOrder", "token", buyer, "address_id", addr,
                "goods_json", "[{\"goods_id\":\"" + goodsId + "\",\"number\":\"1\"}]").getJSONObject("data").getString("order_no");
        assertTrue(server.markPaid(no));
        Map<String, Object> order = server.rows("order").get(server.rows("order").size() - 1);
        String sellerToken = null;
        for (Map<String, Object> u : server.rows("user")) {
            if (String.valueOf(u.get("id")).equals(order.get("seller_id"))) {
                sellerToken = String.valueOf(u.get("token"));
            }
        }
        api("/Goods/deliverGoods", "token", sellerToken, "order_no", no, "express", "顺丰", "express_no", "SF1");
        api("/Goods/confirmReceive", "token", buyer, "order_no", no);
        api("/Goods/commentGoods", "token", buyer, "order_no", no,
                "comment_json", "[{\"goods_id\":\"" + goodsId + "\",\"star\":\"5\",\"content\":\"" + comment + "\"}]");
    }

    /** Adds a product of the seller through the API; returns its id. */
    private static String addGoods(String token, String type, String subType, String name, String price, String stock)
            throws Exception {
        api("/Goods/addGoods", "token", token, "type", type, "sub_type", subType, "address", "北京市东城区",
                "name", name, "price", price, "rest_no", stock, "imgs", "http://files.example/seed/goods-" + name.hashCode() + ".png",
                "intro", name + "的介绍");
        for (Map<String, Object> g : server.rows("goods")) {
            if (name.equals(g.get("name"))) {
                return String.valueOf(g.get("id"));
            }
        }
        throw new AssertionError("goods not stored: " + name);
    }

    private static View popup() {
        PopupWindow p = shadowOf((android.app.Application) app()).getLatestPopupWindow();
        assertTrue(p != null && p.isShowing());
        return p.getContentView();
    }

    /** The texts shown on the activity, after a layout pass (lists make their rows then). */
    private static String shown(Activity a) {
        View decor = a.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        return texts(decor);
    }

    private static TextView find(Activity a, String text) {
        shown(a);
        TextView t = find(a.getWindow().getDecorView(), text);
        if (t == null) {
            throw new AssertionError("no view shows " + text);
        }
        return t;
    }

    private static TextView find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Clicks the nearest view with this id that holds v (v itself included). */
    private static void clickUp(View v, int id) {
        View p = v;
        while (p != null && p.getId() != id) {
            p = p.getParent() instanceof View ? (View) p.getParent() : null;
        }
        if (p == null) {
            throw new AssertionError("no parent with the id");
        }
        p.performClick();
    }
}
