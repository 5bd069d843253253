/*
 * Robolectric UI tests for the buyer and seller sides of mall orders, refunds, ratings and
 * complaints, plus putting goods up for sale, listing one's own goods and opening an order from a
 * notification. Most tests first build a Deal: the seller logs in and lists goods, the buyer logs
 * in and orders, and the order is moved on through API calls to the wanted status. The test then
 * opens MyOrderActivity or OrderDetailsActivity by intent with a userType and presses row or
 * detail buttons. After confirming popups, it waits for toasts and checks the resulting rows
 * through orderRow, goodsRow and server.rows. The screens act for whoever logged in last, or
 * whoever was saved with UserInfoUtil.saveUserBean, so seller-side tests save the deal's seller
 * before opening anything. Several helpers are imported from MallJobsTest.
 */
package com.cyderen.literaryEducationApp;

import static com.cyderen.literaryEducationApp.MallJobsTest.addGoods;
import static com.cyderen.literaryEducationApp.MallJobsTest.commitOrder;
import static com.cyderen.literaryEducationApp.MallJobsTest.find;
import static com.cyderen.literaryEducationApp.MallJobsTest.goodsRow;
import static com.cyderen.literaryEducationApp.MallJobsTest.orderRow;
import static com.cyderen.literaryEducationApp.MallJobsTest.popup;
import static com.cyderen.literaryEducationApp.MallJobsTest.rowOf;
import static com.cyderen.literaryEducationApp.MallJobsTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyderen.literaryEducationApp.activity.ApplyRefundActivity;
import com.cyderen.literaryEducationApp.activity.ComplaintActivity;
import com.cyderen.literaryEducationApp.activity.DeliverGoodsActivity;
import com.cyderen.literaryEducationApp.activity.GoodsCommentActivity;
import com.cyderen.literaryEducationApp.activity.GoodsDetailsActivity;
import com.cyderen.literaryEducationApp.activity.LogisticsDetailsActivity;
import com.cyderen.literaryEducationApp.activity.MainActivity;
import com.cyderen.literaryEducationApp.activity.MallActivity;
import com.cyderen.literaryEducationApp.activity.MapActivity;
import com.cyderen.literaryEducationApp.activity.MyGoodsActivity;
import com.cyderen.literaryEducationApp.activity.MyOrderActivity;
import com.cyderen.literaryEducationApp.activity.OrderDetailsActivity;
import com.cyderen.literaryEducationApp.activity.ReleaseGoodsActivity;
import com.cyderen.literaryEducationApp.activity.TradeInfoActivity;
import com.cyderen.literaryEducationApp.bean.UserBean;
import com.cyderen.literaryEducationApp.receiver.MyJPushReceiver;
import com.cyderen.literaryEducationApp.util.UserInfoUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** Orders of the buyer and of the seller, refunds, ratings, complaints, selling goods, order pushes. */
public class OrdersJobsTest extends AppHarness {

    /** Mine → 交易信息 shows the open orders' count; my orders list them by status; a row opens its details. */
    @Test
    public void viewPurchasesByStatus() throws Exception {
        // The seller lists two products with stock "3" each; one order will be paid and the other
        // left unpaid.
        String seller = login("13900008501").token;
        String paidGoods = addGoods(seller, "1", "11", "史记", "50.00", "3");
        String unpaidGoods = addGoods(seller, "1", "11", "汉书", "40.00", "3");
        UserBean me = login("13900008502");
        String paid = commitOrder(me.token, paidGoods, 1);
        // Only the first order is marked paid, so the two orders end up on different status tabs.
        server.markPaid(paid);
        commitOrder(me.token, unpaidGoods, 1);
        MainActivity main = start(MainActivity.class, null);
        settle();
        main.findViewById(R.id.main_activity_linear4).performClick();
        settle();
        main.findViewById(R.id.mine_fragment_jy_linear).performClick();
        TradeInfoActivity trade = next(main, TradeInfoActivity.class);
        // The trade counter is expected to read 2, counting both the paid and the unpaid order.
        waitFor(() -> "2".equals(((TextView) trade.findViewById(R.id.trade_info_activity_order_num)).getText().toString()));
        trade.findViewById(R.id.my_release_activity_order_linear).performClick();
        MyOrderActivity orders = next(trade, MyOrderActivity.class);
        // Tab 0 is expected to list every order; tab 1 only the unpaid one, as the next lines
        // check.
        waitFor(() -> tab(orders, 0).contains("史记") && tab(orders, 0).contains("汉书"));
        ((ViewPager) orders.findViewById(R.id.my_order_activity_viewpager)).setCurrentItem(1); // 待付款
        waitFor(() -> tab(orders, 1).contains("汉书"));
        assertFalse(tab(orders, 1).contains("史记"));
        // The row is searched on page 0 even though the pager now shows tab 1; the fragment for
        // page 0 still exists.
        rowOf(find(page(orders, 0), "史记")).findViewById(R.id.order_list_item_linear).performClick();
        OrderDetailsActivity details = next(orders, OrderDetailsActivity.class);
        // The order number appearing on screen is the sign that the details have loaded.
        waitFor(() -> shown(details).contains(paid));
        String text = shown(details);
        assertTrue(text, text.contains("待发货") && text.contains("史记") && text.contains("￥50.00") && text.contains("收货人"));
    }

