/*
 * Robolectric tests drive the app's forum screens end to end against an in-process backend held in
 * the static server field. Each test logs users in by phone number and seeds units and posts
 * through direct API calls. It then clicks through activities, popups and dialogs, and checks
 * toasts, started intents and the rows the server stored. The helpers at the bottom do the shared
 * work: unit and post seed data, one reads back a single stored row, popup and tap find and press
 * views, and pick and pickResult answer the image-picker request an activity has just started.
 * Order matters: a click that starts a screen for a result must happen before that request is
 * read, and drainStarted empties the queue of started intents so next() sees the intended screen.
 * The class qualifier gives every test a 360dp by 2000dp screen, so lists lay out more rows at
 * once.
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
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import backend.BackendServer;
import com.cyderen.literaryEducationApp.activity.BenefitChitActivity;
import com.cyderen.literaryEducationApp.activity.ForumAuditListActivity;
import com.cyderen.literaryEducationApp.activity.ForumDetailsActivity;
import com.cyderen.literaryEducationApp.activity.LoginActivity;
import com.cyderen.literaryEducationApp.activity.MainActivity;
import com.cyderen.literaryEducationApp.activity.MaxImageActivity;
import com.cyderen.literaryEducationApp.activity.MyPutInActivity;
import com.cyderen.literaryEducationApp.activity.OnlineEducationDetailsActivity1;
import com.cyderen.literaryEducationApp.activity.PutInAdvertActivity;
import com.cyderen.literaryEducationApp.activity.ReleaseForumActivity;
import com.cyderen.literaryEducationApp.activity.ReleaseForumActivity1;
import com.cyderen.literaryEducationApp.activity.SelectUnitActivity;
import com.cyderen.literaryEducationApp.activity.SurePayActivity;
import com.cyderen.literaryEducationApp.activity.TimeoutForumListActivity;
import com.cyderen.literaryEducationApp.bean.UserBean;
import com.cyderen.literaryEducationApp.fragment.OnlineEducationFragment;
import com.cyderen.literaryEducationApp.util.UserInfoUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.function.Predicate;

/** Share, report, delete, adverts, publishing, audit, expired info, news, welfare form. */
@Config(qualifiers = "w360dp-h2000dp")
public class PostsPublishJobsTest extends AppHarness {

    /** The more-popup of an approved post shares to WeChat through ShareUtil; no WeChat app here. */
    @Test
    public void sharePostToWeChat() throws Exception {
        UserBean owner = login("13900000028");
        String postId = post(owner, unit(owner, "二十八中"), "分享的帖子");
        ForumDetailsActivity details = openPost(postId, "分享的帖子");
        // The header's right button opens the more-popup; popup() settles the looper first so the
        // window exists before its content view is read.
        details.findViewById(R.id.head_right).performClick();
        View popup = popup();
        popup.findViewById(R.id.share_pop_view_linear1).performClick();
        // Sharing reports back asynchronously, so this polls the latest toast. String.valueOf
        // turns a missing toast into "null" instead of failing, so the wait keeps polling.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("分享失败"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("WEIXIN 客户端未安装"));
    }

