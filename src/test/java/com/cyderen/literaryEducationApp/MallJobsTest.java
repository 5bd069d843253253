/*
 * Drives the app's mall screens under Robolectric and checks both what they show and the rows the
 * server stores, read back through server.rows. The screens covered are browsing, search, the
 * product page, messages to the seller, the cart, ordering, paying and delivery addresses. Each
 * test seeds users and data through login and the API helpers near the end of the class (addGoods,
 * address, commitOrder, buyAndComment). It then starts an activity, clicks views by id and follows
 * each started activity with next, checking toasts and stored rows. The view helpers force a
 * 1080x1920 layout before reading texts, find visible TextViews by their exact text, climb parents
 * to a list row or to an id, and return the content of the latest shown popup.
 */
package com.cyderen.literaryEducationApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyderen.literaryEducationApp.activity.AddOrEditAddressActivity;
import com.cyderen.literaryEducationApp.activity.GoodsDetailsActivity;
import com.cyderen.literaryEducationApp.activity.LeaveMsgActivity;
import com.cyderen.literaryEducationApp.activity.MsgCenterActivity;
import com.cyderen.literaryEducationApp.activity.MyAddressActivity;
import com.cyderen.literaryEducationApp.activity.MyOrderActivity;
import com.cyderen.literaryEducationApp.activity.PaySuccessActivity;
import com.cyderen.literaryEducationApp.activity.PersonInfoActivity;
import com.cyderen.literaryEducationApp.activity.SelectAddressActivity;
import com.cyderen.literaryEducationApp.activity.ShopCarActivity;
import com.cyderen.literaryEducationApp.activity.SureOrderActivity;
import com.cyderen.literaryEducationApp.activity.SurePayActivity;
import com.cyderen.literaryEducationApp.activity.GoodsListActivity;
import com.cyderen.literaryEducationApp.activity.LeaveMsgDetailsActivity;
import com.cyderen.literaryEducationApp.activity.LoginActivity;
import com.cyderen.literaryEducationApp.activity.MaxImageActivity;
import com.cyderen.literaryEducationApp.activity.SearchActivity;
import com.cyderen.literaryEducationApp.bean.UserBean;
import com.cyderen.literaryEducationApp.util.UserInfoUtil;
import com.cyderen.literaryEducationApp.view.XListView;
import com.cyderen.literaryEducationApp.activity.MainActivity;
import com.cyderen.literaryEducationApp.activity.MallActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The mall, a product, the cart, ordering, paying and delivery addresses. */
public class MallJobsTest extends AppHarness {