    /** The buyer cancels an unpaid order, reminds the seller, extends the receipt, sees the logistics and confirms receipt. */
    @Test
    public void buyerOrderActions() throws Exception {
        // The first argument is a phone prefix; deal logs in the seller as prefix+"1" and the
        // buyer as prefix+"2", and state "-1" leaves the order unpaid.
        Deal unpaid = deal("1390086000", "左传", "-1");
        // userType 1 opens the buyer's list, and flag 1 opens it on tab 1.
        MyOrderActivity orders = myOrders(1, 1);
        waitFor(() -> tab(orders, 1).contains("左传"));
        View row = rowOf(find(page(orders, 1), "左传"));
        assertEquals("取消订单", ((TextView) row.findViewById(R.id.order_list_item_btn2)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.order_list_item_btn4).getVisibility()); // only 取消订单 and 付款
        row.findViewById(R.id.order_list_item_btn2).performClick();
        popup().findViewById(R.id.del_pop_view_sure).performClick();
        waitFor(() -> ShadowToast.showedToast("订单已取消"));
        // After cancelling, the order is expected at status "5", and the product's rest_no back at
        // "3", the stock it had before the 1 ordered.
        assertEquals("5", orderRow(unpaid.no).get("status"));
        assertEquals("3", goodsRow(unpaid.goods).get("rest_no"));
        assertFalse(tab(orders, 1).contains("左传"));

        Deal paid = deal("1390087000", "国语", "1");
        OrderDetailsActivity details = details(paid.no, 1);
        details.findViewById(R.id.order_details_activity_btn3).performClick(); // 提醒发货
        waitFor(() -> ShadowToast.showedToast("已提醒卖家发货"));
        // Each reminder is expected to increment tips_times, here from none to "1".
        assertEquals("1", orderRow(paid.no).get("tips_times"));

        Deal shipped = deal("1390088000", "战国策", "2");
        OrderDetailsActivity received = details(shipped.no, 1);
        received.findViewById(R.id.order_details_activity_btn1).performClick(); // 延迟收货
        popup().findViewById(R.id.del_pop_view_sure).performClick();
        waitFor(() -> ShadowToast.showedToast("操作成功"));
        assertEquals("1", orderRow(shipped.no).get("delay_times"));
        received.findViewById(R.id.order_details_activity_btn3).performClick(); // 查看物流
        LogisticsDetailsActivity logistics = next(received, LogisticsDetailsActivity.class);
        // deal ships with express number "SF" + the prefix, so this order's number is
        // SF1390088000.
        waitFor(() -> shown(logistics).contains("SF1390088000"));
        assertTrue(shown(logistics).contains("顺丰速运"));
        received.findViewById(R.id.order_details_activity_btn4).performClick(); // 确认收货
        popup().findViewById(R.id.del_pop_view_sure).performClick();
        // The test waits on the stored status rather than on the screen; settling afterwards lets
        // the button relabel before it is read.
        waitFor(() -> "3".equals(orderRow(shipped.no).get("status")));
        settle();
        assertEquals("已确认", ((TextView) received.findViewById(R.id.order_details_activity_btn4)).getText().toString());
        assertTrue(received.findViewById(R.id.order_details_activity_btn3).isEnabled()); // 查看物流 stays
    }

