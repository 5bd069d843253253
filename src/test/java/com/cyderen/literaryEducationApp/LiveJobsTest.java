package com.cyderen.literaryEducationApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyderen.literaryEducationApp.activity.LiveListActivity;
import com.cyderen.literaryEducationApp.activity.LiveRoomActivity;
import com.cyderen.literaryEducationApp.activity.LiveShareListActivity;
import com.cyderen.literaryEducationApp.activity.LoginActivity;
import com.cyderen.literaryEducationApp.activity.MainActivity;
import com.cyderen.literaryEducationApp.activity.MyReleaseActivity;
import com.cyderen.literaryEducationApp.activity.ReleaseLiveActivity;
import com.cyderen.literaryEducationApp.activity.SearchActivity;
import com.cyderen.literaryEducationApp.activity.SelectUnitActivity;
import com.cyderen.literaryEducationApp.activity.SurePayActivity;
import com.cyderen.literaryEducationApp.activity.UnitDetailsActivity;
import com.cyderen.literaryEducationApp.activity.UnitLiveListActivity;
import com.cyderen.literaryEducationApp.activity.WebActivity;
import com.cyderen.literaryEducationApp.bean.UnitListBean;
import com.cyderen.literaryEducationApp.bean.UserBean;
import com.cyderen.literaryEducationApp.fragment.LiveFragment;
import com.cyderen.literaryEducationApp.fragment.ReleaseLiveFragment;
import com.cyderen.literaryEducationApp.receiver.MyJPushReceiver;
import com.cyderen.literaryEducationApp.util.NoticeObserver;
import com.cyderen.literaryEducationApp.util.UserInfoUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import io.agora.rtc.RtcEngine;

/** Jobs J57–J67: lives (lists, search, rooms, follow, publish, share, push, my lives, a unit's lives, replays). */
public class LiveJobsTest extends AppHarness {

    /** Each test stands for a fresh start of the app: the app-wide notice bus and the RTC engine forget the last one's screens. */
    @After
    public void freshProcess() throws Exception {
        Field observers = NoticeObserver.class.getDeclaredField("observers");
        observers.setAccessible(true);
        ((List<?>) observers.get(NoticeObserver.getInstance())).clear();
        RtcEngine.destroy();
    }

    // ---- set-up through the API and finding things on screen ----

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String unit(String token, String cateId, String name) throws Exception {
        return api("/User/addUnit", "token", token, "cate_id", cateId, "name", name).getJSONObject("data").getString("id");
    }

    /** A live of the unit that starts in an hour. */
    private static JSONObject live(String token, String unit, String title, String price) throws Exception {
        return api("/Live/addLive", "token", token, "title", title, "live_type", "1", "price", price, "img", "",
                "start_time", String.valueOf(now() + 3600), "unit_id", unit, "org_id", "").getJSONObject("data");
    }

    private static JSONObject started(String token, String unit, String title, String price) throws Exception {
        JSONObject l = live(token, unit, title, price);
        api("/Live/startLive", "token", token, "live_id", l.getString("id"));
        return l;
    }

    private static Map<String, Object> stored(String entity, String id) {
        for (Map<String, Object> row : server.rows(entity)) {
            if (id.equals(String.valueOf(row.get("id")))) {
                return row;
            }
        }
        return null;
    }

    private static long rels(String kind, String liveId) {
        return server.rows("rel").stream().filter(r -> kind.equals(r.get("kind")) && "live".equals(r.get("type"))
                && liveId.equals(r.get("obj_id"))).count();
    }

