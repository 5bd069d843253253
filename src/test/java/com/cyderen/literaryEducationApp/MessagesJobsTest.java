/*
 * Drives the app's message, feedback, cooperation, customer-service and push screens under
 * Robolectric and checks both what they show and the rows they leave on the server. Each test
 * first seeds data through `api` calls and `server.addSystemMessage`, logging in the acting user
 * last, and only then starts the activity, clicks views and waits for lists or toasts. `login`,
 * `api`, `start`, `next`, `waitFor`, `settle`, `texts`, `rows` and `server` come from
 * `AppHarness`. The local helpers check reply codes, fill the cooperation form, open the Mine tab,
 * and feed notification intents to `MyJPushReceiver`.
 */
package com.cyderen.literaryEducationApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyderen.literaryEducationApp.activity.AddAndEditResumeActivity;
import com.cyderen.literaryEducationApp.activity.BillDetailsActivity;
import com.cyderen.literaryEducationApp.activity.FeedbackActivity;
import com.cyderen.literaryEducationApp.activity.ForumAuditListActivity;
import com.cyderen.literaryEducationApp.activity.ForumDetailsActivity;
import com.cyderen.literaryEducationApp.activity.LeaveMsgActivity;
import com.cyderen.literaryEducationApp.activity.LoginActivity;
import com.cyderen.literaryEducationApp.activity.MainActivity;
import com.cyderen.literaryEducationApp.activity.MsgCenterActivity;
import com.cyderen.literaryEducationApp.activity.OrderDetailsActivity;
import com.cyderen.literaryEducationApp.activity.ServiceCenterActivity;
import com.cyderen.literaryEducationApp.activity.SetActivity;
import com.cyderen.literaryEducationApp.activity.SystemMsgActivity;
import com.cyderen.literaryEducationApp.activity.TeamworkActivity;
import com.cyderen.literaryEducationApp.bean.UserBean;
import com.cyderen.literaryEducationApp.fragment.LiveFragment;
import com.cyderen.literaryEducationApp.fragment.MineFragment;
import com.cyderen.literaryEducationApp.receiver.MyJPushReceiver;
import com.cyderen.literaryEducationApp.util.UserInfoUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/**
 * Message centre, system messages, feedback, cooperation form, customer service, push routing.
 * System messages have no sender in the app; the tests put them in the stand-in's store through its test hook
 * {@code server.addSystemMessage} (registration and the audit of posts also leave some).
 */
public class MessagesJobsTest extends AppHarness {