    /** A refund needs a reason (≤ 200 characters); with a photo it is uploaded and the order goes to 退款中. */
    @Test
    public void applyForRefund() throws Exception {
        Deal d = deal("1390089000", "资治通鉴", "1");
        MyOrderActivity orders = myOrders(1, 2);
        waitFor(() -> tab(orders, 2).contains("资治通鉴"));
        rowOf(find(page(orders, 2), "资治通鉴")).findViewById(R.id.order_list_item_btn1).performClick(); // 退款
        ApplyRefundActivity refund = next(orders, ApplyRefundActivity.class);
        // Every deal product is priced 12.00, and the refund screen shows that amount.
        assertEquals("12.00", ((TextView) refund.findViewById(R.id.apply_refund_activity_pri)).getText().toString());
        refund.findViewById(R.id.apply_refund_activity_submit).performClick();
        // An empty reason is refused before any length check.
        assertEquals("请输入退款原因", ShadowToast.getTextOfLatestToast());
        EditText reason = refund.findViewById(R.id.apply_refund_activity_edit);
        // new char[201] holds 201 '\0' characters, and replace turns them into 201 '长', one more
        // than the 200 allowed.
        reason.setText(new String(new char[201]).replace('\0', '长'));
        refund.findViewById(R.id.apply_refund_activity_submit).performClick();
        assertEquals(refund.getString(R.string.reason_length_error), ShadowToast.getTextOfLatestToast());
        // The photo is picked before the valid reason is typed, so the successful submit has to
        // upload it.
        pickPhoto(refund, "refund");
        reason.setText("书页破损");
        refund.findViewById(R.id.apply_refund_activity_submit).performClick();
        waitFor(refund::isFinishing);
        assertTrue(ShadowToast.showedToast("退款申请已提交"));
        Map<String, Object> o = orderRow(d.no);
        assertEquals("6", o.get("status"));
        @SuppressWarnings("unchecked") Map<String, Object> r = (Map<String, Object>) o.get("refund");
        assertEquals("书页破损", r.get("reason"));
        // The stored image URL is expected to contain the buyer's uid followed by /Goods/.
        assertTrue(String.valueOf(r.get("imgs")), String.valueOf(r.get("imgs")).matches("http://\\S+/" + d.buyer.uid + "/Goods/\\S+"));
    }