    private static MainActivity liveTab() {
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.main_activity_linear2).performClick();
        settle();
        // What the start screen opens by itself (location permission, a guest's forced login) is not part of these jobs.
        while (shadowOf(main).getNextStartedActivity() != null) {
            continue;
        }
        return main;
    }

    private static LiveFragment liveFragment(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof LiveFragment) {
                return (LiveFragment) f;
            }
        }
        throw new AssertionError("the live tab is not shown");
    }

    /** The page of a pager whose fragment has the argument key = value. */
    private static View page(List<Fragment> fragments, String key, int value) {
        for (Fragment f : fragments) {
            if (f.getArguments() != null && f.getArguments().getInt(key, -1) == value && f.getView() != null) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + key + "=" + value);
    }

    /** A live tab page: 0 replays, 1 live now, 2 upcoming. */
    private static View livePage(MainActivity main, int position) {
        ((ViewPager) liveFragment(main).getView().findViewById(R.id.live_fragment_viewpager)).setCurrentItem(position);
        settle();
        return page(liveFragment(main).getChildFragmentManager().getFragments(), "position", position);
    }

    private static void layout(Activity a) {
        View decor = a.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
    }

    /** The list row showing the text, after a layout pass. */
    private static View row(Activity a, View in, String text) {
        layout(a);
        View row = findRow(in, text);
        if (row == null) {
            throw new AssertionError("no row with " + text + " in:\n" + texts(in));
        }
        return row;
    }

    private static View findRow(View v, String text) {
        if (!(v instanceof ViewGroup) || v.getVisibility() != View.VISIBLE) {
            return null;
        }
        ViewGroup g = (ViewGroup) v;
        for (int i = 0; i < g.getChildCount(); i++) {
            View deeper = findRow(g.getChildAt(i), text);
            if (deeper != null) {
                return deeper;
            }
            if (v instanceof AbsListView && texts(g.getChildAt(i)).contains(text)) {
                return g.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean hasRow(Activity a, View in, String text) {
        layout(a);
        return findRow(in, text) != null;
    }

    /** Waits for a confirm popup (the start screen's update prompt may be showing under it). */
    private static void waitForConfirm() {
        waitFor(() -> popup() != null && popup().isShowing() && popupView(R.id.del_pop_view_sure) != null);
    }

    private static PopupWindow popup() {
        return shadowOf((Application) app()).getLatestPopupWindow();
    }

    private static View popupView(int id) {
        return popup().getContentView().findViewById(id);
    }

    private static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String str(int id) {
        return app().getString(id);
    }

    private static Intent waitForStart(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).peekNextStartedActivity();
    }

    /** Starts what the form started for a result, lets the user act there, and hands the result back. */
    private static <T extends Activity> void forResult(Activity form, Class<T> cls, Consumer<T> act) {
        Intent request = shadowOf(form).peekNextStartedActivity();
        T child = next(form, cls);
        act.accept(child);
        assertTrue(child.isFinishing());
        shadowOf(form).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    // ---- J57 ----

    /** J57: the live tab lists replays, lives now and upcoming lives; the chips filter by category; the banner opens its page. */
    @Test
    public void browseLivesByStatusWithChipsAndBanner() throws Exception {
        String host = login("13957000001").token;
        String club = unit(host, "4", "星火文学社");
        String school = unit(host, "1", "实验中学");
        JSONObject ended = started(host, club, "往期诗会", "0");
        api("/Live/endLive", "token", host, "live_id", ended.getString("id"));
        started(host, club, "诗社直播", "0");
        started(host, school, "中学公开课", "0");
        live(host, club, "明日讲座", "0");
        login("13957000002");
        MainActivity main = liveTab();

        View replays = livePage(main, 0);
        View replay = row(main, replays, "往期诗会");
        assertEquals("下载", ((TextView) replay.findViewById(R.id.live_list_item_into)).getText().toString());
        assertFalse(hasRow(main, replays, "诗社直播"));
        View now = livePage(main, 1);
        assertTrue(hasRow(main, now, "诗社直播") && hasRow(main, now, "中学公开课") && !hasRow(main, now, "明日讲座"));
        View chip = null;
        ViewGroup chips = now.findViewById(R.id.live_child_fragment_linear);
        for (int i = 0; i < chips.getChildCount(); i++) {
            if (texts(chips.getChildAt(i)).contains("文学社")) {
                chip = chips.getChildAt(i).findViewById(R.id.cate_item_view_text);
            }
        }
        chip.performClick();
        waitFor(() -> !hasRow(main, now, "中学公开课"));
        assertTrue(hasRow(main, now, "诗社直播"));
        View upcoming = livePage(main, 2);
        assertTrue(hasRow(main, upcoming, "明日讲座") && !hasRow(main, upcoming, "诗社直播"));

        ViewPager banner = now.findViewById(R.id.home_fragment_head_view_pager);
        layout(main);
        banner.getChildAt(0).findViewById(R.id.view_pager_item_image).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(1, web.getIntExtra("flag", 0));
        assertTrue(web.getStringExtra("url").startsWith("http://files.example/seed/article-"));
    }

    // ---- J58 ----

    /** J58: the search box of the live tab finds lives by title. */
    @Test
    public void searchLivesByTitle() throws Exception {
        String host = login("13958000001").token;
        String club = unit(host, "4", "晨曦文学社");
        started(host, club, "现代诗歌赏析", "0");
        live(host, club, "小说写作课", "0");
        MainActivity main = liveTab();
        liveFragment(main).getView().findViewById(R.id.live_fragment_linear).performClick();
        SearchActivity search = next(main, SearchActivity.class);
        assertEquals(2, search.getIntent().getIntExtra("flag", 0));
        EditText edit = search.findViewById(R.id.search_activity_edit);
        edit.setText("诗歌");
        edit.requestFocus();
        shadowOf(search).setCurrentFocus(edit); // Robolectric keeps the activity's focused view itself
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        LiveListActivity list = next(search, LiveListActivity.class);
        View results = list.findViewById(R.id.live_child_fragment_listView);
        waitFor(() -> hasRow(list, results, "现代诗歌赏析"));
        assertFalse(hasRow(list, results, "小说写作课"));
    }

    // ---- J59 ----

    /** J59: a viewer enters a free live; the room counts him until he leaves. */
    @Test
    public void watchAFreeLive() throws Exception {
        String host = login("13959000001").token;
        JSONObject live = started(host, unit(host, "4", "春风文学社"), "诗会直播", "0");
        String id = live.getString("id");
        login("13959000002");
        MainActivity main = liveTab();
        row(main, livePage(main, 1), "诗会直播").findViewById(R.id.live_list_item_into).performClick();
        Intent intent = waitForStart(main);
        assertEquals(live.getString("room_no"), intent.getStringExtra("ecHANEL"));
        assertEquals(2, intent.getIntExtra("C_Role", 0));
        LiveRoomActivity room = next(main, LiveRoomActivity.class);
        waitFor(() -> texts(room.getWindow().getDecorView()).contains("1人观看"));
        assertTrue(texts(room.getWindow().getDecorView()).contains("诗会直播"));
        assertEquals(1, rels("viewer", id));
        room.findViewById(R.id.live_room_activity_close).performClick();
        assertTrue(room.isFinishing());
        waitFor(() -> rels("viewer", id) == 0);
    }

    /** J59: a paid live asks for a ticket; the payment stays unpaid here, and only a paid ticket opens the room. */
    @Test
    public void aPaidLiveNeedsATicket() throws Exception {
        String host = login("13959000011").token;
        String id = started(host, unit(host, "4", "秋水文学社"), "付费讲座", "5").getString("id");
        login("13959000012");
        MainActivity main = liveTab();
        View page = livePage(main, 1);
        row(main, page, "付费讲座").findViewById(R.id.live_list_item_into).performClick();
        waitForConfirm();
        assertEquals("进入该直播需支付￥5.0，确定进入吗？", ((TextView) popupView(R.id.title)).getText().toString());
        popupView(R.id.del_pop_view_sure).performClick();
        SurePayActivity pay = next(main, SurePayActivity.class);
        assertEquals("5.00", ((TextView) pay.findViewById(R.id.sure_pay_activity_pri)).getText().toString());
        pay.findViewById(R.id.sure_pay_activity_pay).performClick();
        waitFor(() -> server.rows("pay").stream().anyMatch(p -> id.equals(p.get("obj_id"))));
        settle();
        assertEquals("0", server.rows("pay").get(0).get("status"));
        assertFalse(pay.isFinishing());
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertEquals(0, rels("viewer", id));

        assertTrue(server.markPaid(id));
        row(main, page, "付费讲座").findViewById(R.id.live_list_item_into).performClick();
        assertEquals(LiveRoomActivity.class.getName(), waitForStart(main).getComponent().getClassName());
        assertEquals(1, rels("viewer", id));
    }

    // ---- J60 ----

    /** J60: the host starts his scheduled live from its row and ends it in the room. */
    @Test
    public void hostStartsAndEndsHisLive() throws Exception {
        String host = login("13960000001").token;
        JSONObject live = live(host, unit(host, "4", "朝阳文学社"), "晚间读书会", "0");
        String id = live.getString("id");
        MainActivity main = liveTab();
        row(main, livePage(main, 2), "晚间读书会").findViewById(R.id.live_list_item_into).performClick();
        waitForConfirm();
        assertEquals(str(R.string.join_ts3), ((TextView) popupView(R.id.title)).getText().toString());
        assertEquals("2", stored("live", id).get("status"));
        popupView(R.id.del_pop_view_sure).performClick();
        Intent intent = waitForStart(main);
        assertEquals(1, intent.getIntExtra("C_Role", 0));
        assertEquals(live.getString("room_no"), intent.getStringExtra("ecHANEL"));
        long ms = intent.getLongExtra("time", 0);
        assertTrue(ms % 1000 == 0 && ms > 1700 * 1000L && ms <= 1800 * 1000L);
        LiveRoomActivity room = next(main, LiveRoomActivity.class);
        waitFor(() -> texts(room.getWindow().getDecorView()).contains("直播中"));
        assertTrue(texts(room.getWindow().getDecorView()).contains("剩余时间 00:"));
        room.findViewById(R.id.live_room_activity_close).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(room::isFinishing);
        assertEquals("-1", stored("live", id).get("status"));
    }

    // ---- J61 ----

    /** J61: following a live from its row, then unfollowing it. */
    @Test
    public void followAndUnfollowALive() throws Exception {
        String host = login("13961000001").token;
        String id = started(host, unit(host, "4", "清风文学社"), "书法直播", "0").getString("id");
        login("13961000002");
        MainActivity main = liveTab();
        View page = livePage(main, 1);
        TextView follow = row(main, page, "书法直播").findViewById(R.id.live_list_item_attent);
        assertEquals("收藏", follow.getText().toString());
        follow.performClick();
        waitForToast(str(R.string.collect_success));
        assertEquals(1, rels("follow", id));
        follow = row(main, page, "书法直播").findViewById(R.id.live_list_item_attent);
        assertEquals("已收藏", follow.getText().toString());
        follow.performClick();
        waitForToast(str(R.string.cancel_collect_success));
        assertEquals(0, rels("follow", id));
    }

    /** The live tab sends a guest to login for entering, following and publishing. */
    @Test
    public void liveActionsAskAGuestToLogIn() throws Exception {
        String host = login("13961000011").token;
        started(host, unit(host, "4", "明月文学社"), "公开直播", "0");
        UserInfoUtil.clearUserBean(app());
        MainActivity main = liveTab();
        View row = row(main, livePage(main, 1), "公开直播");
        View[] actions = {row.findViewById(R.id.live_list_item_into), row.findViewById(R.id.live_list_item_attent),
                liveFragment(main).getView().findViewById(R.id.head_right_text)};
        for (View action : actions) {
            action.performClick();
            assertEquals(str(R.string.no_login), ShadowToast.getTextOfLatestToast());
            assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
