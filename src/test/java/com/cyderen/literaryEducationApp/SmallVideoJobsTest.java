/*
 * Drives the app's small-video screens end to end under Robolectric, against the harness's fake
 * server and a COS client whose uploads the tests can read back from the file host. Shared helpers
 * seed data through the API: a login, a unit, and videos whose files are real half-second WAV
 * clips uploaded first. Each test then opens a screen, clicks through it, and checks both what is
 * shown and the rows the server holds afterwards. Lookups of rows, popups, units and strings come
 * from LiveJobsTest. Picking from the album is simulated by the Gallery content provider and by
 * faked media-player and frame readings, while recording relies on a shadowed camera and recording
 * profile.
 */
package com.cyderen.literaryEducationApp;

import static com.cyderen.literaryEducationApp.LiveJobsTest.findRow;
import static com.cyderen.literaryEducationApp.LiveJobsTest.forResult;
import static com.cyderen.literaryEducationApp.LiveJobsTest.hasRow;
import static com.cyderen.literaryEducationApp.LiveJobsTest.layout;
import static com.cyderen.literaryEducationApp.LiveJobsTest.pickUnit;
import static com.cyderen.literaryEducationApp.LiveJobsTest.popup;
import static com.cyderen.literaryEducationApp.LiveJobsTest.row;
import static com.cyderen.literaryEducationApp.LiveJobsTest.str;
import static com.cyderen.literaryEducationApp.LiveJobsTest.unit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.cyderen.literaryEducationApp.CustomMediaPlayer.JZExoPlayer;
import com.cyderen.literaryEducationApp.activity.LoginActivity;
import com.cyderen.literaryEducationApp.activity.MainActivity;
import com.cyderen.literaryEducationApp.activity.MyReleaseActivity;
import com.cyderen.literaryEducationApp.activity.RecorderActivity;
import com.cyderen.literaryEducationApp.activity.ReleaseSmallVideoActivity;
import com.cyderen.literaryEducationApp.activity.SmallVideoActivity;
import com.cyderen.literaryEducationApp.activity.SmallVideoDetailsActivity;
import com.cyderen.literaryEducationApp.activity.UnitDetailsActivity;
import com.cyderen.literaryEducationApp.bean.UnitListBean;
import com.cyderen.literaryEducationApp.bean.UserBean;
import com.cyderen.literaryEducationApp.fragment.ReleaseSmallVideoFragment;
import com.cyderen.literaryEducationApp.fragment.SmallVideoFragment;
import com.cyderen.literaryEducationApp.util.UserInfoUtil;
import com.cyderen.literaryEducationApp.view.MyJZVideoPlayerStandard;
import com.cyderen.literaryEducationApp.view.XListView;
import com.luck.picture.lib.PictureSelectorActivity;
import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.model.object.PutObjectRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZVideoPlayer;

/** Small videos (feed and player, details and comments, actions, publishing, a unit's and my videos). */
public class SmallVideoJobsTest extends AppHarness {

    /** Each test stands for a fresh start of the app. */
    @After
    public void freshProcess() {
        // The JiaoZi player keeps its current video in static state, so releasing it here stops
        // one test's playback from leaking into the next.
        JZVideoPlayer.releaseAllVideos();
    }

    // ---- set-up and finding things on screen ----