    /** Both received goods are rated (stars, text, a photo on the first); an empty text is refused; the comments are stored and the order is done. */
    @Test
    public void rateReceivedGoods() throws Exception {
        // State "3" with one extra name gives a two-product order whose receipt is already
        // confirmed.
        Deal d = deal("1390090000", "水经注", "3", "齐民要术");
        MyOrderActivity orders = myOrders(1, 4);
        waitFor(() -> tab(orders, 4).contains("水经注"));
        View row = rowOf(find(page(orders, 4), "水经注"));
        assertEquals("评价", ((TextView) row.findViewById(R.id.order_list_item_btn3)).getText().toString());
        row.findViewById(R.id.order_list_item_btn3).performClick();
        GoodsCommentActivity rate = next(orders, GoodsCommentActivity.class);
        shown(rate);
        rate.findViewById(R.id.head_right).performClick();
        // Submitting with no review text is refused with this toast.
        assertEquals("还有商品没有填写评价", ShadowToast.getTextOfLatestToast());
        View first = rowOf(find(rate, "水经注"));
        ((android.widget.RatingBar) first.findViewById(R.id.comment_view_item_ratingbar1)).setRating(4);
        ((EditText) first.findViewById(R.id.comment_view_item_edit)).setText("印刷清晰");
        ((EditText) rowOf(find(rate, "齐民要术")).findViewById(R.id.comment_view_item_edit)).setText("考据精审");
        android.view.ViewGroup photos = first.findViewById(R.id.layout);
        photos.getChildAt(photos.getChildCount() - 1).performClick(); // the row's add tile
        ShadowDialog.getLatestDialog().findViewById(R.id.album).performClick();
        Intent request = shadowOf(rate).peekNextStartedActivityForResult().intent;
        // receiveResult hands the picker's answer back to the rating screen as if the album had
        // returned one picture.
        shadowOf(rate).receiveResult(request, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", photo("rate")));
        rate.findViewById(R.id.head_right).performClick();
        waitFor(rate::isFinishing);
        assertTrue(ShadowToast.showedToast("评论成功"));
        assertEquals("4", orderRow(d.no).get("status"));
        List<Map<String, Object>> comments = server.rows("goods_comment");
        // The two newest comment rows are expected in product order: size-2 for the first product
        // and size-1 for the second.
        Map<String, Object> c = comments.get(comments.size() - 2);
        assertEquals(d.goods, c.get("goods_id"));
        assertEquals("印刷清晰", c.get("content"));
        assertEquals("4", c.get("star"));
        assertTrue(String.valueOf(c.get("imgs")), String.valueOf(c.get("imgs")).matches("http://\\S+/" + d.buyer.uid + "/Goods/\\S+"));
        Map<String, Object> other = comments.get(comments.size() - 1);
        assertEquals("考据精审", other.get("content"));
        // The second product's rating bar was never touched, yet the stored star is expected to be
        // "5".
        assertEquals("5", other.get("star"));
        assertEquals("", other.get("imgs"));
    }

    /** A complaint from the order list (type, text and phone are needed) is stored with the order. */
    @Test
    public void complainAboutAnOrder() throws Exception {
        Deal d = deal("1390091000", "梦溪笔谈", "3");
        MyOrderActivity orders = myOrders(1, 4);
        waitFor(() -> tab(orders, 4).contains("梦溪笔谈"));
        rowOf(find(page(orders, 4), "梦溪笔谈")).findViewById(R.id.order_list_item_btn4).performClick(); // 投诉
        ComplaintActivity complaint = next(orders, ComplaintActivity.class);
        // The second type option is expected to be stored as type "2".
        complaint.findViewById(R.id.complaint_activity_type_text2).performClick();
        complaint.findViewById(R.id.head_right).performClick();
        assertEquals("请输入投诉说明", ShadowToast.getTextOfLatestToast());
        ((EditText) complaint.findViewById(R.id.complaint_activity_edit)).setText("发错了版本");
        complaint.findViewById(R.id.head_right).performClick();
        assertEquals("请输入联系电话", ShadowToast.getTextOfLatestToast());
        ((EditText) complaint.findViewById(R.id.complaint_activity_phone)).setText("13512345678");
        complaint.findViewById(R.id.head_right).performClick();
        waitFor(complaint::isFinishing);
        assertEquals("投诉已提交", ShadowToast.getTextOfLatestToast());
        // The newest complaint row is the one just submitted.
        Map<String, Object> c = server.rows("complaint").get(server.rows("complaint").size() - 1);
        assertEquals(d.no, c.get("order_no"));
        assertEquals("2", c.get("type"));
        assertEquals("发错了版本", c.get("content"));
        assertEquals("13512345678", c.get("phone"));
    }

    /** From the mall, a product is put up for sale: type, sub-type, address (map screen), facts and a photo. */
    @Test
    public void putProductUpForSale() throws Exception {
        UserBean me = login("13900009001");
        MallActivity mall = start(MallActivity.class, null);
        settle();
        mall.findViewById(R.id.mall_activity_release_linear).performClick();
        ReleaseGoodsActivity form = next(mall, ReleaseGoodsActivity.class);
        form.findViewById(R.id.release_goods_activity_fl_linear).performClick();
        // Picking the first top-level category is expected to fill in 文化产品 and preselect the
        // sub-type 文学.
        ShadowDialog.getLatestDialog().findViewById(R.id.goods_type_dialog1_text1).performClick();
        waitFor(() -> "文学".equals(text(form, R.id.release_goods_activity_zfl_text)));
        assertEquals("文化产品", text(form, R.id.release_goods_activity_fl_text));
        form.findViewById(R.id.release_goods_activity_zfl_linear).performClick();
        android.app.Dialog types = ShadowDialog.getLatestDialog();
        View typeList = types.findViewById(R.id.goods_type_dialog5_listView);
        // The dialog is measured and laid out at 1080x1920 so its list creates row views that find
        // can search.
        layout(types.getWindow().getDecorView());
        clickItem((android.widget.ListView) typeList, find(typeList, "教辅"));
        assertEquals("教辅", text(form, R.id.release_goods_activity_zfl_text));

        form.findViewById(R.id.release_goods_activity_address_linear).performClick();
        // The request intent is peeked before next() so the map's result can be routed back to the
        // form under that request.
        Intent mapIntent = shadowOf(form).peekNextStartedActivityForResult().intent;
        MapActivity map = next(form, MapActivity.class);
        ((EditText) map.findViewById(R.id.map_activity_edit)).setText("上海市黄浦区南京东路1号");
        map.findViewById(R.id.map_activity_sure).performClick();
        assertTrue(map.isFinishing());
        // The map screen's result code and intent are delivered to the form as its activity
        // result.
        shadowOf(form).receiveResult(mapIntent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertEquals("上海市黄浦区南京东路1号", text(form, R.id.release_goods_activity_address_text));

        ((EditText) form.findViewById(R.id.release_goods_activity_goods_name)).setText("说文解字");
        ((EditText) form.findViewById(R.id.release_goods_activity_goods_pri)).setText("88.8");
        ((EditText) form.findViewById(R.id.release_goods_activity_goods_kc)).setText("6");
        ((EditText) form.findViewById(R.id.release_goods_activity_goods_ms)).setText("影印本");
        pickPhoto(form, "goods");
        form.findViewById(R.id.release_goods_activity_submit).performClick();
        waitFor(form::isFinishing);
        assertTrue(ShadowToast.showedToast("商品发布成功"));
        Map<String, Object> g = server.rows("goods").get(server.rows("goods").size() - 1);
        assertEquals(me.uid, g.get("uid"));
        assertEquals("说文解字", g.get("name"));
        assertEquals("1", g.get("type"));
        // Choosing 教辅 is expected to be stored as sub_type "12".
        assertEquals("12", g.get("sub_type"));
        // The typed 88.8 is expected to be stored as "88.80".
        assertEquals("88.80", g.get("price"));
        assertEquals("6", g.get("rest_no"));
        assertEquals("上海市黄浦区南京东路1号", g.get("address"));
        assertTrue(String.valueOf(g.get("imgs")).matches("http://\\S+/" + me.uid + "/Goods/\\S+"));
        waitFor(() -> shown(mall).contains("说文解字")); // the mall's list reloads on NOTIFY_ADD_GOODS
    }

    /** The sale form checks type, sub-type, address, name, price, stock, description and photo in turn. */
    @Test
    public void saleFormChecksEachField() throws Exception {
        login("13900009002");
        ReleaseGoodsActivity form = start(ReleaseGoodsActivity.class, null);
        // Each step pairs the toast expected after submit (step[0]) with the action done just
        // before it (step[1]). null does nothing, "type" picks a category, "address" returns a map
        // result, and "id=value" fills the EditText with that resource name. The first submit, on
        // an empty form, therefore expects 请选择商品分类.
        String[][] steps = {
                {"请选择商品分类", null}, {"请选择所在地址", "type"}, {"请输入商品名称", "address"},
                {"请输入商品价格", "release_goods_activity_goods_name=尔雅"}, {"请输入商品库存", "release_goods_activity_goods_pri=9"},
                {"请输入商品描述", "release_goods_activity_goods_kc=1"}, {"请添加商品图片", "release_goods_activity_goods_ms=线装"}};
        for (String[] step : steps) {
            if ("type".equals(step[1])) {
                form.findViewById(R.id.release_goods_activity_fl_linear).performClick();
                // The third category option is expected to preset the sub-type 书签, so the sub-type
                // check never fires.
                ShadowDialog.getLatestDialog().findViewById(R.id.goods_type_dialog1_text3).performClick();
                waitFor(() -> "书签".equals(text(form, R.id.release_goods_activity_zfl_text)));
            } else if ("address".equals(step[1])) {
                form.findViewById(R.id.release_goods_activity_address_linear).performClick();
                Intent mapIntent = shadowOf(form).peekNextStartedActivityForResult().intent;
                // No map screen is driven here; a result with code 200 and an "address" extra is
                // injected directly.
                shadowOf(form).receiveResult(mapIntent, 200, new Intent().putExtra("address", "杭州市西湖区"));
            } else if (step[1] != null) {
                // For example, "release_goods_activity_goods_pri=9" splits into the id name and
                // "9"; getIdentifier then resolves that name to the view id.
                String[] kv = step[1].split("=");
                ((EditText) form.findViewById(form.getResources().getIdentifier(kv[0], "id", form.getPackageName()))).setText(kv[1]);
            }
            form.findViewById(R.id.release_goods_activity_submit).performClick();
            assertEquals(step[0], ShadowToast.getTextOfLatestToast());
        }
        // By the last step every field is filled and only the photo is missing, yet the loading
        // dialog is expected to be closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading dialog closes again
        // None of the failed submits may have stored the product.
        assertTrue(server.rows("goods").stream().noneMatch(g -> "尔雅".equals(g.get("name"))));
    }

    /** My goods list the seller's products; a row opens the product; 下架 removes one after confirmation. */
    @Test
    public void myGoodsForSale() throws Exception {
        String token = login("13900009101").token;
        String keep = addGoods(token, "2", "21", "湖笔", "30.00", "2");
        String drop = addGoods(token, "2", "21", "徽墨", "25.00", "2");
        TradeInfoActivity trade = start(TradeInfoActivity.class, null);
        trade.findViewById(R.id.my_release_activity_goods_linear).performClick();
        MyGoodsActivity mine = next(trade, MyGoodsActivity.class);
        waitFor(() -> shown(mine).contains("湖笔") && shown(mine).contains("徽墨"));
        rowOf(find(mine, "湖笔")).findViewById(R.id.my_goods_list_item_linear).performClick();
        // A row is expected to open GoodsDetailsActivity with the product's id in the "id" extra.
        assertEquals(keep, next(mine, GoodsDetailsActivity.class).getIntent().getStringExtra("id"));
        rowOf(find(mine, "徽墨")).findViewById(R.id.my_goods_list_item_xj).performClick();
        popup().findViewById(R.id.del_pop_view_sure).performClick();
        waitFor(() -> ShadowToast.showedToast("下架成功"));
        // After 下架, no goods row keeps that id.
        assertTrue(server.rows("goods").stream().noneMatch(g -> drop.equals(g.get("id"))));
        assertFalse(shown(mine).contains("徽墨"));
        assertTrue(shown(mine).contains("湖笔"));
    }

    /** The seller ships a paid order (company and number needed), agrees to one refund, refuses another, and sees the logistics. */
    @Test
    public void sellerHandlesOrders() throws Exception {
        Deal toShip = deal("1390092000", "文心雕龙", "1");
        // deal leaves the buyer logged in, so the seller is saved as the current user before the
        // seller's screens open.
        UserInfoUtil.saveUserBean(app(), toShip.seller);
        TradeInfoActivity trade = start(TradeInfoActivity.class, null);
        // The seller counter is expected to read 1: the one paid order awaiting shipment.
        waitFor(() -> "1".equals(((TextView) trade.findViewById(R.id.trade_info_activity_seller_num)).getText().toString()));
        trade.findViewById(R.id.my_release_activity_seller_linear).performClick();
        MyOrderActivity sold = next(trade, MyOrderActivity.class);
        ((ViewPager) sold.findViewById(R.id.my_order_activity_viewpager)).setCurrentItem(1); // 待发货
        waitFor(() -> tab(sold, 1).contains("文心雕龙"));
        View row = rowOf(find(page(sold, 1), "文心雕龙"));
        assertEquals("发货", ((TextView) row.findViewById(R.id.order_list_item_btn1)).getText().toString());
        row.findViewById(R.id.order_list_item_btn1).performClick();
        DeliverGoodsActivity deliver = next(sold, DeliverGoodsActivity.class);
        deliver.findViewById(R.id.deliver_goods_activity_submit).performClick();
        assertEquals("请输入快递公司", ShadowToast.getTextOfLatestToast());
        ((EditText) deliver.findViewById(R.id.deliver_goods_activity_com)).setText("中通快递");
        deliver.findViewById(R.id.deliver_goods_activity_submit).performClick();
        assertEquals("请输入运单号", ShadowToast.getTextOfLatestToast());
        ((EditText) deliver.findViewById(R.id.deliver_goods_activity_num)).setText("ZT123");
        deliver.findViewById(R.id.deliver_goods_activity_submit).performClick();
        waitFor(deliver::isFinishing);
        assertTrue(ShadowToast.showedToast("发货成功"));
        assertEquals("2", orderRow(toShip.no).get("status"));
        assertEquals("ZT123", orderRow(toShip.no).get("express_no"));
        // After shipping, the order list is expected to have moved to tab 2.
        assertEquals(2, ((ViewPager) sold.findViewById(R.id.my_order_activity_viewpager)).getCurrentItem());
        // userType 2 opens the details as the seller sees them.
        OrderDetailsActivity shipped = details(toShip.no, 2);
        shipped.findViewById(R.id.order_details_activity_btn2).performClick(); // 查看物流
        LogisticsDetailsActivity logistics = next(shipped, LogisticsDetailsActivity.class);
        waitFor(() -> shown(logistics).contains("ZT123"));

        Deal agree = deal("1390093000", "诗品", "6");
        UserInfoUtil.saveUserBean(app(), agree.seller);
        // The seller's list is opened on tab 3, where the refund requests are expected.
        MyOrderActivity refunds = myOrders(2, 3);
        waitFor(() -> tab(refunds, 3).contains("诗品"));
        rowOf(find(page(refunds, 3), "诗品")).findViewById(R.id.order_list_item_btn1).performClick(); // 同意
        popup().findViewById(R.id.del_pop_view_sure).performClick();
        waitFor(() -> ShadowToast.showedToast("已同意退款"));
        assertEquals("7", orderRow(agree.no).get("status"));

        Deal refuse = deal("1390094000", "人间词话", "6");
        UserInfoUtil.saveUserBean(app(), refuse.seller);
        OrderDetailsActivity details = details(refuse.no, 2);
        // 不想要了 is the reason deal sends when it applies for a refund.
        assertTrue(shown(details).contains("不想要了"));
        details.findViewById(R.id.order_details_activity_btn2).performClick(); // 拒绝
        popup().findViewById(R.id.del_pop_view_sure).performClick();
        waitFor(() -> ShadowToast.showedToast("已拒绝退款"));
        // Refusing is expected to put the order back at status "1", the paid state it had before
        // the refund request.
        assertEquals("1", orderRow(refuse.no).get("status"));
    }

    /** An opened order push (type 1) shows that order's details for the pushed side; other extras open nothing. */
    @Test
    public void openOrderFromPush() throws Exception {
        Deal d = deal("1390095000", "世说新语", "1");
        UserInfoUtil.saveUserBean(app(), d.seller);
        // The extra is JSON naming type "1", the order number and user_type 2, for the seller
        // side.
        Intent push = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
                .putExtra("cn.jpush.android.EXTRA", "{\"type\":\"1\",\"order_no\":\"" + d.no + "\",\"user_type\":2}");
        // The receiver is called directly; whatever activity it starts is recorded on the
        // application's shadow.
        new MyJPushReceiver().onReceive(app(), push);
        Intent opened = shadowOf((android.app.Application) app()).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), opened.getComponent().getClassName());
        OrderDetailsActivity details = start(OrderDetailsActivity.class, opened);
        waitFor(() -> shown(details).contains("世说新语"));
        assertTrue(shown(details).contains("待发货"));
        // The details open for the seller, so the first button offers 发货.
        assertEquals("发货", text(details, R.id.order_details_activity_btn1));

        new MyJPushReceiver().onReceive(app(), new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
                .putExtra("cn.jpush.android.EXTRA", "not json"));
        // The earlier getNextStartedActivity consumed the first start, so null here means the text
        // that is not JSON started nothing.
        assertNull(shadowOf((android.app.Application) app()).getNextStartedActivity());
    }

