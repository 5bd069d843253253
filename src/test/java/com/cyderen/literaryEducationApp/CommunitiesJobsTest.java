/*
 * Drives the community screens against the backend server that AppHarness starts for the class:
 * each test registers users through the API, seeds a unit, a community and threads, works the
 * activities by clicks, intents and activity results, then checks both the toasts shown and the
 * rows the server stored. The seeding helpers chain: thread needs an id from org, which needs one
 * from unit. Because login saves each newly registered user as the app's user, the order of the
 * login calls decides who acts on screen. The screen-reading helpers come from UnitsJobsTest.
 */
package com.cyderen.literaryEducationApp;

import static com.cyderen.literaryEducationApp.UnitsJobsTest.decor;
import static com.cyderen.literaryEducationApp.UnitsJobsTest.find;
import static com.cyderen.literaryEducationApp.UnitsJobsTest.fromMine;
import static com.cyderen.literaryEducationApp.UnitsJobsTest.pickFromAlbum;
import static com.cyderen.literaryEducationApp.UnitsJobsTest.picture;
import static com.cyderen.literaryEducationApp.UnitsJobsTest.row;
import static com.cyderen.literaryEducationApp.UnitsJobsTest.shows;
import static com.cyderen.literaryEducationApp.UnitsJobsTest.compressed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyderen.literaryEducationApp.activity.CommunityDetailsActivity;
import com.cyderen.literaryEducationApp.activity.CommunityListActivity;
import com.cyderen.literaryEducationApp.activity.CreateOrgActivity;
import com.cyderen.literaryEducationApp.activity.JoinOrgListActivity;
import com.cyderen.literaryEducationApp.activity.LoginActivity;
import com.cyderen.literaryEducationApp.activity.ReleaseCommunityActivity;
import com.cyderen.literaryEducationApp.activity.SelectOrgActivity;
import com.cyderen.literaryEducationApp.activity.UnitDetailsActivity;
import com.cyderen.literaryEducationApp.bean.UnitListBean;
import com.cyderen.literaryEducationApp.bean.UserBean;
import com.cyderen.literaryEducationApp.util.UserInfoUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Map;

/** Communities (社区 / 学校 groups of a unit) and their threads. A tall screen shows whole lists. */
@Config(qualifiers = "w360dp-h1600dp")
public class CommunitiesJobsTest extends AppHarness {

    // ---- helpers ----

    private static String unit(UserBean owner, String name) throws Exception {
        // Creates a unit owned by the given user with a fixed category, picture, intro and
        // address, and returns the id from the reply's data object; the owner's token must come
        // from login.
        return api("/User/addUnit", "token", owner.token, "cate_id", "4", "name", name, "imgs", "http://files.example/seed/u.png",
                "intro", "简介", "address", "杭州市").getJSONObject("data").getString("id");
    }

    /**
     * Creates a community under the unit and returns its id from the reply's data object; the
     * tests that show the create screen use the app instead.
     */
    private static String org(UserBean owner, String unitId, String name) throws Exception {
        return api("/User/addOrg", "token", owner.token, "unit_id", unitId, "name", name, "img", "http://files.example/seed/o.png")
                .getJSONObject("data").getString("id");
    }

    /** A thread posted through the API in the community; returns its id. */
    private static String thread(UserBean author, String orgId, String title, String text) throws Exception {
        // The content field is a JSON array of paragraphs, each with text and imgs; the text is
        // placed between quotes as it is, so callers pass plain words without quotes or
        // backslashes.
        api("/Forum/addForum", "token", author.token, "org_id", orgId, "name", title,
                "content", "[{\"text\":\"" + text + "\",\"imgs\":[]}]");
        // The reply is not read for the id: the last row of the server's thread table is taken,
        // which is the one just posted as long as nothing else posts in between.
        List<Map<String, Object>> rows = server.rows("thread");
        return String.valueOf(rows.get(rows.size() - 1).get("id"));
    }

