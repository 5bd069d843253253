/*
 * Runs Robolectric tests that drive the app's live features end to end against the harness's test
 * server, checking both what the screens show and what the server stored. Each test first creates
 * units and lives through `api` calls as a host, often logs in as a second user, then walks the
 * UI: the main screen's live tab, search, the room, payment, the publish form, the share list, a
 * push notification, my releases and a unit's live list. Helpers come in three groups: set-up
 * calls (`unit`, `live`, `started`), lookups over the server's rows (`stored`, `payment`, `rels`,
 * `storedLive`), and screen navigation (`liveTab`, `livePage`, `row`/`findRow`, popup and dialog
 * helpers, `forResult`). The tests share static harness state such as `server` and the logged-in
 * user, so each test logs in before opening any screen.
 */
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
import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;


import io.agora.rtc.RtcEngine;

/** Lives (lists, search, rooms, follow, publish, share, push, my lives, a unit's lives, replays). */
public class LiveJobsTest extends AppHarness {

    /** Each test stands for a fresh start of the app. */
    @After
    public void freshProcess() {
        // `RtcEngine.destroy()` is static and releases the shared engine, so the next room builds
        // a new one. `aLivePushForAViewerChecksTicketAndEnd` also calls this method mid-test to
        // stand for a restart between two pushes.
        RtcEngine.destroy();
    }

    // ---- set-up through the API and finding things on screen ----

    private static long now() {
        // Returns whole seconds since the epoch, the unit the server keeps in `start_time`;
        // `scheduleALive` compares that field with a parsed time divided by 1000.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Returns the new unit's id taken from `data.id`. Clubs are made with `cateId` "4" and schools
     * with "1"; in the browse test only the "4" units' lives survive the 文学社 chip.
     */
    static String unit(String token, String cateId, String name) throws Exception {
        return api("/User/addUnit", "token", token, "cate_id", cateId, "name", name).getJSONObject("data").getString("id");
    }

    /** A live of the unit that starts in an hour. */
    private static JSONObject live(String token, String unit, String title, String price) throws Exception {
        // Uses `live_type` "1" and an empty image and `org_id`. The start time is one hour ahead,
        // so until it is started the live sits on the upcoming page. Callers read `id` and
        // `room_no` from the returned data.
        return api("/Live/addLive", "token", token, "title", title, "live_type", "1", "price", price, "img", "",
                "start_time", String.valueOf(now() + 3600), "unit_id", unit, "org_id", "").getJSONObject("data");
    }

    /**
     * Creates the live and then starts it. The returned object is the one from `addLive`, so it
     * does not show the started state; only its `id` and `room_no` are used.
     */
    private static JSONObject started(String token, String unit, String title, String price) throws Exception {
        JSONObject l = live(token, unit, title, price);
        api("/Live/startLive", "token", token, "live_id", l.getString("id"));
        return l;
    }

    /**
     * Scans the entity's rows linearly. The id is compared through `String.valueOf`, so a number
     * or a string id both match. Returns null when no row matches, which the deletion test relies
     * on.
     */
    private static Map<String, Object> stored(String entity, String id) {
        for (Map<String, Object> row : server.rows(entity)) {
            if (id.equals(String.valueOf(row.get("id")))) {
                return row;
            }
        }
        return null;
    }

    /** The stored payment of that kind (ticket, deposit) for the live. */
    private static Map<String, Object> payment(String kind, String liveId) {
        // Returns the first payment row whose `kind` and `obj_id` equal the given strings, or null
        // while the app has not yet created one; the tests poll it with `waitFor`.
        for (Map<String, Object> p : server.rows("pay")) {
            if (kind.equals(p.get("kind")) && liveId.equals(p.get("obj_id"))) {
                return p;
            }
        }
        return null;
    }

    /**
     * Counts relations of that kind ("viewer" or "follow") that point at this live. Entering a
     * room should raise the count to 1, and leaving or unfollowing should drop it back to 0.
     */
    private static long rels(String kind, String liveId) {
        return server.rows("rel").stream().filter(r -> kind.equals(r.get("kind")) && "live".equals(r.get("type"))
                && liveId.equals(r.get("obj_id"))).count();
    }

    /**
     * Starts the main screen, clicks the second bottom tab to show the live tab, and settles so
     * the tab's fragment and pages exist.
     */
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

    /**
     * Looks through the activity's fragments and fails the test with an `AssertionError` when no
     * `LiveFragment` is attached.
     */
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
        // Matches a fragment by an int argument, using -1 as the default so fragments without the
        // key never match the values 0–2 used here. A fragment whose view is not yet created is
        // skipped, so a page must be settled first.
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
        // Settling after `setCurrentItem` lets the pager create the page's fragment and view
        // before `page` looks for it.
        settle();
        return page(liveFragment(main).getChildFragmentManager().getFragments(), "position", position);
    }