    /** Mine's header 消息 (right of the title) with its dot, and the message centre's unread counts; each row opens its list. */
    @Test
    public void messageCentreShowsUnreadCountsAndOpensEachList() throws Exception {
        // The other user logs in first and later posts and leaves a goods message aimed at `me`,
        // so every count the centre shows belongs to `me`.
        String writer = login("13911200002").token;
        UserBean me = login("13911200001"); // registration leaves one unread system message
        // The unit belongs to `me`, so a post written into it by the other user waits for `me` to
        // audit it; that gives the post count of 1 and a second system message.
        String unit = data(api("/User/addUnit", "token", me.token, "cate_id", "1", "name", "我的学校")).getString("id");
        data(api("/Goods/addGoods", "token", me.token, "type", "1", "name", "我卖的书", "price", "9", "rest_no", "2",
                "imgs", "http://files.example/seed/g.png"));
        // The goods id is read from the server's `goods` table; this is the only goods row, so
        // index 0 is the one just added.
        String goods = String.valueOf(server.rows("goods").get(0).get("id"));
        api("/Post/addPostV2", "token", writer, "unit_id", unit, "name", "待我审核的帖", "content_v2", "[{\"text\":\"a\"}]");
        data(api("/User/addGoodsMsg", "token", writer, "goods_id", goods, "to_uid", me.uid, "content", "还有货吗"));

        MainActivity main = openMine();
        View mine = mineView(main);
        // The header text turns visible once the Mine fragment has loaded, which is the signal
        // that it is ready to lay out and click.
        waitFor(() -> mine.findViewById(R.id.head_right_text).getVisibility() == View.VISIBLE);
        // A layout pass is forced so the positions compared next are measured ones rather than
        // defaults.
        LiveJobsTest.layout(main);
        View msgs = mine.findViewById(R.id.head_right);
        // Child 0 of the header's parent is taken to be the title, so 消息 must start at or after
        // the title's right edge.
        assertTrue("消息 stands right of the title", msgs.getLeft() >= ((ViewGroup) msgs.getParent()).getChildAt(0).getRight());
        msgs.performClick();
        MsgCenterActivity centre = next(main, MsgCenterActivity.class);
        // Counts load asynchronously. The system count is 2: one from registration and one for the
        // post awaiting audit.
        waitFor(() -> "2".equals(text(centre, R.id.msg_center_activity_system_num)));
        assertEquals("1", text(centre, R.id.msg_center_activity_goods_num));
        assertEquals("1", text(centre, R.id.msg_center_activity_post_num));

        // Each row click starts its list activity from the centre; `next` takes the started intent
        // and builds that activity.
        centre.findViewById(R.id.msg_center_activity_system_linear).performClick();
        SystemMsgActivity sys = next(centre, SystemMsgActivity.class);
        waitFor(() -> texts(sys.findViewById(R.id.system_msg_activity_listView)).contains("帖子待审核"));
        centre.findViewById(R.id.msg_center_activity_goods_linear).performClick();
        LeaveMsgActivity goodsMsgs = next(centre, LeaveMsgActivity.class);
        waitFor(() -> texts(goodsMsgs.findViewById(R.id.leave_msg_activity_listView)).contains("我卖的书"));
        centre.findViewById(R.id.msg_center_activity_post_linear).performClick();
        ForumAuditListActivity audits = next(centre, ForumAuditListActivity.class);
        waitFor(() -> texts(audits.findViewById(R.id.forum_audit_list_activity_listView)).contains("待我审核的帖"));

        // A fresh centre fetches the counts again. Listing the system messages above marked them
        // read, so the system badge is gone while the post badge stays.
        MsgCenterActivity again = start(MsgCenterActivity.class, null); // the system messages have been read
        // Waiting for the post badge to show confirms the new counts have arrived before the
        // system badge is checked.
        waitFor(() -> again.findViewById(R.id.msg_center_activity_post_num).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, again.findViewById(R.id.msg_center_activity_system_num).getVisibility());
    }

    /** The system messages of the user, newest first, an unread dot on the unread; listing marks them read. */
    @Test
    public void systemMessagesListAndGetRead() throws Exception {
        UserBean me = login("13911300001");
        // This message is added after registration's, so it is the newer of the two.
        server.addSystemMessage(me.uid, "平台公告", "本周六系统维护。");

        SystemMsgActivity a = start(SystemMsgActivity.class, null);
        View list = a.findViewById(R.id.system_msg_activity_listView);
        waitFor(() -> texts(list).contains("本周六系统维护。"));
        String shown = texts(list);
        // Newest first means the new notice must appear before the registration message 注册成功.
        assertTrue(shown, shown.indexOf("平台公告") < shown.indexOf("注册成功"));
        // The dot reflects each message's unread state when the list was fetched, even though the
        // server has marked it read by then.
        assertEquals(View.VISIBLE, findRow(list, "平台公告").findViewById(R.id.system_msg_list_item_dot).getVisibility());
        // After listing, every message row of this user on the server carries read "1".
        for (Map<String, Object> m : server.rows("message")) {
            if (me.uid.equals(m.get("uid"))) {
                assertEquals("1", m.get("read"));
            }
        }
    }