    /**
     * A short clip: half a second of silent PCM in a WAV container, named .mp4 (there is no video encoder
     * here; ExoPlayer reads it, and Robolectric has no decoders to render anything).
     */
    private static File clip(String name) throws Exception {
        // The clip lives in the app's cache directory, so an existing file of the same name is
        // overwritten.
        File file = new File(app().getCacheDir(), name);
        int rate = 8000;
        // At 8000 samples per second, 2 bytes per sample and one channel, one second is 16000
        // bytes, so 8000 data bytes make 0.5 s.
        int bytes = rate; // 0.5 s of 16-bit mono
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("RIFF");
            // DataOutputStream writes big-endian but WAV fields are little-endian, hence the byte
            // reversals; the RIFF size is the 36 header bytes after this field plus the data, 36 +
            // 8000 = 8036.
            out.writeInt(Integer.reverseBytes(36 + bytes));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            // Format tag 1 (PCM), then 1 channel.
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(rate));
            // Byte rate is 8000 * 2 = 16000, followed by block align 2 and 16 bits per sample.
            out.writeInt(Integer.reverseBytes(rate * 2));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(bytes));
            // The samples are all zero, so the clip is silence.
            out.write(new byte[bytes]);
        }
        return file;
    }

    /** A video of the unit whose file lies on the file host, as the COS upload leaves it. */
    private static JSONObject video(String token, String unit, String name) throws Exception {
        // The nanoTime suffix gives each upload a distinct file name, so two videos in one test
        // never share a URL.
        File clip = clip("v" + System.nanoTime() + ".mp4");
        // The URL is the file host prefix joined to the access URL the COS put returns, the same
        // form the app's own publishing produces.
        String url = "http://fs.example" + new CosXmlService(app()).putObject(
                new PutObjectRequest("bucket", "/test/video/file/" + clip.getName(), clip.getPath())).accessUrl;
        // A duration of "75" seconds is what the feed later shows as 1:15; the preview image is
        // left empty.
        return api("/Video/addVideo", "token", token, "unit_id", unit, "name", name, "video", url,
                "preview_img", "", "time", "75").getJSONObject("data");
    }

    private static MainActivity videoTab() {
        MainActivity main = start(MainActivity.class, null);
        // Advancing the main looper's clock by one second lets MainActivity's delayed player
        // set-up run before the tab is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // MainActivity installs JZExoPlayer after 1 s
        main.findViewById(R.id.main_activity_linear3).performClick();
        settle();
        // getNextStartedActivity removes one started intent per call, so looping until null
        // empties the queue and later checks see only intents started by the test's own clicks.
        while (shadowOf(main).getNextStartedActivity() != null) {
            continue; // the start screen's own asks (location permission) are not part of these jobs
        }
        return main;
    }

    private static View feed(MainActivity main) {
        // Returns the view of the first SmallVideoFragment the activity's fragment manager holds;
        // failing the assertion means the tab switch never attached it.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SmallVideoFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("the small-video tab is not shown");
    }


    /** The small-video tab lists the videos, newest first; at rest the first fully shown one starts; a video plays through JiaoZi and the app's JZExoPlayer. */
    @Test
    public void browseTheFeedAndPlayAVideo() throws Exception {
        String token = login("13968000001").token;
        // Seeds two videos in one unit; the second is added later, so it must come first in a
        // newest-first list.
        String unit = unit(token, "4", "墨香文学社");
        JSONObject first = video(token, unit, "古文朗读");
        video(token, unit, "春日诗会");
        MainActivity main = videoTab();
        // Confirms the one-second wait in videoTab let MainActivity install the ExoPlayer-based
        // engine.
        assertTrue(JZMediaManager.instance().jzMediaInterface instanceof JZExoPlayer);
        View list = feed(main).findViewById(R.id.small_video_child_list_fragment_listView);
        String shown = texts(list);
        // Both titles must appear, and the later-added one must come at a smaller index in the
        // list's text; the whole text is the failure message.
        assertTrue(shown, shown.indexOf("春日诗会") >= 0 && shown.indexOf("春日诗会") < shown.indexOf("古文朗读"));
        MyJZVideoPlayerStandard newest = row(main, list, "春日诗会").findViewById(R.id.small_video_list_item_videoplayer);
        ((XListView) list).onScrollStateChanged((AbsListView) list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE); // the feed comes to rest
        AlertDialog mobileData = (AlertDialog) ShadowDialog.getLatestDialog();
        // On a device without Wi-Fi the app may ask before playing on mobile data; the dialog is
        // confirmed only when it is showing, so the test passes either way.
        if (mobileData != null && mobileData.isShowing()) {
            mobileData.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // play on mobile data
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(JZVideoPlayer.CURRENT_STATE_PREPARING, newest.currentState);
        View row = row(main, list, "古文朗读");
        // The row shows the unit's name and the 75-second duration as 1:15.
        assertTrue(texts(row).contains("墨香文学社") && texts(row).contains("1:15"));
        MyJZVideoPlayerStandard player = row.findViewById(R.id.small_video_list_item_videoplayer);
        assertEquals(first.getString("video"), player.getCurrentUrl());

        player.startButton.performClick();
        assertEquals(JZVideoPlayer.CURRENT_STATE_PREPARING, player.currentState);
        // the display hands the player its surface
        JZMediaManager.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        // Each pass moves the clock on 50 ms; the loop also stops on an error state, so a failed
        // playback ends the wait and is then caught by the assertion below.
        waitFor(() -> { // the clock runs on, so the half-second clip plays to its end
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return player.currentState == JZVideoPlayer.CURRENT_STATE_AUTO_COMPLETE || player.currentState == JZVideoPlayer.CURRENT_STATE_ERROR;
        });
        assertEquals(JZVideoPlayer.CURRENT_STATE_AUTO_COMPLETE, player.currentState);
        // Starting the finished clip again puts it back into preparing, which gives the pause
        // below a playing video to release.
        player.startButton.performClick(); // once more, then the user leaves: the feed releases the video
        assertEquals(JZVideoPlayer.CURRENT_STATE_PREPARING, player.currentState);
        // Pausing the activity resets the player to its normal idle state.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        assertEquals(JZVideoPlayer.CURRENT_STATE_NORMAL, player.currentState);
    }


    private static SmallVideoDetailsActivity openFromFeed(MainActivity main, String name) {
        // Clicking the row's bottom strip, not the player, is what opens the details page; next()
        // then takes the intent from MainActivity and starts that activity.
        row(main, feed(main).findViewById(R.id.small_video_child_list_fragment_listView), name)
                .findViewById(R.id.small_video_list_item_bot_linear).performClick();
        SmallVideoDetailsActivity details = next(main, SmallVideoDetailsActivity.class);
        settle();
        return details;
    }

    /** Types the text into the comment box and presses Enter, as the keyboard's send does. */
    private static void send(SmallVideoDetailsActivity details, String text) {
        EditText edit = details.findViewById(R.id.small_video_details_activity_edit);
        edit.setText(text);
        edit.requestFocus();
        // Without setting the shadow's focused view the activity would not see the edit box as
        // focused when handling Enter.
        shadowOf(details).setCurrentFocus(edit); // Robolectric keeps the activity's focused view itself
        // Only an ACTION_DOWN Enter is sent, which is what the comment box's key handling acts on.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private static List<Map<String, Object>> comments(String videoId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : server.rows("video_comment")) {
            // Comparing through String.valueOf matches the id whether the store holds it as a
            // number or as text.
            if (videoId.equals(String.valueOf(c.get("video_id")))) {
                out.add(c);
            }
        }
        return out;
    }

    /** A video's page shows it with its comments; the user comments, replies and deletes his comment; the header opens the unit. */
    @Test
    public void watchAVideoAndItsComments() throws Exception {
        UserBean owner = login("13969000001");
        String unit = unit(owner.token, "4", "兰亭文学社");
        String id = video(owner.token, unit, "兰亭序赏析").getString("id");
        // The owner's comment is seeded before the viewer logs in, so the viewer sees one comment
        // that is not his.
        api("/Video/addVideoComment", "token", owner.token, "video_id", id, "content", "欢迎评论");
        login("13969000002");
        MainActivity main = videoTab();
        SmallVideoDetailsActivity details = openFromFeed(main, "兰亭序赏析");
        View page = details.getWindow().getDecorView();
        View list = details.findViewById(R.id.small_video_details_activity_listView);
        assertTrue(texts(page).contains("兰亭序赏析") && texts(page).contains("兰亭文学社"));
        // One view is counted for this single opening of the page.
        assertEquals("1", ((TextView) details.findViewById(R.id.small_video_details_head_view_see_num)).getText().toString());
        assertTrue(hasRow(details, list, "欢迎评论"));

        send(details, "好文章");
        waitFor(() -> str(R.string.comment_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(hasRow(details, list, "好文章"));
        // The count becomes 2: the seeded comment plus the new one, and the store agrees.
        assertEquals("2", ((TextView) details.findViewById(R.id.small_video_details_activity_comment_no)).getText().toString());
        assertEquals(2, comments(id).size());

        // Tapping reply on the seeded comment turns the next send into a reply to it.
        row(details, list, "欢迎评论").findViewById(R.id.forum_details_comment_list_item_hf).performClick();
        send(details, "同感");
        waitFor(() -> str(R.string.replay_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(texts(row(details, list, "欢迎评论")).contains("同感"));
        // A reply is stored as a comment with a parent id that is neither "0" nor empty, so it is
        // not a top-level comment.
        assertTrue(comments(id).stream().anyMatch(c -> "同感".equals(c.get("content")) && !"0".equals(String.valueOf(c.get("parent_id")))
                && !"".equals(String.valueOf(c.get("parent_id")))));

        View mine = row(details, list, "好文章");
        // The delete control is hidden on another user's comment and only the viewer's own comment
        // offers it.
        assertEquals(View.GONE, row(details, list, "欢迎评论").findViewById(R.id.forum_details_comment_list_item_del).getVisibility());
        mine.findViewById(R.id.forum_details_comment_list_item_del).performClick();
        // The delete confirmation is a popup window, so the test waits until it is showing with
        // its confirm button inflated.
        waitFor(() -> popup() != null && popup().isShowing() && popup().getContentView().findViewById(R.id.del_pop_view_sure) != null);
        popup().getContentView().findViewById(R.id.del_pop_view_sure).performClick();
        waitFor(() -> !hasRow(details, list, "好文章"));
        assertTrue(comments(id).stream().noneMatch(c -> "好文章".equals(c.get("content"))));

        details.findViewById(R.id.small_video_details_head_view_head_img).performClick();
        Intent unitPage = shadowOf(details).getNextStartedActivity();
        assertEquals(UnitDetailsActivity.class.getName(), unitPage.getComponent().getClassName());
        // The unit page receives a UnitListBean carrying the video's unit id.
        assertEquals(unit, ((UnitListBean) unitPage.getSerializableExtra("UnitListBean")).id);
    }

    /** Commenting: an empty comment is refused, and a guest is sent to login. */
    @Test
    public void commentingNeedsTextAndALogin() throws Exception {
        String token = login("13969000011").token;
        String id = video(token, unit(token, "4", "竹林文学社"), "竹林夜话").getString("id");
        // Clearing the stored user makes the viewer a guest before the app is opened.
        UserInfoUtil.clearUserBean(app());
        MainActivity main = videoTab();
        SmallVideoDetailsActivity details = openFromFeed(main, "竹林夜话");
        // A whitespace-only comment is refused as empty, before the login check is reached.
        send(details, "  ");
        assertEquals(str(R.string.comment_null), ShadowToast.getTextOfLatestToast());
        send(details, "路过");
        assertEquals(str(R.string.no_login), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        // Settling lets any pending request finish before confirming nothing was stored.
        settle();
        assertTrue(comments(id).isEmpty());
    }


    private static View menu(SmallVideoDetailsActivity details, int id) {
        // The header's right button opens the share menu; the wait returns the requested view once
        // that popup is up.
        details.findViewById(R.id.head_right).performClick();
        waitFor(() -> popup() != null && popup().isShowing() && popup().getContentView().findViewById(id) != null);
        return popup().getContentView().findViewById(id);
    }

    private static long rels(String kind, String videoId, String uid) {
        // Counts rel rows of the given kind for this video and user, limited to type "3"; 1 means
        // the relation exists, 0 that it is gone.
        return server.rows("rel").stream().filter(r -> kind.equals(r.get("kind")) && "3".equals(r.get("type"))
                && videoId.equals(r.get("obj_id")) && uid.equals(r.get("uid"))).count();
    }

    /** A viewer likes, collects, shares and reports a video; he is not offered its deletion. */
    @Test
    public void likeCollectShareAndReportAVideo() throws Exception {
        String token = login("13970000001").token;
        String id = video(token, unit(token, "4", "荷风文学社"), "荷塘月色").getString("id");
        UserBean viewer = login("13970000002");
        MainActivity main = videoTab();
        SmallVideoDetailsActivity details = openFromFeed(main, "荷塘月色");
        TextView likes = details.findViewById(R.id.small_video_details_head_view_dz_num);
        // Liking twice toggles: the count goes 0 to 1, then back to 0, and the rel row appears and
        // is removed.
        details.findViewById(R.id.small_video_details_head_view_dz_img).performClick();
        waitFor(() -> "1".contentEquals(likes.getText()));
        assertEquals(1, rels("like", id, viewer.uid));
        details.findViewById(R.id.small_video_details_head_view_dz_img).performClick();
        waitFor(() -> "0".contentEquals(likes.getText()));
        assertEquals(0, rels("like", id, viewer.uid));

        // Delete is INVISIBLE rather than GONE for a viewer, keeping the menu's layout.
        assertEquals(View.INVISIBLE, menu(details, R.id.share_pop_view_del_linear).getVisibility());
        popup().getContentView().findViewById(R.id.share_pop_view_collect_linear).performClick();
        waitFor(() -> str(R.string.collect_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, rels("collect", id, viewer.uid));
        // Reopening the menu after collecting shows the collect entry relabelled as cancel.
        assertEquals(str(R.string.cancel_collect), ((TextView) menu(details, R.id.share_pop_view_collect_text)).getText().toString());

        popup().getContentView().findViewById(R.id.share_pop_view_linear1).performClick();
        // Sharing needs a client that Robolectric does not have, so only the failure toast is
        // checked.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("分享失败"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("WEIXIN 客户端未安装"));

        menu(details, R.id.share_pop_view_jb_linear).performClick();
        waitFor(() -> popup().isShowing() && popup().getContentView().findViewById(R.id.onther_info_pop_view2_text4) != null);
        popup().getContentView().findViewById(R.id.onther_info_pop_view2_text4).performClick();
        waitFor(() -> str(R.string.jb_success).equals(ShadowToast.getTextOfLatestToast()));
        // The report stores the chosen reason as the rel row's content.
        assertTrue(server.rows("rel").stream().anyMatch(r -> "report".equals(r.get("kind")) && id.equals(r.get("obj_id"))
                && "广告骚扰".equals(r.get("content"))));
    }

    /** The owner deletes his video from its menu; it leaves the store and the page closes. */
    @Test
    public void theOwnerDeletesHisVideo() throws Exception {
        String token = login("13970000011").token;
        String id = video(token, unit(token, "4", "柳岸文学社"), "柳岸闻莺").getString("id");
        MainActivity main = videoTab();
        SmallVideoDetailsActivity details = openFromFeed(main, "柳岸闻莺");
        View delete = menu(details, R.id.share_pop_view_del_linear);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        waitFor(() -> popup().isShowing() && popup().getContentView().findViewById(R.id.del_pop_view_sure) != null);
        popup().getContentView().findViewById(R.id.del_pop_view_sure).performClick();
        // The page finishes only after the server confirms the deletion.
        waitFor(details::isFinishing);
        assertEquals(str(R.string.del_success), ShadowToast.getTextOfLatestToast());
        assertTrue(server.rows("video").stream().noneMatch(v -> id.equals(String.valueOf(v.get("id")))));
    }


    /** The device's gallery as MediaStore answers it: the video files of the test. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so the provider instance Robolectric creates sees what the test put here; tests
         * clear it before adding files.
         */
        static final List<String> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Each row holds one value, so the projection must have exactly one column, since
            // MatrixCursor rejects rows of another length; the uri, selection and sort are
            // ignored.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String f : files) {
                cursor.addRow(new Object[]{f});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** What the device's media services read from the clip: 15.3 s long, and a first frame for the thumbnail. */
    private static void deviceReads(File clip) {
        // Every media source reports 15300 ms, which the publish form shows as 15s and stores as
        // 15.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(15300, 0));
        // Registers a 64x36 bitmap as the frame at time 0 of this path, which the form uses as the
        // thumbnail.
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 0, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
    }

    private static void grantCameraAndStorage() {
        // Granting up front keeps runtime permission requests out of the album and camera flows.
        shadowOf((Application) app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The feed's camera button and its choice dialog: "拍摄" (camera) or "从本地选择" (album). */
    private static void chooseSource(MainActivity main, int which) {
        feed(main).findViewById(R.id.head_right).performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        // Both choices are checked by their label strings before the requested one is clicked.
        assertEquals(str(R.string.record), ((TextView) choose.findViewById(R.id.camera)).getText().toString());
        assertEquals(str(R.string.loc_choose), ((TextView) choose.findViewById(R.id.album)).getText().toString());
        choose.findViewById(which).performClick();
    }

    private static Map<String, Object> storedVideo(String name) {
        for (Map<String, Object> v : server.rows("video")) {
            if (name.equals(v.get("name"))) {
                return v;
            }
        }
        // Null when no stored video has this name, which the failed-upload test relies on.
        return null;
    }

    /** The bytes the file host serves at the URL. */
    private static byte[] served(String url) throws Exception {
        // Fetches over a plain URL stream, the way a client would download the published file.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** A video picked from the album is published with a title and unit: thumbnail and video go up, then the feed shows it. */
    @Test
    public void pickAVideoAndPublishIt() throws Exception {
        String unit = unit(login("13971000001").token, "4", "翰墨文学社");
        File clip = clip("hanmo.mp4");
        Gallery.files.clear();
        Gallery.files.add(clip.getPath());
        // Registering the provider under the "media" authority makes MediaStore queries reach
        // Gallery.
        Robolectric.setupContentProvider(Gallery.class, "media");
        deviceReads(clip);
        grantCameraAndStorage();
        MainActivity main = videoTab();
        chooseSource(main, R.id.album);
        // The picker runs as an activity started for a result; the callback lays it out, selects
        // the first listed file and confirms.
        forResult(main, PictureSelectorActivity.class, gallery -> {
            layout(gallery);
            ListView files = (ListView) findFirst(gallery.getWindow().getDecorView(), ListView.class);
            files.performItemClick(files.getChildAt(0), 0, 0);
            findText(gallery.getWindow().getDecorView(), "确定").performClick();
        });
        ReleaseSmallVideoActivity form = next(main, ReleaseSmallVideoActivity.class);
        // The chosen file's path is handed to the publish form under "OutputPath".
        assertEquals(clip.getPath(), form.getIntent().getStringExtra("OutputPath"));
        assertEquals("15s", ((TextView) form.findViewById(R.id.release_small_video_activity_time)).getText().toString());
        ((EditText) form.findViewById(R.id.release_small_video_activity_title)).setText("翰墨飘香");
        pickUnit(form, R.id.release_small_video_activity_unit_linear, "翰墨文学社");
        form.findViewById(R.id.release_small_video_activity_submit).performClick();
        // The progress view appears at once on submit, before any upload finishes.
        assertEquals(View.VISIBLE, form.findViewById(R.id.pop_pogress_view_id).getVisibility());
        waitFor(form::isFinishing);
        assertEquals(str(R.string.release_success), ShadowToast.getTextOfLatestToast());
        // After finishing, the progress message still reads its final 100% value.
        assertEquals("100%正在上传，请稍后...", ((TextView) form.findViewById(R.id.message)).getText().toString());
        Map<String, Object> video = storedVideo("翰墨飘香");
        assertEquals(unit, video.get("unit_id"));
        assertEquals("15", video.get("time"));
        String url = String.valueOf(video.get("video"));
        assertTrue(url, url.startsWith("http://fs.example/") && url.endsWith("/video/file/hanmo.mp4"));
        // The served file must be byte-for-byte the same length as the picked clip, proving the
        // real file was uploaded.
        assertEquals(clip.length(), served(url).length);
        String thumb = String.valueOf(video.get("preview_img"));
        // The thumbnail is uploaded separately under an image path and is not empty.
        assertTrue(thumb, thumb.contains("/video/Image/") && served(thumb).length > 0);
        View list = feed(main).findViewById(R.id.small_video_child_list_fragment_listView);
        waitFor(() -> hasRow(main, list, "翰墨飘香"));
    }

    /** The recorder's runnable part: record/stop; a stop with nothing recorded keeps no file; a recording goes on to publishing. */
    @Test
    public void recordAVideo() throws Exception {
        login("13971000011");
        grantCameraAndStorage();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 is registered as back-facing with a 480p profile of 720x480, enough for the
        // recorder to set up.
        ShadowCamera.addCameraInfo(0, back); // the device's camera and its recording profile
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P,
                ShadowCamcorderProfile.createProfile(60, CamcorderProfile.QUALITY_480P, 2, 2, 2000000, 30, 720, 480, 3, 96000, 44100, 1));
        MainActivity main = videoTab();
        chooseSource(main, R.id.camera);
        RecorderActivity recorder = next(main, RecorderActivity.class);
        TextView record = recorder.findViewById(R.id.recorder_activity_record);
        record.performClick();
        assertEquals("停止", record.getText().toString());
        // The timer starts at zero when recording begins.
        assertEquals("00:00", ((TextView) recorder.findViewById(R.id.recorder_activity_time)).getText().toString());
        record.performClick();
        assertEquals("录制", record.getText().toString());
        // Stopping straight away counts as too short: no publish screen is started.
        assertEquals("录制时间太短", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(recorder).getNextStartedActivity());

        record.performClick();
        // The recorder's target path is private, so it is read by reflection to place a file
        // there.
        Field output = RecorderActivity.class.getDeclaredField("outputPath");
        output.setAccessible(true);
        File recorded = new File((String) output.get(recorder));
        // The clip is copied to that path before stopping, so the stop sees a real recording and
        // goes on to publishing.
        java.nio.file.Files.copy(clip("camera.mp4").toPath(), recorded.toPath()); // what the camera would have written
        record.performClick();
        Intent publish = shadowOf(recorder).getNextStartedActivity();
        assertEquals(ReleaseSmallVideoActivity.class.getName(), publish.getComponent().getClassName());
        assertEquals(recorded.getPath(), publish.getStringExtra("OutputPath"));
        // The recorder closes itself once it hands the path on.
        assertTrue(recorder.isFinishing());
    }

    /** The publish form asks for a title, then a unit; a video that can't be read fails its upload. */
    @Test
    public void thePublishFormChecksItsFields() throws Exception {
        unit(login("13971000021").token, "4", "青松文学社");
        // The file is never created, so there is no frame to read and nothing for the upload to
        // send.
        File gone = new File(app().getCacheDir(), "gone.mp4"); // removed after it was picked: no frame, nothing to upload
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(15300, 0));
        ReleaseSmallVideoActivity form = start(ReleaseSmallVideoActivity.class,
                new Intent(app(), ReleaseSmallVideoActivity.class).putExtra("OutputPath", gone.getPath()));
        View submit = form.findViewById(R.id.release_small_video_activity_submit);
        submit.performClick();
        // Checks run in order: title first, then unit, each stopping the submit with its own
        // toast.
        assertEquals(str(R.string.title_null), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.release_small_video_activity_title)).setText("松风");
        submit.performClick();
        assertEquals(str(R.string.unit_org_null), ShadowToast.getTextOfLatestToast());
        pickUnit(form, R.id.release_small_video_activity_unit_linear, "青松文学社");
        submit.performClick();
        waitFor(() -> str(R.string.up_data_fail).equals(ShadowToast.getTextOfLatestToast()));
        // A failed upload keeps the form open and stores nothing.
        assertFalse(form.isFinishing());
        assertNull(storedVideo("松风"));
    }

    /** A guest's camera button sends him to login. */
    @Test
    public void aGuestCannotPublish() throws Exception {
        UserInfoUtil.clearUserBean(app());
        MainActivity main = videoTab();
        // The camera button checks login before showing the source dialog.
        feed(main).findViewById(R.id.head_right).performClick();
        assertEquals(str(R.string.no_login), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static View findFirst(View v, Class<?> type) {
        List<View> all = new ArrayList<>();
        // Views are gathered depth-first with the root first, so the match is the first in that
        // order.
        collect(v, all);
        for (View x : all) {
            if (type.isInstance(x)) {
                return x;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static View findText(View v, String text) {
        List<View> all = new ArrayList<>();
        collect(v, all);
        for (View x : all) {
            // Only exact text matches count; a view whose text merely contains the string is
            // skipped.
            if (x instanceof TextView && text.contentEquals(((TextView) x).getText())) {
                return x;
            }
        }
        throw new AssertionError("no " + text);
    }

    private static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }


    /** A unit's page opens its videos only. */
    @Test
    public void aUnitsVideos() throws Exception {
        String token = login("13972000001").token;
        String unit = unit(token, "4", "秋枫文学社");
        // A second unit with a video makes the filter observable: that video must not appear.
        String other = unit(token, "1", "第三中学");
        video(token, unit, "秋枫朗诵");
        video(token, other, "中学课堂");
        // Only the bean's id is set, which is all the details page needs to load and open the
        // unit's videos.
        UnitListBean bean = new UnitListBean();
        bean.id = unit;
        UnitDetailsActivity details = start(UnitDetailsActivity.class,
                new Intent(app(), UnitDetailsActivity.class).putExtra("UnitListBean", bean));
        settle();
        details.findViewById(R.id.unit_details_activity_small_video).performClick();
        SmallVideoActivity videos = next(details, SmallVideoActivity.class);
        settle();
        // The list is found by type, as the first AbsListView in the window.
        View list = findFirst(videos.getWindow().getDecorView(), AbsListView.class);
        assertTrue(hasRow(videos, list, "秋枫朗诵"));
        assertFalse(hasRow(videos, list, "中学课堂"));
    }


    /** My releases' 小视频 tab lists my videos only. */
    @Test
    public void myVideos() throws Exception {
        // Another user's video is seeded first, so the list must filter by owner and not just show
        // everything.
        String other = login("13973000001").token;
        video(other, unit(other, "4", "冬雪文学社"), "别人的视频");
        String token = login("13973000002").token;
        video(token, unit(token, "4", "春雨文学社"), "我的视频");
        MyReleaseActivity mine = start(MyReleaseActivity.class, null);
        ((android.support.v4.view.ViewPager) mine.findViewById(R.id.my_collect_activity_viewpager)).setCurrentItem(1);
        settle();
        View tab = null;
        for (Fragment f : mine.getSupportFragmentManager().getFragments()) {
            // Keeps the view of the last ReleaseSmallVideoFragment found among the fragments the
            // manager holds.
            tab = f instanceof ReleaseSmallVideoFragment ? f.getView() : tab;
        }
        View list = tab.findViewById(R.id.collect_forum_fragment_listView);
        assertTrue(hasRow(mine, list, "我的视频"));
        assertFalse(hasRow(mine, list, "别人的视频"));
    }
}
