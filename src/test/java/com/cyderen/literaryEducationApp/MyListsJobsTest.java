/*
 * Robolectric UI tests for the screens that list what a user has collected, published, commented
 * on, reported or broadcast live. Each test logs in, seeds rows through api calls whose replies
 * data() checks, then opens the screen either by clicking from the Mine tab or by starting the
 * activity directly. It then polls with waitFor until the visible text contains the seeded titles.
 * Pager pages are looked up by the fragment tag a FragmentPagerAdapter gives them. page() hands
 * back a blank View while that fragment or its view does not exist yet, so a poll keeps waiting
 * instead of failing on null.
 */
package com.cyderen.literaryEducationApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyderen.literaryEducationApp.activity.MainActivity;
import com.cyderen.literaryEducationApp.activity.MyCollectActivity;
import com.cyderen.literaryEducationApp.activity.MyCommentForumActivity;
import com.cyderen.literaryEducationApp.activity.MyLiveActivity;
import com.cyderen.literaryEducationApp.activity.MyReleaseActivity;
import com.cyderen.literaryEducationApp.activity.ReportActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** My collections, my publications and the dead list screens. */
public class MyListsJobsTest extends AppHarness {

    /** What the user collected shows under each tab of Mine → 收藏. */
    @Test
    public void myCollectionsShowEachKind() throws Exception {
        // The token from login is passed with every api call below, so all the seeded content
        // belongs to this user.
        String t = login("13810700001").token;
        // The unit comes first because both addPostV2 and addOrg take its id as unit_id.
        String unit = data(api("/User/addUnit", "token", t, "cate_id", "1", "name", "收藏单位")).getString("id");
        // collect is called with type "1" for a post, "3" for a video, "4" for a forum thread, "5"
        // for a job and "6" for a resume, matching the tabs checked below.
        collect(t, "1", data(api("/Post/addPostV2", "token", t, "unit_id", unit, "name", "收藏的讯息",
                "content_v2", "[{\"text\":\"正文\"}]")).getString("post_id"));
        collect(t, "3", data(api("/Video/addVideo", "token", t, "name", "收藏的视频",
                "video", "http://files.example/seed/v.mp4")).getString("id"));
        String org = data(api("/User/addOrg", "token", t, "unit_id", unit, "name", "收藏社团")).getString("id");
        // This reply is not read for an id; the thread's id is taken from the newest "thread" row
        // in the server store on the next line.
        api("/Forum/addForum", "token", t, "org_id", org, "name", "收藏的社区帖", "content", "[{\"text\":\"内容\"}]");
        collect(t, "4", last("thread"));
        // The job is added with position_id 101, which the 招聘 page is expected to show as 语文教师.
        collect(t, "5", data(api("/Job/addJob", "token", t, "position_id", "101", "city", "杭州市")).getString("id"));
        collect(t, "6", data(api("/Job/addResume", "token", t, "realname", "收藏的简历人", "is_public", "1")).getString("id"));

        MainActivity main = openMine();
        main.findViewById(R.id.mine_fragment_collect_linear).performClick();
        MyCollectActivity a = next(main, MyCollectActivity.class);
        // Page 0 is the tab shown on opening, so no tab is clicked before it is checked.
        waitFor(() -> texts(page(a, R.id.my_collect_activity_viewpager, 0)).contains("收藏的讯息"));
        clickText(a.findViewById(R.id.my_collect_activity_tabs), "小视频");
        waitFor(() -> texts(page(a, R.id.my_collect_activity_viewpager, 1)).contains("收藏的视频"));
        clickText(a.findViewById(R.id.my_collect_activity_tabs), "社区内容");
        waitFor(() -> texts(page(a, R.id.my_collect_activity_viewpager, 2)).contains("收藏的社区帖"));
        clickText(a.findViewById(R.id.my_collect_activity_tabs), "招聘");
        // The recruitment page's view is taken once, after its tab is clicked, so the click below
        // and the later poll both use that same view.
        View jobs = page(a, R.id.my_collect_activity_viewpager, 3);
        waitFor(() -> texts(jobs).contains("语文教师"));
        // rela2 switches the recruitment page from collected jobs to collected resumes.
        jobs.findViewById(R.id.rela2).performClick();
        waitFor(() -> texts(jobs).contains("收藏的简历人"));
    }