    /**
     * Scans the server's relation rows for one matching kind, type, object id and user; the tests
     * use it for membership (member/org), collections (collect/4) and reports (report/4). The
     * object id and uid are matched with String.equals, so they must be stored as strings.
     */
    private static boolean has(String kind, String type, String obj, UserBean user) {
        for (Map<String, Object> r : server.rows("rel")) {
            if (kind.equals(r.get("kind")) && type.equals(r.get("type")) && obj.equals(r.get("obj_id")) && user.uid.equals(r.get("uid"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens a thread's page by its id extra, waits until the header title is filled, which happens
     * only after the detail reply is handled, then settles so later requests of the page end
     * before the test clicks.
     */
    private static CommunityDetailsActivity threadPage(String id) {
        CommunityDetailsActivity a = start(CommunityDetailsActivity.class,
                new Intent(app(), CommunityDetailsActivity.class).putExtra("id", id));
        waitFor(() -> ((TextView) a.findViewById(R.id.community_details_head_view_title)).length() > 0);
        settle();
        return a;
    }

    /**
     * Returns whichever popup was shown last, so callers read it right after the click that opens
     * one.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Granting up front keeps the camera and gallery paths from stopping at a permission request.
     */
    private static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Types the text and presses Enter in the focused box, as the soft keyboard's send key does. */
    private static void enter(Activity a, EditText edit, String text) {
        edit.requestFocus();
        shadowOf(a).setCurrentFocus(edit); // Robolectric keeps the activity's focus apart from the views'
        // The text is set before the key goes out so the Enter handler reads it; only the key-down
        // event is sent.
        edit.setText(text);
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /**
     * Assertions read the app's own string resources, so they keep holding when the wording
     * changes.
     */
    private static String s(int id) {
        return app().getString(id);
    }


    /** Mine 社区 lists all communities; 加入 joins one, 已加入 leaves it. */
    @Test
    public void browseAndJoinCommunity() throws Exception {
        // The owner seeds the unit and community; logging in the second user afterwards makes them
        // the app's user who joins.
        UserBean owner = login("13900000050");
        String orgId = org(owner, unit(owner, "五十书院"), "五十诗社");
        UserBean me = login("13900000500");
        JoinOrgListActivity list = start(JoinOrgListActivity.class, fromMine(R.id.mine_fragment_sys_linear));
        shows(decor(list), "五十诗社");
        // Opened from Mine, the header does not offer the add-community action, unlike the same
        // list opened from a unit page in createCommunity.
        assertFalse(texts(list.findViewById(R.id.head_right)).contains(s(R.string.add_org1)));
        View item = row(decor(list), "五十诗社", R.id.org_select_list_item_linear);
        TextView check = item.findViewById(R.id.org_select_list_item_check);
        assertEquals(s(R.string.join), check.getText().toString());

        // The first click joins; the test waits for the toast and settles so the relation row and
        // the label are checked after the reply is handled.
        check.performClick();
        waitFor(() -> s(R.string.join_success).equals(ShadowToast.getTextOfLatestToast()));
        settle();
        assertTrue(has("member", "org", orgId, me));
        assertEquals(s(R.string.have_join), check.getText().toString());

        // A second click on the same label leaves the community, and the label turns back to join.
        check.performClick();
        waitFor(() -> s(R.string.exit_success).equals(ShadowToast.getTextOfLatestToast()));
        settle();
        assertFalse(has("member", "org", orgId, me));
        assertEquals(s(R.string.join), check.getText().toString());

        // The unit page's 社区 link is only for logged-in users.
        UserInfoUtil.clearUserBean(app());
        UnitListBean b = new UnitListBean();
        // The bean carries only the unit id, looked up from the server's org row; String.valueOf
        // is needed because row values are plain objects.
        b.id = String.valueOf(server.rows("org").stream().filter(o -> orgId.equals(o.get("id"))).findFirst().get().get("unit_id"));
        UnitDetailsActivity page = start(UnitDetailsActivity.class, new Intent(app(), UnitDetailsActivity.class).putExtra("UnitListBean", b));
        shows(decor(page), "五十书院");
        // With no saved user, the click toasts and starts the login screen at once, without
        // waiting for any request.
        page.findViewById(R.id.unit_details_activity_community).performClick();
        assertEquals(s(R.string.no_login), ShadowToast.getTextOfLatestToast());
        assertNotNull(next(page, LoginActivity.class));
    }

    /** The unit's 社区 list has 添加学校 → CreateOrgActivity (name + gallery picture) → the community is created. */
    @Test
    public void createCommunity() throws Exception {
        UserBean owner = login("13900000051");
        String unitId = unit(owner, "五一书院");
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UnitListBean b = new UnitListBean();
        b.id = unitId;
        // Opening the list from this unit page, with the owner logged in, is what shows the
        // add-community action in the header.
        UnitDetailsActivity page = start(UnitDetailsActivity.class, new Intent(app(), UnitDetailsActivity.class).putExtra("UnitListBean", b));
        shows(decor(page), "五一书院");
        page.findViewById(R.id.unit_details_activity_community).performClick();
        JoinOrgListActivity list = next(page, JoinOrgListActivity.class);
        // Settle lets the list's load finish before its header text is read.
        settle();
        assertEquals(s(R.string.add_org1), ((TextView) list.findViewById(R.id.head_right_text)).getText().toString());
        list.findViewById(R.id.head_right).performClick();
        CreateOrgActivity create = next(list, CreateOrgActivity.class);

        View done = create.findViewById(R.id.head_right);
        // Submitting checks the name first and the picture second, each with an immediate toast
        // and no request.
        done.performClick();
        assertEquals(s(R.string.org_name_null), ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.add_organization_activity_edit)).setText("五一文学社");
        done.performClick();
        assertEquals(s(R.string.org_img_null), ShadowToast.getTextOfLatestToast());

        create.findViewById(R.id.add_organization_activity_img).performClick();
        // The picture click opens a dialog; its album entry starts an ACTION_PICK for a result,
        // which the test answers with a file Uri of a generated picture.
        ShadowDialog.getLatestDialog().findViewById(R.id.album).performClick();
        Intent gallery = shadowOf(create).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(create).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(picture("org")))));
        // Waits for the compressed picture to reach the image view, since compression runs on its
        // own thread.
        compressed(create, R.id.add_organization_activity_img);

        done.performClick();
        // Success finishes the screen, toasts and posts NOTIFY_ADD_ORG on the notice bus, which
        // the harness observer records.
        waitFor(create::isFinishing);
        assertEquals(s(R.string.add_unit_success), ShadowToast.getTextOfLatestToast());
        assertTrue(notices.contains("NOTIFY_ADD_ORG"));
        Map<String, Object> org = server.rows("org").get(server.rows("org").size() - 1);
        assertEquals("五一文学社", org.get("name"));
        assertEquals(unitId, org.get("unit_id"));
        // The stored image URL lies under the owner's Organizes folder, which shows the picture
        // was uploaded before the community was added.
        assertTrue(String.valueOf(org.get("img")), String.valueOf(org.get("img")).startsWith("http://fs.example/" + owner.uid + "/Organizes/"));
    }

    /** Error path: someone outside the unit can't create a community in it; the server's refusal shows. */
    @Test
    public void createCommunityOutsideUnitIsRefused() throws Exception {
        UserBean owner = login("13900001051");
        String unitId = unit(owner, "外人书院");
        // The second login makes an outsider the app's user, and the create screen is started
        // directly with the unit id extra.
        login("13900001510");
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CreateOrgActivity create = start(CreateOrgActivity.class, new Intent(app(), CreateOrgActivity.class).putExtra("unit_id", unitId));
        ((EditText) create.findViewById(R.id.add_organization_activity_edit)).setText("外人社");
        create.findViewById(R.id.add_organization_activity_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.album).performClick();
        Intent gallery = shadowOf(create).getNextStartedActivityForResult().intent;
        shadowOf(create).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(picture("org")))));
        compressed(create, R.id.add_organization_activity_img);
        create.findViewById(R.id.head_right).performClick();
        // The server's refusal text is shown as the toast; the screen stays open and no community
        // row is written.
        waitFor(() -> "请先加入该单位".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(create.isFinishing());
        assertFalse(server.rows("org").stream().anyMatch(o -> "外人社".equals(o.get("name"))));
    }