    /** The list shows ten messages a page; the footer loads the next page and then goes away. */
    @Test
    public void systemMessagesPageByTen() throws Exception {
        // Registration adds one message and the loop adds ten, making eleven. The first page
        // therefore shows ten, and 加载更多 brings in the last one.
        UserBean me = login("13911300002"); // registration leaves the first message
        for (int i = 1; i <= 10; i++) {
            server.addSystemMessage(me.uid, "公告" + i, "内容" + i);
        }
        SystemMsgActivity a = start(SystemMsgActivity.class, null);
        ListView list = a.findViewById(R.id.system_msg_activity_listView);
        waitFor(() -> texts(list).contains("公告10"));
        assertEquals(10, rows(list));
        // The footer is the adapter's last position; `getView` renders it directly, whether or not
        // it is on screen.
        View footer = list.getAdapter().getView(list.getCount() - 1, null, list); // the last row: 加载更多
        // The label's parent is the container that is clicked and whose visibility the list
        // toggles.
        View more = (View) find(footer, "加载更多").getParent();
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        // The second page returns one row, fewer than ten, so the footer hides after it loads.
        waitFor(() -> rows(list) == 11);
        assertEquals(View.GONE, more.getVisibility());
    }

    /** Set → 意见反馈: an empty text is refused, a text is stored and the screen closes. */
    @Test
    public void sendFeedback() throws Exception {
        UserBean me = login("13911400001");
        SetActivity set = start(SetActivity.class, null);
        set.findViewById(R.id.set_activity_feedback_linear).performClick();
        FeedbackActivity a = next(set, FeedbackActivity.class);
        // Submitting with the edit text empty only toasts `feedback_null`; nothing is stored and
        // the screen stays open.
        a.findViewById(R.id.feedback_activity_sure).performClick();
        assertEquals(app().getString(R.string.feedback_null), ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.feedback_activity_edit)).setText("  希望增加夜间模式  ");
        // The entered text has spaces around it; the stored content is expected without them.
        a.findViewById(R.id.feedback_activity_sure).performClick();
        // The screen finishes only after a successful submit, so this wait also waits for the
        // request.
        waitFor(a::isFinishing);
        assertEquals(app().getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
        // This is the first feedback row in the table, since no other test data writes feedback
        // here.
        Map<String, Object> row = server.rows("feedback").get(0);
        assertEquals(me.uid, row.get("uid"));
        assertEquals("希望增加夜间模式", row.get("content"));
    }

    /** Mine → 合作, the cooperation kind: the form is sent and stored with type 2. */
    @Test
    public void sendCooperationForm() throws Exception {
        UserBean me = login("13911500001");
        MainActivity main = openMine();
        mineView(main).findViewById(R.id.mine_fragment_hz_linear).performClick();
        TeamworkActivity a = next(main, TeamworkActivity.class);
        // `teamwork_activity_text2` switches the form to the cooperation kind, which is stored as
        // type "2".
        a.findViewById(R.id.teamwork_activity_text2).performClick();
        fill(a, "王经理", "13912345678", "广告合作", "想在首页投放广告");
        // `head_right` is the header action that validates and sends the form.
        a.findViewById(R.id.head_right).performClick();
        waitFor(a::isFinishing);
        assertEquals(app().getString(R.string.tj_success), ShadowToast.getTextOfLatestToast());
        Map<String, Object> row = server.rows("cooperation").get(0);
        assertEquals(me.uid, row.get("uid"));
        assertEquals("2", row.get("type"));
        // The four fields are joined with "|" so a single assertion shows them all on failure.
        assertEquals("王经理|13912345678|广告合作|想在首页投放广告",
                row.get("real_name") + "|" + row.get("phone") + "|" + row.get("title") + "|" + row.get("content"));
    }