    /**
     * Measures and lays out the whole window at a fixed 1080×1920 size. A list view creates its
     * row children only during layout, so `findRow` would find no rows without this pass.
     */
    static void layout(Activity a) {
        View decor = a.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
    }

    /** The list row showing the text, after a layout pass. */
    static View row(Activity a, View in, String text) {
        // Lays out again on every call, because data loaded since the last pass may have added
        // rows.
        layout(a);
        View row = findRow(in, text);
        if (row == null) {
            throw new AssertionError("no row with " + text + " in:\n" + texts(in));
        }
        return row;
    }

    /**
     * Searches depth-first and ignores plain views and any group that is not visible, so rows on
     * hidden pages or in gone containers never match. A row is a direct child of a list view whose
     * text contains the wanted text.
     */
    static View findRow(View v, String text) {
        if (!(v instanceof ViewGroup) || v.getVisibility() != View.VISIBLE) {
            return null;
        }
        ViewGroup g = (ViewGroup) v;
        for (int i = 0; i < g.getChildCount(); i++) {
            View deeper = findRow(g.getChildAt(i), text);
            if (deeper != null) {
                return deeper;
            }
            // This check comes after searching inside the child, so a row of an inner, nested list
            // wins over the outer row that holds it.
            if (v instanceof AbsListView && texts(g.getChildAt(i)).contains(text)) {
                return g.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Same search as `row`, but it returns false instead of failing; it is used to assert absence
     * and as a `waitFor` condition.
     */
    static boolean hasRow(Activity a, View in, String text) {
        layout(a);
        return findRow(in, text) != null;
    }

    /** Waits for a confirm popup (the start screen's update prompt may be showing under it). */
    private static void waitForConfirm() {
        // Requires the confirm button inside the latest popup. The latest popup could be another
        // window, and only the confirm popup holds `del_pop_view_sure`.
        waitFor(() -> popup() != null && popup().isShowing() && popupView(R.id.del_pop_view_sure) != null);
    }

    static PopupWindow popup() {
        // The latest popup window shown anywhere in the application, or null before any popup has
        // appeared.
        return shadowOf((Application) app()).getLatestPopupWindow();
    }

    private static View popupView(int id) {
        return popup().getContentView().findViewById(id);
    }

    private static void waitForToast(String text) {
        // Compares with `equals` on the expected text, so a null latest toast never satisfies the
        // wait.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static String str(int id) {
        return app().getString(id);
    }

    private static Intent waitForStart(Activity from) {
        // Uses `peek`, which leaves the intent queued, so a later `next(from, ...)` can still take
        // it and create that activity.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).peekNextStartedActivity();
    }

    /** Starts what the form started for a result, lets the user act there, and hands the result back. */
    static <T extends Activity> void forResult(Activity form, Class<T> cls, Consumer<T> act) {
        // Peeks the request before anything consumes it, because `receiveResult` must be handed
        // the same intent the form started. The child must call finish in `act`, which the
        // assertion checks; its result code and intent are then delivered back to the form.
        Intent request = shadowOf(form).peekNextStartedActivity();
        T child = next(form, cls);
        act.accept(child);
        assertTrue(child.isFinishing());
        shadowOf(form).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }


    /** The live tab lists replays, lives now and upcoming lives; the chips filter by category; the banner opens its page. */
    @Test
    public void browseLivesByStatusWithChipsAndBanner() throws Exception {
        // The host makes a club and a school, one ended live, two running lives in different units
        // and one upcoming live. A second user then logs in, so the lists are seen as a viewer
        // would see them.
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
        // The action button of a replay row reads 下载 instead of an enter label.
        assertEquals("下载", ((TextView) replay.findViewById(R.id.live_list_item_into)).getText().toString());
        assertFalse(hasRow(main, replays, "诗社直播"));
        View now = livePage(main, 1);
        assertTrue(hasRow(main, now, "诗社直播") && hasRow(main, now, "中学公开课") && !hasRow(main, now, "明日讲座"));
        // Picks the chip whose texts contain 文学社; if several match, the last one wins. If none
        // matches, `chip` stays null and the click fails the test.
        View chip = null;
        ViewGroup chips = now.findViewById(R.id.live_child_fragment_linear);
        for (int i = 0; i < chips.getChildCount(); i++) {
            if (texts(chips.getChildAt(i)).contains("文学社")) {
                chip = chips.getChildAt(i).findViewById(R.id.cate_item_view_text);
            }
        }
        chip.performClick();
        // The chip reloads the list from the server, so the test waits until the school's live
        // disappears.
        waitFor(() -> !hasRow(main, now, "中学公开课"));
        assertTrue(hasRow(main, now, "诗社直播"));
        View upcoming = livePage(main, 2);
        assertTrue(hasRow(main, upcoming, "明日讲座") && !hasRow(main, upcoming, "诗社直播"));

        ViewPager banner = now.findViewById(R.id.home_fragment_head_view_pager);
        // Lays out first so the banner pager has created its first page child.
        layout(main);
        banner.getChildAt(0).findViewById(R.id.view_pager_item_image).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The banner opens `WebActivity` with `flag` 1 and one of the server's seeded article
        // URLs.
        assertEquals(1, web.getIntExtra("flag", 0));
        assertTrue(web.getStringExtra("url").startsWith("http://files.example/seed/article-"));
    }


    /** The search box of the live tab finds lives by title. */
    @Test
    public void searchLivesByTitle() throws Exception {
        String host = login("13958000001").token;
        String club = unit(host, "4", "晨曦文学社");
        started(host, club, "现代诗歌赏析", "0");
        live(host, club, "小说写作课", "0");
        MainActivity main = liveTab();
        // The live tab's search field opens `SearchActivity` with `flag` 2, which the next
        // assertion checks.
        liveFragment(main).getView().findViewById(R.id.live_fragment_linear).performClick();
        SearchActivity search = next(main, SearchActivity.class);
        assertEquals(2, search.getIntent().getIntExtra("flag", 0));
        EditText edit = search.findViewById(R.id.search_activity_edit);
        edit.setText("诗歌");
        edit.requestFocus();
        shadowOf(search).setCurrentFocus(edit); // Robolectric keeps the activity's focused view itself
        // Pressing Enter in the search field runs the search and starts `LiveListActivity`, which
        // loads the matching lives.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        LiveListActivity list = next(search, LiveListActivity.class);
        View results = list.findViewById(R.id.live_child_fragment_listView);
        waitFor(() -> hasRow(list, results, "现代诗歌赏析"));
        // Only the title containing 诗歌 is listed; the upcoming 小说写作课 is not.
        assertFalse(hasRow(list, results, "小说写作课"));
    }


    /** A viewer enters a free live; the room counts him until he leaves. */
    @Test
    public void watchAFreeLive() throws Exception {
        String host = login("13959000001").token;
        JSONObject live = started(host, unit(host, "4", "春风文学社"), "诗会直播", "0");
        String id = live.getString("id");
        login("13959000002");
        MainActivity main = liveTab();
        row(main, livePage(main, 1), "诗会直播").findViewById(R.id.live_list_item_into).performClick();
        Intent intent = waitForStart(main);
        // The room intent carries the live's `room_no` in `ecHANEL`. `C_Role` is 2 for this
        // viewer, while the host path in `hostStartsAndEndsHisLive` gets 1.
        assertEquals(live.getString("room_no"), intent.getStringExtra("ecHANEL"));
        assertEquals(2, intent.getIntExtra("C_Role", 0));
        LiveRoomActivity room = next(main, LiveRoomActivity.class);
        // The room shows its viewer count after entering completes, and by then the server holds
        // one viewer relation.
        waitFor(() -> texts(room.getWindow().getDecorView()).contains("1人观看"));
        assertTrue(texts(room.getWindow().getDecorView()).contains("诗会直播"));
        assertEquals(1, rels("viewer", id));
        room.findViewById(R.id.live_room_activity_close).performClick();
        assertTrue(room.isFinishing());
        // Closing finishes the room at once, but the viewer relation is removed asynchronously, so
        // the test polls for it.
        waitFor(() -> rels("viewer", id) == 0);
    }

    /** A paid live asks for a ticket; the payment stays unpaid here, and only a paid ticket opens the room, counted. */
    @Test
    public void aPaidLiveNeedsATicket() throws Exception {
        String host = login("13959000011").token;
        String id = started(host, unit(host, "4", "秋水文学社"), "付费讲座", "5").getString("id");
        login("13959000012");
        MainActivity main = liveTab();
        View page = livePage(main, 1);
        row(main, page, "付费讲座").findViewById(R.id.live_list_item_into).performClick();
        waitForConfirm();
        // A price of "5" appears as ￥5.0 in the prompt and as 5.00 on the payment screen.
        assertEquals("进入该直播需支付￥5.0，确定进入吗？", ((TextView) popupView(R.id.title)).getText().toString());
        popupView(R.id.del_pop_view_sure).performClick();
        SurePayActivity pay = next(main, SurePayActivity.class);
        assertEquals("5.00", ((TextView) pay.findViewById(R.id.sure_pay_activity_pri)).getText().toString());
        pay.findViewById(R.id.sure_pay_activity_pay).performClick();
        waitFor(() -> payment("ticket", id) != null);
        settle();
        // The ticket payment is stored with status "0". The payment screen stays open, no room
        // starts, and no viewer is counted.
        assertEquals("0", payment("ticket", id).get("status"));
        assertFalse(pay.isFinishing());
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertEquals(0, rels("viewer", id));

        // `markPaid` marks the ticket paid on the server, so the room can admit the viewer once
        // the app is told that payment finished.
        assertTrue(server.markPaid(id));
        NoticeObserver.getInstance().notifyObservers("WXPay", "0"); // WeChat's callback for the paid ticket
        // The payment screen reacts to the notice by starting the room, and entering counts one
        // viewer.
        LiveRoomActivity room = next(pay, LiveRoomActivity.class);
        waitFor(() -> texts(room.getWindow().getDecorView()).contains("1人观看"));
        assertEquals(1, rels("viewer", id));
        // With the ticket paid, the row now goes straight to the room without the payment prompt.
        // That start is only peeked, so no second viewer is added.
        row(main, page, "付费讲座").findViewById(R.id.live_list_item_into).performClick();
        assertEquals(LiveRoomActivity.class.getName(), waitForStart(main).getComponent().getClassName());
        assertEquals(1, rels("viewer", id));
    }


    /** The host starts his scheduled live from its row and ends it in the room. */
    @Test
    public void hostStartsAndEndsHisLive() throws Exception {
        String host = login("13960000001").token;
        JSONObject live = live(host, unit(host, "4", "朝阳文学社"), "晚间读书会", "0");
        String id = live.getString("id");
        MainActivity main = liveTab();
        row(main, livePage(main, 2), "晚间读书会").findViewById(R.id.live_list_item_into).performClick();
        waitForConfirm();
        // For the host's own unstarted live, the row asks with `join_ts3`. The stored status is
        // still "2" while the prompt is shown.
        assertEquals(str(R.string.join_ts3), ((TextView) popupView(R.id.title)).getText().toString());
        assertEquals("2", stored("live", id).get("status"));
        popupView(R.id.del_pop_view_sure).performClick();
        Intent intent = waitForStart(main);
        assertEquals(1, intent.getIntExtra("C_Role", 0));
        assertEquals(live.getString("room_no"), intent.getStringExtra("ecHANEL"));
        long ms = intent.getLongExtra("time", 0);
        // The `time` extra is in milliseconds and whole seconds, and lies in (1700 s, 1800 s]. For
        // example, 1790 s arrives as 1790000.
        assertTrue(ms % 1000 == 0 && ms > 1700 * 1000L && ms <= 1800 * 1000L);
        LiveRoomActivity room = next(main, LiveRoomActivity.class);
        waitFor(() -> texts(room.getWindow().getDecorView()).contains("直播中"));
        assertTrue(texts(room.getWindow().getDecorView()).contains("剩余时间 00:"));
        room.findViewById(R.id.live_room_activity_close).performClick();
        // Closing the room as host asks through an `AlertDialog`. Its positive button ends the
        // live, which the server stores as status "-1".
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(room::isFinishing);
        assertEquals("-1", stored("live", id).get("status"));
    }


    /** Following a live from its row, then unfollowing it. */
    @Test
    public void followAndUnfollowALive() throws Exception {
        String host = login("13961000001").token;
        String id = started(host, unit(host, "4", "清风文学社"), "书法直播", "0").getString("id");
        login("13961000002");
        MainActivity main = liveTab();
        View page = livePage(main, 1);
        // The follow button of an unfollowed live reads 收藏.
        TextView follow = row(main, page, "书法直播").findViewById(R.id.live_list_item_attent);
        assertEquals("收藏", follow.getText().toString());
        follow.performClick();
        waitForToast(str(R.string.collect_success));
        assertEquals(1, rels("follow", id));
        // Finds the row again after each click, because the list reloads and the old row view may
        // no longer be shown.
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
        // Clearing the stored user makes the app a guest while the live stays on the server.
        UserInfoUtil.clearUserBean(app());
        MainActivity main = liveTab();
        View row = row(main, livePage(main, 1), "公开直播");
        View[] actions = {row.findViewById(R.id.live_list_item_into), row.findViewById(R.id.live_list_item_attent),
                liveFragment(main).getView().findViewById(R.id.head_right_text)};
        // Each action should toast `no_login` and start `LoginActivity`. `getNextStartedActivity`
        // consumes the intent, so each pass checks only its own start.
        for (View action : actions) {
            action.performClick();
            assertEquals(str(R.string.no_login), ShadowToast.getTextOfLatestToast());
            assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }


    /** A PNG the album offers. */
    private static String picture() throws Exception {
        // Writes a blank 64×64 PNG with `java.awt` on the JVM that runs the tests. The `nanoTime`
        // name keeps the files of repeated calls apart in the cache directory.
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
        File file = new File(app().getCacheDir(), "cover-" + System.nanoTime() + ".png");
        javax.imageio.ImageIO.write(img, "png", file);
        return file.getPath();
    }

    static void pickUnit(Activity form, int linearId, String unitName) {
        // Clicking the unit field starts `SelectUnitActivity` for a result. Inside `forResult`,
        // the user waits for the unit list to load and taps the named unit, which should return it
        // to the form.
        form.findViewById(linearId).performClick();
        forResult(form, SelectUnitActivity.class, select -> {
            View list = select.findViewById(R.id.unit_select_activity_listView);
            waitFor(() -> hasRow(select, list, unitName));
            row(select, list, unitName).findViewById(R.id.units_select_list_item_linear).performClick();
        });
    }

    /** Picks the start time on the picker: now, or a year ahead. */
    private static void pickStartTime(ReleaseLiveActivity form, boolean nextYear) {
        // The click opens the date picker dialog, which becomes the latest dialog.
        form.findViewById(R.id.release_live_activity_live_start_time_linear).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        List<View> views = new ArrayList<>();
        all(picker.getWindow().getDecorView(), views);
        for (View v : views) {
            // Only the first `NumberPicker` in depth-first order is raised by one, because the
            // flag is cleared after it. With `nextYear` false no wheel moves, so the time stays at
            // the picker's current value, which `theLiveFormChecksItsFields` expects to be
            // refused.
            if (v instanceof NumberPicker && nextYear) {
                ((NumberPicker) v).setValue(((NumberPicker) v).getValue() + 1); // the first wheel is the year
                nextYear = false;
            }
        }
        for (View v : views) {
            // Clicks every text view reading 确定 to confirm the picker.
            if (v instanceof TextView && "确定".contentEquals(((TextView) v).getText())) {
                v.performClick();
            }
        }
    }

    /**
     * Collects the view and all its descendants in pre-order, which puts the year wheel ahead of
     * the other wheels.
     */
    private static void all(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                all(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Chooses the cover from the album (the picker answers with a picture) and waits for its compression. */
    private static void pickCover(ReleaseLiveActivity form) throws Exception {
        // Grants storage permissions first, so choosing the album proceeds to its picker instead
        // of asking for permission.
        shadowOf((Application) app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        form.findViewById(R.id.release_live_activity_live_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.album).performClick();
        Intent album = shadowOf(form).getNextStartedActivity();
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(picture());
        // Answers the album request with one path in `select_result`. The cover is set only after
        // compression, so the test waits for the image view's drawable.
        shadowOf(form).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));
        waitFor(() -> ((android.widget.ImageView) form.findViewById(R.id.release_live_activity_live_img)).getDrawable() != null);
    }

    /**
     * Opens the publish form from the live tab's 发布 button and fills the title, the unit, a start
     * time a year ahead and a cover. Price and the long option are left to the caller.
     */
    private static ReleaseLiveActivity releaseForm(MainActivity main, String title, String unitName) throws Exception {
        TextView publish = liveFragment(main).getView().findViewById(R.id.head_right_text);
        assertEquals("发布", publish.getText().toString());
        publish.performClick();
        ReleaseLiveActivity form = next(main, ReleaseLiveActivity.class);
        settle();
        ((EditText) form.findViewById(R.id.release_live_activity_live_name_edit)).setText(title);
        pickUnit(form, R.id.release_live_activity_unit_linear, unitName);
        pickStartTime(form, true);
        pickCover(form);
        return form;
    }

    /**
     * Finds a stored live by exact title, or null, as `theLiveFormChecksItsFields` expects when
     * nothing was saved.
     */
    private static Map<String, Object> storedLive(String title) {
        for (Map<String, Object> row : server.rows("live")) {
            if (title.equals(row.get("title"))) {
                return row;
            }
        }
        return null;
    }

    /** The host schedules a paid-ticket short live with a cover; the live tab's upcoming page shows it. */
    @Test
    public void scheduleALive() throws Exception {
        String unit = unit(login("13962000001").token, "4", "青藤文学社");
        MainActivity main = liveTab();
        ReleaseLiveActivity form = releaseForm(main, "周末诗歌课", "青藤文学社");
        form.findViewById(R.id.release_live_activity_live_pri_edit).performClick();
        // Choosing this option of the price dialog gives the 5.00 ticket price asserted below.
        ShadowDialog.getLatestDialog().findViewById(R.id.goods_type_dialog6_text2).performClick();
        String time = ((TextView) form.findViewById(R.id.release_live_activity_live_start_time_text)).getText().toString();
        form.findViewById(R.id.release_live_activity_submit).performClick();
        waitFor(form::isFinishing);
        assertEquals(str(R.string.release_live_success), ShadowToast.getTextOfLatestToast());
        Map<String, Object> live = storedLive("周末诗歌课");
        assertEquals(unit, live.get("unit_id"));
        assertEquals("5.00", live.get("price"));
        assertEquals("1", live.get("live_type"));
        // A short live with no deposit is stored with `pay_status` "1" straight away, unlike the
        // long live in the next test.
        assertEquals("1", live.get("pay_status"));
        // The form shows the time to the minute in the yyyy-MM-dd HH:mm pattern. Parsed in the
        // China locale and divided by 1000, it should equal the stored seconds, so the chosen time
        // carries no extra seconds.
        assertEquals(String.valueOf(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.CHINA).parse(time).getTime() / 1000),
                live.get("start_time"));
        // The stored cover is an uploaded file's URL, not the local path the album returned.
        assertTrue(String.valueOf(live.get("img")).startsWith("http://fs.example/"));
        View upcoming = livePage(main, 2);
        waitFor(() -> hasRow(main, upcoming, "周末诗歌课"));
    }

    /** A long live needs the deposit; the deposit payment answers unpaid, so the live waits and the form stays. */
    @Test
    public void aLongLiveWaitsForItsDeposit() throws Exception {
        unit(login("13962000011").token, "4", "紫藤文学社");
        MainActivity main = liveTab();
        ReleaseLiveActivity form = releaseForm(main, "长篇小说讲座", "紫藤文学社");
        form.findViewById(R.id.release_live_activity_long_linear).performClick();
        // Choosing a long live shows a ￥100.00 deposit.
        assertEquals("￥100.00", ((TextView) form.findViewById(R.id.release_live_activity_long_text2)).getText().toString());
        form.findViewById(R.id.release_live_activity_submit).performClick();
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        SurePayActivity pay = next(form, SurePayActivity.class);
        assertTrue(pay.getIntent().getBooleanExtra("isBroadcaster", false));
        assertEquals("100.00", ((TextView) pay.findViewById(R.id.sure_pay_activity_pri)).getText().toString());
        // The live is already stored before the deposit is paid, with `pay_status` "0". The
        // payment screen is opened as broadcaster for 100.00.
        Map<String, Object> live = storedLive("长篇小说讲座");
        assertEquals("0", live.get("pay_status"));
        pay.findViewById(R.id.sure_pay_activity_pay).performClick();
        waitFor(() -> payment("deposit", String.valueOf(live.get("id"))) != null);
        settle();
        assertEquals("0", payment("deposit", String.valueOf(live.get("id"))).get("status"));
        // The deposit payment stays unpaid, so the live keeps `pay_status` "0", and both the
        // payment screen and the form remain open.
        assertEquals("0", storedLive("长篇小说讲座").get("pay_status"));
        assertFalse(pay.isFinishing() || form.isFinishing());
    }

    /** The publish form names the first missing field, and a start time not in the future is refused. */
    @Test
    public void theLiveFormChecksItsFields() throws Exception {
        unit(login("13962000021").token, "4", "白桦文学社");
        MainActivity main = liveTab();
        liveFragment(main).getView().findViewById(R.id.head_right_text).performClick();
        ReleaseLiveActivity form = next(main, ReleaseLiveActivity.class);
        settle();
        View submit = form.findViewById(R.id.release_live_activity_submit);
        // The form checks its fields in a fixed order: name, unit, start time and cover, then
        // whether the time lies ahead. The toast follows each click synchronously, so no wait is
        // needed.
        submit.performClick();
        assertEquals(str(R.string.input_live_name), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.release_live_activity_live_name_edit)).setText("散文朗读");
        submit.performClick();
        assertEquals(str(R.string.unit_org_null), ShadowToast.getTextOfLatestToast());
        pickUnit(form, R.id.release_live_activity_unit_linear, "白桦文学社");
        submit.performClick();
        assertEquals(str(R.string.input_start_time), ShadowToast.getTextOfLatestToast());
        pickStartTime(form, false);
        submit.performClick();
        assertEquals(str(R.string.live_img_null), ShadowToast.getTextOfLatestToast());
        pickCover(form);
        submit.performClick();
        // The picker's unchanged value is not in the future, so the last check refuses it and
        // nothing is stored.
        assertEquals(str(R.string.start_time_error), ShadowToast.getTextOfLatestToast());
        settle();
        assertFalse(form.isFinishing());
        assertNull(storedLive("散文朗读"));
    }


    /** The share list needs a selected live, then shares it (the WeChat app is not installed here). */
    @Test
    public void shareASelectedLive() throws Exception {
        String host = login("13963000001").token;
        started(host, unit(host, "4", "翠竹文学社"), "分享直播", "0");
        login("13963000002");
        MainActivity main = liveTab();
        liveFragment(main).getView().findViewById(R.id.live_fragment_share).performClick();
        LiveShareListActivity share = next(main, LiveShareListActivity.class);
        settle();
        // Sharing with no live selected only toasts `live_null`.
        share.findViewById(R.id.head_right).performClick();
        assertEquals(str(R.string.live_null), ShadowToast.getTextOfLatestToast());
        View now = page(share.getSupportFragmentManager().getFragments(), "flag", 1);
        // Tapping the row selects it on the live-now page (`flag` 1), which the share button then
        // uses.
        row(share, now, "分享直播").findViewById(R.id.live_list_item1_linear).performClick();
        share.findViewById(R.id.head_right).performClick();
        waitFor(() -> popup() != null && popup().isShowing() && popupView(R.id.share_pop_view1_linear1) != null);
        // The first option of the share popup shares to WeChat. Without the client installed, the
        // share fails with a toast that names it.
        popupView(R.id.share_pop_view1_linear1).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("分享失败"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("WEIXIN 客户端未安装"));
    }


    /** The notification a JPush "live" push opens: MainActivity on the live tab. */
    private static MainActivity openPush(String liveId, String hostId) throws Exception {
        // Builds the intent that JPush delivers when a notification is tapped, with type "2", the
        // live's id and the host's id in the JSON extra.
        Intent push = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED");
        push.putExtra("cn.jpush.android.EXTRA",
                new JSONObject().put("type", "2").put("live_id", liveId).put("host_id", hostId).toString());
        new MyJPushReceiver().onReceive(app(), push);
        Intent open = shadowOf((Application) app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The receiver starts `MainActivity` with `live_data` set to "liveId,hostId".
        assertEquals(liveId + "," + hostId, open.getStringExtra("live_data"));
        // With the app open, Android starts a new MainActivity for it (which reads the push) only in the standard mode.
        assertEquals(ActivityInfo.LAUNCH_MULTIPLE, app().getPackageManager().getActivityInfo(open.getComponent(), 0).launchMode);
        // Starting `MainActivity` with this intent lets it read the push and act on it after
        // settling.
        MainActivity main = start(MainActivity.class, open);
        settle();
        return main;
    }

    /** A live push opens the app on the live tab and lets the host start his live. */
    @Test
    public void aLivePushLetsTheHostStartHisLive() throws Exception {
        UserBean host = login("13964000001");
        JSONObject live = live(host.token, unit(host.token, "4", "松风文学社"), "推送直播", "0");
        MainActivity main = openPush(live.getString("id"), host.uid);
        waitForConfirm();
        assertEquals(str(R.string.join_ts3), ((TextView) popupView(R.id.title)).getText().toString());
        popupView(R.id.del_pop_view_sure).performClick();
        Intent room = null;
        // Drains every queued start and keeps the last one aimed at `LiveRoomActivity`. Intents
        // without a component are skipped, and earlier starts made by the main screen are ignored.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            room = LiveRoomActivity.class.getName().equals(i.getComponent() == null ? null : i.getComponent().getClassName()) ? i : room;
        }
        // As in the row path, the host gets `C_Role` 1 and the live's `room_no`, and the stored
        // status is "2".
        assertEquals(1, room.getIntExtra("C_Role", 0));
        assertEquals(live.getString("room_no"), room.getStringExtra("ecHANEL"));
        assertEquals("2", stored("live", live.getString("id")).get("status"));
    }

    /** A live push gives a viewer the ticket prompt of a paid live, and the server's word on an ended one. */
    @Test
    public void aLivePushForAViewerChecksTicketAndEnd() throws Exception {
        UserBean host = login("13964000011");
        String unit = unit(host.token, "4", "竹韵文学社");
        String paid = started(host.token, unit, "付费推送直播", "8").getString("id");
        String ended = started(host.token, unit, "已结束直播", "0").getString("id");
        api("/Live/endLive", "token", host.token, "live_id", ended);
        login("13964000012");
        MainActivity main = openPush(paid, host.uid);
        waitForConfirm();
        assertEquals("进入该直播需支付￥8.0，确定进入吗？", ((TextView) popupView(R.id.title)).getText().toString());
        popupView(R.id.del_pop_view_sure).performClick();
        Intent pay = null;
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            pay = SurePayActivity.class.getName().equals(i.getComponent() == null ? null : i.getComponent().getClassName()) ? i : pay;
        }
        assertEquals(paid, pay.getStringExtra("live_id"));
        // The payment intent carries the live id and the price as a float, 8.
        assertEquals(8f, pay.getFloatExtra("totalPri", 0), 0);

        // Resets the engine as between tests. The second push is then handled by another fresh
        // main screen, and the server's answer that the live has ended appears as a toast.
        freshProcess();
        openPush(ended, host.uid);
        waitForToast("直播已结束");
    }


    /** In my releases, a long press deletes an upcoming live; the server refuses one in progress. */
    @Test
    public void deleteMyLiveByLongPress() throws Exception {
        String host = login("13965000001").token;
        String unit = unit(host, "4", "梧桐文学社");
        String upcoming = live(host, unit, "待删直播", "0").getString("id");
        String running = started(host, unit, "进行中直播", "0").getString("id");
        MyReleaseActivity mine = start(MyReleaseActivity.class, null);
        ((ViewPager) mine.findViewById(R.id.my_collect_activity_viewpager)).setCurrentItem(4);
        settle();
        ReleaseLiveFragment lives = null;
        for (Fragment f : mine.getSupportFragmentManager().getFragments()) {
            lives = f instanceof ReleaseLiveFragment ? (ReleaseLiveFragment) f : lives;
        }
        // `rela3` switches to the sub-page with `flag` 2, where the upcoming live is listed.
        lives.getView().findViewById(R.id.rela3).performClick();
        settle();
        View page = page(lives.getChildFragmentManager().getFragments(), "flag", 2);
        row(mine, page, "待删直播").findViewById(R.id.live_list_item1_linear).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The long-press dialog reuses the ids `camera` for the question and `album` for
        // confirming.
        assertEquals(str(R.string.sure_del_live), ((TextView) dialog.findViewById(R.id.camera)).getText().toString());
        dialog.findViewById(R.id.album).performClick();
        waitForToast(str(R.string.del_success));
        // After deletion, the row is gone on the server and from the list.
        assertNull(stored("live", upcoming));
        assertFalse(hasRow(mine, page, "待删直播"));

        // `rela2` switches to the sub-page with `flag` 1 for the running live. Deleting it makes
        // the server answer with an error toast, and the live stays stored and listed.
        lives.getView().findViewById(R.id.rela2).performClick();
        settle();
        View now = page(lives.getChildFragmentManager().getFragments(), "flag", 1);
        row(mine, now, "进行中直播").findViewById(R.id.live_list_item1_linear).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.album).performClick();
        waitForToast("直播进行中，不能删除");
        assertTrue(stored("live", running) != null && hasRow(mine, now, "进行中直播"));
    }


    /** A unit's live list shows only that unit's lives, each under the right tab title. */
    @Test
    public void aUnitsLives() throws Exception {
        String host = login("13966000001").token;
        String club = unit(host, "4", "银杏文学社");
        String other = unit(host, "1", "第二中学");
        String ended = started(host, club, "社团往期直播", "0").getString("id");
        api("/Live/endLive", "token", host, "live_id", ended);
        started(host, club, "社团直播中", "0");
        started(host, other, "他校直播中", "0");
        // `UnitDetailsActivity` is given a bean whose only field is `id`, which is enough for it
        // to open the unit's live list.
        UnitListBean bean = new UnitListBean();
        bean.id = club;
        UnitDetailsActivity details = start(UnitDetailsActivity.class,
                new Intent(app(), UnitDetailsActivity.class).putExtra("UnitListBean", bean));
        settle();
        details.findViewById(R.id.unit_details_activity_live).performClick();
        UnitLiveListActivity list = next(details, UnitLiveListActivity.class);
        settle();
        ViewPager pager = list.findViewById(R.id.live_fragment_viewpager);
        List<Fragment> pages = list.getSupportFragmentManager().getFragments();
        // Page 0 is titled 历史直播 and lists the ended live. Page 1 is titled 正在直播 and lists only
        // this unit's running live, not the other school's.
        assertEquals("历史直播", pager.getAdapter().getPageTitle(0).toString());
        assertTrue(hasRow(list, page(pages, "position", 0), "社团往期直播"));
        assertEquals("正在直播", pager.getAdapter().getPageTitle(1).toString());
        View now = page(pages, "position", 1);
        assertTrue(hasRow(list, now, "社团直播中") && !hasRow(list, now, "他校直播中"));
    }


    /** A replay's "下载" only asks and closes; nothing is downloaded or opened. */
    @Test
    public void replayDownloadOnlyAsks() throws Exception {
        String host = login("13967000001").token;
        String id = started(host, unit(host, "4", "枫林文学社"), "回放直播", "0").getString("id");
        api("/Live/endLive", "token", host, "live_id", id);
        login("13967000002");
        MainActivity main = liveTab();
        row(main, livePage(main, 0), "回放直播").findViewById(R.id.live_list_item_into).performClick();
        waitForConfirm();
        // A replay's 下载 asks with `down_ts`. Confirming only closes the popup, and nothing is
        // started afterwards.
        assertEquals(str(R.string.down_ts), ((TextView) popupView(R.id.title)).getText().toString());
        popupView(R.id.del_pop_view_sure).performClick();
        settle();
        assertFalse(popup().isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