    /** A community's 社区 link lists its threads; a thread opens with its text. */
    @Test
    public void browseCommunityThreads() throws Exception {
        UserBean owner = login("13900000052");
        String orgId = org(owner, unit(owner, "五二书院"), "五二诗社");
        thread(owner, orgId, "春日雅集", "西湖边读诗");
        JoinOrgListActivity list = start(JoinOrgListActivity.class, fromMine(R.id.mine_fragment_sys_linear));
        shows(decor(list), "五二诗社");
        // The row's community link, not the row itself, opens the thread list for that community.
        row(decor(list), "五二诗社", R.id.org_select_list_item_linear).findViewById(R.id.org_select_list_item_community).performClick();
        CommunityListActivity threads = next(list, CommunityListActivity.class);
        // The thread list gets the community through its org_id extra.
        assertEquals(orgId, threads.getIntent().getStringExtra("org_id"));
        shows(decor(threads), "春日雅集");
        row(decor(threads), "春日雅集", R.id.cummunity_list_item_linear).performClick();
        CommunityDetailsActivity page = next(threads, CommunityDetailsActivity.class);
        // shows returns the text on screen, so the thread's title can be checked on the same page
        // as its body.
        String shown = shows(decor(page), "西湖边读诗");
        assertTrue(shown, shown.contains("春日雅集"));
    }