    /** With nothing collected the first tab says so. */
    @Test
    public void emptyCollectionsSayNoData() throws Exception {
        login("13810700002");
        MyCollectActivity a = start(MyCollectActivity.class, null);
        // An empty result is reported with the no_data toast, so the test waits for that toast
        // before reading the list.
        waitFor(() -> app().getString(R.string.no_data).equals(ShadowToast.getTextOfLatestToast()));
        ListView list = page(a, R.id.my_collect_activity_viewpager, 0).findViewById(R.id.collect_forum_fragment_listView);
        // The list has header views, so its adapter is a HeaderViewListAdapter; only the wrapped
        // adapter's count shows the number of data rows.
        assertEquals(0, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
    }

    /** What the user published shows under each tab of Mine → 发布, posts with their audit status. */
    @Test
    public void myPublicationsShowEachKind() throws Exception {
        // A second user owns a unit, so a post that the main user files under someone else's unit
        // is expected to show as 待审核 rather than 审核通过.
        String other = login("13810800002").token;
        String otherUnit = data(api("/User/addUnit", "token", other, "cate_id", "1", "name", "别人的单位")).getString("id");
        // Logging in as t after the other user makes t the user whose screens are opened below.
        String t = login("13810800001").token;
        String unit = data(api("/User/addUnit", "token", t, "cate_id", "1", "name", "我的单位")).getString("id");
        api("/Post/addPostV2", "token", t, "unit_id", unit, "name", "已过审的帖", "content_v2", "[{\"text\":\"a\"}]");
        api("/Post/addPostV2", "token", t, "unit_id", otherUnit, "name", "待审核的帖", "content_v2", "[{\"text\":\"b\"}]");
        data(api("/Video/addVideo", "token", t, "name", "我发的视频", "video", "http://files.example/seed/v.mp4"));
        String org = data(api("/User/addOrg", "token", t, "unit_id", unit, "name", "我的社团")).getString("id");
        api("/Forum/addForum", "token", t, "org_id", org, "name", "我发的社区帖", "content", "[{\"text\":\"c\"}]");
        data(api("/Job/addJob", "token", t, "position_id", "102", "city", "杭州市"));
        // start_time is in seconds and one hour ahead; for example, 1,700,000,000,000 ms becomes
        // 1,700,000,000 + 3600 = 1,700,003,600.
        data(api("/Live/addLive", "token", t, "title", "我的直播", "live_type", "1", "price", "0",
                "start_time", String.valueOf(System.currentTimeMillis() / 1000 + 3600)));

        MainActivity main = openMine();
        main.findViewById(R.id.mine_fragment_release_linear).performClick();
        MyReleaseActivity a = next(main, MyReleaseActivity.class);
        // MyReleaseActivity reuses the pager and tab ids of the collection layout.
        int pager = R.id.my_collect_activity_viewpager;
        waitFor(() -> texts(page(a, pager, 0)).contains("待审核的帖"));
        String posts = texts(page(a, pager, 0));
        // (?s) lets . cross line breaks, so each title only has to be followed somewhere later in
        // the page text by its status.
        assertTrue(posts, posts.matches("(?s).*已过审的帖.*审核通过.*") && posts.matches("(?s).*待审核的帖.*待审核.*"));
        clickText(a.findViewById(R.id.my_collect_activity_tabs), "小视频");
        waitFor(() -> texts(page(a, pager, 1)).contains("我发的视频"));
        clickText(a.findViewById(R.id.my_collect_activity_tabs), "社区内容");
        waitFor(() -> texts(page(a, pager, 2)).contains("我发的社区帖"));
        clickText(a.findViewById(R.id.my_collect_activity_tabs), "招聘");
        // The job added with position_id 102 is expected to display as 写作指导.
        waitFor(() -> texts(page(a, pager, 3)).contains("写作指导"));
        clickText(a.findViewById(R.id.my_collect_activity_tabs), "直播");
        View lives = page(a, pager, 4);
        lives.findViewById(R.id.rela3).performClick(); // 即将开始
        waitFor(() -> texts(lives).contains("我的直播"));
    }

    /** Dead screen, by intent: flag 0 lists the posts I commented on, flag 1 my own posts. */
    @Test
    public void myCommentedPostsAndMyPosts() throws Exception {
        String other = login("13810900002").token;
        String otherUnit = data(api("/User/addUnit", "token", other, "cate_id", "1", "name", "他的单位")).getString("id");
        String theirs = data(api("/Post/addPostV2", "token", other, "unit_id", otherUnit, "name", "我评论过的帖",
                "content_v2", "[{\"text\":\"a\"}]")).getString("post_id");
        String t = login("13810900001").token;
        String unit = data(api("/User/addUnit", "token", t, "cate_id", "1", "name", "我的单位")).getString("id");
        api("/Post/addPostV2", "token", t, "unit_id", unit, "name", "我自己的帖", "content_v2", "[{\"text\":\"b\"}]");
        data(api("/Post/addPostComment", "token", t, "post_id", theirs, "content", "写得好"));

        // With no intent there is no flag extra, and the screen is expected to list the posts
        // commented on, titled my_comment.
        MyCommentForumActivity commented = start(MyCommentForumActivity.class, null);
        waitFor(() -> texts(commented.findViewById(R.id.my_comment_forum_activity_listView)).contains("我评论过的帖"));
        assertEquals(app().getString(R.string.my_comment), ((TextView) commented.findViewById(R.id.head_title)).getText().toString());
        assertFalse(texts(commented.findViewById(R.id.my_comment_forum_activity_listView)).contains("我自己的帖"));

        MyCommentForumActivity mine = start(MyCommentForumActivity.class,
                new Intent(app(), MyCommentForumActivity.class).putExtra("flag", 1));
        waitFor(() -> texts(mine.findViewById(R.id.my_comment_forum_activity_listView)).contains("我自己的帖"));
        assertEquals(app().getString(R.string.my_forum), ((TextView) mine.findViewById(R.id.head_title)).getText().toString());
        assertFalse(texts(mine.findViewById(R.id.my_comment_forum_activity_listView)).contains("我评论过的帖"));
    }

    /** Dead screen, by intent: the goods and the posts I reported, one tab each. */
    @Test
    public void myReportedGoodsAndPosts() throws Exception {
        String other = login("13811000002").token;
        String otherUnit = data(api("/User/addUnit", "token", other, "cate_id", "1", "name", "他的单位")).getString("id");
        String post = data(api("/Post/addPostV2", "token", other, "unit_id", otherUnit, "name", "被举报的帖",
                "content_v2", "[{\"text\":\"a\"}]")).getString("post_id");
        data(api("/Goods/addGoods", "token", other, "type", "1", "name", "被举报的商品", "price", "9.9", "rest_no", "3",
                "imgs", "http://files.example/seed/g.png"));
        String t = login("13811000001").token;
        data(api("/User/report", "token", t, "type", "1", "obj_id", post, "content", "广告"));
        // addGoods returns no id through data() here, so the reported goods id comes from the
        // newest "goods" row.
        data(api("/User/report", "token", t, "type", "2", "obj_id", last("goods"), "content", "假货"));

        ReportActivity a = start(ReportActivity.class, null);
        waitFor(() -> texts(a.findViewById(R.id.report_activity_frag)).contains("被举报的商品"));
        // After settling, any repeated load has run, so the count below can catch the product
        // being listed twice.
        settle();
        // split with limit -1 keeps trailing empty pieces, so pieces minus one is the number of
        // occurrences; "x被举报的商品" splits into 2 pieces and gives 1.
        assertEquals(1, texts(a.findViewById(R.id.report_activity_frag)).split("被举报的商品", -1).length - 1); // shown once
        a.findViewById(R.id.report_activity_forum_linear).performClick();
        waitFor(() -> texts(a.findViewById(R.id.report_activity_frag)).contains("被举报的帖"));
    }

    /** Dead screen, by intent: my lives, on air under 正在直播 and upcoming under 马上直播. */
    @Test
    public void myLivesByState() throws Exception {
        String t = login("13811100001").token;
        long soon = System.currentTimeMillis() / 1000 + 3600;
        String onAir = data(api("/Live/addLive", "token", t, "title", "正在播的直播", "live_type", "1", "price", "0",
                "start_time", String.valueOf(soon))).getString("id");
        // Only this live is started, so it alone should appear on page 0, while the other stays
        // upcoming.
        data(api("/Live/startLive", "token", t, "live_id", onAir));
        data(api("/Live/addLive", "token", t, "title", "待开播的直播", "live_type", "1", "price", "0", "start_time", String.valueOf(soon)));

        MyLiveActivity a = start(MyLiveActivity.class, null);
        int pager = R.id.live_fragment_viewpager;
        waitFor(() -> texts(page(a, pager, 0)).contains("正在播的直播"));
        assertFalse(texts(page(a, pager, 0)).contains("待开播的直播"));
        clickText(a.findViewById(R.id.live_fragment_tabs), "马上直播");
        // 马上直播 is page 2; page 1 is not checked.
        waitFor(() -> texts(page(a, pager, 2)).contains("待开播的直播"));
        assertFalse(texts(page(a, pager, 2)).contains("正在播的直播"));
    }

    // ---- helpers ----

    private static JSONObject data(JSONObject reply) throws Exception {
        // The whole reply is the assertion message, so a failed call shows the server's answer; a
        // reply without a "data" object throws instead of returning.
        assertEquals(reply.toString(), "200", reply.getString("code"));
        return reply.getJSONObject("data");
    }

    private static void collect(String token, String type, String id) throws Exception {
        // Every collection is made with status "1" for the given type and object id.
        data(api("/User/collect", "token", token, "type", type, "obj_id", id, "status", "1"));
    }

    /** The id of the newest row of an entity in the stand-in's store. */
    private static String last(String entity) {
        java.util.List<java.util.Map<String, Object>> rows = server.rows(entity);
        // The newest row is the last in the list; an empty store makes get(-1) throw
        // IndexOutOfBoundsException.
        return String.valueOf(rows.get(rows.size() - 1).get("id"));
    }

    /** MainActivity with the Mine tab shown (the user is logged in). */
    private static MainActivity openMine() {
        MainActivity main = start(MainActivity.class, null);
        // Settling before the click lets the main screen finish loading, and settling after it
        // lets the Mine tab render before callers look up its views.
        settle();
        main.findViewById(R.id.main_activity_linear4).performClick();
        settle();
        return main;
    }

    /** The view of a FragmentPagerAdapter page. */
    private static View page(FragmentActivity a, int pagerId, int pos) {
        // A FragmentPagerAdapter tags its fragments as "android:switcher:<pager id>:<position>",
        // so position 3 of a pager yields the tag ending in ":3".
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pagerId + ":" + pos);
        return f == null || f.getView() == null ? new View(a) : f.getView();
    }

    private static void clickText(View root, String text) {
        View v = find(root, text);
        if (v == null) {
            // The message lists every text under root, which shows what was on screen when the
            // lookup failed.
            throw new AssertionError("no view shows " + text + " in " + texts(root));
        }
        v.performClick();
        // Settling after the click lets the newly selected page create its fragment before callers
        // read it.
        settle();
    }

    /**
     * This is a depth-first search in child order that checks the view itself first and returns
     * the first exact text match; a Button counts, since it is a TextView.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View v = find(((ViewGroup) view).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }
}