    /** A stale screen's action gets the server's refusal: cancelling an order that was paid meanwhile; extending receipt twice. */
    @Test
    public void staleOrderActionsShowServerMessage() throws Exception {
        Deal d = deal("1390096000", "颜氏家训", "-1");
        // The screen is opened while the order is unpaid; the payment on the next line happens
        // behind its back, so its cancel button is stale.
        OrderDetailsActivity details = details(d.no, 1);
        server.markPaid(d.no);
        details.findViewById(R.id.order_details_activity_btn2).performClick(); // 取消订单, shown while unpaid
        popup().findViewById(R.id.del_pop_view_sure).performClick();
        waitFor(() -> ShadowToast.showedToast("订单状态已变化，请刷新后重试"));
        assertEquals("1", orderRow(d.no).get("status"));
        assertFalse(details.isFinishing());

        Deal shipped = deal("1390097000", "容斋随笔", "2");
        OrderDetailsActivity received = details(shipped.no, 1);
        // Resetting the toasts each round means each wait sees only that attempt's answer; the
        // first extension succeeds and the second is refused.
        for (int i = 0; i < 2; i++) {
            ShadowToast.reset();
            received.findViewById(R.id.order_details_activity_btn1).performClick(); // 延迟收货
            popup().findViewById(R.id.del_pop_view_sure).performClick();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        }
        assertEquals("每个订单只能延长一次收货", ShadowToast.getTextOfLatestToast());
    }