    /** A logged-in reader comments on a thread with a photo, then deletes the comment. */
    @Test
    public void commentWithPhotoAndDelete() throws Exception {
        UserBean owner = login("13900000053");
        String id = thread(owner, org(owner, unit(owner, "五三书院"), "五三诗社"), "秋夜读书", "灯下读书");
        // The second login makes the reader the author of the comment and so the one allowed to
        // delete it.
        UserBean me = login("13900000530");
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CommunityDetailsActivity page = threadPage(id);
        EditText edit = page.findViewById(R.id.community_details_activity_edit);
        // Sending an empty box only toasts; no request is made.
        enter(page, edit, "");
        assertEquals(s(R.string.comment_null), ShadowToast.getTextOfLatestToast());

        // Opens the picture panel; the last child of the photo group is the slot that adds a
        // picture.
        page.findViewById(R.id.image_and_text_com_activity_img_rela).performClick();
        ViewGroup photos = page.findViewById(R.id.community_details_activity_img_group);
        photos.getChildAt(photos.getChildCount() - 1).performClick();
        pickFromAlbum(page, picture("comment"));
        // The counter shows pictures picked out of a limit of nine.
        assertEquals("1/9", ((TextView) page.findViewById(R.id.image_and_text_com_activity_num)).getText().toString());
        enter(page, edit, "写得真好");
        waitFor(() -> s(R.string.comment_success).equals(ShadowToast.getTextOfLatestToast()));
        settle();
        assertEquals("1", ((TextView) page.findViewById(R.id.community_details_activity_comment_no)).getText().toString());
        // After a successful send the comment count rises to one and the picture counter resets to
        // 0/9.
        assertEquals("0/9", ((TextView) page.findViewById(R.id.image_and_text_com_activity_num)).getText().toString());
        Map<String, Object> comment = server.rows("thread_comment").get(server.rows("thread_comment").size() - 1);
        assertEquals(id, comment.get("forum_id"));
        assertEquals(me.uid, comment.get("uid"));
        assertEquals("写得真好", comment.get("content"));
        // The comment's picture URL lies under the reader's community/Image folder, so the upload
        // came before the comment was stored.
        assertTrue(String.valueOf(comment.get("imgs")), String.valueOf(comment.get("imgs")).startsWith("http://fs.example/" + me.uid + "/community/Image/"));

        ListView list = page.findViewById(R.id.community_details_activity_listView);
        View item = find(list, "写得真好");
        // find returns the text view; climbing parents until the direct child of the list yields
        // the row, where the delete button lives.
        while (item.getParent() != list) {
            item = (View) item.getParent();
        }
        View del = item.findViewById(R.id.community_details_comment_list_item_del);
        // The delete button is visible because the logged-in reader wrote this comment.
        assertEquals(View.VISIBLE, del.getVisibility());
        del.performClick();
        // Deleting asks for confirmation in a popup before the request is sent.
        popup().getContentView().findViewById(R.id.del_pop_view_sure).performClick();
        waitFor(() -> s(R.string.del_success).equals(ShadowToast.getTextOfLatestToast()));
        settle();
        assertFalse(texts(list).contains("写得真好"));
        // The deleted row is matched by the comment's id, not its text.
        assertFalse(server.rows("thread_comment").stream().anyMatch(c -> comment.get("id").equals(c.get("id"))));
    }

