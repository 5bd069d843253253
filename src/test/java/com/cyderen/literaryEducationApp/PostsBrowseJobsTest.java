/*
 * Robolectric tests drive the app's post-browsing screens against the harness's `server` and check
 * what the user would see. Each test seeds data through `api`, `unit` and `post` with a token from
 * `login`, starts an activity, clicks views it finds by visible text or by id, and then checks
 * shown text, toasts, started intents and rows in `server.rows(...)`. The tests rely on the most
 * recent `login` being the user the screens act as, so an owner seeds first and the reader logs in
 * last. `UserInfoUtil.clearUserBean` turns the app back into a guest. For-result screens are
 * carried by hand through `pickCity`, `open` and `returnResult`.
 */
package com.cyderen.literaryEducationApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyderen.literaryEducationApp.activity.CityChooseActivity;
import com.cyderen.literaryEducationApp.activity.ForumDetailsActivity;
import com.cyderen.literaryEducationApp.activity.ForumListActivity;
import com.cyderen.literaryEducationApp.activity.LoginActivity;
import com.cyderen.literaryEducationApp.activity.MainActivity;
import com.cyderen.literaryEducationApp.activity.MaxImageActivity;
import com.cyderen.literaryEducationApp.activity.SearchActivity;
import com.cyderen.literaryEducationApp.bean.UserBean;
import com.cyderen.literaryEducationApp.fragment.AttentListFragment;
import com.cyderen.literaryEducationApp.fragment.ForumListFragment;
import com.cyderen.literaryEducationApp.fragment.HomeFragment;
import com.cyderen.literaryEducationApp.fragment.RecommendForumListFragment;
import com.cyderen.literaryEducationApp.util.UserInfoUtil;
import com.cyderen.literaryEducationApp.view.CustomJZVideoPlayerStandard;

import cn.jzvd.JZVideoPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Home feed, followed and local posts, city, search, reading a post, comments, like, collect, follow. */
@Config(qualifiers = "h2000dp") // a tall screen shows a post's comments below its text without scrolling
public class PostsBrowseJobsTest extends AppHarness {

    /** The 推荐 tab lists posts under category chips and a carousel; a chip filters, a carousel image opens the viewer. */
    @Test
    public void recommendFeedFiltersByChipAndOpensCarouselImage() throws Exception {
        String owner = login("13900000018").token;
        post(owner, unit(owner, "一中文学社", "北京市海淀区"), "春天的诗", "春眠不觉晓");
        MainActivity main = start(MainActivity.class, null);
        settle();
        View feed = tab(main, RecommendForumListFragment.class).getView();
        // The chip check needs the four labels to appear consecutively and in this order, each
        // followed by a line break, in the collected text of the feed.
        String shown = texts(feed);
        assertTrue(shown, shown.contains("全部\n诗歌\n散文\n小说") && shown.contains("春天的诗") && shown.contains("一中文学社"));

        // `find` returns the first visible TextView whose trimmed text is exactly the label, so a
        // title that merely contains 诗歌 cannot be clicked by mistake.
        find(feed, "诗歌").performClick();
        settle();
        assertFalse(texts(feed).contains("春天的诗")); // no post is filed under 诗歌
        // Clicking 全部 must bring the filtered-out post back, which shows the filter is undone and
        // does not just hide rows.
        find(feed, "全部").performClick();
        settle();
        assertTrue(texts(feed).contains("春天的诗"));

        ViewGroup carousel = feed.findViewById(R.id.home_fragment_head_view_pager);
        // The carousel may keep the same image in more than one child, so positions go into a set
        // and duplicates collapse; the final check then requires exactly positions 0 and 1.
        Set<Integer> positions = new HashSet<>();
        for (int i = 0; i < carousel.getChildCount(); i++) { // the pages shown and beside it (the timer turns them)
            carousel.getChildAt(i).findViewById(R.id.view_pager_item_image).performClick();
            // `getNextStartedActivity` takes the oldest queued intent off the queue, so each
            // click's intent is read before the next click adds another.
            Intent viewer = shadowOf(main).getNextStartedActivity();
            assertEquals(MaxImageActivity.class.getName(), viewer.getComponent().getClassName());
            assertEquals(Arrays.asList("http://files.example/seed/recommend-1.png", "http://files.example/seed/recommend-2.png"),
                    viewer.getSerializableExtra("list"));
            // -1 is the default when the extra is absent, and it would make the set differ from
            // {0, 1}.
            positions.add(viewer.getIntExtra("pos", -1));
        }
        assertEquals(new HashSet<>(Arrays.asList(0, 1)), positions);
    }