    /** Each check of the form toasts its own message and sends nothing; the feedback kind words them as feedback. */
    @Test
    public void cooperationFormChecks() throws Exception {
        login("13911500002");
        TeamworkActivity a = start(TeamworkActivity.class, null);
        // `new char[301]` is filled with '\0', and `replace` turns each of those into 字. That
        // gives 301 characters, one over the 300 that the counter shows.
        String longText = new String(new char[301]).replace('\0', '字');
        // Each case holds the name, phone and content, then the name of the string resource
        // expected in the toast; the title is always left empty. The cases are ordered so that
        // only one check fails in each.
        String[][] cases = {
            {"", "13912345678", "内容", "fkr_null"},
            {"张三", "", "内容", "phone_null"},
            {"张三", "13912345678", "", "fk_content_null"},
            {"张三", "1391234567", "内容", "phone_error"},
            {"张三", "23912345678", "内容", "phone_error"},
            {"张三", "13912345678", longText, "content_length_error"},
        };
        for (String[] c : cases) {
            fill(a, c[0], c[1], "", c[2]);
            a.findViewById(R.id.head_right).performClick();
            // `getIdentifier` turns the resource name into its id at run time, which is why the
            // table can hold names instead of `R.string` ids.
            String want = app().getString(a.getResources().getIdentifier(c[3], "string", a.getPackageName()));
            // The joined case is the assertion message, so a failure names the case that broke.
            assertEquals(String.join("/", c), want, ShadowToast.getTextOfLatestToast());
        }
        // The counter still holds the last case's content, 301 of 300 characters.
        assertEquals("(301/300)", text(a, R.id.teamwork_activity_num));
        // In the cooperation kind, an empty name and an empty content toast the cooperation
        // wording instead.
        a.findViewById(R.id.teamwork_activity_text2).performClick(); // cooperation kind
        fill(a, "", "13912345678", "", "内容");
        a.findViewById(R.id.head_right).performClick();
        assertEquals(app().getString(R.string.hzr_null), ShadowToast.getTextOfLatestToast());
        fill(a, "张三", "13912345678", "", "");
        a.findViewById(R.id.head_right).performClick();
        assertEquals(app().getString(R.string.hz_content_null), ShadowToast.getTextOfLatestToast());
        // `settle` lets any pending request finish, so the empty table proves that no submit got
        // through.
        settle();
        assertTrue(server.rows("cooperation").isEmpty());
        assertFalse(a.isFinishing());
    }

    /** Mine → 客服 shows the company, e-mail and QQ from the settings; a tap copies each. */
    @Test
    public void customerServiceContactsAreCopied() throws Exception {
        login("13911600001");
        MainActivity main = openMine();
        mineView(main).findViewById(R.id.mine_fragment_kf_linear).performClick();
        ServiceCenterActivity a = next(main, ServiceCenterActivity.class);
        // The company name loads from the settings; once it shows, every contact row is filled.
        waitFor(() -> "文学教育示例公司".equals(text(a, R.id.service_center_activity_com_text)));
        ClipboardManager clip = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // Each pair holds a row to tap and the toast expected after it copies.
        int[][] rows = {
            {R.id.service_center_activity_com_linear, R.string.copy_com_success},
            {R.id.service_center_activity_mail_linear, R.string.copy_mail_success},
            {R.id.service_center_activity_qq_linear, R.string.copy_qq_success},
        };
        // These are the values the rows show, in the same order as `rows`; each tap should put its
        // value on the clipboard.
        String[] values = {"文学教育示例公司", "service@app.example", "10000"};
        for (int i = 0; i < rows.length; i++) {
            a.findViewById(rows[i][0]).performClick();
            assertEquals(values[i], clip.getText().toString());
            assertEquals(app().getString(rows[i][1]), ShadowToast.getTextOfLatestToast());
        }
    }