    /** As in MallJobsTest: nothing of this test's screens is left for the next one. */
    // ---- helpers ----

    /** A buyer's order of a seller's product (price 12.00, stock 3; and one each of more products), moved on to the state through the API; the buyer is logged in. */
    static final class Deal {
        /**
         * The seller is logged in first and the buyer after, so the buyer is the current user when
         * deal returns.
         */
        UserBean seller;
        UserBean buyer;
        /**
         * The id of the first product, the one named by name.
         */
        String goods;
        /**
         * The order number returned by commitOrder.
         */
        String no;
    }

    /**
     * Builds and advances an order step by step. Every state except "-1" marks it paid. "2" and
     * "3" also ship it with express number "SF" + phones, "3" then confirms receipt, and "6"
     * applies for a refund instead. For example, state "3" runs payment, shipping and
     * confirmation, and the stored status must then equal "3".
     */
    private static Deal deal(String phones, String name, String state, String... moreNames) throws Exception {
        Deal d = new Deal();
        d.seller = login(phones + "1");
        d.goods = addGoods(d.seller.token, "1", "11", name, "12.00", "3");
        String[] more = new String[moreNames.length];
        for (int i = 0; i < more.length; i++) {
            // Each extra product also costs 12.00 with stock 3 and is ordered alongside the first.
            more[i] = addGoods(d.seller.token, "1", "11", moreNames[i], "12.00", "3");
        }
        d.buyer = login(phones + "2");
        d.no = commitOrder(d.buyer.token, d.goods, 1, more);
        if (!"-1".equals(state)) {
            // markPaid is expected to succeed; its result is asserted rather than ignored.
            assertTrue(server.markPaid(d.no));
        }
        if ("2".equals(state) || "3".equals(state)) {
            api("/Goods/deliverGoods", "token", d.seller.token, "order_no", d.no, "express", "顺丰速运", "express_no", "SF" + phones);
        }
        if ("3".equals(state)) {
            api("/Goods/confirmReceive", "token", d.buyer.token, "order_no", d.no);
        }
        if ("6".equals(state)) {
            api("/Goods/applyRefund", "token", d.buyer.token, "order_no", d.no, "reason", "不想要了", "imgs", "");
        }
        // The state argument must equal the status the server stores after these calls, or the
        // deal fails here.
        assertEquals(state, orderRow(d.no).get("status"));
        return d;
    }