    /** Another user reports a post from the report popup; a second report is refused by the server. */
    @Test
    public void reportPost() throws Exception {
        UserBean owner = login("13900000029");
        String postId = post(owner, unit(owner, "二十九中"), "被举报的帖子");
        // Logging in as a second user makes the reader the current user, so the report is filed
        // under the reader's uid and not the owner's.
        UserBean reader = login("13900000129");
        ForumDetailsActivity details = openPost(postId, "被举报的帖子");
        details.findViewById(R.id.head_right).performClick();
        popup().findViewById(R.id.share_pop_view_jb_linear).performClick();
        // Tapping a reason item sends the report at once; that item's own text is what the server
        // stores as content, as the check below shows.
        TextView reason = popup().findViewById(R.id.onther_info_pop_view2_text1);
        reason.performClick();
        waitFor(() -> getString(R.string.jb_success).equals(ShadowToast.getTextOfLatestToast()));
        // Reports are stored in the "rel" table and told apart by kind "report" and the reported
        // post in obj_id.
        Map<String, Object> report = one("rel", r -> "report".equals(r.get("kind")) && postId.equals(r.get("obj_id")));
        assertEquals(reader.uid, report.get("uid"));
        assertEquals(reason.getText().toString(), report.get("content"));

        // Same reader, same post, but a different reason (text3): the server still refuses it, so
        // a new reason does not allow a second report.
        details.findViewById(R.id.head_right).performClick();
        popup().findViewById(R.id.share_pop_view_jb_linear).performClick();
        popup().findViewById(R.id.onther_info_pop_view2_text3).performClick();
        waitFor(() -> "您已举报过该内容".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The author of a post still under audit deletes it from the header's 删除. */
    @Test
    public void deleteOwnUnauditedPost() throws Exception {
        UserBean owner = login("13900000030");
        String unitId = unit(owner, "三十中");
        // The author is not the unit owner, so this post waits for audit; in the audit test the
        // owner approves such a post.
        UserBean author = login("13900000130");
        String postId = post(author, unitId, "待审核的帖子");
        ForumDetailsActivity details = openPost(postId, "待审核的帖子");
        // For the author of a pending post the header button reads 删除, and pressing it opens a
        // confirm popup rather than the more-popup.
        assertEquals(getString(R.string.del), ((TextView) details.findViewById(R.id.head_right_text)).getText().toString());
        details.findViewById(R.id.head_right).performClick();
        popup().findViewById(R.id.del_pop_view_sure).performClick();
        waitFor(details::isFinishing);
        assertEquals(getString(R.string.del_success), ShadowToast.getTextOfLatestToast());
        // The row must be gone from the server's store, not just hidden from the screen.
        assertTrue(server.rows("post").stream().noneMatch(p -> postId.equals(p.get("id"))));
    }

    /** Rule: on someone else's approved post the popup offers no 删除 (only the author's own posts). */
    @Test
    public void sharePopupHidesDeleteOnOthersPost() throws Exception {
        UserBean owner = login("13900000031");
        String postId = post(owner, unit(owner, "三十一中"), "别人的帖子");
        login("13900000131");
        ForumDetailsActivity details = openPost(postId, "别人的帖子");
        details.findViewById(R.id.head_right).performClick();
        // The delete entry is INVISIBLE here, not GONE; the check compares against that exact
        // state.
        assertEquals(View.INVISIBLE, popup().findViewById(R.id.share_pop_view_del_linear).getVisibility());
        // saveUserBean makes the owner the current user again without a new login; a fresh details
        // screen is then opened so the popup is built for the owner.
        UserInfoUtil.saveUserBean(app(), owner);
        ForumDetailsActivity own = openPost(postId, "别人的帖子");
        own.findViewById(R.id.head_right).performClick();
        assertEquals(View.VISIBLE, popup().findViewById(R.id.share_pop_view_del_linear).getVisibility());
    }

    /** A reader taps a running advert (login first): the link opens and a reward is paid once; a second tap is refused. */
    @Test
    public void tapAdvertForReward() throws Exception {
        UserBean owner = login("13900000032");
        String postId = post(owner, unit(owner, "三十二中"), "有广告的帖子");
        // Buys an advert with a link for the owner's own post. Until the payment is marked paid
        // the advert does not run; buyAdvertSlot shows ad_status going from "0" to "1".
        api("/Post/buyPostAd", "token", owner.token, "post_id", postId, "pay_type", "1", "ad_price", "3",
                "ad_site", "http://files.example/seed/article-1.html");
        assertTrue(server.markPaid(postId));
        // With no user saved, the first tap on the advert runs as a logged-out reader.
        UserInfoUtil.clearUserBean(app());
        ForumDetailsActivity details = openPost(postId, "有广告的帖子");
        // After the advert bar is tapped, the advert picture must be visible before it can be
        // tapped.
        details.findViewById(R.id.adv_rela).performClick();
        ImageView ad = details.findViewById(R.id.forum_details_head_view_adv_img);
        assertEquals(View.VISIBLE, ad.getVisibility());
        ad.performClick();
        // Logged out, the tap only toasts no_login and starts LoginActivity; no page is opened and
        // no reward is paid.
        assertEquals(getString(R.string.no_login), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());

        UserBean reader = login("13900000132");
        // The same ImageView is tapped again, now with the reader logged in.
        ad.performClick();
        Intent page = shadowOf(details).getNextStartedActivity();
        assertEquals(OnlineEducationDetailsActivity1.class.getName(), page.getComponent().getClassName());
        assertEquals("http://files.example/seed/article-1.html", page.getStringExtra("url"));
        // The reward toast uses a custom view, so its text is read from the view's TextViews
        // rather than from getTextOfLatestToast.
        waitFor(() -> ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null);
        assertTrue(texts(ShadowToast.getLatestToast().getView()).contains("已奖励0.10元"));
        // The reward is written to money_log as the string "0.10" for the reader's uid.
        assertTrue(server.rows("money_log").stream().anyMatch(m -> reader.uid.equals(m.get("uid"))
                && "0.10".equals(m.get("money"))));

        // The reward toast is shown again from timer threads; waiting for them keeps it from
        // overwriting the refusal toast checked next.
        waitForRewardToastEnd();
        ad.performClick();
        waitFor(() -> "您已领取过该广告的奖励".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The owner buys an advert slot: picture, duration, upload, then the payment stays unpaid until markPaid. */
    @Test
    public void buyAdvertSlot() throws Exception {
        UserBean owner = login("13900000033");
        String postId = post(owner, unit(owner, "三十三中"), "要投放的帖子");
        ForumDetailsActivity details = openPost(postId, "要投放的帖子");
        TextView put = details.findViewById(R.id.forum_details_head_view_adv_put);
        // The advert-placement link is shown to the post's owner, who is the current user here.
        assertEquals(View.VISIBLE, put.getVisibility());
        put.performClick();
        PutInAdvertActivity putIn = next(details, PutInAdvertActivity.class);
        settle();
        // Storage permissions are granted before the add-image tap so the picker can start;
        // without them no picker request would be queued for pick().
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        putIn.findViewById(R.id.put_in_advert_activity_add_img).performClick();
        pick(putIn, image("advert.jpg"));
        ImageView preview = putIn.findViewById(R.id.put_in_advert_activity_add_img);
        // The chosen picture loads into the preview asynchronously; submitting before it appears
        // would submit without an image.
        waitFor(() -> preview.getDrawable() != null);
        putIn.findViewById(R.id.put_in_advert_activity_submit).performClick();
        View times = popup();
        // The duration is picked by its visible label, then confirmed with the popup's sure
        // button.
        tap(times, "24时长-金额20.00元");
        times.findViewById(R.id.adv_time_pop_view_sure).performClick();
        // The payment screen starts only after the picture upload finishes, so this polls for a
        // queued intent before next() takes it.
        waitFor(() -> shadowOf(putIn).peekNextStartedActivity() != null);
        SurePayActivity pay = next(putIn, SurePayActivity.class);
        // The payment screen shows the chosen option's amount, 20.00 for the 24-hour option.
        assertEquals("20.00", ((TextView) pay.findViewById(R.id.sure_pay_activity_pri)).getText().toString());
        pay.findViewById(R.id.sure_pay_activity_pay).performClick();
        waitFor(() -> server.rows("pay").stream().anyMatch(p -> postId.equals(p.get("obj_id"))));
        Map<String, Object> payment = one("pay", p -> postId.equals(p.get("obj_id")));
        assertEquals("20.00", payment.get("amount"));
        // The payment row stays "0" (unpaid) and the post's ad_status stays "0", so the advert is
        // not running yet.
        assertEquals("0", payment.get("status"));
        assertEquals("0", one("post", p -> postId.equals(p.get("id"))).get("ad_status"));
        String adImg = (String) payment.get("ad_img");
        // The uploaded picture's URL sits under the owner's uid and Post/Image path; the message
        // argument prints the URL if the check fails.
        assertTrue(adImg, adImg.startsWith("http://fs.example/" + owner.uid + "/Post/Image/"));
        // Reads the URL back to prove the file server actually holds non-empty bytes.
        try (InputStream in = new URL(adImg).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }

        // Once the payment is marked paid, the post's ad_status becomes "1" and it takes the same
        // ad_img the payment carried.
        assertTrue(server.markPaid(postId));
        Map<String, Object> paid = one("post", p -> postId.equals(p.get("id")));
        assertEquals("1", paid.get("ad_status"));
        assertEquals(adImg, paid.get("ad_img"));
    }

    /** Publish from the function popup: unit, type, title, one cover, a text and image paragraph. */
    @Test
    public void publishPostWithImages() throws Exception {
        UserBean owner = login("13900000034");
        unit(owner, "三十四中");
        MainActivity main = start(MainActivity.class, null);
        settle();
        // This main-screen button opens the function popup, whose release entry starts
        // ReleaseForumActivity.
        main.findViewById(R.id.main_activity_linear5).performClick();
        popup().findViewById(R.id.function_pop_view_release_forum_linear).performClick();
        ReleaseForumActivity release = next(main, ReleaseForumActivity.class);
        settle();

        release.findViewById(R.id.release_forum_activity_unit_linear).performClick();
        // The unit row starts SelectUnitActivity for a result with flag 3.
        ShadowActivity.IntentForResult forUnit = shadowOf(release).getNextStartedActivityForResult();
        assertEquals(3, forUnit.intent.getIntExtra("flag", 0));
        // The real SelectUnitActivity is started with the captured intent, so the unit comes from
        // its own list rather than a made-up result.
        SelectUnitActivity select = start(SelectUnitActivity.class, forUnit.intent);
        waitFor(() -> texts(select.getWindow().getDecorView()).contains("三十四中"));
        tap(select.getWindow().getDecorView(), "三十四中");
        assertTrue(select.isFinishing());
        // Hands the picker's result code and data back to the form, which the framework would
        // otherwise do when the picker closes.
        shadowOf(release).receiveResult(forUnit.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());

        release.findViewById(R.id.release_forum_activity_type1_linear).performClick();
        // The first item of the type dialog is chosen; the stored post_type is checked as "1"
        // below.
        ShadowDialog.getLatestDialog().findViewById(R.id.goods_type_dialog2_text1).performClick();
        ((EditText) release.findViewById(R.id.release_forum_activity_title)).setText("春天的诗会");
        ((ViewGroup) release.findViewById(R.id.mylayout)).getChildAt(0).performClick();
        // The first child of the cover strip opened the picker dialog; pick() chooses 相册 and
        // returns one cover.
        pick(release, image("cover.jpg"));
        settle();
        // The paragraph row is looked up only after settle, because the list builds its rows
        // during layout.
        View row = rowOf(release);
        ((EditText) row.findViewById(R.id.release_forum_activity_content)).setText("诗会在礼堂举行。");
        ((ViewGroup) row.findViewById(R.id.mylayout)).getChildAt(0).performClick();
        // A second pick, started from the paragraph's own image strip, attaches a picture to that
        // paragraph instead of to the cover.
        pick(release, image("paragraph.jpg"));
        settle();
        release.findViewById(R.id.release_forum_foot_view_submit).performClick();
        waitFor(release::isFinishing);
        assertEquals(getString(R.string.release_forum_success), ShadowToast.getTextOfLatestToast());

        Map<String, Object> p = one("post", x -> "春天的诗会".equals(x.get("name")));
        // The author owns the unit, so the post is stored already approved (check_status "1")
        // rather than waiting for audit.
        assertEquals("1", p.get("check_status"));
        assertEquals("1", p.get("post_type"));
        assertTrue((String) p.get("imgs"), ((String) p.get("imgs")).startsWith("http://fs.example/" + owner.uid + "/Post/Image/"));
        assertEquals("诗会在礼堂举行。", p.get("content"));
        String content = String.valueOf(p.get("content_v2"));
        // Paragraph pictures are stored under the uid's Goods path inside content_v2, while the
        // cover goes under Post/Image in imgs.
        assertTrue(content, content.contains("http://files.example/" + owner.uid + "/Goods/paragraph.jpg"));
    }

    /** With an advert picture and link the form asks for a duration, publishes, then goes to payment (unpaid); paid, the link stays. */
    @Test
    public void publishPostWithAdvertGoesToPayment() throws Exception {
        UserBean owner = login("13900000035");
        String unitId = unit(owner, "三十五中");
        ReleaseForumActivity release = start(ReleaseForumActivity.class, null);
        settle();
        // chooseUnit skips the picker screen and hands the form a result with code 200 directly.
        chooseUnit(release, unitId, "三十五中");
        ((EditText) release.findViewById(R.id.release_forum_activity_title)).setText("带广告的帖子");
        ((ViewGroup) release.findViewById(R.id.mylayout)).getChildAt(0).performClick();
        pick(release, image("cover2.jpg"));
        ((EditText) rowOf(release).findViewById(R.id.release_forum_activity_content)).setText("正文");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // This view is the form's advert-picture slot; granting storage permission first lets its
        // tap start the picker.
        release.findViewById(R.id.add_organization_activity_img).performClick();
        pick(release, image("ad2.jpg"));
        ImageView adPreview = release.findViewById(R.id.add_organization_activity_img);
        // Waits until the slot shows a decoded BitmapDrawable, i.e. the picked file has been
        // loaded into it.
        waitFor(() -> adPreview.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        settle();
        ((EditText) release.findViewById(R.id.release_forum_activity_url_edit)).setText("https://poetry.example/spring");
        release.findViewById(R.id.release_forum_foot_view_submit).performClick();
        // With an advert picture and link filled in, submit opens the duration popup instead of
        // publishing at once.
        View times = popup();
        times.findViewById(R.id.adv_time_pop_view_sure).performClick();
        // Pressing sure with no duration chosen only toasts choose_time and keeps the popup open
        // for the real choice.
        assertEquals(getString(R.string.choose_time), ShadowToast.getTextOfLatestToast());
        tap(times, "1时长-金额5.00元");
        times.findViewById(R.id.adv_time_pop_view_sure).performClick();
        waitFor(() -> shadowOf(release).peekNextStartedActivity() != null);
        SurePayActivity pay = next(release, SurePayActivity.class);
        // The form stays open behind the payment screen rather than finishing as a plain publish
        // does.
        assertFalse(release.isFinishing());
        assertEquals("5.00", ((TextView) pay.findViewById(R.id.sure_pay_activity_pri)).getText().toString());
        // The post is already stored with its advert picture before anything is paid.
        Map<String, Object> p = one("post", x -> "带广告的帖子".equals(x.get("name")));
        String postId = (String) p.get("id");
        assertTrue((String) p.get("ad_img"), ((String) p.get("ad_img")).startsWith("http://fs.example/" + owner.uid + "/Post/Image/"));
        pay.findViewById(R.id.sure_pay_activity_pay).performClick();
        waitFor(() -> server.rows("pay").stream().anyMatch(x -> postId.equals(x.get("obj_id"))));
        // The payment is pending ("0") until markPaid; after that the post's ad_status is "1" and
        // the link typed in the form is kept as ad_site.
        assertEquals("0", one("pay", x -> postId.equals(x.get("obj_id"))).get("status"));
        assertTrue(server.markPaid(postId));
        assertEquals("1", one("post", x -> postId.equals(x.get("id"))).get("ad_status"));
        assertEquals("https://poetry.example/spring", one("post", x -> postId.equals(x.get("id"))).get("ad_site"));
    }

    /** Form checks, in the form's order; each failing check toasts its own message and sends nothing. */
    @Test
    public void publishFormChecks() throws Exception {
        UserBean owner = login("13900000036");
        String unitId = unit(owner, "三十六中");
        ReleaseForumActivity release = start(ReleaseForumActivity.class, null);
        settle();
        View submit = release.findViewById(R.id.release_forum_foot_view_submit);
        // Each failing check toasts its message and stops, so fixing fields one at a time walks
        // the checks in order: unit, title, cover, cover count, content, title length.
        submit.performClick();
        assertEquals(getString(R.string.unit_org_null), ShadowToast.getTextOfLatestToast());
        chooseUnit(release, unitId, "三十六中");
        submit.performClick();
        assertEquals(getString(R.string.title_null), ShadowToast.getTextOfLatestToast());
        EditText title = release.findViewById(R.id.release_forum_activity_title);
        title.setText("标题");
        submit.performClick();
        assertEquals(getString(R.string.add_bm_img), ShadowToast.getTextOfLatestToast());
        ((ViewGroup) release.findViewById(R.id.mylayout)).getChildAt(0).performClick();
        // Two covers are refused with img_size_error; the check only passes after the next pick.
        pick(release, image("c1.jpg"), image("c2.jpg"));
        submit.performClick();
        assertEquals(getString(R.string.img_size_error), ShadowToast.getTextOfLatestToast());
        ViewGroup covers = release.findViewById(R.id.mylayout);
        // Picks again from the last cover slot; after that the cover count passes and the content
        // check is next.
        covers.getChildAt(covers.getChildCount() - 1).performClick();
        pick(release, image("c3.jpg"));
        submit.performClick();
        assertEquals(getString(R.string.release_content_null), ShadowToast.getTextOfLatestToast());
        ((EditText) rowOf(release).findViewById(R.id.release_forum_activity_content)).setText("正文");
        // This title is 31 characters (three runs of ten plus one), which trips title_length_error
        // once every earlier check passes.
        title.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一");
        submit.performClick();
        assertEquals(getString(R.string.title_length_error), ShadowToast.getTextOfLatestToast());
        settle();
        // settle lets any pending request finish; no post exists for the unit, so none of the
        // failed submits sent anything.
        assertTrue(server.rows("post").stream().noneMatch(p -> unitId.equals(p.get("unit_id"))));
    }

    /** Dead, started by its intent: the legacy form publishes an image post through addPost. */
    @Test
    public void legacyPublishImagePost() throws Exception {
        UserBean owner = login("13900000037");
        String unitId = unit(owner, "三十七中");
        // An organisation is created under the unit so the stored post can be checked for its
        // org_id.
        String orgId = api("/User/addOrg", "token", owner.token, "unit_id", unitId, "name", "诗社")
                .getJSONObject("data").getString("id");
        ReleaseForumActivity1 release = start(ReleaseForumActivity1.class, null);
        settle();
        release.findViewById(R.id.release_forum_activity_type1_linear).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.goods_type_dialog2_text2).performClick();
        release.findViewById(R.id.release_forum_activity_unit_linear).performClick();
        ShadowActivity.IntentForResult forUnit = shadowOf(release).getNextStartedActivityForResult();
        Intent chosen = new Intent().putExtra("unit_id", unitId).putExtra("unit_name", "三十七中")
                .putExtra("org_id", orgId).putExtra("org_name", "诗社");
        // The unit and organisation come back as the picker would return them, with result code
        // 200.
        shadowOf(release).receiveResult(forUnit.intent, 200, chosen);
        release.findViewById(R.id.release_forum_activity_type2_linear).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.goods_type_dialog3_text2).performClick();
        ((EditText) release.findViewById(R.id.release_forum_activity_title)).setText("社团活动");
        ((EditText) release.findViewById(R.id.release_forum_activity_content)).setText("本周六去植物园采风。");
        ((ViewGroup) release.findViewById(R.id.mylayout)).getChildAt(0).performClick();
        // This form's picker dialog is answered by hand, so pickResult is called without pick()'s
        // dialog step.
        ShadowDialog.getLatestDialog().findViewById(R.id.album).performClick();
        pickResult(release, image("legacy.jpg"));
        // This older form submits from the header's right button, not from a footer submit.
        release.findViewById(R.id.head_right).performClick();
        waitFor(release::isFinishing);
        assertEquals(getString(R.string.add_post_success), ShadowToast.getTextOfLatestToast());
        Map<String, Object> p = one("post", x -> "社团活动".equals(x.get("name")));
        assertEquals("2", p.get("content_type"));
        assertEquals("2", p.get("post_type"));
        assertEquals(orgId, p.get("org_id"));
        assertTrue((String) p.get("imgs"), ((String) p.get("imgs")).startsWith("http://fs.example/" + owner.uid + "/Post/Image/"));
    }

    /** The unit owner opens 审核信息 (red dot), opens the pending post and approves it. */
    @Test
    public void auditPendingPost() throws Exception {
        UserBean owner = login("13900000038");
        String unitId = unit(owner, "三十八中");
        UserBean author = login("13900000138");
        String postId = post(author, unitId, "请审核我的帖子");
        // The unit owner becomes the current user again, so the main screen shows the owner's
        // pending audit.
        UserInfoUtil.saveUserBean(app(), owner);
        MainActivity main = start(MainActivity.class, null);
        settle();
        main.findViewById(R.id.main_activity_linear5).performClick();
        View functions = popup();
        // The red dot on 审核信息 shows because a post in the owner's unit is waiting for audit.
        assertEquals(View.VISIBLE, functions.findViewById(R.id.function_pop_view_red).getVisibility());
        functions.findViewById(R.id.function_pop_view_form_linear).performClick();
        ForumAuditListActivity audit = next(main, ForumAuditListActivity.class);
        View list = audit.findViewById(R.id.forum_audit_list_activity_listView);
        waitFor(() -> texts(list).contains("请审核我的帖子"));
        tap(list, "请审核我的帖子");
        Intent open = shadowOf(audit).getNextStartedActivity();
        // Opening from the audit list passes flag 4, which the details screen uses to show its
        // audit bar.
        assertEquals(4, open.getIntExtra("flag", 0));
        ForumDetailsActivity details = start(ForumDetailsActivity.class, open);
        waitFor(() -> "请审核我的帖子".equals(((TextView) details.findViewById(R.id.forum_details_head_view_title)).getText().toString()));
        assertEquals(View.VISIBLE, details.findViewById(R.id.forum_details_activity_sh_linear).getVisibility());
        // Approves the post; the screen finishes with cz_success and the stored check_status
        // becomes "1".
        details.findViewById(R.id.forum_details_activity_sh_ty).performClick();
        waitFor(details::isFinishing);
        assertEquals(getString(R.string.cz_success), ShadowToast.getTextOfLatestToast());
        assertEquals("1", one("post", p -> postId.equals(p.get("id"))).get("check_status"));
        // After settle the audit list no longer holds the approved post.
        settle();
        assertFalse(texts(list).contains("请审核我的帖子"));
    }

    /** Gate: logged out, 审核信息 asks to log in instead of opening the list. */
    @Test
    public void auditListNeedsLogin() {
        // No user is saved, so opening 审核信息 is refused before any list request is made.
        UserInfoUtil.clearUserBean(app());
        MainActivity main = start(MainActivity.class, null);
        settle();
        main.findViewById(R.id.main_activity_linear5).performClick();
        popup().findViewById(R.id.function_pop_view_form_linear).performClick();
        assertEquals(getString(R.string.no_login), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** 过期信息 lists posts whose advert ran out; 我的投放 splits the owner's adverts into running and history. */
    @Test
    public void expiredInfoAndMyPlacements() throws Exception {
        UserBean owner = login("13900000039");
        String unitId = unit(owner, "三十九中");
        String running = post(owner, unitId, "正在投放的帖子");
        String expired = post(owner, unitId, "已过期的帖子");
        post(owner, unitId, "没有广告的帖子");
        // Two adverts are bought and paid with different ad_price values; a third post gets none,
        // so each list can be checked for what it leaves out.
        for (String[] buy : new String[][]{{running, "3"}, {expired, "0"}}) {
            api("/Post/buyPostAd", "token", owner.token, "post_id", buy[0], "pay_type", "1", "ad_price", buy[1]);
            assertTrue(server.markPaid(buy[0]));
        }
        // Moves the stored end of this advert into the past, so it counts as run out without
        // waiting for real time.
        expireAdvert(expired);
        MainActivity main = start(MainActivity.class, null);
        settle();
        main.findViewById(R.id.main_activity_linear5).performClick();
        popup().findViewById(R.id.function_pop_view_adv_linear).performClick();
        TimeoutForumListActivity timeout = next(main, TimeoutForumListActivity.class);
        View list = timeout.findViewById(R.id.enterprise_recruitment_list_activity_listView);
        // 过期信息 lists only the post whose advert ran out, not the running one nor the one that
        // never had an advert.
        waitFor(() -> texts(list).contains("已过期的帖子"));
        assertFalse(texts(list).contains("正在投放的帖子"));
        assertFalse(texts(list).contains("没有广告的帖子"));

        // The header's right button reads my_tf and opens 我的投放 for the same owner.
        assertEquals(getString(R.string.my_tf), ((TextView) timeout.findViewById(R.id.head_right_text)).getText().toString());
        timeout.findViewById(R.id.head_right).performClick();
        MyPutInActivity mine = next(timeout, MyPutInActivity.class);
        settle();
        ViewPager pager = mine.findViewById(R.id.my_collect_activity_viewpager);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
        // Page 0 of the pager holds running adverts and page 1 the history; each page's text is
        // read from its fragment's view.
        String now = texts(pages.getItem(0).getView());
        String history = texts(pages.getItem(1).getView());
        assertTrue(now, now.contains("正在投放的帖子") && !now.contains("已过期的帖子"));
        assertTrue(history, history.contains("已过期的帖子") && !history.contains("正在投放的帖子"));
        // Tapping the history tab's label moves the pager to index 1.
        tap(mine.getWindow().getDecorView(), "历史投放");
        assertEquals(1, pager.getCurrentItem());
    }

    /** Dead, hosted on its own: news tabs load articles by type; a grid item opens its page. */
    @Test
    public void readNewsArticles() {
        // The fragment is hosted in a plain FragmentActivity, so its own requests fill the tabs
        // without MainActivity.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        OnlineEducationFragment news = new OnlineEducationFragment();
        // commitNow attaches the fragment at once, so getView() is not null on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, news).commitNow();
        View root = news.getView();
        waitFor(() -> texts(root).contains("如何写好一首现代诗"));
        assertTrue(texts(root).contains("诗歌写作"));
        tap(root, "如何写好一首现代诗");
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(OnlineEducationDetailsActivity1.class.getName(), open.getComponent().getClassName());
        OnlineEducationDetailsActivity1 page = start(OnlineEducationDetailsActivity1.class, open);
        // The article page loads the URL carried by the grid item's intent into its WebView.
        assertEquals("http://files.example/seed/article-1.html",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.web_activity_webview)).getLastLoadedUrl());

        // Switching tabs loads articles of another type, replacing the first tab's items rather
        // than adding to them.
        root.findViewById(R.id.online_education_fragment_rela2).performClick();
        waitFor(() -> texts(root).contains("散文的结构"));
        assertFalse(texts(root).contains("如何写好一首现代诗"));
    }

    /** Unreached, started by its intent: the welfare form is sent and stored. */
    @Test
    public void applyForWelfare() throws Exception {
        UserBean user = login("13900000040");
        BenefitChitActivity form = start(BenefitChitActivity.class, null);
        // All fields are filled first; fillWelfare sets the two picker-driven fields through their
        // dialogs.
        fillWelfare(form);
        form.findViewById(R.id.benefit_chit_activity_submit).performClick();
        waitFor(form::isFinishing);
        assertEquals(getString(R.string.submit_apply_success), ShadowToast.getTextOfLatestToast());
        Map<String, Object> w = one("welfare", x -> user.uid.equals(x.get("uid")));
        assertEquals("王小明", w.get("real_name"));
        // The stored city is the text the region dialog wrote into the address field.
        assertEquals(((TextView) form.findViewById(R.id.benefit_chit_activity_addr)).getText().toString(), w.get("city"));
        // The sex dialog's item with id camera is the one fillWelfare picks; it is stored as "1".
        assertEquals("1", w.get("sex"));
        assertEquals("wx_wang", w.get("wechat"));
    }

    /** Form checks: the first empty field (in form order) is named in a toast and nothing is sent. */
    @Test
    public void welfareFormChecks() throws Exception {
        UserBean user = login("13900000041");
        BenefitChitActivity form = start(BenefitChitActivity.class, null);
        fillWelfare(form);
        int[][] fields = {
                {R.id.benefit_chit_activity_apply_name, R.string.apply_name_null},
                {R.id.benefit_chit_activity_sfz, R.string.sfz_null},
                {R.id.benefit_chit_activity_addr, R.string.addr_null},
                {R.id.benefit_chit_activity_addr1, R.string.addr1_null},
                {R.id.benefit_chit_activity_age, R.string.age_null},
                {R.id.benefit_chit_activity_sex, R.string.sex_null},
                {R.id.benefit_chit_activity_phone, R.string.phone_null1},
                {R.id.benefit_chit_activity_wxh, R.string.wxh_null},
                {R.id.benefit_chit_activity_money, R.string.money_null1},
                {R.id.benefit_chit_activity_content, R.string.ms_null}};
        // Each pass blanks one field while all others stay filled, so the toast must name exactly
        // that field; the old text is then restored for the next pass.
        for (int[] f : fields) {
            TextView field = form.findViewById(f[0]);
            // The text is copied to a String before clearing, because setText("") would change the
            // Editable that getText() returns.
            CharSequence kept = field.getText().toString();
            field.setText("");
            form.findViewById(R.id.benefit_chit_activity_submit).performClick();
            assertEquals(getString(f[1]), ShadowToast.getTextOfLatestToast());
            field.setText(kept);
        }
        settle();
        // No welfare row exists for this user and the form is still open, so none of the ten
        // submits was sent.
        assertTrue(server.rows("welfare").stream().noneMatch(w -> user.uid.equals(w.get("uid"))));
        assertFalse(form.isFinishing());
    }

    // ---- helpers ----

    private static String getString(int id) {
        // Reads a string resource through the application context from the harness.
        return app().getString(id);
    }

    private static String unit(UserBean owner, String name) throws Exception {
        // Creates a unit owned by the given user with fixed category and address and returns its
        // id from data.id.
        return api("/User/addUnit", "token", owner.token, "cate_id", "1", "name", name, "address", "北京市海淀区")
                .getJSONObject("data").getString("id");
    }

    private static String post(UserBean author, String unitId, String title) throws Exception {
        // Creates a post with a single text paragraph, the title followed by 的正文, with no
        // pictures, and returns data.post_id.
        return api("/Post/addPostV2", "token", author.token, "unit_id", unitId, "name", title,
                "content_v2", "[{\"text\":\"" + title + "的正文\",\"imgs\":[]}]").getJSONObject("data").getString("post_id");
    }

    private static Map<String, Object> one(String entity, Predicate<Map<String, Object>> p) {
        // Returns the first stored row that matches; if none does, the error lists every row of
        // that entity so the failure shows what the store holds.
        return server.rows(entity).stream().filter(p).findFirst()
                .orElseThrow(() -> new AssertionError("no matching " + entity + " in " + server.rows(entity)));
    }

    private static ForumDetailsActivity openPost(String postId, String title) {
        // The details screen loads the post from its post_id extra; waiting for the title then
        // settling ensures the rest of the header is bound before tests tap it.
        ForumDetailsActivity details = start(ForumDetailsActivity.class,
                new Intent(app(), ForumDetailsActivity.class).putExtra("post_id", postId));
        TextView titleText = details.findViewById(R.id.forum_details_head_view_title);
        waitFor(() -> title.equals(titleText.getText().toString()));
        settle();
        return details;
    }

    private static View popup() {
        // Settles first so a popup whose show was posted to the looper is really showing; the
        // window returned is the app's latest one, whichever screen opened it.
        settle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** A small real picture in the app's cache, as a gallery pick would return. */
    private static String image(String name) throws Exception {
        // A 90 by 30 solid-colour bitmap saved as JPEG at quality 90 in the cache dir gives the
        // picker a real, decodable file.
        Bitmap bitmap = Bitmap.createBitmap(90, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        File file = new File(app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    /** Chooses 相册 in the picker dialog just shown, then returns the pictures from the selector. */
    private static void pick(Activity activity, String... paths) {
        // The album item is clicked only when the latest dialog is showing and holds one, so
        // screens that start the picker without a dialog still work.
        Dialog chooser = ShadowDialog.getLatestDialog();
        if (chooser != null && chooser.isShowing() && chooser.findViewById(R.id.album) != null) {
            chooser.findViewById(R.id.album).performClick();
        }
        pickResult(activity, paths);
    }

    /** The result MultiImageSelectorActivity gives for the request the activity just started. */
    private static void pickResult(Activity activity, String... paths) {
        // Reads the request the activity queued last; it must target the multi-image selector, or
        // the answer would go to the wrong request.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("no picker was started", request);
        assertEquals("me.nereo.multi_image_selector.MultiImageSelectorActivity", request.intent.getComponent().getClassName());
        // The paths come back under select_result with RESULT_OK, in the order they were passed.
        Intent data = new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(paths)));
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
        // Clears started intents left after the answer, so the next next() call sees only screens
        // started afterwards.
        drainStarted(activity);
        settle();
    }

    /** Forgets the screens started so far (pickers answered here), so next() sees what comes after. */
    private static void drainStarted(Activity activity) {
        // Each call pops one queued intent; the loop ends once the queue is empty, so the body
        // does nothing.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            continue;
        }
    }

    /** The unit chosen in SelectUnitActivity(flag 3) as it returns it (result 200). */
    private static void chooseUnit(ReleaseForumActivity release, String unitId, String name) {
        // The unit row queues the picker request; answering it with result 200 and empty org
        // fields stands for choosing a unit without an organisation.
        release.findViewById(R.id.release_forum_activity_unit_linear).performClick();
        ShadowActivity.IntentForResult request = shadowOf(release).getNextStartedActivityForResult();
        shadowOf(release).receiveResult(request.intent, 200, new Intent().putExtra("unit_id", unitId)
                .putExtra("unit_name", name).putExtra("org_id", "").putExtra("org_name", ""));
        drainStarted(release);
    }

    /** The first paragraph row of the publish form's list. */
    private static View rowOf(ReleaseForumActivity release) {
        // Settles first so the list has built its rows; the row is then found from the content
        // field.
        settle();
        View list = release.findViewById(R.id.release_forum_activity_listView);
        View edit = find(list, v -> v.getId() == R.id.release_forum_activity_content);
        assertNotNull("no paragraph row shown", edit);
        View row = edit;
        // Climbs from the content field to the list's direct child, which is the whole row that
        // holds that field.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        return row;
    }

    private static View find(View root, Predicate<View> p) {
        // Depth-first, parent before children; the first match in that order wins, and null means
        // nothing in the tree matched.
        if (p.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = find(g.getChildAt(i), p);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Taps the text as a user would: the nearest clickable view holding it gets the click. */
    private static void tap(View root, String text) {
        // Only visible TextViews whose text equals the label exactly are considered; the failure
        // message prints all texts under root.
        View v = find(root, x -> x.getVisibility() == View.VISIBLE && x instanceof TextView
                && text.equals(((TextView) x).getText().toString()));
        assertNotNull("not shown: " + text + " in " + texts(root), v);
        // Climbs parents until a view with a click listener is found, so a label inside a list
        // item or option clicks the item itself.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        settle();
    }

    private static void fillWelfare(BenefitChitActivity form) {
        ((EditText) form.findViewById(R.id.benefit_chit_activity_apply_name)).setText("王小明");
        ((EditText) form.findViewById(R.id.benefit_chit_activity_sfz)).setText("110101200001011234");
        // The address field is filled only by its region dialog; tapping 确定 accepts whatever
        // region that dialog shows.
        form.findViewById(R.id.benefit_chit_activity_addr_linear).performClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        ((EditText) form.findViewById(R.id.benefit_chit_activity_addr1)).setText("中关村大街1号");
        ((EditText) form.findViewById(R.id.benefit_chit_activity_age)).setText("12");
        form.findViewById(R.id.benefit_chit_activity_sex_linear).performClick();
        // The sex dialog reuses the camera item id; this item is the one applyForWelfare expects
        // stored as "1".
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        ((EditText) form.findViewById(R.id.benefit_chit_activity_phone)).setText("13900000000");
        ((EditText) form.findViewById(R.id.benefit_chit_activity_wxh)).setText("wx_wang");
        ((EditText) form.findViewById(R.id.benefit_chit_activity_money)).setText("学费");
        ((EditText) form.findViewById(R.id.benefit_chit_activity_content)).setText("家庭困难，申请助学。");
        // Confirms the region dialog really wrote the address, or later checks on addr would
        // compare empty text.
        assertTrue(((TextView) form.findViewById(R.id.benefit_chit_activity_addr)).getText().length() > 0);
    }

    /** Lets the store's clock pass the advert's end: the slot bought for an hour has run out. */
    private static void expireAdvert(String postId) throws Exception {
        // Reaches through the server's private api and db fields to get the live post row, since
        // no API call changes an advert's end.
        Field apiField = BackendServer.class.getDeclaredField("api");
        apiField.setAccessible(true);
        Object api = apiField.get(server);
        Field dbField = api.getClass().getDeclaredField("db");
        dbField.setAccessible(true);
        Object db = dbField.get(api);
        Method get = db.getClass().getDeclaredMethod("get", String.class, Object.class);
        get.setAccessible(true);
        // Holds api's monitor while editing, so code that also locks it does not run in the middle
        // of the edit.
        synchronized (api) {
            @SuppressWarnings("unchecked")
            Map<String, Object> row = (Map<String, Object>) get.invoke(db, "post", postId);
            // ad_end is stored as epoch seconds; for a clock of 5,000,000 ms this writes "4940",
            // one minute before now.
            row.put("ad_end", String.valueOf(System.currentTimeMillis() / 1000 - 60));
        }
    }

    /** The reward toast repeats on timer threads for 10 s; waits for them so later toasts are seen alone. */
    private static void waitForRewardToastEnd() throws InterruptedException {
        // java.util.Timer threads are named Timer- by default; each is joined for up to 15 s,
        // longer than the 10 s the reward toast repeats.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("Timer-")) {
                t.join(15000);
            }
        }
    }
}
