/*
 * Drives the app's unit screens end to end under Robolectric. Each test seeds users and units
 * through api calls, starts an activity (often one reached from the Mine tab through fromMine),
 * clicks its views, then checks both the texts on screen and the rows the server stored. Replies
 * arrive on worker threads, so tests wait with shows, waitFor or compressed before reading a
 * screen, and call settle after clicks that post work to the main looper. Screens opened for a
 * result are resolved by hand: returnResult feeds a finished child's result to its parent, and
 * pickFromAlbum answers the album request with files made by picture. Each test logs in its own
 * phone numbers and uses its own unit names.
 */
package com.cyderen.literaryEducationApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.cyderen.literaryEducationApp.activity.AddUnitActivity;
import com.cyderen.literaryEducationApp.activity.EnterpriseRecruitmentListActivity;
import com.cyderen.literaryEducationApp.activity.ForumListActivity;
import com.cyderen.literaryEducationApp.activity.JoinOrgListActivity;
import com.cyderen.literaryEducationApp.activity.LoginActivity;
import com.cyderen.literaryEducationApp.activity.MainActivity;
import com.cyderen.literaryEducationApp.activity.MapActivity;
import com.cyderen.literaryEducationApp.activity.MyAttentActivity;
import com.cyderen.literaryEducationApp.activity.NearbyUnitActivity;
import com.cyderen.literaryEducationApp.activity.ReleaseForumActivity;
import com.cyderen.literaryEducationApp.activity.SearchActivity;
import com.cyderen.literaryEducationApp.activity.SelectUnitActivity;
import com.cyderen.literaryEducationApp.activity.SmallVideoActivity;
import com.cyderen.literaryEducationApp.activity.UnitDetailsActivity;
import com.cyderen.literaryEducationApp.activity.UnitListActivity;
import com.cyderen.literaryEducationApp.activity.UnitLiveListActivity;
import com.cyderen.literaryEducationApp.activity.UnitManageActivity;
import com.cyderen.literaryEducationApp.activity.UnitTypeActivity;
import com.cyderen.literaryEducationApp.activity.WebActivity;
import com.cyderen.literaryEducationApp.bean.UnitListBean;
import com.cyderen.literaryEducationApp.bean.UserBean;
import com.cyderen.literaryEducationApp.fragment.EliteSchoolListFragment;
import com.cyderen.literaryEducationApp.fragment.HomeFragment;
import com.cyderen.literaryEducationApp.fragment.UnitsListFragment;
import com.cyderen.literaryEducationApp.fragment.UnitsListFragment1;
import com.cyderen.literaryEducationApp.util.UserInfoUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** Units (单位). A tall screen, so that whole lists show without scrolling. */
@Config(qualifiers = "w360dp-h1600dp")
public class UnitsJobsTest extends AppHarness {

    // ---- helpers ----

    /** A unit created through the API by its owner; returns its id. */
    private static String addUnit(UserBean owner, String name, String cate, String address) throws Exception {
        // Uses one fixed lat/lon pair for tests where position doesn't matter; only
        // findUnitsNearMe passes coordinates of its own.
        return addUnit(owner, name, cate, address, "39.9", "116.3");
    }

    private static String addUnit(UserBean owner, String name, String cate, String address, String lat, String lon)
            throws Exception {
        JSONObject r = api("/User/addUnit", "token", owner.token, "cate_id", cate, "name", name,
                "imgs", "http://files.example/seed/u.png", "intro", name + "的简介", "address", address, "lat", lat,
                "lon", lon, "site", "http://site.example/" + name, "contact", "010-1234");
        // The reply's data.id is the new unit's id. getJSONObject and getString throw
        // JSONException if the reply lacks it, so a failed create stops the test at the seeding
        // step.
        return r.getJSONObject("data").getString("id");
    }

    /**
     * Assumes the home tab's fragment is the first one the support FragmentManager holds. If
     * another fragment comes first, the cast throws ClassCastException.
     */
    private static HomeFragment home(MainActivity main) {
        return (HomeFragment) main.getSupportFragmentManager().getFragments().get(0);
    }

    /**
     * Scans the server's unit table in order. String.valueOf turns the stored id into a String
     * whatever its type, so it can be compared with the id addUnit returned.
     */
    private static Map<String, Object> unitRow(String id) {
        for (Map<String, Object> r : server.rows("unit")) {
            if (id.equals(String.valueOf(r.get("id")))) {
                return r;
            }
        }
        // Returns null for an unknown id, so a caller chaining .get(...) would throw
        // NullPointerException instead of failing an assert.
        return null;
    }