    /** My orders (userType 1 buyer, 2 seller) opened on a tab. */
    private static MyOrderActivity myOrders(int userType, int tab) {
        // The "flag" extra is the tab index the list opens on.
        return start(MyOrderActivity.class, new Intent(app(), MyOrderActivity.class).putExtra("userType", userType).putExtra("flag", tab));
    }

    private static OrderDetailsActivity details(String no, int userType) {
        OrderDetailsActivity a = start(OrderDetailsActivity.class,
                new Intent(app(), OrderDetailsActivity.class).putExtra("order_no", no).putExtra("userType", userType));
        // Returns only after the order number is on screen, so callers can press buttons at once.
        waitFor(() -> shown(a).contains(no));
        return a;
    }

    /** The view of the order list's tab (its fragment), laid out. */
    private static View page(MyOrderActivity a, int tab) {
        // shown is called for its effect on the screen; its text is discarded.
        shown(a);
        // This lookup assumes the tab's fragment already exists; it uses the same
        // FragmentPagerAdapter tag format as the collection tests.
        return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.my_order_activity_viewpager + ":" + tab).getView();
    }

    private static String tab(MyOrderActivity a, int tab) {
        return texts(page(a, tab));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void layout(View v) {
        // Exact 1080x1920 specs give the view a fixed phone-sized area, so its children get laid
        // out.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    private static void clickItem(android.widget.ListView list, View inRow) {
        View row = rowOf(inRow);
        // The row's adapter position and item id are passed on so the list's item-click listener
        // sees a real tap on that row.
        int pos = list.getPositionForView(row);
        list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
    }

    /** Adds a picture through the form's add tile: album, and the picker answers with one new PNG ("select_result"). */
    private static void pickPhoto(Activity a, String name) throws Exception {
        // The form's picture grid ends with its add tile, which opens the source dialog.
        android.view.ViewGroup grid = a.findViewById(R.id.mylayout);
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.album).performClick();
        Intent request = shadowOf(a).peekNextStartedActivityForResult().intent;
        // The request is expected to target the multi-image selector before its answer is faked.
        assertEquals(me.nereo.multi_image_selector.MultiImageSelectorActivity.class.getName(), request.getComponent().getClassName());
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", photo(name)));
    }

    /** A new PNG picture on the device, as the picker lists it. */
    private static ArrayList<String> photo(String name) throws Exception {
        // nanoTime in the name keeps each call's file separate in the temporary directory.
        File png = new File(System.getProperty("java.io.tmpdir"), name + System.nanoTime() + ".png");
        // A 40x40 RGB image is written as real PNG data, since the screens upload the file.
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", png);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(png.getPath());
        return paths;
    }
}