    /** Gate: logged out, sending a comment asks to log in. */
    @Test
    public void commentNeedsLogin() throws Exception {
        UserBean owner = login("13900001053");
        String id = thread(owner, org(owner, unit(owner, "门禁书院"), "门禁诗社"), "门禁", "正文");
        // Clearing the saved user before opening the page makes the send path meet the login
        // check.
        UserInfoUtil.clearUserBean(app());
        CommunityDetailsActivity page = threadPage(id);
        enter(page, page.findViewById(R.id.community_details_activity_edit), "路过");
        assertEquals(s(R.string.no_login), ShadowToast.getTextOfLatestToast());
        assertNotNull(next(page, LoginActivity.class));
        // Settle before reading the server, so any request the page started has finished and the
        // absent row is meaningful.
        settle();
        assertFalse(server.rows("thread_comment").stream().anyMatch(c -> "路过".equals(c.get("content"))));
    }

    /** From the more-popup a reader collects, reopens and uncollects, shares and reports a thread; its author deletes it. */
    @Test
    public void collectShareReportDeleteThread() throws Exception {
        UserBean owner = login("13900000054");
        String id = thread(owner, org(owner, unit(owner, "五四书院"), "五四诗社"), "五四青年", "青春");
        UserBean me = login("13900000540");
        CommunityDetailsActivity page = threadPage(id);
        View more = page.findViewById(R.id.head_right);

        more.performClick();
        View pop = popup().getContentView();
        // For a reader who is not the author the delete entry is invisible.
        assertEquals(View.INVISIBLE, pop.findViewById(R.id.share_pop_view_del_linear).getVisibility());
        pop.findViewById(R.id.share_pop_view_collect_linear).performClick();
        waitFor(() -> s(R.string.collect_success).equals(ShadowToast.getTextOfLatestToast()));
        // Collections of threads are stored with type 4.
        assertTrue(has("collect", "4", id, me));
        page = threadPage(id); // left and reopened: the collected thread offers to uncollect
        more = page.findViewById(R.id.head_right);
        more.performClick();
        pop = popup().getContentView();
        // The reopened page reads the collected state, so the same entry now offers to uncollect.
        assertEquals(s(R.string.cancel_collect), ((TextView) pop.findViewById(R.id.share_pop_view_collect_text)).getText().toString());
        pop.findViewById(R.id.share_pop_view_collect_linear).performClick();
        waitFor(() -> s(R.string.cancel_collect_success).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(has("collect", "4", id, me));

        // Sharing goes to UMeng, which finds no WeChat app here.
        more.performClick();
        popup().getContentView().findViewById(R.id.share_pop_view_linear1).performClick();
        // String.valueOf keeps the check from failing while no toast has been shown yet.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("分享失败"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("未安装"));

        more.performClick();
        popup().getContentView().findViewById(R.id.share_pop_view_jb_linear).performClick();
        // The report entry opens a second popup of reasons; the reason is found by its text and
        // clicked.
        find(popup().getContentView(), "广告骚扰").performClick();
        waitFor(() -> s(R.string.jb_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(has("report", "4", id, me));
        more.performClick();
        popup().getContentView().findViewById(R.id.share_pop_view_jb_linear).performClick();
        find(popup().getContentView(), "广告骚扰").performClick();
        // A second report of the same thread is refused by the server and its message is toasted.
        waitFor(() -> "您已举报过该内容".equals(ShadowToast.getTextOfLatestToast()));

        // Saving the owner's bean switches the app's user without a new login, and reopening the
        // page makes the popup reflect authorship.
        UserInfoUtil.saveUserBean(app(), owner);
        page = threadPage(id);
        page.findViewById(R.id.head_right).performClick();
        pop = popup().getContentView();
        // For the author the delete entry is visible; confirming it finishes the page and posts
        // NOTIFY_DEL_COMMUNITY.
        assertEquals(View.VISIBLE, pop.findViewById(R.id.share_pop_view_del_linear).getVisibility());
        pop.findViewById(R.id.share_pop_view_del_linear).performClick();
        popup().getContentView().findViewById(R.id.del_pop_view_sure).performClick();
        waitFor(page::isFinishing);
        assertEquals(s(R.string.del_success), ShadowToast.getTextOfLatestToast());
        assertTrue(notices.contains("NOTIFY_DEL_COMMUNITY"));
        assertFalse(server.rows("thread").stream().anyMatch(t -> id.equals(t.get("id"))));
    }

    /** 发布 in a community's thread list → ReleaseCommunityActivity: title, a text paragraph and a picture paragraph. */
    @Test
    public void publishThread() throws Exception {
        UserBean owner = login("13900000055");
        String orgId = org(owner, unit(owner, "五五书院"), "五五诗社");
        CommunityListActivity threads = start(CommunityListActivity.class,
                new Intent(app(), CommunityListActivity.class).putExtra("org_id", orgId));
        // The new community has no threads, so the list toasts no_data once its load returns.
        waitFor(() -> s(R.string.no_data).equals(ShadowToast.getTextOfLatestToast()));
        // The header's right action opens the publish screen for the same community.
        threads.findViewById(R.id.head_right).performClick();
        ReleaseCommunityActivity release = next(threads, ReleaseCommunityActivity.class);
        settle();
        ListView rows = release.findViewById(R.id.release_community_activity_listView);
        ((EditText) release.findViewById(R.id.release_community_head_view_title)).setText("夏至诗会");
        ((EditText) rows.getChildAt(1).findViewById(R.id.release_forum_activity_content)).setText("第一段");
        rows.getChildAt(1).findViewById(R.id.release_community_list_item_add).performClick();
        settle();
        ViewGroup pictures = rows.getChildAt(2).findViewById(R.id.mylayout);
        // The first child of the picture row's layout opens the gallery picker.
        pictures.getChildAt(0).performClick();
        pickFromAlbum(release, picture("thread"));

        // Submitting uploads the picture first and then posts the thread; success finishes the
        // screen.
        release.findViewById(R.id.release_community_activity_submit).performClick();
        waitFor(release::isFinishing);
        assertEquals(s(R.string.release_success), ShadowToast.getTextOfLatestToast());
        Map<String, Object> t = server.rows("thread").get(server.rows("thread").size() - 1);
        assertEquals("夏至诗会", t.get("name"));
        assertEquals(orgId, t.get("org_id"));
        // The stored content is a list of paragraph maps: index 0 holds the text, index 1 the
        // uploaded picture URLs.
        List<?> content = (List<?>) t.get("content");
        assertEquals("第一段", ((Map<?, ?>) content.get(0)).get("text"));
        String img = String.valueOf(((List<?>) ((Map<?, ?>) content.get(1)).get("imgs")).get(0));
        assertTrue(img, img.startsWith("http://fs.example/" + owner.uid + "/Goods/"));
        // The new thread appears in the thread list that stayed open underneath.
        shows(decor(threads), "夏至诗会");
    }

    /** Checks: title, content, title length, then the server's refusal for a non-member. */
    @Test
    public void publishThreadChecks() throws Exception {
        UserBean owner = login("13900001055");
        String orgId = org(owner, unit(owner, "核对书院"), "核对诗社");
        // The second login makes a non-member the app's user, so the local checks pass before the
        // server refuses.
        login("13900001550");
        ReleaseCommunityActivity release = start(ReleaseCommunityActivity.class,
                new Intent(app(), ReleaseCommunityActivity.class).putExtra("org_id", orgId));
        settle();
        View submit = release.findViewById(R.id.release_community_activity_submit);
        EditText title = release.findViewById(R.id.release_community_head_view_title);
        submit.performClick();
        assertEquals(s(R.string.title_null), ShadowToast.getTextOfLatestToast());
        // Thirty-one characters: with the content still empty the content check fires, so content
        // is checked before title length.
        title.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一");
        submit.performClick();
        assertEquals(s(R.string.release_content_null), ShadowToast.getTextOfLatestToast());
        ListView rows = release.findViewById(R.id.release_community_activity_listView);
        ((EditText) rows.getChildAt(1).findViewById(R.id.release_forum_activity_content)).setText("正文");
        submit.performClick();
        // Once content is filled, the same 31-character title is rejected by the length check.
        assertEquals(s(R.string.title_length_error), ShadowToast.getTextOfLatestToast());
        title.setText("外人来稿");
        submit.performClick();
        // A short title passes every local check; the server refuses the non-member, the message
        // is toasted and the screen stays open.
        waitFor(() -> "请先加入该社团".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(release.isFinishing());
    }

    /** Dead onboarding screen, by its intent: SelectOrgActivity(flag 1) joins the picked community and saves the user. */
    @Test
    public void selectAndJoinOrgAfterRegistering() throws Exception {
        UserBean owner = login("13900000056");
        String unitId = unit(owner, "五六书院");
        String orgId = org(owner, unitId, "五六诗社");
        UserBean newcomer = login("13900000560");
        // Clearing the saved user shows that the screen saves the user passed in the UserBean
        // extra on success.
        UserInfoUtil.clearUserBean(app());
        SelectOrgActivity select = start(SelectOrgActivity.class, new Intent(app(), SelectOrgActivity.class)
                .putExtra("unit_id", unitId).putExtra("flag", 1).putExtra("UserBean", newcomer));
        shows(decor(select), "五六诗社");
        View sure = select.findViewById(R.id.organization_select_activity_sure);
        sure.performClick();
        // Confirming with nothing picked only toasts.
        assertEquals(s(R.string.choose_org_null), ShadowToast.getTextOfLatestToast());
        // Clicking a row selects it; settle lets the selection apply before confirming.
        row(decor(select), "五六诗社", R.id.org_select_list_item_linear).performClick();
        settle();
        sure.performClick();
        waitFor(select::isFinishing);
        assertEquals(s(R.string.join_success), ShadowToast.getTextOfLatestToast());
        assertTrue(has("member", "org", orgId, newcomer));
        // The saved user is the one from the intent, checked by its token.
        assertEquals(newcomer.token, UserInfoUtil.getUserBean(app()).token);
        assertTrue(notices.contains("NOTIFY_JOIN_ORG"));

        // A unit without communities: the user is asked to add one first.
        SelectOrgActivity empty = start(SelectOrgActivity.class, new Intent(app(), SelectOrgActivity.class)
                .putExtra("unit_id", unit(owner, "空书院")).putExtra("flag", 1).putExtra("UserBean", newcomer));
        // A unit with no communities makes the list toast no_data, and confirming then asks to add
        // one.
        waitFor(() -> s(R.string.no_data).equals(ShadowToast.getTextOfLatestToast()));
        empty.findViewById(R.id.organization_select_activity_sure).performClick();
        assertEquals(s(R.string.add_org_null), ShadowToast.getTextOfLatestToast());
    }
}