    /** The 关注 tab asks a guest to log in, and after login lists the posts of the units the user follows. */
    @Test
    public void followedTabAsksForLoginThenListsFollowedUnitsPosts() throws Exception {
        String owner = login("13900000019").token;
        String followed = unit(owner, "关注的单位", "上海市");
        post(owner, followed, "关注单位的新帖", "内容");
        post(owner, unit(owner, "没关注的单位", "上海市"), "别的单位的帖", "内容");
        String reader = login("13900000119").token;
        // The follow is made straight through the API while `reader` is logged in, so the app has
        // a followed unit to list once that user logs in through the UI.
        api("/User/follow", "token", reader, "obj_id", followed, "type", "2", "status", "1");
        // The helper's login is wiped here so `MainActivity` starts as a guest, although the
        // server still knows the reader's follow.
        UserInfoUtil.clearUserBean(app());

        MainActivity main = start(MainActivity.class, null);
        settle();
        // Tabs are found by their label inside the tab strip only, so a post title with the same
        // text elsewhere on screen is not clicked.
        find(main.findViewById(R.id.home_fragment_tabs), "关注").performClick();
        settle();
        assertEquals("登录后方可查看关注！", ShadowToast.getTextOfLatestToast());
        View list = tab(main, AttentListFragment.class).getView();
        assertFalse(texts(list).contains("关注单位的新帖"));

        // The login happens through the real screen this time, with the same phone as the earlier
        // helper login, so the app's own login path stores the user.
        LoginActivity login = start(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.login_activity_phone)).setText("13900000119");
        ((EditText) login.findViewById(R.id.login_activity_pwd)).setText("abc123");
        login.findViewById(R.id.login_activity_submit).performClick();
        // `waitFor` blocks until the login screen finishes, which marks a successful submit before
        // the list is read.
        waitFor(login::isFinishing);
        settle();
        // `list` is the view captured while still a guest, so the check requires the same fragment
        // to refresh after login without the tab being tapped again.
        String shown = texts(list);
        assertTrue(shown, shown.contains("关注单位的新帖"));
        assertFalse(shown.contains("别的单位的帖"));
    }

    /** The 本地教育 tab lists only the recommended posts, with their 推荐 tag, under the recommend carousel. */
    @Test
    public void localTabListsRecommendedPosts() throws Exception {
        String owner = login("13900000020").token;
        String unit = unit(owner, "广州一中", "广州市天河区");
        // `post` returns the new post id, which `server.recommend` takes to flag that one post;
        // the second post stays unflagged.
        server.recommend(post(owner, unit, "广州推荐帖", "内容"));
        post(owner, unit, "广州普通帖", "内容");
        MainActivity main = start(MainActivity.class, null);
        settle();
        find(main.findViewById(R.id.home_fragment_tabs), "本地教育").performClick();
        settle();
        View local = tab(main, ForumListFragment.class).getView();
        String shown = texts(local);
        // The 推荐 tag must come right after the title, separated only by a line break, so it
        // belongs to that row.
        assertTrue(shown, shown.contains("广州推荐帖\n推荐"));
        assertFalse(shown.contains("广州普通帖"));
        assertNotNull(firstWithId(local, R.id.view_pager_item_image));
    }

    /** Picking a city in CityChooseActivity (the header's city button) relabels it and reloads the local list for that city; 全国 clears it. */
    @Test
    public void choosingCityReloadsLocalPosts() throws Exception {
        String owner = login("13900000021").token;
        server.recommend(post(owner, unit(owner, "成都七中", "成都市武侯区"), "成都推荐帖", "内容"));
        server.recommend(post(owner, unit(owner, "长沙一中", "长沙市岳麓区"), "长沙推荐帖", "内容"));
        MainActivity main = start(MainActivity.class, null);
        settle();
        find(main.findViewById(R.id.home_fragment_tabs), "本地教育").performClick();
        settle();
        View local = tab(main, ForumListFragment.class).getView();
        TextView label = main.findViewById(R.id.head_left_text1);
        // Before any choice, the city button's whole collected text is 全国 and a line break, so no
        // other shown text sits in it.
        assertEquals("the city button shows the city", "全国\n", texts(main.findViewById(R.id.head_left)));

        ShadowActivity.IntentForResult request = pickCity(main);
        CityChooseActivity picker = open(request);
        ListView cities = picker.findViewById(R.id.listview);
        int chengdu = 0;
        // Rows are built from the adapter rather than taken from on-screen children, so a city
        // below the visible rows is still found. The trailing line break keeps a longer name that
        // starts with 成都 from matching.
        while (!texts(cities.getAdapter().getView(chengdu, null, cities)).contains("成都\n")) {
            chengdu++;
        }
        // `performItemClick` is given no view, so the picker's listener must act on the position
        // and id only; both are the matched index.
        cities.performItemClick(null, chengdu, chengdu);
        returnResult(main, request, picker);
        // The label shows the chosen city, 成都, while the unit's address 成都市武侯区 is what must match
        // for the list to keep 成都推荐帖 and drop 长沙推荐帖.
        assertEquals("成都", label.getText().toString());
        String shown = texts(local);
        assertTrue(shown, shown.contains("成都推荐帖"));
        assertFalse(shown.contains("长沙推荐帖"));

        request = pickCity(main);
        picker = open(request);
        picker.findViewById(R.id.tv_nowCity).performClick(); // no GPS fix here: the placeholder is not a city
        assertFalse(picker.isFinishing());
        // 全国 must finish the picker with a result that clears the city filter, so both cities'
        // recommended posts come back.
        picker.findViewById(R.id.city_choose_activity_qg).performClick();
        returnResult(main, request, picker);
        assertEquals("全国", label.getText().toString());
        shown = texts(local);
        assertTrue(shown, shown.contains("成都推荐帖") && shown.contains("长沙推荐帖"));
    }

    /** A search term opens ForumListActivity with the matching posts and is kept in the search history; an empty one is refused. */
    @Test
    public void searchListsMatchingPostsAndKeepsHistory() throws Exception {
        String owner = login("13900000022").token;
        String unit = unit(owner, "搜索单位", "杭州市");
        post(owner, unit, "西湖游记", "内容");
        post(owner, unit, "钱塘观潮", "内容");
        MainActivity main = start(MainActivity.class, null);
        settle();
        main.findViewById(R.id.home_fragment_search_linear).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The search bar starts the search screen with flag 1, and the intent is reused below so
        // the flag reaches the built activity.
        assertEquals(1, intent.getIntExtra("flag", 0));
        ActivityController<SearchActivity> c = Robolectric.buildActivity(SearchActivity.class, intent).setup();
        SearchActivity search = c.get();
        EditText edit = search.findViewById(R.id.search_activity_edit);

        // A single space counts as empty and must only raise the search_null toast.
        enter(edit, " ");
        assertEquals(app().getString(R.string.search_null), ShadowToast.getTextOfLatestToast());
        // Every intent queued so far is drained; none may target `ForumListActivity`. The null
        // check covers intents with no component.
        for (Intent i; (i = shadowOf(search).getNextStartedActivity()) != null; ) {
            assertFalse(ForumListActivity.class.getName().equals(i.getComponent() == null ? "" : i.getComponent().getClassName()));
        }

        enter(edit, "西湖");
        // `next` gives the results screen that the search started, so the check reads the activity
        // the app opened, not a new one.
        ForumListActivity results = next(search, ForumListActivity.class);
        settle();
        String shown = texts(results.getWindow().getDecorView());
        assertTrue(shown, shown.contains("西湖游记"));
        assertFalse(shown.contains("钱塘观潮"));

        // A pause and resume of the search screen must reload its history list, which now has to
        // hold the term 西湖.
        c.pause().resume();
        settle();
        assertTrue(texts(search.findViewById(R.id.search_activity_listView)).contains("西湖"));

        // A term with no match still opens the results screen; the emptiness shows only as the
        // no_data toast.
        enter(edit, "没有这个词");
        next(search, ForumListActivity.class);
        settle();
        assertEquals(app().getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
    }

    /** A post tapped in the feed opens ForumDetailsActivity with its paragraphs, unit and comments; a paragraph image opens the viewer. */
    @Test
    public void readPostFromFeedShowsParagraphsAndComments() throws Exception {
        UserBean owner = login("13900000023");
        String img = "http://files.example/seed/para-1.png";
        String img2 = "http://files.example/seed/para-2.png";
        // `content_v2` is a JSON array of paragraphs, each with text and image URLs; the first
        // paragraph carries both images and the second none.
        String id = api("/Post/addPostV2", "token", owner.token, "unit_id", unit(owner.token, "苏州文学社", "苏州市"), "post_type", "1",
                "name", "园林随笔", "content_v2", "[{\"text\":\"第一段文字\",\"imgs\":[\"" + img + "\",\"" + img2 + "\"]},{\"text\":\"第二段文字\",\"imgs\":[]}]")
                .getJSONObject("data").getString("post_id");
        UserBean reader = login("13900000123");
        // The reader comments through the API and stays the logged-in user, so the screen opens as
        // that reader.
        api("/Post/addPostComment", "token", reader.token, "post_id", id, "content", "读后很受启发");
        MainActivity main = start(MainActivity.class, null);
        settle();
        clickRow(tab(main, RecommendForumListFragment.class).getView(), "园林随笔");
        ForumDetailsActivity details = next(main, ForumDetailsActivity.class);
        settle();
        String shown = texts(details.getWindow().getDecorView());
        // Each expected string is checked on its own, and the message carries the whole screen
        // text so a failure shows what was rendered.
        for (String s : new String[]{"园林随笔", "第一段文字", "第二段文字", "苏州文学社", owner.nickname, "读后很受启发", reader.nickname}) {
            assertTrue(s + " in\n" + shown, shown.contains(s));
        }
        // The comment count shows the one seeded comment.
        assertEquals("1", ((TextView) details.findViewById(R.id.forum_details_activity_comment_no)).getText().toString());
        // Opening the post once must raise its `visit_no` to 1; the row value is compared as the
        // string "1".
        assertEquals("1", server.rows("post").stream().filter(p -> id.equals(p.get("id"))).findFirst().get().get("visit_no"));

        // The second image of a paragraph opens the viewer on itself, with every image in the list.
        ViewGroup images = (ViewGroup) firstWithId(details.getWindow().getDecorView(), R.id.cummunity_details_view_item_group);
        // Child 1 is the second image, so the viewer must open at position 1 with both URLs in
        // paragraph order.
        images.getChildAt(1).findViewById(R.id.community_details_img_view_img).performClick();
        Intent viewer = shadowOf(details).getNextStartedActivity();
        assertEquals(MaxImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(Arrays.asList(img, img2), viewer.getSerializableExtra("list"));
        assertEquals(1, viewer.getIntExtra("pos", -1));
    }

    /** A share link ?id= opens the post; a legacy (version 1) video post shows its text and plays its video full screen. */
    @Test
    public void deepLinkOpensLegacyVideoPostAndPlaysIt() throws Exception {
        String owner = login("13900000024").token;
        // The older `/Post/addPost` call with `content_type` 3 makes a video post whose body is a
        // plain `content` string with `video` and `video_preview` URLs, not paragraphs.
        api("/Post/addPost", "token", owner, "unit_id", unit(owner, "旧版单位", "南京市"), "post_type", "1", "content_type", "3",
                "name", "旧版视频帖", "content", "旧版的正文", "video", "http://files.example/seed/v.mp4",
                "video_preview", "http://files.example/seed/v.png");
        // This call's response is not used, so the id is taken from the post row with this unique
        // title and turned into a string.
        String id = server.rows("post").stream().filter(p -> "旧版视频帖".equals(p.get("name"))).findFirst().get().get("id").toString();
        // The share URL carries the post id as the `id` query parameter. Setting the class makes
        // the intent explicit, so the screen is started directly and must read the id from the
        // data URI.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://home.forum-share.example/index/share?id=" + id + "&type=1"));
        link.setClass(app(), ForumDetailsActivity.class);
        ForumDetailsActivity details = start(ForumDetailsActivity.class, link);
        settle();
        View screen = details.getWindow().getDecorView();
        String shown = texts(screen);
        assertTrue(shown, shown.contains("旧版视频帖") && shown.contains("旧版的正文"));
        details.findViewById(R.id.forum_details_head_view_video_rela).performClick();
        settle();
        // The full-screen player is searched under the activity's content view by JiaoZi's
        // full-screen id; a null result fails the `instanceof` check.
        View player = ((ViewGroup) details.findViewById(android.R.id.content)).findViewById(cn.jzvd.R.id.jz_fullscreen_id);
        assertTrue(player instanceof CustomJZVideoPlayerStandard); // JiaoZi's full-screen player over the post (it first shows its mobile-data tip)
        assertEquals(JZVideoPlayer.SCREEN_WINDOW_FULLSCREEN, ((JZVideoPlayer) player).currentScreen);
    }

    /** Error path: a post that is gone shows the server's message, and the more-button only says the data is missing. */
    @Test
    public void missingPostShowsServerMessage() throws Exception {
        // Post 999999 is never seeded, so the server answers with its 帖子不存在 message and the screen
        // shows that text.
        ForumDetailsActivity details = details("999999");
        assertEquals("帖子不存在", ShadowToast.getTextOfLatestToast());
        // With no post loaded, the more-button raises the data_error1 toast.
        details.findViewById(R.id.head_right).performClick();
        assertEquals(app().getString(R.string.data_error1), ShadowToast.getTextOfLatestToast());
    }

    /** A comment on a post with more comments than one page shows the server's total plus one. */
    @Test
    public void commentCountKeepsTheServerTotal() throws Exception {
        String owner = login("13900000925").token;
        String id = post(owner, unit(owner, "热评单位", "武汉市"), "热评的帖", "内容");
        // Eleven comments are added by the owner, so the server's total is 11 before the reader
        // arrives.
        for (int i = 1; i <= 11; i++) {
            api("/Post/addPostComment", "token", owner, "post_id", id, "content", "评论" + i);
        }
        // The reader logs in without keeping the result; the comment below is posted as this user.
        login("13900000926");
        ForumDetailsActivity details = details(id);
        TextView count = details.findViewById(R.id.forum_details_activity_comment_no);
        assertEquals("11", count.getText().toString());
        enter(details.findViewById(R.id.forum_details_activity_edit), "第十二条");
        // After one new comment the count is 12: the server's 11 plus this one, not the number of
        // comment rows the screen loaded.
        assertEquals("12", count.getText().toString());
    }

    /** Comment on a post, reply to the comment, then delete the own comment with its reply. */
    @Test
    public void commentReplyAndDeleteOwnComment() throws Exception {
        String owner = login("13900000025").token;
        String id = post(owner, unit(owner, "评论单位", "武汉市"), "可评论的帖", "内容");
        UserBean me = login("13900000125");
        ForumDetailsActivity details = details(id);
        EditText edit = details.findViewById(R.id.forum_details_activity_edit);
        View screen = details.getWindow().getDecorView();

        enter(edit, "写得真好");
        // The comment_success toast and the new text on screen both have to follow one Enter
        // press.
        assertEquals(app().getString(R.string.comment_success), ShadowToast.getTextOfLatestToast());
        assertTrue(texts(screen).contains("写得真好"));
        assertEquals("1", ((TextView) details.findViewById(R.id.forum_details_activity_comment_no)).getText().toString());
        // The stored comment row is found by its content; its `id` serves later as the parent of
        // the reply.
        Map<String, Object> comment = server.rows("post_comment").stream().filter(c -> "写得真好".equals(c.get("content"))).findFirst().get();
        assertEquals(me.uid, comment.get("uid"));

        // The reply button of the first shown comment switches the edit box into reply mode for
        // that comment.
        firstWithId(screen, R.id.forum_details_comment_list_item_hf).performClick();
        // The hint names the author of the comment being answered, here the same user, followed by
        // a colon.
        assertEquals("回复" + me.nickname + ":", edit.getHint().toString());
        enter(edit, "谢谢夸奖");
        assertEquals(app().getString(R.string.replay_success), ShadowToast.getTextOfLatestToast());
        // The reply is rendered under the comment as the author's nickname, a full-width colon, a
        // line break and the text.
        assertTrue(texts(screen).contains(me.nickname + "：\n谢谢夸奖"));
        // The stored reply must point at the comment through `parent_id`, so a reply saved as a
        // plain comment fails.
        assertTrue(server.rows("post_comment").stream().anyMatch(c -> "谢谢夸奖".equals(c.get("content"))
                && comment.get("id").equals(c.get("parent_id"))));

        firstWithId(screen, R.id.forum_details_comment_list_item_del).performClick();
        // The delete button only opens a confirm popup; the popup's sure button does the deletion.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.del_pop_view_sure).performClick();
        settle();
        assertEquals(app().getString(R.string.del_success), ShadowToast.getTextOfLatestToast());
        assertFalse(texts(screen).contains("写得真好"));
        // No comment rows of the post remain, so the reply is gone together with its parent.
        assertTrue(server.rows("post_comment").stream().noneMatch(c -> c.get("post_id").equals(id)));
    }

    /** Checks: an empty comment or reply is refused, a guest is sent to login, and a comment on a vanished post shows the server's message. */
    @Test
    public void commentChecksGateAndServerError() throws Exception {
        String owner = login("13900000026").token;
        String unit = unit(owner, "检查单位", "西安市");
        String id = post(owner, unit, "检查用的帖", "内容");
        // The owner's comment gives the screen a row whose reply button can be clicked below.
        api("/Post/addPostComment", "token", owner, "post_id", id, "content", "楼主的评论");
        String gone = post(owner, unit, "将被删除的帖", "内容");
        ForumDetailsActivity details = details(id);
        EditText edit = details.findViewById(R.id.forum_details_activity_edit);
        // An empty comment gives the comment_null toast.
        enter(edit, "");
        assertEquals(app().getString(R.string.comment_null), ShadowToast.getTextOfLatestToast());
        firstWithId(details.getWindow().getDecorView(), R.id.forum_details_comment_list_item_hf).performClick();
        // Once reply mode is on, an empty box gives replay_null instead of comment_null.
        enter(edit, "");
        assertEquals(app().getString(R.string.replay_null), ShadowToast.getTextOfLatestToast());

        // The user is cleared while the screen stays open, so the check runs when the comment is
        // sent, not when the screen opened.
        UserInfoUtil.clearUserBean(app());
        enter(edit, "游客评论");
        assertEquals(app().getString(R.string.no_login), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        // The guest's comment must not reach the store.
        assertTrue(server.rows("post_comment").stream().noneMatch(c -> "游客评论".equals(c.get("content"))));

        login("13900000126");
        // The doomed post is opened first, while it exists, and deleted only afterwards; the
        // screen loads normally and the error can only come from the comment request.
        ForumDetailsActivity stale = details(gone);
        api("/Post/delPost", "token", owner, "id", gone);
        enter(stale.findViewById(R.id.forum_details_activity_edit), "还在吗");
        assertEquals("帖子不存在", ShadowToast.getTextOfLatestToast());
    }

    /** Like a post and take the like back; the count and the store follow. */
    @Test
    public void likeAndUnlikePost() throws Exception {
        String owner = login("13900000027").token;
        String id = post(owner, unit(owner, "点赞单位", "厦门市"), "可点赞的帖", "内容");
        UserBean me = login("13900000127");
        ForumDetailsActivity details = details(id);
        // The like count starts at 0 for a new post.
        TextView count = details.findViewById(R.id.forum_details_head_view_dz_num);
        assertEquals("0", count.getText().toString());
        details.findViewById(R.id.forum_details_head_view_dz_rela).performClick();
        settle();
        assertEquals("1", count.getText().toString());
        // `rel` looks for a row of kind like, type "1", this post and this user; the second click
        // must remove that row again.
        assertTrue(rel("like", "1", id, me.uid));
        details.findViewById(R.id.forum_details_head_view_dz_rela).performClick();
        settle();
        assertEquals("0", count.getText().toString());
        assertFalse(rel("like", "1", id, me.uid));
    }

    /** Collect a post from the more-popup, and uncollect it the same way. */
    @Test
    public void collectAndUncollectFromMorePopup() throws Exception {
        String owner = login("13900000028").token;
        String id = post(owner, unit(owner, "收藏单位", "青岛市"), "可收藏的帖", "内容");
        UserBean me = login("13900000128");
        ForumDetailsActivity details = details(id);
        View popup = morePopup(details);
        // Before collecting, the popup's toggle reads collect; after it reads cancel_collect, so
        // the label follows the stored state.
        assertEquals(app().getString(R.string.collect), ((TextView) popup.findViewById(R.id.share_pop_view_collect_text)).getText().toString());
        popup.findViewById(R.id.share_pop_view_collect_linear).performClick();
        settle();
        assertEquals(app().getString(R.string.collect_success), ShadowToast.getTextOfLatestToast());
        assertTrue(rel("collect", "1", id, me.uid));

        // The popup is opened again to get a fresh content view with the updated label.
        popup = morePopup(details);
        assertEquals(app().getString(R.string.cancel_collect), ((TextView) popup.findViewById(R.id.share_pop_view_collect_text)).getText().toString());
        popup.findViewById(R.id.share_pop_view_collect_linear).performClick();
        settle();
        assertEquals(app().getString(R.string.cancel_collect_success), ShadowToast.getTextOfLatestToast());
        assertFalse(rel("collect", "1", id, me.uid));
    }

    /** Follow the post's unit from the post, and unfollow it. */
    @Test
    public void followAndUnfollowPublishingUnit() throws Exception {
        String owner = login("13900000029").token;
        String unit = unit(owner, "被关注的单位", "大连市");
        String id = post(owner, unit, "单位的帖", "内容");
        UserBean me = login("13900000129");
        ForumDetailsActivity details = details(id);
        TextView follow = details.findViewById(R.id.forum_details_head_view_gz);
        // The follow button shows 关注 before and 已关注 after; the relation is stored as kind member
        // with type unit for the unit's id.
        assertEquals("关注", follow.getText().toString());
        follow.performClick();
        settle();
        assertEquals("已关注", follow.getText().toString());
        assertTrue(rel("member", "unit", unit, me.uid));
        follow.performClick();
        settle();
        assertEquals("关注", follow.getText().toString());
        assertFalse(rel("member", "unit", unit, me.uid));
    }

    /** Gate: a guest's like or follow opens LoginActivity; a guest's collect is answered 302 and also lands on login. */
    @Test
    public void guestLikeFollowAndCollectLeadToLogin() throws Exception {
        String owner = login("13900000030").token;
        String id = post(owner, unit(owner, "门禁单位", "天津市"), "门禁帖", "内容");
        UserInfoUtil.clearUserBean(app());
        ForumDetailsActivity details = details(id);
        // Like and follow are each checked for the no_login toast and a started `LoginActivity`;
        // each intent is taken off the queue before the next click.
        for (int v : new int[]{R.id.forum_details_head_view_dz_rela, R.id.forum_details_head_view_gz}) {
            details.findViewById(v).performClick();
            assertEquals(app().getString(R.string.no_login), ShadowToast.getTextOfLatestToast());
            assertEquals(LoginActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        }
        // The collect path shows no toast check; only the started `LoginActivity` is checked.
        morePopup(details).findViewById(R.id.share_pop_view_collect_linear).performClick();
        settle();
        assertEquals(LoginActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        // No rel row for this post may exist except kind member, so neither a like nor a collect
        // was stored for the guest.
        assertTrue(server.rows("rel").stream().noneMatch(r -> id.equals(r.get("obj_id")) && !"member".equals(r.get("kind"))));
    }

    // ---- helpers ----

    private static String unit(String token, String name, String address) throws Exception {
        // The unit is created under category "1", and the new unit's id comes back from data.id.
        return api("/User/addUnit", "token", token, "cate_id", "1", "name", name, "address", address)
                .getJSONObject("data").getString("id");
    }

    /** A post of the unit's owner (approved at once), one text paragraph. */
    private static String post(String token, String unitId, String title, String text) throws Exception {
        // The text goes into the JSON string as it is, so callers pass plain text without quotes
        // or backslashes.
        return api("/Post/addPostV2", "token", token, "unit_id", unitId, "post_type", "1", "name", title,
                "content_v2", "[{\"text\":\"" + text + "\",\"imgs\":[]}]").getJSONObject("data").getString("post_id");
    }

    private static ForumDetailsActivity details(String postId) {
        // The post id travels as the `post_id` extra, which is how the details screen is told what
        // to load when no share link is given.
        ForumDetailsActivity a = start(ForumDetailsActivity.class, new Intent(app(), ForumDetailsActivity.class).putExtra("post_id", postId));
        settle();
        return a;
    }

    private static View morePopup(ForumDetailsActivity details) {
        // The more-button opens a popup window; the latest popup on the application is taken, so
        // each call returns the window this click just opened.
        details.findViewById(R.id.head_right).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static boolean rel(String kind, String type, String obj, String uid) {
        // All four fields must match on one row. Values are compared with String.equals, so a row
        // value that is not a String never matches.
        return server.rows("rel").stream().anyMatch(r -> kind.equals(r.get("kind")) && type.equals(r.get("type"))
                && obj.equals(r.get("obj_id")) && uid.equals(r.get("uid")));
    }

    /** Types the text and presses Enter, as the soft keyboard's send key does. */
    private static void enter(EditText edit, String text) {
        edit.requestFocus();
        // `requestFocus` alone does not set the activity's current focus in Robolectric, so it is
        // set explicitly for screens that ask for it.
        shadowOf((Activity) edit.getContext()).setCurrentFocus(edit); // Robolectric's activity reports focus only when told
        edit.setText(text);
        // Only the key-down event is sent, so whatever handles Enter must act on the down event.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The send happens before this returns, so callers can check toasts and text right after
        // `enter`.
        settle();
    }

    /** Taps the header's city button and opens the CityChooseActivity it asked for (for result). */
    private static ShadowActivity.IntentForResult pickCity(MainActivity main) {
        // The button opens `CityChooseActivity` for a result, and the request is found in the
        // queue of for-result starts.
        main.findViewById(R.id.head_left).performClick();
        ShadowActivity.IntentForResult r;
        do { // skip the permission requests the screens made before
            r = shadowOf(main).getNextStartedActivityForResult();
        } while (!CityChooseActivity.class.getName().equals(r.intent.getComponent().getClassName()));
        return r;
    }

    private static CityChooseActivity open(ShadowActivity.IntentForResult request) {
        // The picker is started with the exact intent `main` asked for, so any extras it carries
        // reach the picker.
        CityChooseActivity picker = start(CityChooseActivity.class, request.intent);
        ListView cities = picker.findViewById(R.id.listview);
        // The method returns only once the city list has an adapter with at least one row, which
        // the row scan in the test needs.
        waitFor(() -> cities.getAdapter() != null && cities.getAdapter().getCount() > 0);
        return picker;
    }

    private static void returnResult(MainActivity main, ShadowActivity.IntentForResult request, Activity picker) {
        // The picker must have finished itself after a choice; a picker still open means no choice
        // was accepted.
        assertTrue(picker.isFinishing());
        // The picker's result code and intent are handed to `main` against the original request
        // intent, as the system would do when the picker closes.
        shadowOf(main).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        settle();
    }

    private static HomeFragment home(MainActivity main) {
        // The first `HomeFragment` among the activity's own fragments is used; the tabs live in
        // its child fragment manager.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                return (HomeFragment) f;
            }
        }
        throw new AssertionError("no HomeFragment");
    }

    private static <T extends Fragment> T tab(MainActivity main, Class<T> cls) {
        // The tab fragments are children of `HomeFragment`, not of the activity, so they are
        // looked up in its child fragment manager.
        List<Fragment> fragments = home(main).getChildFragmentManager().getFragments();
        for (Fragment f : fragments) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        // The error lists the fragments present, so a missing tab shows what was there instead.
        throw new AssertionError("no " + cls.getSimpleName() + " in " + fragments);
    }

    /** The first shown TextView under root whose text is exactly the given one. */
    private static TextView find(View root, String text) {
        // A view that is not VISIBLE is skipped with its whole subtree, so hidden or invisible
        // text is never returned.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Text is trimmed before the exact match, so a label padded with spaces, such as " 诗歌 ",
        // still matches 诗歌.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText().toString().trim())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            // Children are searched in order, depth first, so the first match in layout order
            // wins.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = find(((ViewGroup) root).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        // The method returns null when nothing matches, and the callers click the result straight
        // away.
        return null;
    }

    private static View firstWithId(View root, int id) {
        // A matching view counts only when it is VISIBLE; a hidden one with the same id is passed
        // over.
        if (root.getId() == id && root.getVisibility() == View.VISIBLE) {
            return root;
        }
        // Children of a group that is not VISIBLE are not searched, so ids inside hidden
        // containers are never found.
        if (root instanceof ViewGroup && root.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = firstWithId(((ViewGroup) root).getChildAt(i), id);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Taps the post row with this title, as the user taps a post in a list. */
    private static void clickRow(View list, String title) {
        // The search starts at the title's TextView; the row, not the title, carries the click
        // handler.
        View v = find(list, title);
        // The loop climbs parents until it reaches the row layout with id
        // `forum_list_item_linear`, so the click lands on the whole list item.
        while (v.getId() != R.id.forum_list_item_linear) {
            v = (View) v.getParent();
        }
        v.performClick();
    }
}