    /** An opened notification of each type starts its screen with the extras that screen reads. */
    @Test
    public void pushNotificationsOpenTheirScreens() throws Exception {
        // The seller creates the goods, unit and post that the later notifications point at; `me`
        // logs in afterwards and becomes the acting user.
        String seller = login("13911700002").token;
        data(api("/Goods/addGoods", "token", seller, "type", "1", "name", "推送的书", "price", "9", "rest_no", "2",
                "imgs", "http://files.example/seed/g.png"));
        String unit = data(api("/User/addUnit", "token", seller, "cate_id", "1", "name", "推送单位")).getString("id");
        String post = data(api("/Post/addPostV2", "token", seller, "unit_id", unit, "name", "推送的帖",
                "content_v2", "[{\"text\":\"a\"}]")).getString("post_id");
        UserBean me = login("13911700001");
        data(api("/Goods/addAddress", "token", me.token, "real_name", "李四", "phone", "13911700001", "city", "杭州市", "address", "文一路1号"));
        String address = String.valueOf(server.rows("address").get(0).get("id"));
        // This is an order for one of the only goods row, sent to the only address; its `order_no`
        // is what the type 1 notification carries.
        String orderNo = data(api("/Goods/commitOrder", "token", me.token, "address_id", address,
                "goods_json", "[{\"goods_id\":\"" + server.rows("goods").get(0).get("id") + "\",\"number\":\"1\"}]")).getString("order_no");
        String resume = data(api("/Job/addResume", "token", me.token, "realname", "推送的简历人")).getString("id");
        server.addSystemMessage(me.uid, "推送公告", "请查看新功能。");

        // Type 1 leads to order details. `user_type` arrives as the int extra `userType`.
        Intent order = open("{\"type\":\"1\",\"order_no\":\"" + orderNo + "\",\"user_type\":1}", OrderDetailsActivity.class);
        assertEquals(orderNo, order.getStringExtra("order_no"));
        assertEquals(1, order.getIntExtra("userType", 0));
        OrderDetailsActivity orderScreen = start(OrderDetailsActivity.class, order);
        waitFor(() -> texts(orderScreen.getWindow().getDecorView()).contains(orderNo));

        // Type 2 leads to the main screen with `s_type` 1 and `live_data` formed as
        // "live_id,host_id", for example "12,7".
        Intent live = open("{\"type\":\"2\",\"live_id\":\"12\",\"host_id\":\"7\"}", MainActivity.class);
        assertEquals(1, live.getIntExtra("s_type", 0));
        assertEquals("12,7", live.getStringExtra("live_data"));
        MainActivity liveScreen = start(MainActivity.class, live);
        // Started with those extras, the main screen shows the live fragment.
        assertTrue(liveScreen.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof LiveFragment));

        Intent sys = open("{\"type\":\"3\"}", SystemMsgActivity.class);
        SystemMsgActivity sysScreen = start(SystemMsgActivity.class, sys);
        waitFor(() -> texts(sysScreen.findViewById(R.id.system_msg_activity_listView)).contains("推送公告"));

        // Type 4 leads to bill details with `flag` 1.
        Intent bill = open("{\"type\":\"4\"}", BillDetailsActivity.class);
        assertEquals(1, bill.getIntExtra("flag", 0)); // the withdrawal tab

        Intent forum = open("{\"type\":\"5\",\"post_id\":\"" + post + "\"}", ForumDetailsActivity.class);
        assertEquals(post, forum.getStringExtra("post_id"));
        ForumDetailsActivity forumScreen = start(ForumDetailsActivity.class, forum);
        waitFor(() -> texts(forumScreen.getWindow().getDecorView()).contains("推送的帖"));

        // Type 6 passes `resume_id` under the extra name `id`, which the resume screen uses to
        // load the resume.
        Intent res = open("{\"type\":\"6\",\"resume_id\":\"" + resume + "\"}", AddAndEditResumeActivity.class);
        assertEquals(resume, res.getStringExtra("id"));
        AddAndEditResumeActivity resScreen = start(AddAndEditResumeActivity.class, res);
        waitFor(() -> "推送的简历人".equals(text(resScreen, R.id.add_and_edit_resume_activity_name)));