    /** The mall's category tabs list each category's products; a product opens its page. */
    @Test
    public void browseProductsByCategory() throws Exception {
        // Only the seller's token is needed; the first product's id is kept so the id extra handed
        // to the product page can be checked later.
        String seller = login("13900007401").token;
        // Type "1" with sub_type "11" puts this book in the first category tab; the pen below is
        // type "2" and goes in the second tab.
        String book = addGoods(seller, "1", "11", "红楼梦", "39.00", "5");
        addGoods(seller, "2", "21", "狼毫笔", "12.50", "9");
        MainActivity main = start(MainActivity.class, null);
        settle();
        // main_activity_linear5 opens a popup rather than a screen; its mall item is what starts
        // MallActivity.
        main.findViewById(R.id.main_activity_linear5).performClick();
        popup().findViewById(R.id.function_pop_view_mall_linear).performClick();
        MallActivity mall = next(main, MallActivity.class);
        // The first tab lists only type "1" goods, so the pen stays absent until the pager moves
        // to item 1.
        waitFor(() -> shown(mall).contains("红楼梦"));
        assertFalse(shown(mall).contains("狼毫笔"));
        ((ViewPager) mall.findViewById(R.id.mall_fragment_viewpager)).setCurrentItem(1);
        waitFor(() -> shown(mall).contains("狼毫笔"));
        // The click listener sits on the grid item's linear layout, not on the name's TextView, so
        // clickUp climbs from the text to that id before clicking.
        clickUp(find(mall, "红楼梦"), R.id.mall_child_grid_item_linear);
        GoodsDetailsActivity details = next(mall, GoodsDetailsActivity.class);
        // The product page gets the product through the "id" extra, which must equal the id string
        // addGoods read back from the goods table.
        assertEquals(book, details.getIntent().getStringExtra("id"));
        // Every product of the second category is taken down; pulling its list down empties it.
        for (Map<String, Object> g : server.rows("goods")) {
            if ("2".equals(g.get("type"))) {
                api("/Goods/delGoods", "token", token(g.get("uid")), "id", String.valueOf(g.get("id")));
            }
        }
        // The pen's row is still on screen because its list has not reloaded yet; climbing its
        // parents reaches the XListView that holds it.
        View list = find(mall, "狼毫笔");
        while (!(list instanceof XListView)) {
            list = (View) list.getParent();
        }
        // A synthetic drag starts at y 0 and moves 900 px down before the finger lifts, which the
        // test expects the list to take as a pull-down refresh.
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 900, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 900, 0));
        // The reload now returns no goods, so the screen is expected to report it with the no_data
        // string as a toast.
        waitFor(() -> app().getString(R.string.no_data).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(shown(mall).contains("狼毫笔"));
    }

    /** A search from the mall's header lists the products whose name holds the words. */
    @Test
    public void searchProducts() throws Exception {
        // Both books share a category, but only the first name holds the words "唐诗", so the result
        // list must hold exactly one of them.
        String seller = login("13900007501").token;
        addGoods(seller, "1", "11", "唐诗三百首", "28.00", "3");
        addGoods(seller, "1", "11", "宋词选", "22.00", "3");
        MallActivity mall = start(MallActivity.class, null);
        // On the mall screen head_right is the header's search entry.
        mall.findViewById(R.id.head_right).performClick();
        SearchActivity search = next(mall, SearchActivity.class);
        EditText edit = search.findViewById(R.id.search_activity_edit);
        shadowOf(search).setCurrentFocus(edit); // Robolectric keeps the activity's focus apart from the views'
        edit.setText("唐诗");
        // The search is triggered by an Enter key event on the edit box; no search button is
        // clicked.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        GoodsListActivity list = next(search, GoodsListActivity.class);
        waitFor(() -> shown(list).contains("唐诗三百首"));
        assertFalse(shown(list).contains("宋词选"));
    }

    /** A product's page shows its pictures, facts and seller, and its comments on the second tab. */
    @Test
    public void viewProduct() throws Exception {
        // buyAndComment runs a whole order through the API, so the product page has exactly one
        // comment to show.
        String seller = login("13900007601").token;
        String id = addGoods(seller, "3", "31", "竹书签", "8.80", "20");
        String buyer = login("13900007602").token;
        buyAndComment(buyer, id, "做工精细");
        GoodsDetailsActivity page = details(id);
        String text = shown(page);
        // The whole shown text is the failure message; the expected parts are the name, the price,
        // the intro that addGoods builds as name plus "的介绍", and a comment count of 1.
        assertTrue(text, text.contains("竹书签") && text.contains("8.80") && text.contains("书签")
                && text.contains("竹书签的介绍") && text.contains("商品评论（1）") && text.contains("做工精细"));
        // The first picture of the product pager opens the full-size image screen.
        page.findViewById(R.id.view_pager_item_image).performClick();
        // getNextStartedActivity takes the intent off the queue, so later checks on this page do
        // not see it again.
        assertEquals(MaxImageActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        page.findViewById(R.id.goods_fragment_all_comment).performClick();
        // The all-comments view switches the page's pager to its second item, index 1.
        assertEquals(1, ((ViewPager) page.findViewById(R.id.goods_details_activity_viewpager)).getCurrentItem());
        // The find overload taking a View returns null rather than throwing, so this condition can
        // be retried until the comment list is filled.
        waitFor(() -> find(page.findViewById(R.id.goods_comment_fragment_listView), "做工精细") != null);
    }

    /** Collect and un-collect, share (no platform app here) and report a product. */
    @Test
    public void collectShareAndReportProduct() throws Exception {
        String seller = login("13900007701").token;
        String id = addGoods(seller, "1", "12", "古文观止", "45.00", "2");
        // The rel rows are checked against this uid, the account logged in last.
        String me = login("13900007702").uid;
        GoodsDetailsActivity page = details(id);
        // A first click collects the product and adds one rel row of kind "collect"; a second
        // click on the same view removes it again.
        page.findViewById(R.id.goods_details_activity_collect_linear).performClick();
        waitFor(() -> ShadowToast.showedToast("收藏成功"));
        assertEquals(1, rels("collect", id, me));
        page.findViewById(R.id.goods_details_activity_collect_linear).performClick();
        waitFor(() -> ShadowToast.showedToast("已取消收藏"));
        assertEquals(0, rels("collect", id, me));

        page.findViewById(R.id.head_right).performClick();
        // With no sharing app installed the share item ends in a failure toast whose text begins
        // with "分享失败".
        popup().findViewById(R.id.share_pop_view2_linear1).performClick();
        // String.valueOf turns a missing toast text into "null", so startsWith can be called
        // before any toast has appeared.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("分享失败"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("未安装"));

        page.findViewById(R.id.head_right).performClick();
        // The report item opens a second popup; popup() then returns that newer one, and its first
        // reason text files the report.
        popup().findViewById(R.id.share_pop_view2_jb_linear).performClick();
        TextView reason = popup().findViewById(R.id.onther_info_pop_view2_text1);
        reason.performClick();
        waitFor(() -> ShadowToast.showedToast("举报成功"));
        assertEquals(1, rels("report", id, me));
    }

    /** "客服" opens the talk with the seller about this product; a message is sent, an empty one refused. */
    @Test
    public void messageTheSeller() throws Exception {
        // The whole UserBean is kept because the stored message must name the seller's uid as its
        // receiver.
        UserBean seller = login("13900007801");
        String id = addGoods(seller.token, "2", "22", "宣纸", "66.00", "4");
        String me = login("13900007802").uid;
        GoodsDetailsActivity page = details(id);
        page.findViewById(R.id.goods_details_activity_kf_linear).performClick();
        LeaveMsgDetailsActivity talk = next(page, LeaveMsgDetailsActivity.class);
        settle();
        // With the edit box still empty the send button is refused at once, so the toast is read
        // without waiting for the server.
        talk.findViewById(R.id.leave_msg_details_activity_send).performClick();
        assertEquals("请输入留言内容", ShadowToast.getTextOfLatestToast());
        ((EditText) talk.findViewById(R.id.leave_msg_details_activity_edit)).setText("请问几天发货？");
        talk.findViewById(R.id.leave_msg_details_activity_send).performClick();
        waitFor(() -> ShadowToast.showedToast("提交成功"));
        assertTrue(shown(talk).contains("请问几天发货？"));
        // The first goods_msg row is read back: its uid is the sender, to_uid the seller and
        // goods_id the product.
        Map<String, Object> m = server.rows("goods_msg").get(0);
        assertEquals(me, m.get("uid"));
        assertEquals(seller.uid, m.get("to_uid"));
        assertEquals(id, m.get("goods_id"));
        assertEquals("请问几天发货？", m.get("content"));
    }

    /** The seller reads the goods-message inbox (message centre) and answers in the talk. */
    @Test
    public void readMerchantInbox() throws Exception {
        UserBean seller = login("13900007901");
        String id = addGoods(seller.token, "1", "11", "诗经", "30.00", "3");
        UserBean buyer = login("13900007902");
        // The buyer's question is posted straight through the API, so it is already on the server
        // when the seller opens the inbox.
        api("/User/addGoodsMsg", "token", buyer.token, "goods_id", id, "to_uid", seller.uid, "content", "还有货吗？");
        // Saving the seller as the app's user makes the message centre load the seller's messages
        // rather than the buyer's.
        UserInfoUtil.saveUserBean(app(), seller);
        MsgCenterActivity center = start(MsgCenterActivity.class, null);
        center.findViewById(R.id.msg_center_activity_goods_linear).performClick();
        LeaveMsgActivity inbox = next(center, LeaveMsgActivity.class);
        waitFor(() -> shown(inbox).contains("诗经"));
        View row = find(inbox, "诗经");
        // The row's point view is visible before the talk is opened.
        assertEquals(View.VISIBLE, rowOf(row).findViewById(R.id.leave_msg_list_item_point).getVisibility());
        clickUp(row, R.id.leave_msg_list_item_linear);
        LeaveMsgDetailsActivity talk = next(inbox, LeaveMsgDetailsActivity.class);
        waitFor(() -> shown(talk).contains("还有货吗？"));
        ((EditText) talk.findViewById(R.id.leave_msg_details_activity_edit)).setText("有的，今天发");
        talk.findViewById(R.id.leave_msg_details_activity_send).performClick();
        waitFor(() -> ShadowToast.showedToast("提交成功"));
        // The reply is the last goods_msg row; its uid and to_uid are swapped compared with the
        // buyer's question.
        Map<String, Object> reply = server.rows("goods_msg").get(server.rows("goods_msg").size() - 1);
        assertEquals(seller.uid, reply.get("uid"));
        assertEquals(buyer.uid, reply.get("to_uid"));
        assertEquals("有的，今天发", reply.get("content"));
    }

    /** The add-to-cart popup counts 1 up to the stock; the chosen number goes into the cart. */
    @Test
    public void addToCartWithinStock() throws Exception {
        String seller = login("13900008001").token;
        // The stock is 2, which sets the limit the popup's count is tested against.
        String id = addGoods(seller, "3", "32", "明信片", "5.00", "2");
        String me = login("13900008002").uid;
        GoodsDetailsActivity page = details(id);
        page.findViewById(R.id.goods_details_activity_add_car).performClick();
        View pop = popup();
        assertTrue(texts(pop).contains("库存：2"));
        // At the starting count of 1 the minus view refuses to go lower.
        pop.findViewById(R.id.shop_buy_pop_view_delete).performClick();
        assertEquals("购买数量不能少于1", ShadowToast.getTextOfLatestToast());
        // Two plus clicks raise the count from 1 to 3 without a refusal; the stock of 2 is only
        // checked when the add-to-cart button is pressed.
        pop.findViewById(R.id.shop_cart_list_item_add).performClick();
        pop.findViewById(R.id.shop_cart_list_item_add).performClick();
        pop.findViewById(R.id.shop_buy_pop_view_add_shop_car).performClick();
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
        pop.findViewById(R.id.shop_buy_pop_view_delete).performClick();
        // One minus click from 3 leaves 2, equal to the stock, so the next add goes through.
        assertEquals("2", ((EditText) pop.findViewById(R.id.shop_cart_list_item_num_edit)).getText().toString());
        pop.findViewById(R.id.shop_buy_pop_view_add_shop_car).performClick();
        waitFor(() -> ShadowToast.showedToast("添加成功"));
        Map<String, Object> cart = server.rows("cart").get(server.rows("cart").size() - 1);
        assertEquals(me, cart.get("uid"));
        assertEquals(id, cart.get("goods_id"));
        // The server keeps the number as the string "2".
        assertEquals("2", cart.get("number"));
    }

    /** The cart lists the goods; select all gives the total; edit mode deletes the checked; checkout takes the checked. */
    @Test
    public void manageCartAndCheckOut() throws Exception {
        String seller = login("13900008101").token;
        String pen = addGoods(seller, "2", "21", "钢笔", "10.00", "5");
        String ink = addGoods(seller, "2", "21", "墨水", "2.50", "5");
        String me = login("13900008102").token;
        // Two pens and one bottle of ink are put in the cart through the API before any screen
        // opens.
        api("/Goods/addToCart", "token", me, "goods_id", pen, "number", "2");
        api("/Goods/addToCart", "token", me, "goods_id", ink, "number", "1");
        GoodsDetailsActivity page = details(pen);
        page.findViewById(R.id.goods_details_activity_car_linear).performClick();
        ShopCarActivity cart = next(page, ShopCarActivity.class);
        waitFor(() -> shown(cart).contains("钢笔") && shown(cart).contains("墨水"));
        // With no row checked, checkout is refused at once.
        cart.findViewById(R.id.shop_car_activity_sure).performClick();
        assertEquals("请选择要结算的商品", ShadowToast.getTextOfLatestToast());
        cart.findViewById(R.id.shop_car_activity_all_check_rela).performClick();
        // Select all gives 2 × 10.00 + 1 × 2.50 = 22.50 in the bottom bar.
        assertEquals("22.50", total(cart));

        cart.findViewById(R.id.head_right).performClick(); // 编辑
        cart.findViewById(R.id.shop_car_activity_all_check_rela).performClick(); // none checked
        // Only the ink row is checked, so the delete below removes ink and keeps the pen.
        rowOf(find(cart, "墨水")).findViewById(R.id.shop_cart_list_item_check_rela1).performClick();
        cart.findViewById(R.id.shop_car_activity_sure).performClick(); // 删除
        // Deleting asks for confirmation in a popup first.
        popup().findViewById(R.id.del_pop_view_sure).performClick();
        waitFor(() -> ShadowToast.showedToast("删除成功"));
        assertTrue(server.rows("cart").stream().noneMatch(c -> ink.equals(c.get("goods_id"))));
        assertTrue(server.rows("cart").stream().anyMatch(c -> pen.equals(c.get("goods_id"))));
        assertFalse(shown(cart).contains("墨水"));

        cart.findViewById(R.id.head_right).performClick(); // 完成
        // After edit mode ends, select all is pressed again; only the pen row is left, so the
        // total is 2 × 10.00 = 20.00.
        cart.findViewById(R.id.shop_car_activity_all_check_rela).performClick();
        assertEquals("20.00", total(cart));
        cart.findViewById(R.id.shop_car_activity_sure).performClick();
        SureOrderActivity order = next(cart, SureOrderActivity.class);
        settle();
        // The order screen shows the same 20.00 that the cart computed for the checked rows.
        assertEquals("20.00", ((TextView) order.findViewById(R.id.sure_order_activity_pri)).getText().toString());
        assertTrue(shown(order).contains("钢笔"));
    }

    /** Buy now: no address yet is refused; an address chosen from the list places the order, which goes to payment. */
    @Test
    public void buyNowWithAnAddress() throws Exception {
        String seller = login("13900008201").token;
        String id = addGoods(seller, "1", "11", "楚辞", "15.00", "3");
        UserBean me = login("13900008202");
        GoodsDetailsActivity page = details(id);
        // The ljgm view opens the same count popup as add-to-cart; one plus click makes the count
        // 2.
        page.findViewById(R.id.goods_details_activity_ljgm).performClick();
        popup().findViewById(R.id.shop_cart_list_item_add).performClick();
        // Here the popup's confirm view leads to the order screen, whose total is 2 × 15.00 =
        // 30.00.
        popup().findViewById(R.id.shop_buy_pop_view_add_shop_car).performClick();
        SureOrderActivity order = next(page, SureOrderActivity.class);
        settle();
        assertEquals("30.00", ((TextView) order.findViewById(R.id.sure_order_activity_pri)).getText().toString());
        // With no address the order is refused before anything is sent.
        order.findViewById(R.id.sure_order_activity_submit).performClick();
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());

        // The address is created through the API only after the order screen is open, so it has to
        // be chosen from the list.
        address(me.token, "李四");
        order.findViewById(R.id.sure_order_activity_yj_linear).performClick();
        // The request intent is peeked and kept because Robolectric does not pass a finished
        // activity's result to its caller by itself; it is delivered by hand below.
        Intent pick = shadowOf(order).peekNextStartedActivityForResult().intent;
        SelectAddressActivity select = next(order, SelectAddressActivity.class);
        waitFor(() -> shown(select).contains("李四"));
        clickUp(find(select, "李四"), R.id.sure_order_activity_shr_addr_linear);
        // Choosing a row finishes the picker, and its result code and intent carry the chosen
        // address.
        assertTrue(select.isFinishing());
        shadowOf(order).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertTrue(shown(order).contains("李四"));
        order.findViewById(R.id.sure_order_activity_submit).performClick();
        // Submitting waits on the server's reply, so the test waits until a next activity has been
        // started.
        waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);
        SurePayActivity pay = next(order, SurePayActivity.class);
        Map<String, Object> o = server.rows("order").get(server.rows("order").size() - 1);
        assertEquals(o.get("order_no"), pay.getIntent().getStringExtra("order_no"));
        assertEquals("30.00", ((TextView) pay.findViewById(R.id.sure_pay_activity_pri)).getText().toString());
        // The new order is the last order row: status "-1" while unpaid, the chosen receiver's
        // name, and the 30.00 total.
        assertEquals("-1", o.get("status"));
        assertEquals(me.uid, o.get("uid"));
        assertEquals("李四", o.get("real_name"));
        assertEquals("30.00", o.get("price"));
        // Stock is taken when the order is placed: 3 − 2 leaves rest_no "1".
        assertEquals("1", goodsRow(id).get("rest_no"));
    }

    /** Paying with WeChat or Alipay asks for pay data and leaves the order unpaid here; once paid, the success screen leads to the order. */
    @Test
    public void payAnOrder() throws Exception {
        String seller = login("13900008301").token;
        String id = addGoods(seller, "3", "31", "木书签", "9.90", "3");
        String me = login("13900008302").token;
        // commitOrder places an order for one bookmark, with its own new address, and returns its
        // order_no.
        String no = commitOrder(me, id, 1);
        // Started with flag 1, the order list is expected to show this unpaid order with the "付款"
        // button.
        MyOrderActivity unpaid = start(MyOrderActivity.class, new Intent(app(), MyOrderActivity.class).putExtra("flag", 1));
        waitFor(() -> shown(unpaid).contains("木书签"));
        View row = rowOf(find(unpaid, "木书签"));
        assertEquals("付款", ((TextView) row.findViewById(R.id.order_list_item_btn3)).getText().toString());
        row.findViewById(R.id.order_list_item_btn3).performClick();
        SurePayActivity pay = next(unpaid, SurePayActivity.class);
        assertEquals(no, pay.getIntent().getStringExtra("order_no"));
        assertEquals("9.90", ((TextView) pay.findViewById(R.id.sure_pay_activity_pri)).getText().toString());
        // Paying with the screen's default choice stores a pay row of pay_type "1" for this order.
        pay.findViewById(R.id.sure_pay_activity_pay).performClick();
        waitFor(() -> server.rows("pay").stream().anyMatch(p -> no.equals(p.get("obj_id")) && "1".equals(p.get("pay_type"))));
        settle(); // the WeChat stand-in has no WeChat app: the request goes nowhere and no result comes
        // No activity follows, so the pay screen stays open for the second try.
        assertEquals(null, shadowOf(pay).peekNextStartedActivity());
        // The zfb_linear choice makes the next payment store a pay row of pay_type "2".
        pay.findViewById(R.id.sure_pay_activity_zfb_linear).performClick();
        pay.findViewById(R.id.sure_pay_activity_pay).performClick();
        waitFor(() -> server.rows("pay").stream().anyMatch(p -> no.equals(p.get("obj_id")) && "2".equals(p.get("pay_type"))));
        waitFor(() -> ShadowToast.showedToast("支付失败!")); // the Alipay SDK can't pay here
        // After the failure toast the pay screen stays open, nothing is started and the order
        // keeps status "-1".
        assertFalse(pay.isFinishing());
        assertEquals(null, shadowOf(pay).peekNextStartedActivity());
        assertEquals("-1", orderRow(no).get("status"));

        // server.markPaid marks the order paid, which the order row shows as status "1".
        assertTrue(server.markPaid(no));
        assertEquals("1", orderRow(no).get("status"));
        PaySuccessActivity done = start(PaySuccessActivity.class, new Intent(app(), PaySuccessActivity.class).putExtra("flag", 1));
        done.findViewById(R.id.pay_success_activity_order).performClick();
        MyOrderActivity orders = next(done, MyOrderActivity.class);
        // The success screen opens the order list at pager item 2, where the paid order shows as
        // "待发货".
        assertEquals(2, ((ViewPager) orders.findViewById(R.id.my_order_activity_viewpager)).getCurrentItem());
        waitFor(() -> shown(orders).contains("木书签"));
        assertTrue(shown(orders).contains("待发货"));
    }

    /** Addresses from the profile: edit one, make another the default, delete one. */
    @Test
    public void manageAddresses() throws Exception {
        UserBean me = login("13900008401");
        address(me.token, "王五");
        // The second address's id is kept to check that it alone becomes the default.
        String second = address(me.token, "赵六");
        PersonInfoActivity info = start(PersonInfoActivity.class, null);
        info.findViewById(R.id.person_info_activity_addr_linear).performClick();
        MyAddressActivity list = next(info, MyAddressActivity.class);
        // The list is waited on until the second address shows.
        waitFor(() -> shown(list).contains("收货人：赵六"));

        rowOf(find(list, "收货人：王五")).findViewById(R.id.my_address_list_item_edit).performClick();
        AddOrEditAddressActivity edit = next(list, AddOrEditAddressActivity.class);
        assertEquals("王五", ((EditText) edit.findViewById(R.id.add_or_edit_address_activity_shr_name_edit)).getText().toString());
        ((EditText) edit.findViewById(R.id.add_or_edit_address_activity_shr_name_edit)).setText("王小五");
        // head_right on the form saves it; the form finishes and a success toast follows.
        edit.findViewById(R.id.head_right).performClick();
        // The method reference is the condition: the wait ends once the form is finishing.
        waitFor(edit::isFinishing);
        assertEquals("收货地址修改成功", ShadowToast.getTextOfLatestToast());
        // Back on the list, the edited name replaces the old one.
        waitFor(() -> shown(list).contains("收货人：王小五"));

        rowOf(find(list, "收货人：赵六")).findViewById(R.id.my_address_list_item_set_default).performClick();
        waitFor(() -> ShadowToast.showedToast("设置成功"));
        // Among this user's addresses only the second has is_default "1"; each of the others has
        // "-1".
        for (Map<String, Object> a : server.rows("address")) {
            if (me.uid.equals(a.get("uid"))) assertEquals(a.get("id").equals(second) ? "1" : "-1", a.get("is_default"));
        }

        rowOf(find(list, "收货人：王小五")).findViewById(R.id.my_address_list_item_del).performClick();
        // Deleting asks for confirmation in a popup, as in the cart.
        popup().findViewById(R.id.del_pop_view_sure).performClick();
        waitFor(() -> ShadowToast.showedToast("删除成功"));
        assertTrue(server.rows("address").stream().noneMatch(a -> "王小五".equals(a.get("real_name"))));
        assertFalse(shown(list).contains("王小五"));
    }

    /** The address form checks each field in turn; the picker fills the region; a full form is added and listed. */
    @Test
    public void addressFormChecksEachField() throws Exception {
        login("13900008403");
        MyAddressActivity list = start(MyAddressActivity.class, null);
        settle();
        list.findViewById(R.id.my_address_activity_add_addr).performClick();
        AddOrEditAddressActivity form = next(list, AddOrEditAddressActivity.class);
        // Each step pairs the toast expected after pressing save with the field filled just before
        // it: null fills nothing, "picker" chooses a region, and any other value is "id=value".
        // Because the form reports the first missing field, each step fills the field the previous
        // toast asked for, and the last one completes the form.
        String[][] steps = {
                {"请输入收货人姓名", null}, {"请输入收货人电话", "add_or_edit_address_activity_shr_name_edit=孙七"},
                {"请选择所在地区", "add_or_edit_address_activity_shr_phone_edit=13611112222"},
                {"请输入邮政编码", "picker"}, {"请输入详细地址", "add_or_edit_address_activity_shr_yb=200000"},
                {"收货地址添加成功", "add_or_edit_address_activity_addr_edit=人民路8号"}};
        for (String[] step : steps) {
            // The region picker is a dialog; pressing its "确定" accepts whatever it shows, and the
            // region text must then be non-empty.
            if ("picker".equals(step[1])) {
                form.findViewById(R.id.add_or_edit_address_activity_shr_addr).performClick();
                View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
                find(picker, "确定").performClick();
                assertFalse(((TextView) form.findViewById(R.id.add_or_edit_address_activity_shr_addr_text)).getText().toString().isEmpty());
            } else if (step[1] != null) {
                // "add_or_edit_address_activity_shr_name_edit=孙七" splits into the view id's name
                // and "孙七"; the id is resolved by name at run time, so no value may contain "=".
                String[] kv = step[1].split("=");
                ((EditText) form.findViewById(form.getResources().getIdentifier(kv[0], "id", form.getPackageName()))).setText(kv[1]);
            }
            form.findViewById(R.id.head_right).performClick();
            // A local copy of the expected toast is taken so the lambda below can use it.
            String want = step[0];
            waitFor(() -> want.equals(ShadowToast.getTextOfLatestToast()));
        }
        Map<String, Object> a = server.rows("address").get(server.rows("address").size() - 1);
        assertEquals("孙七", a.get("real_name"));
        assertEquals("人民路8号", a.get("address"));
        // The stored city must equal whatever region text the picker filled in.
        assertEquals(((TextView) form.findViewById(R.id.add_or_edit_address_activity_shr_addr_text)).getText().toString(), a.get("city"));
        waitFor(() -> shown(list).contains("收货人：孙七"));
    }

    /** Logged out, the product page's collect, message, share, cart and buy, and the mall's release, ask to log in. */
    @Test
    public void loggedOutMallActionsAskToLogIn() throws Exception {
        String seller = login("13900008501").token;
        String id = addGoods(seller, "1", "11", "论语", "20.00", "3");
        // Clearing the saved user makes every action below run as logged out.
        UserInfoUtil.clearUserBean(app());
        GoodsDetailsActivity page = details(id);
        // Six views of the product page are tried in turn, each expected to refuse and start the
        // login screen.
        int[] buttons = {R.id.goods_details_activity_collect_linear, R.id.goods_details_activity_kf_linear, R.id.head_right,
                R.id.goods_details_activity_car_linear, R.id.goods_details_activity_add_car, R.id.goods_details_activity_ljgm};
        for (int b : buttons) {
            // Resetting the toasts keeps the previous button's "请先登录" toast from passing this
            // one's check.
            ShadowToast.reset();
            page.findViewById(b).performClick();
            // For the two count-popup buttons the login check comes only when the popup's confirm
            // view is pressed.
            if (b == R.id.goods_details_activity_add_car || b == R.id.goods_details_activity_ljgm) {
                popup().findViewById(R.id.shop_buy_pop_view_add_shop_car).performClick();
            }
            assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
            // getNextStartedActivity takes the login intent off the queue, so each loop round
            // checks only the intent its own click started.
            assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        }
        MallActivity mall = start(MallActivity.class, null);
        mall.findViewById(R.id.mall_activity_release_linear).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(mall).getNextStartedActivity().getComponent().getClassName());
        // None of the refused attempts may have left a cart row for the product.
        assertTrue(server.rows("cart").stream().noneMatch(c -> id.equals(c.get("goods_id"))));
    }

    /** The server's refusals show as the screen's message: stock the cart already holds, one's own product, stock sold meanwhile, paying a cancelled order. */
    @Test
    public void serverRefusalsShowTheirMessage() throws Exception {
        UserBean seller = login("13900008601");
        String id = addGoods(seller.token, "2", "22", "信笺", "3.00", "2");
        UserBean me = login("13900008602");
        // The cart already holds both units of the stock of 2, so adding one more is refused by
        // the server, not by the popup.
        api("/Goods/addToCart", "token", me.token, "goods_id", id, "number", "2");
        GoodsDetailsActivity page = details(id);
        page.findViewById(R.id.goods_details_activity_add_car).performClick();
        popup().findViewById(R.id.shop_buy_pop_view_add_shop_car).performClick();
        waitFor(() -> ShadowToast.showedToast("库存不足"));
        // The cart row keeps its number "2" after the refusal.
        assertEquals("2", server.rows("cart").stream().filter(c -> id.equals(c.get("goods_id"))).findFirst().get().get("number"));

        // As the seller, adding the seller's own product to the cart is refused.
        UserInfoUtil.saveUserBean(app(), seller);
        page.findViewById(R.id.goods_details_activity_add_car).performClick();
        popup().findViewById(R.id.shop_buy_pop_view_add_shop_car).performClick();
        waitFor(() -> ShadowToast.showedToast("不能购买自己的商品"));

        UserInfoUtil.saveUserBean(app(), me);
        address(me.token, "周八");
        page.findViewById(R.id.goods_details_activity_ljgm).performClick();
        popup().findViewById(R.id.shop_buy_pop_view_add_shop_car).performClick();
        SureOrderActivity order = next(page, SureOrderActivity.class);
        // The receiver's name shows on the order screen without choosing it from the list.
        waitFor(() -> shown(order).contains("周八"));
        // Another user buys both units while the order screen is open; me is saved back as the
        // app's user right after that login.
        UserBean other = login("13900008603");
        UserInfoUtil.saveUserBean(app(), me);
        String no = commitOrder(other.token, id, 2);
        order.findViewById(R.id.sure_order_activity_submit).performClick();
        // The stale order is refused with the product's name in the message, and no payment screen
        // is started.
        waitFor(() -> ShadowToast.showedToast("「信笺」库存不足"));
        assertEquals(null, shadowOf(order).peekNextStartedActivity());
        // A freshly opened page sees a stock of 0 and refuses the purchase at once, without a
        // server call.
        GoodsDetailsActivity again = details(id);
        again.findViewById(R.id.goods_details_activity_ljgm).performClick();
        popup().findViewById(R.id.shop_buy_pop_view_add_shop_car).performClick();
        assertEquals("该商品已售罄", ShadowToast.getTextOfLatestToast());

        UserInfoUtil.saveUserBean(app(), other);
        // The other user cancels that order, so paying it afterwards is refused with the
        // changed-status message.
        api("/Goods/cancelOrder", "token", other.token, "order_no", no);
        SurePayActivity pay = start(SurePayActivity.class, new Intent(app(), SurePayActivity.class).putExtra("order_no", no));
        pay.findViewById(R.id.sure_pay_activity_pay).performClick();
        waitFor(() -> ShadowToast.showedToast("订单状态已变化，请刷新后重试"));
    }

    // ---- helpers (OrdersJobsTest uses them too) ----

    /**
     * Lets the replies still on their way arrive and the screens' pending layout passes run, so that none is left
     * for the next test (its message queue no longer holds their sync barriers).
     */
    /** The product page, loaded. */
    static GoodsDetailsActivity details(String id) {
        // The page gets the product through the "id" extra; it counts as loaded once "商品评论"
        // appears among its texts.
        GoodsDetailsActivity page = start(GoodsDetailsActivity.class,
                new Intent(app(), GoodsDetailsActivity.class).putExtra("id", id));
        waitFor(() -> shown(page).contains("商品评论"));
        return page;
    }

    /**
     * Counts rel rows matching kind, type "2", object id and uid together; the result is 0 when
     * none match, and 1 or 0 for a single collect or un-collect.
     */
    static int rels(String kind, String objId, String uid) {
        int n = 0;
        for (Map<String, Object> r : server.rows("rel")) {
            if (kind.equals(r.get("kind")) && "2".equals(r.get("type")) && objId.equals(r.get("obj_id")) && uid.equals(r.get("uid"))) {
                n++;
            }
        }
        return n;
    }

    /** An address of the user through the API; returns its id. */
    static String address(String token, String name) throws Exception {
        // Only the receiver's name varies; the phone, city, street and zip code are the same for
        // every address made here.
        api("/Goods/addAddress", "token", token, "real_name", name, "phone", "13700000000", "city", "北京市北京市东城区",
                "address", "东四十条1号", "zip_code", "100010");
        // The last address row is taken as the new one, and its id is returned through
        // String.valueOf whatever type the row holds.
        java.util.List<Map<String, Object>> rows = server.rows("address");
        return String.valueOf(rows.get(rows.size() - 1).get("id"));
    }

    /** Buys one of the product, has it paid, shipped and received, and comments on it (all through the API). */
    static void buyAndComment(String buyer, String goodsId, String comment) throws Exception {
        // Each call adds a fresh address, so the buyer gains one more address row each time.
        String addr = address(buyer, "买家");
        // goods_json is built by string joining; for goods id 7 it reads
        // [{"goods_id":"7","number":"1"}], and order_no is read from the reply's data object.
        String no = api("/Goods/commitOrder", "token", buyer, "address_id", addr,
                "goods_json", "[{\"goods_id\":\"" + goodsId + "\",\"number\":\"1\"}]").getJSONObject("data").getString("order_no");
        assertTrue(server.markPaid(no));
        // Shipping needs the seller's token, looked up from the order row's seller_id.
        api("/Goods/deliverGoods", "token", token(orderRow(no).get("seller_id")), "order_no", no, "express", "顺丰", "express_no", "SF1");
        api("/Goods/confirmReceive", "token", buyer, "order_no", no);
        // The order is received before it is commented on, and the comment gives five stars.
        api("/Goods/commentGoods", "token", buyer, "order_no", no,
                "comment_json", "[{\"goods_id\":\"" + goodsId + "\",\"star\":\"5\",\"content\":\"" + comment + "\"}]");
    }

    /** Adds a product of the seller through the API; returns its id. */
    static String addGoods(String token, String type, String subType, String name, String price, String stock)
            throws Exception {
        // Each name gets its own picture URL through name.hashCode(), and the intro is the name
        // followed by "的介绍".
        api("/Goods/addGoods", "token", token, "type", type, "sub_type", subType, "address", "北京市东城区",
                "name", name, "price", price, "rest_no", stock, "imgs", "http://files.example/seed/goods-" + name.hashCode() + ".png",
                "intro", name + "的介绍");
        // The id is found by name; if two goods rows share the name, the first stored one's id is
        // returned.
        for (Map<String, Object> g : server.rows("goods")) {
            if (name.equals(g.get("name"))) {
                return String.valueOf(g.get("id"));
            }
        }
        // An AssertionError is thrown when no goods row has the name.
        throw new AssertionError("goods not stored: " + name);
    }

    /** An order of number of the product, and one each of the more products. */
    static String commitOrder(String token, String goodsId, int number, String... more) throws Exception {
        // commitOrder(t, "5", 2, "8") builds
        // [{"goods_id":"5","number":"2"},{"goods_id":"8","number":"1"}], using a new address of
        // this user.
        String addr = address(token, "收货人");
        StringBuilder json = new StringBuilder("[{\"goods_id\":\"" + goodsId + "\",\"number\":\"" + number + "\"}");
        for (String g : more) {
            json.append(",{\"goods_id\":\"").append(g).append("\",\"number\":\"1\"}");
        }
        // Appending "]" closes the array, which was opened before the first product.
        return api("/Goods/commitOrder", "token", token, "address_id", addr, "goods_json", json + "]")
                .getJSONObject("data").getString("order_no");
    }

    static Map<String, Object> orderRow(String no) {
        // Finds the first order row with this order_no; get() throws NoSuchElementException when
        // there is none.
        return server.rows("order").stream().filter(o -> no.equals(o.get("order_no"))).findFirst().get();
    }

    static Map<String, Object> goodsRow(String id) {
        // Finds the first goods row whose id equals the given id; get() throws
        // NoSuchElementException when there is none.
        return server.rows("goods").stream().filter(g -> id.equals(g.get("id"))).findFirst().get();
    }

    /** The token of the user with this id. */
    static String token(Object uid) {
        // Both sides pass through String.valueOf, so a uid of 5 as a number matches a stored "5"
        // as text.
        return server.rows("user").stream().filter(u -> String.valueOf(u.get("id")).equals(String.valueOf(uid)))
                .findFirst().get().get("token").toString();
    }

    /** The cart's total (the bottom bar's, not a row's price, which has the same id). */
    static String total(ShopCarActivity cart) {
        // Rows use the same price id as the bottom bar, so the search starts from the checkout
        // button's parent to reach the bar's total.
        View bar = (View) cart.findViewById(R.id.shop_car_activity_sure).getParent();
        return ((TextView) bar.findViewById(R.id.shop_car_list_item_pri)).getText().toString();
    }

    /** The list row (the direct child of the list) that holds v. */
    static View rowOf(View v) {
        // Climbs until the parent is an AbsListView; if v is in no list, the climb reaches the
        // window's root and the cast fails.
        View p = v;
        while (!(p.getParent() instanceof android.widget.AbsListView)) {
            p = (View) p.getParent();
        }
        return p;
    }

    static View popup() {
        // Takes the latest popup window known to the Application's shadow; the assertion fails if
        // there is none or if it has been dismissed.
        PopupWindow p = shadowOf((android.app.Application) app()).getLatestPopupWindow();
        assertTrue(p != null && p.isShowing());
        // The content view is what the tests search for the popup's buttons by id.
        return p.getContentView();
    }

    /** The texts shown on the activity, after a layout pass (lists make their rows then). */
    static String shown(Activity a) {
        // Measuring and laying out the decor at exactly 1080x1920 makes the lists create their
        // rows before their texts are collected.
        View decor = a.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        return texts(decor);
    }

    static TextView find(Activity a, String text) {
        // A layout pass comes first so list rows exist; an AssertionError is thrown when no
        // visible view shows the text.
        shown(a);
        TextView t = find(a.getWindow().getDecorView(), text);
        if (t == null) {
            throw new AssertionError("no view shows " + text);
        }
        return t;
    }

    static TextView find(View v, String text) {
        // Hidden and gone subtrees are skipped, so only a visible view can match.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The whole text must match: "收货人：赵六" finds the row's label, but "赵六" alone would not.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        // Children are searched depth first in index order, and the first match is returned.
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
    static void clickUp(View v, int id) {
        // The search starts at v itself and climbs parents; it stops with null at the window's
        // root, whose parent is not a View.
        View p = v;
        while (p != null && p.getId() != id) {
            p = p.getParent() instanceof View ? (View) p.getParent() : null;
        }
        // Reaching the root without finding the id throws an AssertionError instead of clicking
        // nothing.
        if (p == null) {
            throw new AssertionError("no parent with the id");
        }
        p.performClick();
    }
}