    /**
     * Membership is a rel row with kind member, type unit, obj_id equal to the unit id and uid
     * equal to the user's. All four must match, so a rel row of any other kind or type doesn't
     * count.
     */
    private static boolean isMember(String unitId, UserBean user) {
        for (Map<String, Object> r : server.rows("rel")) {
            if ("member".equals(r.get("kind")) && "unit".equals(r.get("type")) && unitId.equals(r.get("obj_id"))
                    && user.uid.equals(r.get("uid"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts the detail screen with a UnitListBean that carries only the id, so every other field
     * on the page has to come from the detail reply.
     */
    private static UnitDetailsActivity unitPage(String id) {
        UnitListBean b = new UnitListBean();
        b.id = id;
        UnitDetailsActivity a = start(UnitDetailsActivity.class,
                new Intent(app(), UnitDetailsActivity.class).putExtra("UnitListBean", b));
        // A non-empty name TextView marks the detail reply as applied. settle then runs what that
        // reply posted, so later visibility checks see the final state.
        waitFor(() -> ((TextView) a.findViewById(R.id.unit_details_activity_name)).length() > 0);
        settle();
        return a;
    }

    /** Waits until the text shows under root (replies come from worker threads); returns all texts shown. */
    static String shows(View root, String text) {
        // texts is called again after the wait because the lambda's result isn't kept. The
        // returned string is the whole screen, so callers can check order with startsWith.
        waitFor(() -> texts(root).contains(text));
        return texts(root);
    }

    /** The TextView under root showing exactly this text, or null. */
    static TextView find(View root, String text) {
        // Searches depth first with children in index order, so if the text is shown twice, the
        // first in layout order wins. contentEquals compares against the CharSequence as it is,
        // spans included.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = find(g.getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The ancestor with this id of the view showing text (a list row). */
    static View row(View root, String text, int id) {
        // On a miss, the assert message carries the whole screen text, which shows what was there
        // instead.
        TextView t = find(root, text);
        assertNotNull("no \"" + text + "\" on screen:\n" + texts(root), t);
        View v = t;
        // Climbs the parents until one has the wanted id. If no ancestor has it, the cast throws
        // ClassCastException or getId throws NullPointerException once the top of the tree is
        // passed, so id must belong to an ancestor of the text.
        while (v.getId() != id) {
            v = (View) v.getParent();
        }
        return v;
    }

    static View decor(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** The user's answer in the screen opened for a result, handed back to the screen that asked. */
    static void returnResult(Activity parent, Activity child) {
        // Only a finished child has a result to hand back; this catches a tap that didn't close
        // the screen.
        assertTrue(child.isFinishing());
        // Robolectric doesn't deliver the result by itself. The child's intent, result code and
        // data are passed to the parent's onActivityResult by hand, and settle then runs whatever
        // that posts.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        settle();
    }

    /** A small PNG picture on disk, as the album would list it. */
    static String picture(String name) throws Exception {
        // createTempFile adds random characters to name, so repeated calls with the same name give
        // separate files.
        File f = File.createTempFile(name, ".png");
        // Builds a real 64×48 RGB image and writes it as PNG, so the app's decoder and compressor
        // get a decodable file.
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        img.setRGB(3, 3, 0xff3366);
        ImageIO.write(img, "png", f);
        return f.getAbsolutePath();
    }

    /** In the open camera/album chooser, taps 相册 and picks these pictures in the album. */
    static void pickFromAlbum(Activity a, String... paths) {
        // Relies on the chooser being the latest dialog shown. Its R.id.album button starts the
        // album screen for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.album).performClick();
        // The album request the app just started is read back, then answered with RESULT_OK and
        // the paths as the select_result string list.
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        Intent data = new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(paths)));
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, data);
        // settle runs the app's handling of the picked paths; the compression itself may still be
        // running, which is what compressed waits for.
        settle();
    }

    /** Waits until the picked picture is compressed and shown in the image view (Tiny works on its own thread). */
    static void compressed(Activity a, int imageView) {
        // Returns as soon as the view holds any drawable at all.
        waitFor(() -> ((ImageView) a.findViewById(imageView)).getDrawable() != null);
    }

    /** MainActivity with the Mine tab shown, then the Mine entry with this id tapped. */
    static Intent fromMine(int entry) {
        // Each call starts a fresh MainActivity. main_activity_linear4 is the tab button that
        // shows Mine; the tap on entry has to come after that tab's settle, so the Mine views
        // exist.
        MainActivity main = start(MainActivity.class, null);
        settle();
        main.findViewById(R.id.main_activity_linear4).performClick();
        settle();
        main.findViewById(entry).performClick();
        // Returns the Intent the entry started without running it. The test starts the target
        // itself with start(..., intent), and the screen gets the same extras the app sent.
        return shadowOf(main).getNextStartedActivity();
    }

    private static String s(int id) {
        // Lets assertions compare with the app's own string resources, not copies of the texts.
        return app().getString(id);
    }

    // ---- Unit lists on the home screen ----

    /** Home tab 热门排名 lists the units by visits, and a row opens the unit's page. */
    @Test
    public void browseHotRankedUnits() throws Exception {
        UserBean owner = login("13900000039");
        String popular = addUnit(owner, "热门书院", "1", "北京市海淀区");
        addUnit(owner, "新开书院", "1", "北京市朝阳区");
        // Thirty detail requests raise the popular unit's visit count to 30, which puts it first
        // in the ranked list with 访问量 30; the other unit stays at 0.
        for (int i = 0; i < 30; i++) {
            api("/Index/unitDetail", "id", popular);
        }

        MainActivity main = start(MainActivity.class, null);
        settle();
        HomeFragment home = home(main);
        shows(home.getView(), "热门排名");
        find(home.getView(), "热门排名").performClick();
        settle();
        UnitsListFragment hot = null;
        // getClass() == matches UnitsListFragment exactly and excludes subclasses, unlike the
        // instanceof used for the elite list below. If there are several matches, the last one
        // wins.
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (f.getClass() == UnitsListFragment.class) {
                hot = (UnitsListFragment) f;
            }
        }
        String shown = shows(hot.getView(), "热门书院");
        // The list starts with the pull-to-refresh header, then each row's name and visit count,
        // so startsWith checks both the order and the count.
        assertTrue(shown, shown.startsWith("下拉刷新\n热门书院\n访问量 30\n"));

        // The row's container is clicked, as a tap on the row would be, rather than the name
        // TextView inside it.
        row(hot.getView(), "热门书院", R.id.units_list_item_linear).performClick();
        UnitDetailsActivity page = next(main, UnitDetailsActivity.class);
        // The intro comes from addUnit (name + 的简介), which shows the page loaded this unit.
        shows(decor(page), "热门书院的简介");
    }

    /** Home tab 入驻机构 lists units per category chip; a server category tab lists its own units. */
    @Test
    public void browseResidentInstitutionsByCategory() throws Exception {
        UserBean owner = login("13900000040");
        addUnit(owner, "第四十中学", "1", "北京市");
        addUnit(owner, "第四十师范大学", "2", "北京市");
        addUnit(owner, "四十文学社", "4", "北京市");

        MainActivity main = start(MainActivity.class, null);
        settle();
        HomeFragment home = home(main);
        // 文学社 is a server category tab, so this waits until the categories reply has built the
        // tabs.
        shows(home.getView(), "文学社");
        find(home.getView(), "入驻机构").performClick();
        settle();
        EliteSchoolListFragment elite = null;
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (f instanceof EliteSchoolListFragment) {
                elite = (EliteSchoolListFragment) f;
            }
        }
        String all = shows(elite.getView(), "第四十中学");
        // The chips come first in the fragment's text, in the order 全部, 中小学, 高等院校, 培训机构. Under 全部
        // both the cate 1 and cate 2 units show.
        assertTrue(all, all.startsWith("全部\n中小学\n高等院校\n培训机构\n") && all.contains("第四十中学") && all.contains("第四十师范大学"));

        find(elite.getView(), "高等院校").performClick();
        settle();
        List<Fragment> chips = elite.getChildFragmentManager().getFragments();
        assertEquals(1, chips.size()); // the chip's list replaces the one before, not stacked on it
        // chips.size() - 1 is the only fragment, given the assert just above. Under 高等院校 only the
        // cate 2 unit shows.
        String universities = shows(((UnitsListFragment1) chips.get(chips.size() - 1)).getView(), "第四十师范大学");
        assertTrue(universities, universities.contains("第四十师范大学") && !universities.contains("第四十中学"));

        find(home.getView(), "文学社").performClick();
        settle();
        UnitsListFragment clubs = null;
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            // Several UnitsListFragment tabs share the manager; the test expects the 文学社 tab's
            // list to carry position 5 in its arguments.
            if (f.getClass() == UnitsListFragment.class && f.getArguments().getInt("position") == 5) {
                clubs = (UnitsListFragment) f;
            }
        }
        String shown = shows(clubs.getView(), "四十文学社");
        // The 文学社 tab lists the cate 4 unit and not the cate 1 school, so each server tab filters
        // by its own category.
        assertFalse(shown, shown.contains("第四十中学"));
    }

    /** 附近单位 (home header right, labelled) lists units nearest first with their distance once the location arrives. */
    @Test
    public void findUnitsNearMe() throws Exception {
        UserBean owner = login("13900000041");
        addUnit(owner, "外滩小学", "1", "上海市黄浦区", "31.2400", "121.4900");
        addUnit(owner, "松江中学", "1", "上海市松江区", "31.0300", "121.2200");
        // Both location permissions are granted before the screen starts, so its permission check
        // passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        MainActivity main = start(MainActivity.class, null);
        settle();
        View nearbyButton = home(main).getView().findViewById(R.id.head_right);
        // head_right holds only the nearby_unit label; texts ends each text it collects with a
        // newline.
        assertEquals(app().getString(R.string.nearby_unit) + "\n", texts(nearbyButton));
        nearbyButton.performClick();
        NearbyUnitActivity nearby = next(main, NearbyUnitActivity.class);
        settle();
        // AMap's location service can't run on a JVM: the fix it would report is handed to the screen.
        AMapLocation here = new AMapLocation("gps");
        here.setLatitude(31.2304);
        here.setLongitude(121.4737);
        // getLocationSuccess is the screen's location callback, called here directly. The list
        // request that follows replies on a worker thread, hence shows.
        nearby.getLocationSuccess(here);
        String shown = shows(decor(nearby), "松江中学");
        // Worked example: from (31.2304, 121.4737), 外滩小学 is 0.0096° north (about 1.07 km) and
        // 0.0163° east (about 1.55 km at this latitude), about 1.88 km in all, shown as 1.9km.
        // 松江中学 is over 30 km away, so it comes second.
        assertTrue(shown, shown.startsWith("返回\n附近单位\n下拉刷新\n外滩小学\n访问量 0\n1.9km\n松江中学\n"));
    }

    // ---- Search, a unit's page, join or leave ----

    /** 我的单位 → search → SearchActivity(4) → UnitListActivity lists the units whose name matches. */
    @Test
    public void searchUnitsByName() throws Exception {
        UserBean user = login("13900000042");
        addUnit(user, "青藤书屋", "3", "绍兴市越城区");
        addUnit(user, "白鹿书院", "3", "南昌市");
        SelectUnitActivity mine = start(SelectUnitActivity.class, fromMine(R.id.mine_fragment_sq_linear));
        settle();
        mine.findViewById(R.id.unit_select_activity_search).performClick();
        SearchActivity search = next(mine, SearchActivity.class);
        EditText edit = search.findViewById(R.id.search_activity_edit);
        edit.requestFocus();
        shadowOf(search).setCurrentFocus(edit); // Robolectric keeps the activity's focus apart from the views'
        // An Enter with the field empty must toast search_null and open nothing. Only ACTION_DOWN
        // is sent.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(s(R.string.search_null), ShadowToast.getTextOfLatestToast());

        // The same focused field is reused. With 青藤 typed, Enter opens UnitListActivity, which
        // lists only name matches, so 白鹿书院 must be absent.
        edit.setText("青藤");
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        UnitListActivity list = next(search, UnitListActivity.class);
        String shown = shows(decor(list), "青藤书屋");
        assertFalse(shown, shown.contains("白鹿书院"));
        row(decor(list), "青藤书屋", R.id.units_list_item_linear).performClick();
        assertNotNull(next(list, UnitDetailsActivity.class));
    }

    /** A unit's page shows its details to a visitor and links to its posts, videos, lives, jobs, communities and site. */
    @Test
    public void viewUnitPage() throws Exception {
        UserBean owner = login("13900000043");
        String id = addUnit(owner, "明德学堂", "2", "长沙市岳麓区");
        // A second login makes a visitor the saved user, so the page shows the view for
        // non-members, without the 管理 link.
        login("13900000430");
        UnitDetailsActivity page = unitPage(id);
        String shown = texts(decor(page));
        // 关注: 0 粉丝 because no one has joined yet; the intro, address and phone are the values
        // addUnit sent.
        assertTrue(shown, shown.contains("明德学堂\n关注: 0 粉丝\n添加到我的单位\n明德学堂的简介\n长沙市岳麓区\n电话：010-1234\n"));
        assertEquals(View.GONE, page.findViewById(R.id.unit_details_activity_manage).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.unit_details_activity_gf_text).getVisibility());
        // Opening the page once records one visit, stored as the string 1.
        assertEquals("1", unitRow(id).get("visit_no"));

        Object[][] links = {
                {R.id.unit_details_activity_forum, ForumListActivity.class},
                {R.id.unit_details_activity_small_video, SmallVideoActivity.class},
                {R.id.unit_details_activity_live, UnitLiveListActivity.class},
                {R.id.unit_details_activity_invite, EnterpriseRecruitmentListActivity.class},
                {R.id.unit_details_activity_community, JoinOrgListActivity.class},
        };
        // getNextStartedActivity takes one intent per click, so each pass reads the intent its own
        // click started. Every link has to pass the unit id as unit_id.
        for (Object[] link : links) {
            page.findViewById((Integer) link[0]).performClick();
            Intent opened = shadowOf(page).getNextStartedActivity();
            assertEquals(((Class<?>) link[1]).getName(), opened.getComponent().getClassName());
            assertEquals(id, opened.getStringExtra("unit_id"));
        }
        page.findViewById(R.id.unit_details_activity_web).performClick();
        Intent site = shadowOf(page).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), site.getComponent().getClassName());
        assertEquals("http://site.example/明德学堂", site.getStringExtra("url"));
        // The site link passes the unit's site as url and 2 as flag.
        assertEquals(2, site.getIntExtra("flag", 0));

        // Once the back-office approves its certification the unit shows the gold badge.
        assertTrue(server.approveUnitAuth(id));
        // A fresh page is started, so that its detail reply carries the approved state.
        page = unitPage(id);
        assertEquals(View.VISIBLE, page.findViewById(R.id.unit_details_activity_gf_text).getVisibility());
    }

    /** 添加到我的单位 joins the unit (the 管理 link appears), tapping again leaves it; logged out it asks to log in. */
    @Test
    public void joinAndLeaveUnit() throws Exception {
        UserBean owner = login("13900000044");
        String id = addUnit(owner, "求是书院", "2", "杭州市西湖区");
        UserBean visitor = login("13900000440");
        UnitDetailsActivity page = unitPage(id);
        TextView join = page.findViewById(R.id.unit_details_activity_join);
        // The join request replies on a worker thread, so the toast is awaited. Then the rel row,
        // the button's new label and the NOTIFY_ADD_UNIT notice are checked.
        join.performClick();
        waitFor(() -> s(R.string.join_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(isMember(id, visitor));
        assertEquals("退出发帖单位", join.getText().toString());
        assertTrue(notices.contains("NOTIFY_ADD_UNIT"));
        // The visitor is a member but not the owner, and a new page for the unit still shows 管理.
        assertEquals(View.VISIBLE, unitPage(id).findViewById(R.id.unit_details_activity_manage).getVisibility());

        // Tapping the same button again leaves the unit, and the label goes back to 添加到我的单位.
        join.performClick();
        waitFor(() -> s(R.string.exit_success).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(isMember(id, visitor));
        assertEquals("添加到我的单位", join.getText().toString());

        // The owner can't leave the unit: the server's refusal is shown.
        UserInfoUtil.saveUserBean(app(), owner);
        unitPage(id).findViewById(R.id.unit_details_activity_join).performClick();
        waitFor(() -> "不能退出自己创建的单位".equals(ShadowToast.getTextOfLatestToast()));

        // With no saved user the tap is handled on the spot: the no_login toast shows with no
        // wait, and LoginActivity opens.
        UserInfoUtil.clearUserBean(app());
        page = unitPage(id);
        page.findViewById(R.id.unit_details_activity_join).performClick();
        assertEquals(s(R.string.no_login), ShadowToast.getTextOfLatestToast());
        assertNotNull(next(page, LoginActivity.class));
    }

    // ---- My units, create, certify, followed, pick ----

    /** Mine 我的单位 lists my units; a row opens the unit, a long press leaves it. */
    @Test
    public void myUnitsOpenAndLeave() throws Exception {
        UserBean owner = login("13900000045");
        String id = addUnit(owner, "岳麓书社", "4", "长沙市");
        UserBean me = login("13900000450");
        // me joins the owner's unit through the API and creates one of its own, so the list holds
        // both a joined unit and an owned one.
        api("/User/joinUnit", "token", me.token, "unit_id", id);
        addUnit(me, "自家小社", "4", "长沙市");
        SelectUnitActivity mine = start(SelectUnitActivity.class, fromMine(R.id.mine_fragment_sq_linear));
        assertEquals(s(R.string.my_unit), ((TextView) mine.findViewById(R.id.head_title)).getText().toString());
        shows(decor(mine), "自家小社");
        View unitRow = row(decor(mine), "岳麓书社", R.id.units_select_list_item_linear);
        unitRow.performClick();
        Intent opened = shadowOf(mine).getNextStartedActivity();
        // The row hands the unit on as the UnitListBean extra, the same form unitPage builds.
        assertEquals(id, ((UnitListBean) opened.getSerializableExtra("UnitListBean")).id);

        // The long press opens a confirm dialog that reuses the chooser's ids: R.id.camera shows
        // the question and R.id.album confirms.
        unitRow.performLongClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(s(R.string.sure_tc_unit), ((TextView) confirm.findViewById(R.id.camera)).getText().toString());
        confirm.findViewById(R.id.album).performClick();
        waitFor(() -> s(R.string.tc_success).equals(ShadowToast.getTextOfLatestToast()));
        // settle lets the list refresh after the leave reply. The joined unit is gone, while the
        // owned one stays.
        settle();
        assertFalse(isMember(id, me));
        String left = texts(decor(mine));
        assertTrue(left, !left.contains("岳麓书社") && left.contains("自家小社"));
    }

    /** 我的单位 → 加入/创建 → AddUnitActivity: name, type, intro, phone, site, map address, picture → the unit is created. */
    @Test
    public void createUnit() throws Exception {
        UserBean me = login("13900000046");
        SelectUnitActivity mine = start(SelectUnitActivity.class, fromMine(R.id.mine_fragment_sq_linear));
        settle();
        mine.findViewById(R.id.unit_select_activity_join).performClick();
        AddUnitActivity add = next(mine, AddUnitActivity.class);
        ((EditText) add.findViewById(R.id.add_unit_activity_unit_name)).setText("新月诗社");
        ((TextView) add.findViewById(R.id.add_unit_activity_unit_des)).setText("写诗的地方");
        ((EditText) add.findViewById(R.id.add_unit_activity_unit_phone)).setText("0571-8888");
        ((EditText) add.findViewById(R.id.add_unit_activity_unit_web_addr)).setText("http://xinyue.example");

        // UnitTypeActivity's list comes from the server, so shows waits for 书画院 before its row is
        // tapped.
        add.findViewById(R.id.add_unit_activity_unit_type_linear).performClick();
        UnitTypeActivity type = next(add, UnitTypeActivity.class);
        shows(decor(type), "书画院");
        row(decor(type), "书画院", R.id.unit_type_list_item_linear).performClick();
        returnResult(add, type);
        assertEquals("书画院", ((TextView) add.findViewById(R.id.add_unit_activity_unit_type_text)).getText().toString());

        // MapActivity's sure button finishes with the typed address as its result, which
        // returnResult hands back to the form.
        add.findViewById(R.id.add_unit_activity_unit_addr_linear).performClick();
        MapActivity map = next(add, MapActivity.class);
        ((EditText) map.findViewById(R.id.map_activity_edit)).setText("杭州市西湖区北山街");
        map.findViewById(R.id.map_activity_sure).performClick();
        returnResult(add, map);
        assertEquals("杭州市西湖区北山街", ((TextView) add.findViewById(R.id.add_unit_activity_unit_addr)).getText().toString());

        ((ViewGroup) add.findViewById(R.id.mylayout)).getChildAt(0).performClick();
        pickFromAlbum(add, picture("unit"));
        assertEquals(2, ((ViewGroup) add.findViewById(R.id.mylayout)).getChildCount());

        // head_right submits. The screen then finishes, so isFinishing is awaited before the toast
        // and the stored row are checked.
        add.findViewById(R.id.head_right).performClick();
        waitFor(add::isFinishing);
        assertEquals(s(R.string.add_unit_success), ShadowToast.getTextOfLatestToast());
        Map<String, Object> unit = null;
        for (Map<String, Object> r : server.rows("unit")) {
            if ("新月诗社".equals(r.get("name"))) {
                unit = r;
            }
        }
        assertEquals(me.uid, unit.get("uid"));
        // Picking 书画院 stored cate_id 5 in the unit row.
        assertEquals("5", unit.get("cate_id"));
        assertEquals("杭州市西湖区北山街", unit.get("address"));
        assertEquals("写诗的地方", unit.get("intro"));
        // imgs holds the uploaded picture's URL, under the creator's uid and an Organizes path,
        // not the local file path.
        assertTrue(String.valueOf(unit.get("imgs")), String.valueOf(unit.get("imgs")).startsWith("http://fs.example/" + me.uid + "/Organizes/"));
        // 我的单位 shows the new unit once its list reloads.
        shows(decor(mine), "新月诗社");
    }

    /** Checks: each missing field of the new-unit form is named, in the form's order. */
    @Test
    public void createUnitFormChecks() throws Exception {
        login("13900001046");
        AddUnitActivity add = start(AddUnitActivity.class, null);
        View done = add.findViewById(R.id.head_right);
        // Each submit toasts the first missing field, in the order name, type, intro, address,
        // picture. The fields are filled one at a time to reach the next check.
        done.performClick();
        assertEquals(s(R.string.unit_name_null), ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.add_unit_activity_unit_name)).setText("无名社");
        done.performClick();
        assertEquals(s(R.string.unit_type_null), ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.add_unit_activity_unit_type_linear).performClick();
        UnitTypeActivity type = next(add, UnitTypeActivity.class);
        shows(decor(type), "中小学");
        row(decor(type), "中小学", R.id.unit_type_list_item_linear).performClick();
        returnResult(add, type);
        done.performClick();
        assertEquals(s(R.string.unit_des_null), ShadowToast.getTextOfLatestToast());
        ((TextView) add.findViewById(R.id.add_unit_activity_unit_des)).setText("简介");
        done.performClick();
        assertEquals(s(R.string.unit_addr_null), ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.add_unit_activity_unit_addr_linear).performClick();
        MapActivity map = next(add, MapActivity.class);
        // The map screen checks its own field: left empty, it toasts 请输入地址.
        map.findViewById(R.id.map_activity_sure).performClick();
        assertEquals("请输入地址", ShadowToast.getTextOfLatestToast());
        ((EditText) map.findViewById(R.id.map_activity_edit)).setText("某地");
        map.findViewById(R.id.map_activity_sure).performClick();
        returnResult(add, map);
        done.performClick();
        assertEquals(s(R.string.add_img_null), ShadowToast.getTextOfLatestToast());
        // With everything but the picture, the form still refuses. settle runs any pending work
        // before the check that the screen stayed open.
        settle();
        assertFalse(add.isFinishing());
    }

    /** The owner applies for certification with an ID card: 管理 → UnitManageActivity → uploads → applyUnitAuth. */
    @Test
    public void applyForUnitCertification() throws Exception {
        UserBean owner = login("13900000047");
        String id = addUnit(owner, "钱塘书院", "2", "杭州市");
        // Camera and storage permissions are granted before the ID-card taps that open the chooser
        // pickFromAlbum uses.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UnitDetailsActivity page = unitPage(id);
        page.findViewById(R.id.unit_details_activity_manage).performClick();
        UnitManageActivity manage = next(page, UnitManageActivity.class);
        // ts stays hidden while the unit isn't certified; the last step checks that it shows after
        // approval.
        assertEquals(View.GONE, manage.findViewById(R.id.ts).getVisibility());
        ((EditText) manage.findViewById(R.id.unit_manage_activity_name)).setText("张三");
        ((EditText) manage.findViewById(R.id.unit_manage_activity_phone)).setText("13900000047");
        ((EditText) manage.findViewById(R.id.unit_manage_activity_sfz)).setText("330102199001011234");
        manage.findViewById(R.id.unit_manage_activity_sfz_img1).performClick();
        pickFromAlbum(manage, picture("front"));
        manage.findViewById(R.id.unit_manage_activity_sfz_img2).performClick();
        pickFromAlbum(manage, picture("back"));
        // Both compressions run off the main thread; both are awaited so the form holds both
        // pictures when submitting.
        compressed(manage, R.id.unit_manage_activity_sfz_img1);
        compressed(manage, R.id.unit_manage_activity_sfz_img2);

        manage.findViewById(R.id.unit_manage_activity_submit).performClick();
        waitFor(manage::isFinishing);
        assertEquals(s(R.string.tj_sh_success), ShadowToast.getTextOfLatestToast());
        // The form finishes with result code 200, the same code SelectUnitActivity returns for a
        // pick.
        assertEquals(200, shadowOf(manage).getResultCode());
        // The newest unit_auth row is this application. An ID-card application is stored with type
        // 1, and both card pictures are uploaded under the owner's Post/Image path.
        Map<String, Object> apply = server.rows("unit_auth").get(server.rows("unit_auth").size() - 1);
        assertEquals(id, apply.get("unit_id"));
        assertEquals("1", apply.get("type"));
        assertEquals("330102199001011234", apply.get("id_no"));
        assertTrue(String.valueOf(apply.get("id_card_front_url")).startsWith("http://fs.example/" + owner.uid + "/Post/Image/"));
        assertTrue(String.valueOf(apply.get("id_card_behind_url")).startsWith("http://fs.example/" + owner.uid + "/Post/Image/"));
        // Applying sets the unit's auth field to 2.
        assertEquals("2", unitRow(id).get("auth"));

        // Once approved, the form opened from the unit's page says so.
        server.approveUnitAuth(id);
        // Reopened after approval, the form shows the ts notice.
        unitPage(id).findViewById(R.id.unit_details_activity_manage).performClick();
        assertEquals(View.VISIBLE, next(page, UnitManageActivity.class).findViewById(R.id.ts).getVisibility());
    }

    /** Checks: the form names each missing field (ID card and certificate), and the server refuses a second application. */
    @Test
    public void unitCertificationChecks() throws Exception {
        UserBean owner = login("13900001047");
        String id = addUnit(owner, "审核中学", "1", "杭州市");
        // An application is filed through the API first, so the form's last submit meets the
        // server's rule of one application per unit.
        api("/User/applyUnitAuth", "token", owner.token, "unit_id", id, "realname", "李四", "phone", "13900001047",
                "type", "2", "certificate_no", "C-1", "certificate_url", "http://fs.example/c.png");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The form is started directly with the unit_id and auth extras, skipping the unit's page.
        UnitManageActivity manage = start(UnitManageActivity.class, new Intent(app(), UnitManageActivity.class)
                .putExtra("unit_id", id).putExtra("auth", "2"));
        View submit = manage.findViewById(R.id.unit_manage_activity_submit);
        submit.performClick();
        // As in the new-unit form, each submit names the first missing field: name, phone, ID
        // number, front picture, back picture.
        assertEquals(s(R.string.name_null), ShadowToast.getTextOfLatestToast());
        ((EditText) manage.findViewById(R.id.unit_manage_activity_name)).setText("李四");
        submit.performClick();
        assertEquals(s(R.string.phone_null), ShadowToast.getTextOfLatestToast());
        ((EditText) manage.findViewById(R.id.unit_manage_activity_phone)).setText("13900001047");
        submit.performClick();
        assertEquals(s(R.string.sfz_null1), ShadowToast.getTextOfLatestToast());
        ((EditText) manage.findViewById(R.id.unit_manage_activity_sfz)).setText("330102199001011234");
        submit.performClick();
        assertEquals(s(R.string.sfz_zm_null), ShadowToast.getTextOfLatestToast());
        manage.findViewById(R.id.unit_manage_activity_sfz_img1).performClick();
        pickFromAlbum(manage, picture("front"));
        compressed(manage, R.id.unit_manage_activity_sfz_img1);
        submit.performClick();
        assertEquals(s(R.string.sfz_fm_null), ShadowToast.getTextOfLatestToast());

        // Tapping the type row opens a two-choice dialog. Its album button picks 单位证书, which
        // switches the required fields to a certificate number and picture.
        manage.findViewById(R.id.unit_manage_activity_type_linear).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.album).performClick();
        assertEquals("单位证书", ((TextView) manage.findViewById(R.id.unit_manage_activity_type)).getText().toString());
        submit.performClick();
        assertEquals(s(R.string.dw_null), ShadowToast.getTextOfLatestToast());
        ((EditText) manage.findViewById(R.id.unit_manage_activity_dwz)).setText("C-2");
        submit.performClick();
        assertEquals(s(R.string.dw_null1), ShadowToast.getTextOfLatestToast());
        manage.findViewById(R.id.unit_manage_activity_qy_img1).performClick();
        pickFromAlbum(manage, picture("cert"));
        compressed(manage, R.id.unit_manage_activity_qy_img1);
        submit.performClick();
        // Every field check passes now. The server refuses with its message, the form stays open,
        // and the table still holds a single row for the unit.
        waitFor(() -> "该单位已认证或正在审核中".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(manage.isFinishing());
        assertEquals(1, server.rows("unit_auth").stream().filter(r -> id.equals(r.get("unit_id"))).count());
    }

    /** Mine 关注 lists the units I joined; a row opens the unit, a long press leaves it. */
    @Test
    public void followedUnitsOpenAndRemove() throws Exception {
        UserBean owner = login("13900000048");
        String id = addUnit(owner, "东林书院", "3", "无锡市");
        UserBean me = login("13900000480");
        // Joining through the API is what puts the unit in the 关注 list.
        api("/User/joinUnit", "token", me.token, "unit_id", id);
        MyAttentActivity attent = start(MyAttentActivity.class, fromMine(R.id.mine_fragment_attent_linear));
        shows(decor(attent), "东林书院");
        View unitRow = row(decor(attent), "东林书院", R.id.units_select_list_item_linear);
        unitRow.performClick();
        assertEquals(id, ((UnitListBean) shadowOf(attent).getNextStartedActivity().getSerializableExtra("UnitListBean")).id);

        // The same long-press dialog as in 我的单位: the album button confirms leaving.
        unitRow.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.album).performClick();
        waitFor(() -> s(R.string.tc_success).equals(ShadowToast.getTextOfLatestToast()));
        settle();
        assertFalse(isMember(id, me));
        assertFalse(texts(decor(attent)).contains("东林书院"));
    }

    /** Publishing a post, the unit is picked in SelectUnitActivity(3), which hands it back. */
    @Test
    public void pickUnitForPublication() throws Exception {
        UserBean me = login("13900000049");
        String id = addUnit(me, "鹅湖书院", "3", "上饶市");
        ReleaseForumActivity release = start(ReleaseForumActivity.class, null);
        settle();
        // The unit row on the publish form opens SelectUnitActivity for a result.
        release.findViewById(R.id.release_forum_activity_unit_linear).performClick();
        SelectUnitActivity pick = next(release, SelectUnitActivity.class);
        shows(decor(pick), "鹅湖书院");
        row(decor(pick), "鹅湖书院", R.id.units_select_list_item_linear).performClick();
        // Tapping a row finishes the picker at once with code 200, the unit_id and an empty
        // org_id. returnResult then delivers that, so the form shows the unit's name.
        assertTrue(pick.isFinishing());
        Intent picked = shadowOf(pick).getResultIntent();
        assertEquals(200, shadowOf(pick).getResultCode());
        assertEquals(id, picked.getStringExtra("unit_id"));
        assertEquals("", picked.getStringExtra("org_id"));
        returnResult(release, pick);
        assertEquals("鹅湖书院", ((TextView) release.findViewById(R.id.release_forum_activity_unit_text)).getText().toString());
    }
}