        // `open` has consumed each earlier start, so a null next start shows that an unknown type
        // and extras that are not JSON start nothing.
        new MyJPushReceiver().onReceive(app(), opened("{\"type\":\"9\"}"));
        new MyJPushReceiver().onReceive(app(), opened("not json"));
        assertEquals(null, shadowOf((android.app.Application) app()).getNextStartedActivity());
    }

    /** The Mine tab and so every job above it wants a logged-in user: the tab sends the guest to login. */
    @Test
    public void mineTabNeedsLogin() {
        // Clearing the stored user makes the app run as a guest.
        UserInfoUtil.clearUserBean(app());
        MainActivity main = start(MainActivity.class, null);
        settle();
        // The loop body is empty on purpose; each call drains one intent queued while the main
        // screen started, so only the tab's login start is left for `next`.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drop what the start itself opened
        }
        // `main_activity_linear4` is the Mine tab, the same view `openMine` clicks.
        main.findViewById(R.id.main_activity_linear4).performClick();
        assertEquals(app().getString(R.string.no_login), ShadowToast.getTextOfLatestToast());
        next(main, LoginActivity.class);
    }

    // ---- helpers ----

    private static JSONObject data(JSONObject reply) throws Exception {
        // The whole reply is the failure message when `code` is not "200". `getJSONObject` throws
        // if there is no `data` object.
        assertEquals(reply.toString(), "200", reply.getString("code"));
        return reply.getJSONObject("data");
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * All four fields are set every time, so no value is left over from the previous case.
     */
    private static void fill(TeamworkActivity a, String name, String phone, String title, String content) {
        ((EditText) a.findViewById(R.id.teamwork_activity_name)).setText(name);
        ((EditText) a.findViewById(R.id.teamwork_activity_phone)).setText(phone);
        ((EditText) a.findViewById(R.id.teamwork_activity_title)).setText(title);
        ((EditText) a.findViewById(R.id.teamwork_activity_content)).setText(content);
    }

    /**
     * Settling before the click lets the main screen finish starting; settling after it lets the
     * Mine fragment attach and create its view.
     */
    private static MainActivity openMine() {
        MainActivity main = start(MainActivity.class, null);
        settle();
        main.findViewById(R.id.main_activity_linear4).performClick();
        settle();
        return main;
    }

    /**
     * Only fragments currently held by the manager are searched; if none is a `MineFragment`, the
     * tab never opened.
     */
    private static View mineView(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("the Mine tab is not shown");
    }

    private static Intent opened(String extras) {
        // This is the action and extra key JPush uses for an opened notification; `extras` is the
        // JSON string the receiver parses.
        Intent intent = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED");
        intent.putExtra("cn.jpush.android.EXTRA", extras);
        return intent;
    }

    /** JPush hands the receiver an opened notification; returns the activity intent it started. */
    private static Intent open(String extras, Class<?> expected) {
        new MyJPushReceiver().onReceive(app(), opened(extras));
        // The receiver starts from the application context, so the intent is found in the
        // application's queue of started activities.
        Intent started = shadowOf((android.app.Application) app()).getNextStartedActivity();
        assertEquals(extras, expected.getName(), started.getComponent().getClassName());
        // A start from a non-activity context needs `FLAG_ACTIVITY_NEW_TASK`, so the receiver must
        // set it.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return started;
    }

    /**
     * A depth-first search that returns the first `TextView` whose whole text equals `text`, or
     * null if there is none.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View v = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** The list row (child view) that shows the given text. */
    private static View findRow(View list, String text) {
        // Only the list's current children are searched, that is, rows already laid out; a row
        // further down is not found.
        android.view.ViewGroup group = (android.view.ViewGroup) list;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (texts(group.getChildAt(i)).contains(text)) {
                return group.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }
}
