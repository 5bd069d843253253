/*
 * Robolectric tests that drive the recruitment screens end to end. Accounts, units, jobs and
 * resumes are seeded through the api helpers below; screens are then started or reached by clicks,
 * and each outcome is checked both in the views and in the rows the test server holds. Moving
 * between screens goes through open, which takes the intent the previous activity started. When a
 * screen was started for a result, the test first peeks that request, then opens the child, and
 * finally hands the child's result code and intent back with receiveResult. The signed-in account
 * is switched between steps with login, saveUserBean and clearUserBean, so which account owns a
 * job or resume decides what each screen offers.
 */
package com.cyderen.literaryEducationApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.cyderen.literaryEducationApp.activity.AddAndEditResumeActivity;
import com.cyderen.literaryEducationApp.activity.BaseInfoActivity;
import com.cyderen.literaryEducationApp.activity.ContactWayActivity;
import com.cyderen.literaryEducationApp.activity.EditWorkHistoryActivity;
import com.cyderen.literaryEducationApp.activity.EnterpriseRecruitmentDetailsActivity;
import com.cyderen.literaryEducationApp.activity.EnterpriseRecruitmentListActivity;
import com.cyderen.literaryEducationApp.activity.LoginActivity;
import com.cyderen.literaryEducationApp.activity.MainActivity;
import com.cyderen.literaryEducationApp.activity.MaxImageActivity;
import com.cyderen.literaryEducationApp.activity.MyReleaseActivity;
import com.cyderen.literaryEducationApp.activity.MyResumeListActivity;
import com.cyderen.literaryEducationApp.activity.RecruitmentCenterActivity;
import com.cyderen.literaryEducationApp.activity.RecruitmentListActivity;
import com.cyderen.literaryEducationApp.activity.RecruitmentResumeListActivity;
import com.cyderen.literaryEducationApp.activity.ReleaseRecruitmentActivity;
import com.cyderen.literaryEducationApp.activity.SelectUnitActivity;
import com.cyderen.literaryEducationApp.activity.TalentMarketActivity;
import com.cyderen.literaryEducationApp.activity.WorkHistoryListActivity;
import com.cyderen.literaryEducationApp.bean.UserBean;
import com.cyderen.literaryEducationApp.receiver.MyJPushReceiver;
import com.cyderen.literaryEducationApp.util.UserInfoUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Job posts, applications, the talent market and resumes. */
public class RecruitmentJobsTest extends AppHarness {

    /** 招聘中心 → 企业招聘 lists the jobs near the user's location, narrowed by the position and area pickers. */
    @Test
    public void browseJobsByLocationAndFilters() throws Exception {
        // One account posts three jobs: two in different Shenzhen districts with different
        // positions, and one in Beijing. The user is then cleared, so the list below is browsed
        // logged out. The Beijing id is kept to check which job the details screen opens.
        UserBean poster = login("13820000001");
        String unit = addUnit(poster, "育才中学");
        addJob(poster, unit, "101", "广东省", "深圳市", "南山区");
        addJob(poster, unit, "201", "广东省", "深圳市", "福田区");
        String beijing = addJob(poster, unit, "101", "北京市", "北京市", "海淀区");
        UserInfoUtil.clearUserBean(app());

        // Reaches the center as a user would: the main screen's linear5 view raises a popup
        // window, and that popup's zp entry starts the center activity, which open then takes from
        // main's started intents.
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.main_activity_linear5).performClick();
        shadowOf((Application) app()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.function_pop_view_zp_linear).performClick();
        RecruitmentCenterActivity center = open(main, RecruitmentCenterActivity.class);
        settle();
        center.findViewById(R.id.recruitment_center_activity_text1).performClick();
        EnterpriseRecruitmentListActivity list = open(center, EnterpriseRecruitmentListActivity.class);
        settle();
        // Without a location fix every job is listed.
        waitFor(() -> texts(root(list)).contains("海淀区"));
        // The fix comes to the listener the screen registers (no location service here).
        AMapLocation fix = new AMapLocation("");
        // Only province and city are set on the location, and the list is expected to narrow on
        // these two fields.
        fix.setProvince("广东省");
        fix.setCity("深圳市");
        // Calling the screen's callback directly delivers the location on the test thread.
        // Afterwards the Haidian job in Beijing must drop out while both Shenzhen districts stay
        // listed.
        list.getLocationSuccess(fix);
        waitFor(() -> !texts(root(list)).contains("海淀区"));
        String shown = texts(root(list));
        // The whole listed text is the assertion message, so a failure shows what the list
        // actually held.
        assertTrue(shown, shown.contains("南山区") && shown.contains("福田区") && !shown.contains("海淀区"));

        // The position filter narrows further within Shenzhen. After wheel entries 1 and 0 are
        // picked, the 201 job (shown as 文字编辑) disappears and the 101 job in 南山区 remains.
        list.findViewById(R.id.enterprise_recruitment_list_activity_position).performClick();
        pick(1, 0); // 教育培训 / 语文教师
        waitFor(() -> !texts(root(list)).contains("文字编辑"));
        assertTrue(texts(root(list)).contains("南山区"));
        // Picking an area overrides the location from the callback. The Beijing job shares
        // position 101, so it passes the position filter that is still set, while the Nanshan job
        // goes.
        list.findViewById(R.id.enterprise_recruitment_list_activity_area).performClick();
        pick(1, 0, 3); // 北京市 / 北京市 / 海淀区
        waitFor(() -> texts(root(list)).contains("海淀区"));
        assertFalse(texts(root(list)).contains("南山区"));
        // Tapping the row opens the details screen. Its id extra must be the Beijing job's id, and
        // the address line joins province, city and region with hyphens.
        clickText(root(list), "海淀区");
        EnterpriseRecruitmentDetailsActivity details = open(list, EnterpriseRecruitmentDetailsActivity.class);
        assertEquals(beijing, details.getIntent().getStringExtra("id"));
        waitFor(() -> text(details, R.id.enterprise_recruitment_details_activity_addr1).equals("北京市-北京市-海淀区"));

        // The banner shows the recruit_imgs setting and opens the image viewer.
        clickFirst(list.findViewById(R.id.home_fragment_head_view_pager), R.id.view_pager_item_image);
        // The banner tap is taken from the list's started intents. The viewer gets the images as a
        // serializable extra named list, and this test expects two of them.
        Intent viewer = shadowOf(list).getNextStartedActivity();
        assertEquals(MaxImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(2, ((List<?>) viewer.getSerializableExtra("list")).size());
    }

    /** A job's details; collect it, share it, report it; its poster deletes it. */
    @Test
    public void viewCollectShareReportAndDeleteJob() throws Exception {
        // Poster and viewer are different accounts, so the details screen offers a visitor's
        // actions: collect, share without delete, and report.
        UserBean poster = login("13820000002");
        String job = addJob(poster, addUnit(poster, "文苑出版社"), "201", "江苏省", "南京市", "鼓楼区");
        login("13820000003");
        EnterpriseRecruitmentDetailsActivity details = openJob(job);
        String shown = texts(root(details));
        assertTrue(shown, shown.contains("文字编辑") && shown.contains("文苑出版社") && shown.contains("江苏省-南京市-鼓楼区"));

        // A successful collect flips the button text to 取消收藏 and leaves exactly one collect row of
        // type 5 pointing at this job.
        details.findViewById(R.id.enterprise_recruitment_details_activity_collect_linear).performClick();
        waitFor(() -> app().getString(R.string.collect_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("取消收藏", text(details, R.id.enterprise_recruitment_details_activity_collect_text));
        assertEquals(1, rels("collect", "5", job));

        details.findViewById(R.id.enterprise_recruitment_details_activity_share_linear).performClick();
        // For a visitor the popup keeps the delete entry INVISIBLE. The first share target then
        // toasts a text containing 未安装. String.valueOf turns a null toast text into "null", so
        // waiting before any toast has appeared cannot throw.
        View popup = latestPopup();
        assertEquals(View.INVISIBLE, popup.findViewById(R.id.share_pop_view_del_linear).getVisibility());
        popup.findViewById(R.id.share_pop_view_linear1).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("未安装"));

        // Reporting is two popups deep: the share popup's jb entry opens a second popup, and its
        // text4 entry sends the report. The stored rel row of kind report and type 4 carries that
        // option's label, 广告骚扰, as its content.
        details.findViewById(R.id.enterprise_recruitment_details_activity_share_linear).performClick();
        latestPopup().findViewById(R.id.share_pop_view_jb_linear).performClick();
        latestPopup().findViewById(R.id.onther_info_pop_view2_text4).performClick();
        waitFor(() -> rels("report", "4", job) == 1);
        assertEquals("广告骚扰", last(server.rows("rel")).get("content"));

        // Saving the poster's bean back makes the next details screen the poster's own, so the
        // delete entry is VISIBLE. Confirming in the delete popup finishes the screen with
        // del_success and removes the job row.
        UserInfoUtil.saveUserBean(app(), poster);
        EnterpriseRecruitmentDetailsActivity own = openJob(job);
        own.findViewById(R.id.enterprise_recruitment_details_activity_share_linear).performClick();
        View ownPopup = latestPopup();
        assertEquals(View.VISIBLE, ownPopup.findViewById(R.id.share_pop_view_del_linear).getVisibility());
        ownPopup.findViewById(R.id.share_pop_view_del_linear).performClick();
        latestPopup().findViewById(R.id.del_pop_view_sure).performClick();
        waitFor(own::isFinishing);
        assertEquals(app().getString(R.string.del_success), ShadowToast.getTextOfLatestToast());
        assertTrue(server.rows("job").stream().noneMatch(r -> job.equals(r.get("id"))));
    }

    /** Gate: collecting or applying while logged out opens the login screen. */
    @Test
    public void collectAndApplyNeedLogin() throws Exception {
        // The job is seeded while logged in, then the user is cleared, so both buttons on the
        // details screen meet the login gate.
        UserBean poster = login("13820000004");
        String job = addJob(poster, addUnit(poster, "少年宫"), "102", "浙江省", "杭州市", "西湖区");
        UserInfoUtil.clearUserBean(app());
        EnterpriseRecruitmentDetailsActivity details = openJob(job);
        // Each gated tap toasts no_login and starts LoginActivity. getNextStartedActivity removes
        // each intent it returns, so the second assert sees the apply tap's intent and not the
        // collect tap's.
        details.findViewById(R.id.enterprise_recruitment_details_activity_collect_linear).performClick();
        assertEquals(app().getString(R.string.no_login), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        details.findViewById(R.id.enterprise_recruitment_details_activity_apply).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        // settle lets any pending request finish before the test checks that no collect row was
        // written.
        settle();
        assertEquals(0, rels("collect", "5", job));
    }

    /** Apply with one of my resumes picked from my list; the button turns to 已申请, also on reopening. */
    @Test
    public void applyWithMyResume() throws Exception {
        // The seeker has two resumes. One has an empty phone, which the list must refuse to send;
        // the other has a phone, and the application row must carry its id.
        UserBean poster = login("13820000005");
        String job = addJob(poster, addUnit(poster, "书法协会"), "301", "四川省", "成都市", "武侯区");
        UserBean seeker = login("13820000006");
        addResume(seeker, "没有联系方式", "");
        String resume = addResume(seeker, "赵六", "13820000006");
        EnterpriseRecruitmentDetailsActivity details = openJob(job);
        details.findViewById(R.id.enterprise_recruitment_details_activity_apply).performClick();
        // The request is peeked before open removes it, because receiveResult needs the exact
        // intent the details screen started for its result.
        Intent request = shadowOf(details).peekNextStartedActivityForResult().intent;
        MyResumeListActivity mine = open(details, MyResumeListActivity.class);
        // Gives the list a calling activity, as a launch for a result would have. Tapping a usable
        // resume is then expected to finish the list.
        shadowOf(mine).setCallingActivity(details.getComponentName());
        waitFor(() -> texts(root(mine)).contains("赵六"));
        // Tapping the contactless resume must leave the list open; tapping 赵六 finishes it with a
        // result.
        clickText(root(mine), "没有联系方式"); // a resume without any contact can't be sent
        assertFalse(mine.isFinishing());
        clickText(root(mine), "赵六");
        assertTrue(mine.isFinishing());
        // Handing the list's result back makes the details screen apply. On td_success the button
        // reads have_apply and is disabled, and the same state is shown when the job is reopened.
        shadowOf(details).receiveResult(request, shadowOf(mine).getResultCode(), shadowOf(mine).getResultIntent());
        waitFor(() -> app().getString(R.string.td_success).equals(ShadowToast.getTextOfLatestToast()));
        View apply = details.findViewById(R.id.enterprise_recruitment_details_activity_apply);
        assertEquals(app().getString(R.string.have_apply), ((TextView) apply).getText().toString());
        assertFalse(apply.isEnabled());
        // The newest apply row links this job with the 赵六 resume's id.
        Map<String, Object> row = last(server.rows("apply"));
        assertEquals(job, row.get("job_id"));
        assertEquals(resume, row.get("resume_id"));
        assertFalse(openJob(job).findViewById(R.id.enterprise_recruitment_details_activity_apply).isEnabled());

        // The server refuses an application to one's own job.
        UserInfoUtil.saveUserBean(app(), poster);
        // The poster gets a resume of their own. The result is handed straight to a fresh details
        // screen without going through the list. The server's refusal toast must leave the apply
        // button enabled.
        String own = addResume(poster, "发布者", "13820000005");
        EnterpriseRecruitmentDetailsActivity ownJob = openJob(job);
        shadowOf(ownJob).receiveResult(new Intent(app(), MyResumeListActivity.class), 200, new Intent().putExtra("id", own));
        waitFor(() -> "不能投递自己发布的职位".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ownJob.findViewById(R.id.enterprise_recruitment_details_activity_apply).isEnabled());
    }

    /** 发布 → the form with its pickers and a unit of mine → the job is stored and the list reloads. */
    @Test
    public void postJobWithPickers() throws Exception {
        // The poster already owns one unit, so the unit chooser has an entry to pick.
        UserBean poster = login("13820000007");
        addUnit(poster, "星星文学社");
        RecruitmentCenterActivity center = start(RecruitmentCenterActivity.class, null);
        settle();
        center.findViewById(R.id.recruitment_center_activity_text1).performClick();
        EnterpriseRecruitmentListActivity list = open(center, EnterpriseRecruitmentListActivity.class);
        settle();
        list.findViewById(R.id.enterprise_recruitment_list_activity_release).performClick();
        ReleaseRecruitmentActivity form = open(list, ReleaseRecruitmentActivity.class);
        settle();
        // Each picker fills its own text view. The joined assert below checks the labels shown,
        // and the stored row then checks the ids sent for them.
        pickUnit(form, "星星文学社");
        form.findViewById(R.id.release_recruitment_activity_position_linear).performClick();
        pick(0, 1); // 教育培训 / 写作指导
        form.findViewById(R.id.release_recruitment_activity_experience_linear).performClick();
        pick(2); // 1-3年
        form.findViewById(R.id.release_recruitment_activity_xl_linear).performClick();
        pick(2); // 本科
        form.findViewById(R.id.release_recruitment_activity_salary_linear).performClick();
        pick(3); // 5-8千
        form.findViewById(R.id.release_recruitment_activity_area_linear).performClick();
        pick(2, 1, 1); // 广东省 深圳市 南山区
        assertEquals("写作指导 1-3年 本科 5-8千 广东省 深圳市 南山区", text(form, R.id.release_recruitment_activity_position) + " "
                + text(form, R.id.release_recruitment_activity_experience) + " " + text(form, R.id.release_recruitment_activity_xl)
                + " " + text(form, R.id.release_recruitment_activity_salary) + " " + text(form, R.id.release_recruitment_activity_area));
        ((EditText) form.findViewById(R.id.release_recruitment_activity_addr)).setText("科技园8号");
        ((EditText) form.findViewById(R.id.release_recruitment_activity_content)).setText("指导中学生写作");
        // head_right sends the form. The screen finishes with release_success, and the newest job
        // row belongs to the poster.
        form.findViewById(R.id.head_right).performClick();
        waitFor(form::isFinishing);
        assertEquals(app().getString(R.string.release_success), ShadowToast.getTextOfLatestToast());
        Map<String, Object> job = last(server.rows("job"));
        assertEquals(poster.uid, job.get("uid"));
        // The stored ids follow the wheel indexes. Experience index 2, degree index 2 and salary
        // index 3 become 3, 3 and 4, each one above its index, and the position picks (0, 1)
        // become 102. The area and address are stored as text.
        assertEquals("102 3 3 4 广东省 深圳市 南山区 科技园8号", job.get("position_id") + " " + job.get("experience_id") + " "
                + job.get("degree_id") + " " + job.get("salary_id") + " " + job.get("province") + " " + job.get("city") + " "
                + job.get("region") + " " + job.get("address"));
        // The list that started the form reloads after the post, so the new job's position title
        // shows up there.
        waitFor(() -> texts(root(list)).contains("写作指导"));
    }

    /** Checks: the gate, then each empty field of the form toasts its own message in screen order. */
    @Test
    public void postJobChecksEachField() throws Exception {
        // Logged out, both the release button and head_right hit the login gate: the first toasts
        // no_login and the second only starts LoginActivity.
        EnterpriseRecruitmentListActivity list = start(EnterpriseRecruitmentListActivity.class, null);
        list.findViewById(R.id.enterprise_recruitment_list_activity_release).performClick();
        assertEquals(app().getString(R.string.no_login), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        list.findViewById(R.id.head_right).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        UserBean poster = login("13820000008");
        addUnit(poster, "青年书画院");
        // The job count taken here must be unchanged at the end, since every send below is
        // refused.
        int jobs = server.rows("job").size();
        ReleaseRecruitmentActivity form = start(ReleaseRecruitmentActivity.class, null);
        settle();
        // Send is pressed again after each field is filled. Each press must toast the message for
        // the next empty field, so the order of the asserts mirrors the order in which the form
        // checks its fields.
        View send = form.findViewById(R.id.head_right);
        send.performClick();
        assertEquals(app().getString(R.string.unit_org_null), ShadowToast.getTextOfLatestToast());
        pickUnit(form, "青年书画院");
        send.performClick();
        assertEquals(app().getString(R.string.post_null), ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.release_recruitment_activity_position_linear).performClick();
        // pick waits for the picker dialog to appear, which covers the position list being fetched
        // before its wheels exist.
        pick(2, 0); // fetched from the server first
        send.performClick();
        assertEquals(app().getString(R.string.experience_null), ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.release_recruitment_activity_experience_linear).performClick();
        pick(1);
        send.performClick();
        assertEquals(app().getString(R.string.degree_null), ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.release_recruitment_activity_xl_linear).performClick();
        pick(1);
        send.performClick();
        assertEquals(app().getString(R.string.salary_null), ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.release_recruitment_activity_salary_linear).performClick();
        pick(1);
        send.performClick();
        assertEquals(app().getString(R.string.area_null), ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.release_recruitment_activity_area_linear).performClick();
        pick(0, 0, 0);
        send.performClick();
        assertEquals(app().getString(R.string.address_null), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.release_recruitment_activity_addr)).setText("一号");
        send.performClick();
        assertEquals(app().getString(R.string.content_null1), ShadowToast.getTextOfLatestToast());
        // settle drains any pending request before the job count is compared.
        settle();
        assertEquals(jobs, server.rows("job").size());
    }

    /** My posts with applicants → who applied → their resume (view only); 我的发布 → 招聘 deletes a post. */
    @Test
    public void myJobPostsApplicantsAndDelete() throws Exception {
        // One poster posts two jobs. Only the 301 job gets an application, sent straight through
        // the API by the seeker.
        UserBean poster = login("13820000009");
        String unit = addUnit(poster, "晨光小学");
        String applied = addJob(poster, unit, "301", "上海市", "上海市", "徐汇区");
        String other = addJob(poster, unit, "202", "上海市", "上海市", "静安区");
        UserBean seeker = login("13820000010");
        String resume = addResume(seeker, "孙七", "13820000010");
        api("/Job/applyJob", "token", seeker.token, "job_id", applied, "resume_id", resume);
        // Back as the poster, head_right on the job list opens the poster's jobs that have
        // applicants. The unapplied 202 job, whose title 校对 must not appear, is left out.
        UserInfoUtil.saveUserBean(app(), poster);

        EnterpriseRecruitmentListActivity list = start(EnterpriseRecruitmentListActivity.class, null);
        list.findViewById(R.id.head_right).performClick();
        RecruitmentListActivity mine = open(list, RecruitmentListActivity.class);
        waitFor(() -> texts(root(mine)).contains("新媒体运营"));
        assertFalse(texts(root(mine)).contains("校对")); // no one applied to it
        // The path runs from the job to its applicants, then from 孙七 to that resume in view mode.
        // The contact phone is shown and the base-info edit control is GONE.
        clickText(root(mine), "新媒体运营");
        RecruitmentResumeListActivity applicants = open(mine, RecruitmentResumeListActivity.class);
        waitFor(() -> texts(root(applicants)).contains("孙七"));
        clickText(root(applicants), "孙七");
        AddAndEditResumeActivity resumeView = open(applicants, AddAndEditResumeActivity.class);
        waitFor(() -> text(resumeView, R.id.add_and_edit_resume_activity_name).equals("孙七"));
        assertEquals("13820000010", text(resumeView, R.id.add_and_edit_resume_activity_lx_phone));
        assertEquals(View.GONE, resumeView.findViewById(R.id.add_and_edit_resume_activity_edit_base_info).getVisibility());

        // On my posts, the 招聘 tab lists the poster's jobs. A long press raises a dialog whose
        // album-id button confirms deletion; the 静安区 job then leaves both the list and the server.
        MyReleaseActivity release = start(MyReleaseActivity.class, null);
        clickText(root(release), "招聘");
        waitFor(() -> texts(root(release)).contains("静安区"));
        longClickText(root(release), "静安区");
        ShadowDialog.getLatestDialog().findViewById(R.id.album).performClick();
        waitFor(() -> app().getString(R.string.del_success).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(texts(root(release)).contains("静安区"));
        assertTrue(server.rows("job").stream().noneMatch(r -> other.equals(r.get("id"))));
    }

    /** 人才市场 lists public resumes, narrowed by experience; a resume opens and is collected (login gate first). */
    @Test
    public void talentMarketFilterAndCollectResume() throws Exception {
        // One seeker owns three resumes: 周八 with experience_id 3, 吴九 with experience_id 5, and one
        // with is_public -1 that the market must hide. Logged out, the market still lists the two
        // public ones.
        UserBean seeker = login("13820000011");
        String resume = addResume(seeker, "周八", "13820000011");
        api("/Job/addResume", "token", seeker.token, "realname", "吴九", "phone", "13820000011", "experience_id", "5",
                "is_public", "1");
        api("/Job/addResume", "token", seeker.token, "realname", "不公开", "phone", "13820000011", "is_public", "-1");
        UserInfoUtil.clearUserBean(app());
        RecruitmentCenterActivity center = start(RecruitmentCenterActivity.class, null);
        settle();
        center.findViewById(R.id.recruitment_center_activity_text2).performClick();
        TalentMarketActivity market = open(center, TalentMarketActivity.class);
        waitFor(() -> texts(root(market)).contains("吴九"));
        assertTrue(texts(root(market)).contains("周八") && !texts(root(market)).contains("不公开"));
        // The experience filter's index 3 keeps 周八 (experience_id 3) and drops 吴九 (experience_id
        // 5).
        market.findViewById(R.id.talent_market_activity_experience).performClick();
        pick(3); // 1-3年
        waitFor(() -> !texts(root(market)).contains("吴九"));
        clickText(root(market), "周八");
        AddAndEditResumeActivity view = open(market, AddAndEditResumeActivity.class);
        // A visitor's resume view offers collect in the header. Logged out, the tap hits the gate.
        // After login the same tap stores one collect row of type 6 for the resume and flips the
        // header text to cancel_collect.
        waitFor(() -> text(view, R.id.head_right_text).equals(app().getString(R.string.collect)));
        view.findViewById(R.id.head_right).performClick();
        assertEquals(app().getString(R.string.no_login), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
        login("13820000012");
        view.findViewById(R.id.head_right).performClick();
        waitFor(() -> app().getString(R.string.collect_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(app().getString(R.string.cancel_collect), text(view, R.id.head_right_text));
        assertEquals(1, rels("collect", "6", resume));
    }

    /** 我的简历 → 添加 → the base-info form with its dialog and pickers → the new resume opens for editing. */
    @Test
    public void createResume() throws Exception {
        UserBean user = login("13820000013");
        MyResumeListActivity mine = start(MyResumeListActivity.class, null);
        settle();
        // Add starts the base-info form. Saving it stores the resume and starts the edit screen,
        // titled add_resume, from the form.
        mine.findViewById(R.id.my_resume_list_activity_add).performClick();
        BaseInfoActivity form = open(mine, BaseInfoActivity.class);
        ((EditText) form.findViewById(R.id.base_info_activity_name)).setText("郑十");
        // In the sex dialog, the album-id button picks the option that is stored as 2 and shown as
        // 女.
        form.findViewById(R.id.base_info_activity_sex_linear).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.album).performClick();
        form.findViewById(R.id.base_info_activity_birthday_linear).performClick();
        // On the birthday wheels, index 95 gives 1995 and month index 5 gives 06, stored as
        // 1995-06.
        pick(95, 5); // 1995年 06月
        form.findViewById(R.id.base_info_activity_zw_linear).performClick();
        pick(1, 1); // 编辑出版 / 校对
        form.findViewById(R.id.base_info_activity_xl_linear).performClick();
        pick(3); // 硕士
        form.findViewById(R.id.base_info_activity_jy_linear).performClick();
        pick(1); // 1年以下
        form.findViewById(R.id.base_info_activity_xz_linear).performClick();
        pick(4); // 8千以上
        form.findViewById(R.id.base_info_activity_addr_linear).performClick();
        pick(3, 0, 1); // 江苏省 南京市 鼓楼区
        form.findViewById(R.id.head_right).performClick();
        waitFor(form::isFinishing);
        Map<String, Object> row = last(server.rows("resume"));
        // Stored values follow the wheels: degree index 3 becomes 4, experience index 1 becomes 2
        // and salary index 4 becomes 5. A resume made through this form is stored with is_public
        // -1.
        assertEquals(user.uid + " 郑十 2 1995-06 4 2 5 江苏省 南京市 鼓楼区 -1", row.get("uid") + " " + row.get("realname") + " "
                + row.get("sex") + " " + row.get("birth_date") + " " + row.get("degree_id") + " " + row.get("experience_id") + " "
                + row.get("salary_id") + " " + row.get("province") + " " + row.get("city") + " " + row.get("region") + " "
                + row.get("is_public"));
        AddAndEditResumeActivity created = open(form, AddAndEditResumeActivity.class);
        assertEquals(app().getString(R.string.add_resume), text(created, R.id.head_title));
        waitFor(() -> text(created, R.id.add_and_edit_resume_activity_name).equals("郑十"));
        assertEquals("女 1995-06 硕士", text(created, R.id.add_and_edit_resume_activity_sex) + " "
                + text(created, R.id.add_and_edit_resume_activity_birthday) + " " + text(created, R.id.add_and_edit_resume_activity_xl));
        // The list that started the form reloads and shows the new resume.
        waitFor(() -> texts(root(mine)).contains("郑十"));
    }

    /** 我的简历 shows ten resumes a page; the footer loads the next page, so each resume is listed once. */
    @Test
    public void myResumesPageByTen() throws Exception {
        // Eleven resumes fill one page of ten and leave one for the second page.
        UserBean user = login("13820000021");
        for (int i = 1; i <= 11; i++) {
            addResume(user, "简历" + i, "13820000021");
        }
        MyResumeListActivity mine = start(MyResumeListActivity.class, null);
        ListView list = mine.findViewById(R.id.forum_list_fragment_listView);
        waitFor(() -> rows(list) == 10);
        // The footer is built from the adapter's last position. The click goes to the parent of
        // its 加载更多 text. After settle exactly 11 rows must remain, so a doubled load or a repeated
        // first page would fail the count.
        View footer = list.getAdapter().getView(list.getCount() - 1, null, list); // the last row: 加载更多
        ((View) find(footer, "加载更多").getParent()).performClick();
        waitFor(() -> rows(list) > 10);
        settle();
        assertEquals(11, rows(list));
    }

    /** Checks: each missing item of the base-info form toasts its own message; nothing is stored. */
    @Test
    public void createResumeChecksEachField() throws Exception {
        login("13820000014");
        // The resume count is kept to prove that no refused save stores anything.
        int resumes = server.rows("resume").size();
        BaseInfoActivity form = start(BaseInfoActivity.class, null);
        View save = form.findViewById(R.id.head_right);
        // Nothing is filled at the start, so each save press must toast the next missing item in
        // turn.
        save.performClick();
        assertEquals(app().getString(R.string.name_null), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.base_info_activity_name)).setText("钱一");
        save.performClick();
        assertEquals(app().getString(R.string.birthday_null), ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.base_info_activity_birthday_linear).performClick();
        // Any birthday will do here; the wheels are set to indexes 100 and 0.
        pick(100, 0);
        save.performClick();
        assertEquals(app().getString(R.string.post_null), ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.base_info_activity_zw_linear).performClick(); // only fetches the list
        // settle lets that fetch land so the second tap shows the picker. Degree, experience and
        // salary follow the same two-tap pattern.
        settle();
        form.findViewById(R.id.base_info_activity_zw_linear).performClick();
        pick(0, 0);
        save.performClick();
        assertEquals(app().getString(R.string.degree_null), ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.base_info_activity_xl_linear).performClick();
        settle();
        form.findViewById(R.id.base_info_activity_xl_linear).performClick();
        pick(0);
        save.performClick();
        assertEquals(app().getString(R.string.experience_null), ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.base_info_activity_jy_linear).performClick();
        settle();
        form.findViewById(R.id.base_info_activity_jy_linear).performClick();
        pick(0);
        save.performClick();
        assertEquals(app().getString(R.string.salary_null), ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.base_info_activity_xz_linear).performClick();
        settle();
        form.findViewById(R.id.base_info_activity_xz_linear).performClick();
        pick(0);
        save.performClick();
        // The area is never picked, so the last press toasts area_null, and the resume count stays
        // as it was.
        assertEquals(app().getString(R.string.area_null), ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals(resumes, server.rows("resume").size());
    }

    /** My resume → base info, contacts and the public switch; the screen and the store follow. */
    @Test
    public void editResumeBaseInfoContactsAndVisibility() throws Exception {
        // The resume is created through the API, so openMyResume finds it in my list and opens it
        // in edit mode, titled edit_resume.
        UserBean user = login("13820000015");
        String id = addResume(user, "冯一", "13820000015");
        AddAndEditResumeActivity edit = openMyResume("冯一");
        assertEquals(app().getString(R.string.edit_resume), text(edit, R.id.head_title));

        edit.findViewById(R.id.add_and_edit_resume_activity_edit_base_info).performClick();
        // The request is peeked before open, as the base-info form is started for a result. The
        // form opens prefilled with the current name.
        Intent request = shadowOf(edit).peekNextStartedActivityForResult().intent;
        BaseInfoActivity form = open(edit, BaseInfoActivity.class);
        assertEquals("冯一", ((EditText) form.findViewById(R.id.base_info_activity_name)).getText().toString());
        ((EditText) form.findViewById(R.id.base_info_activity_name)).setText("冯二");
        form.findViewById(R.id.base_info_activity_zw_linear).performClick();
        pick(2, 1); // 文化传媒 / 文案策划: required, though the request carries no position
        form.findViewById(R.id.base_info_activity_xl_linear).performClick();
        pick(4); // 博士
        // Saving finishes the form. Its result, handed back, updates the name and degree on the
        // edit screen, and the stored row has realname 冯二 and degree_id 5 from degree index 4.
        form.findViewById(R.id.head_right).performClick();
        waitFor(form::isFinishing);
        shadowOf(edit).receiveResult(request, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertEquals("冯二 博士", text(edit, R.id.add_and_edit_resume_activity_name) + " " + text(edit, R.id.add_and_edit_resume_activity_xl));
        assertEquals("冯二 5", resumeRow(id).get("realname") + " " + resumeRow(id).get("degree_id"));

        // The contacts screen is also started for a result. Saving the phone and email returns
        // both to the edit screen and stores the phone, while the name edited before is kept.
        edit.findViewById(R.id.add_and_edit_resume_activity_lx_edit).performClick();
        request = shadowOf(edit).peekNextStartedActivityForResult().intent;
        ContactWayActivity contacts = open(edit, ContactWayActivity.class);
        ((EditText) contacts.findViewById(R.id.contact_way_activity_phone)).setText("13911112222");
        ((EditText) contacts.findViewById(R.id.contact_way_activity_email)).setText("feng@example.com");
        contacts.findViewById(R.id.head_right).performClick();
        waitFor(contacts::isFinishing);
        shadowOf(edit).receiveResult(request, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
        assertEquals("13911112222 feng@example.com", text(edit, R.id.add_and_edit_resume_activity_lx_phone) + " "
                + text(edit, R.id.add_and_edit_resume_activity_lx_email));
        assertEquals("13911112222 冯二", resumeRow(id).get("phone") + " " + resumeRow(id).get("realname"));

        // The resume was created public. Each tap on the check flips is_public in the stored row,
        // first to -1 and then back to 1.
        edit.findViewById(R.id.add_and_edit_resume_activity_lx_check).performClick();
        waitFor(() -> "-1".equals(resumeRow(id).get("is_public")));
        edit.findViewById(R.id.add_and_edit_resume_activity_lx_check).performClick();
        waitFor(() -> "1".equals(resumeRow(id).get("is_public")));
    }

    /** Work history → add an entry with the position, start and end pickers, then delete it. */
    @Test
    public void editResumeWorkHistory() throws Exception {
        UserBean user = login("13820000016");
        String id = addResume(user, "陈三", "13820000016");
        AddAndEditResumeActivity edit = openMyResume("陈三");
        edit.findViewById(R.id.add_and_edit_resume_activity_jl_edit).performClick();
        // Work history is started for a result. Adding an entry opens the entry editor from the
        // history list, and settle lets its setup requests finish.
        Intent request = shadowOf(edit).peekNextStartedActivityForResult().intent;
        WorkHistoryListActivity history = open(edit, WorkHistoryListActivity.class);
        history.findViewById(R.id.work_history_list_activity_add).performClick();
        EditWorkHistoryActivity entry = open(history, EditWorkHistoryActivity.class);
        settle();
        ((EditText) entry.findViewById(R.id.edit_work_history_activity_company_name)).setText("新华书店");
        entry.findViewById(R.id.edit_work_history_activity_zw_linear).performClick();
        pick(1, 0); // 编辑出版 / 文字编辑
        entry.findViewById(R.id.edit_work_history_activity_start_time_linear).performClick();
        // On the start wheels, index 65 counted from 1950 gives 2015 and month index 2 gives 03.
        pick(65, 2); // 2015-03 (the wheel starts at 1950)
        entry.findViewById(R.id.edit_work_history_activity_end_time_linear).performClick();
        // On the end wheels, index 1 gives 2016, one after the chosen start year, and month index
        // 5 shows as an unpadded 6.
        pick(1, 5); // 2016 / 6
        assertEquals("2015-03入职 2016-6离职", text(entry, R.id.edit_work_history_activity_start_time) + " "
                + text(entry, R.id.edit_work_history_activity_end_time));
        ((EditText) entry.findViewById(R.id.edit_work_history_activity_content)).setText("图书编辑");
        // Saving stores an undergo row tied to the resume, with position 201 from the picks (1, 0)
        // and both times exactly as shown.
        entry.findViewById(R.id.head_right).performClick();
        waitFor(entry::isFinishing);
        assertEquals(app().getString(R.string.add_success), ShadowToast.getTextOfLatestToast());
        Map<String, Object> row = last(server.rows("undergo"));
        assertEquals(id + " 新华书店 201 2015-03 2016-6 图书编辑", row.get("resume_id") + " " + row.get("company_name") + " "
                + row.get("position_id") + " " + row.get("start_time") + " " + row.get("end_time") + " " + row.get("content"));
        waitFor(() -> texts(root(history)).contains("新华书店"));
        // head_left finishes the history list. Its result, handed back, makes the edit screen's
        // work group list the new company.
        history.findViewById(R.id.head_left).performClick();
        shadowOf(edit).receiveResult(request, shadowOf(history).getResultCode(), shadowOf(history).getResultIntent());
        assertTrue(texts(edit.findViewById(R.id.add_and_edit_resume_activity_jl_group)).contains("新华书店"));

        // A fresh history list is started with the resume bean fetched through the API as its
        // ResumeDetailBean extra. Opening the entry shows its position label, and delete removes
        // the entry from the list and from the server.
        WorkHistoryListActivity again = start(WorkHistoryListActivity.class, new Intent(app(), WorkHistoryListActivity.class)
                .putExtra("ResumeDetailBean", resumeBean(id)));
        clickText(root(again), "新华书店");
        EditWorkHistoryActivity existing = open(again, EditWorkHistoryActivity.class);
        assertEquals("文字编辑", text(existing, R.id.edit_work_history_activity_zw));
        existing.findViewById(R.id.edit_work_history_activity_del).performClick();
        waitFor(existing::isFinishing);
        assertEquals(app().getString(R.string.del_success), ShadowToast.getTextOfLatestToast());
        assertFalse(texts(root(again)).contains("新华书店"));
        assertTrue(server.rows("undergo").stream().noneMatch(r -> id.equals(r.get("resume_id"))));
    }

    /** The certificate and WeChat QR photos go through the album and COS into the resume; then the resume is deleted. */
    @Test
    public void resumePhotosThroughCosAndDelete() throws Exception {
        UserBean user = login("13820000017");
        String id = addResume(user, "楚四", "13820000017");
        // Camera and storage permissions are granted before the edit screen opens, for the photo
        // flow below.
        shadowOf((Application) app()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AddAndEditResumeActivity edit = openMyResume("楚四");
        String photo = pngFile("certificate.png");
        // The certificate row opens the photo dialog, and the album answer supplies the PNG. The
        // upload ends when the stored certificate_photos starts with the per-user prefix.
        edit.findViewById(R.id.add_and_edit_resume_activity_zs_rela).performClick();
        pickFromAlbum(edit, photo);
        String prefix = "http://fs.example/" + user.uid + "/advert/Image/"; // then the compressed file's name
        waitFor(() -> String.valueOf(resumeRow(id).get("certificate_photos")).startsWith(prefix));
        String url = String.valueOf(resumeRow(id).get("certificate_photos"));
        // The part of the URL after the host maps to a path under the cos.dir directory, or under
        // cos in the temp dir when that property is absent, and that file must exist.
        assertTrue(new java.io.File(System.getProperty("cos.dir", System.getProperty("java.io.tmpdir") + "/cos"),
                url.substring("http://fs.example/".length())).isFile());

        // The QR photo goes into wx_qr_code through the same steps, and the certificate URL must
        // stay unchanged.
        edit.findViewById(R.id.add_and_edit_resume_activity_wx_rela).performClick();
        pickFromAlbum(edit, pngFile("wechat.png"));
        waitFor(() -> String.valueOf(resumeRow(id).get("wx_qr_code")).startsWith(prefix));
        assertEquals(url, resumeRow(id).get("certificate_photos"));
        edit.findViewById(R.id.add_and_edit_resume_activity_lx_wx_edit).performClick(); // clears the QR code
        // After the clear, the field is stored as an empty string and the add-image placeholder is
        // VISIBLE again.
        waitFor(() -> "".equals(resumeRow(id).get("wx_qr_code")));
        settle(); // the edit's reply (and its toast) lands before the delete
        assertEquals(View.VISIBLE, edit.findViewById(R.id.add_and_edit_resume_activity_wx_add_img).getVisibility());

        // head_right on one's own resume raises the delete popup. Confirming finishes the screen
        // with del_success and removes the row, so resumeRow returns null.
        edit.findViewById(R.id.head_right).performClick();
        latestPopup().findViewById(R.id.del_pop_view_sure).performClick();
        waitFor(edit::isFinishing);
        assertEquals(app().getString(R.string.del_success), ShadowToast.getTextOfLatestToast());
        assertEquals(null, resumeRow(id));
    }

    /** Checks: the contact form needs a phone, the public switch needs a contact, the work entry needs each field. */
    @Test
    public void editResumeChecks() throws Exception {
        UserBean user = login("13820000018");
        // The resume has an empty phone, so the public check refuses with contact_way_null.
        String id = addResume(user, "卫五", "");
        AddAndEditResumeActivity edit = openMyResume("卫五");
        edit.findViewById(R.id.add_and_edit_resume_activity_lx_check).performClick();
        assertEquals(app().getString(R.string.contact_way_null), ShadowToast.getTextOfLatestToast());
        edit.findViewById(R.id.add_and_edit_resume_activity_lx_edit).performClick();
        ContactWayActivity contacts = open(edit, ContactWayActivity.class);
        ((EditText) contacts.findViewById(R.id.contact_way_activity_qq)).setText("12345");
        contacts.findViewById(R.id.head_right).performClick();
        assertEquals(app().getString(R.string.phone_null), ShadowToast.getTextOfLatestToast());

        // The entry editor is started directly with only a resume_id extra. Each save press toasts
        // the next missing field.
        EditWorkHistoryActivity entry = start(EditWorkHistoryActivity.class,
                new Intent(app(), EditWorkHistoryActivity.class).putExtra("resume_id", id));
        settle();
        View save = entry.findViewById(R.id.head_right);
        save.performClick();
        assertEquals(app().getString(R.string.company_null), ShadowToast.getTextOfLatestToast());
        ((EditText) entry.findViewById(R.id.edit_work_history_activity_company_name)).setText("图书馆");
        save.performClick();
        assertEquals(app().getString(R.string.post_null), ShadowToast.getTextOfLatestToast());
        entry.findViewById(R.id.edit_work_history_activity_zw_linear).performClick();
        pick(0, 0);
        save.performClick();
        assertEquals(app().getString(R.string.start_time_null), ShadowToast.getTextOfLatestToast());
        entry.findViewById(R.id.edit_work_history_activity_start_time_linear).performClick();
        // Index 68 counted from 1950 gives 2018, and month index 0 gives 01.
        pick(68, 0); // 2018-01
        save.performClick();
        assertEquals(app().getString(R.string.end_time_null), ShadowToast.getTextOfLatestToast());
        entry.findViewById(R.id.edit_work_history_activity_end_time_linear).performClick();
        // The index counts one entry for each year from 2018 through the current year, so it
        // follows the clock. For a current year of 2020 it is 3. The assert below checks that it
        // landed on 至今.
        pick(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 2018 + 1, 0); // the last entry, 至今
        assertEquals("至今", text(entry, R.id.edit_work_history_activity_end_time));
        save.performClick();
        assertEquals(app().getString(R.string.work_content_null), ShadowToast.getTextOfLatestToast());
        settle();
        // Nothing was saved: there is no undergo row for this resume, and its qq is still empty.
        assertTrue(server.rows("undergo").stream().noneMatch(r -> id.equals(r.get("resume_id"))));
        assertEquals("", resumeRow(id).get("qq"));
    }

    /** A type-6 push opens the resume it names, read-only. */
    @Test
    public void resumeFromPush() throws Exception {
        // The resume belongs to one account while another is signed in, so the screen the push
        // opens shows it as details only.
        UserBean user = login("13820000019");
        String id = addResume(user, "蒋六", "13820000019");
        login("13820000020");
        JSONObject extras = new JSONObject().put("type", "6").put("resume_id", id);
        // The receiver is called directly with the notification-opened action and the extras JSON
        // under the EXTRA key. Its started activity is read from the application's shadow.
        new MyJPushReceiver().onReceive(app(), new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
                .putExtra("cn.jpush.android.EXTRA", extras.toString()));
        Intent pushed = shadowOf((Application) app()).getNextStartedActivity();
        assertEquals(AddAndEditResumeActivity.class.getName(), pushed.getComponent().getClassName());
        // The pushed intent is started as it is. Read-only shows as the resume_details title and a
        // GONE contact edit control.
        AddAndEditResumeActivity view = start(AddAndEditResumeActivity.class, pushed);
        waitFor(() -> text(view, R.id.add_and_edit_resume_activity_name).equals("蒋六"));
        assertEquals(app().getString(R.string.resume_details), text(view, R.id.head_title));
        assertEquals("13820000019", text(view, R.id.add_and_edit_resume_activity_lx_phone));
        assertEquals(View.GONE, view.findViewById(R.id.add_and_edit_resume_activity_lx_edit).getVisibility());
    }

    // ---- helpers: setup through the API ----

    private static String addUnit(UserBean user, String name) throws Exception {
        // Creates a unit for the user, always with cate_id 1, and returns the id from the
        // response's data object.
        return api("/User/addUnit", "token", user.token, "cate_id", "1", "name", name).getJSONObject("data").getString("id");
    }

    private static String addJob(UserBean user, String unit, String position, String province, String city, String region)
            throws Exception {
        // Experience, degree and salary are fixed at 3, and address and content are fixed. Only
        // unit, position and area vary between jobs.
        api("/Job/addJob", "token", user.token, "unit_id", unit, "position_id", position, "experience_id", "3",
                "degree_id", "3", "salary_id", "3", "province", province, "city", city, "region", region,
                "address", "文化路1号", "content", "热爱文学");
        // Returns the id of the newest job row rather than reading the response, so it relies on
        // the post being the last row appended.
        return String.valueOf(last(server.rows("job")).get("id"));
    }

    private static String addResume(UserBean user, String name, String phone) throws Exception {
        // Creates a public resume with fixed fields apart from name and phone. An empty phone is
        // how the tests make a resume without any contact. Returns data.id from the response.
        JSONObject r = api("/Job/addResume", "token", user.token, "realname", name, "phone", phone, "sex", "1",
                "experience_id", "3", "degree_id", "3", "salary_id", "3", "birth_date", "1995-06", "province", "广东省",
                "city", "深圳市", "region", "南山区", "is_public", "1");
        return r.getJSONObject("data").getString("id");
    }

    private static int rels(String kind, String type, String obj) {
        // Counts rel rows whose kind, type and obj_id all equal the given strings; 0 means no such
        // relation was stored.
        return (int) server.rows("rel").stream().filter(r -> kind.equals(r.get("kind")) && type.equals(r.get("type"))
                && obj.equals(r.get("obj_id"))).count();
    }

    // ---- helpers: the screens ----

    private static EnterpriseRecruitmentDetailsActivity openJob(String id) {
        // The details screen is taken as loaded once addr2 shows text, so callers can read its
        // fields right away.
        EnterpriseRecruitmentDetailsActivity a = start(EnterpriseRecruitmentDetailsActivity.class,
                new Intent(app(), EnterpriseRecruitmentDetailsActivity.class).putExtra("id", id));
        waitFor(() -> text(a, R.id.enterprise_recruitment_details_activity_addr2).length() > 0);
        return a;
    }

    /** 我的简历 → the named resume, opened for editing (flag 2). */
    private static AddAndEditResumeActivity openMyResume(String name) {
        // Waits for the name in my list and taps it, then waits until the edit screen shows the
        // same name. settle lets its remaining requests finish before the caller acts.
        MyResumeListActivity mine = start(MyResumeListActivity.class, null);
        waitFor(() -> texts(root(mine)).contains(name));
        clickText(root(mine), name);
        AddAndEditResumeActivity edit = open(mine, AddAndEditResumeActivity.class);
        waitFor(() -> text(edit, R.id.add_and_edit_resume_activity_name).equals(name));
        settle();
        return edit;
    }

    /** Chooses 相册 in the photo dialog and hands the album picker's answer (one file) back. */
    private static void pickFromAlbum(Activity activity, String path) {
        // The album-id button in the photo dialog starts the image selector for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.album).performClick();
        Intent request = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(me.nereo.multi_image_selector.MultiImageSelectorActivity.class.getName(),
                request.getComponent().getClassName());
        // The selector's intent is removed from the started queue, so a later open does not
        // mistake it for the next screen.
        shadowOf(activity).getNextStartedActivity();
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(path);
        // The selection is returned as RESULT_OK with a one-entry select_result list holding the
        // file path.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));
    }

    /** A small real PNG file, as a photo in the album. */
    private static String pngFile(String name) throws Exception {
        // Each call uses a fresh directory named with nanoTime, so repeated names do not clash,
        // and mkdirs must create it.
        java.io.File dir = new java.io.File(System.getProperty("java.io.tmpdir"), "album-" + System.nanoTime());
        assertTrue(dir.mkdirs());
        java.io.File f = new java.io.File(dir, name);
        // A 64 by 64 RGB image with its pixels left at their defaults is enough to be read and
        // compressed as a photo.
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
        javax.imageio.ImageIO.write(img, "png", f);
        return f.getPath();
    }

    private static Map<String, Object> resumeRow(String id) {
        // Returns the first resume row with this id, or null once it is deleted.
        return server.rows("resume").stream().filter(r -> id.equals(r.get("id"))).findFirst().orElse(null);
    }

    /** The resume as the app's detail bean, fetched through the API. */
    private static com.cyderen.literaryEducationApp.bean.ResumeDetailBean resumeBean(String id) throws Exception {
        // Uses the signed-in account's token, so it must be called while a user is saved. Gson
        // maps the data object onto the app's bean for the extra.
        JSONObject r = api("/Index/resumeDetail", "token", UserInfoUtil.getUserBean(app()).token, "id", id);
        return new com.google.gson.Gson().fromJson(r.getJSONObject("data").toString(),
                com.cyderen.literaryEducationApp.bean.ResumeDetailBean.class);
    }

    /** Opens my units from the job form, taps the unit, and hands its result back. */
    private static void pickUnit(ReleaseRecruitmentActivity form, String unit) {
        // The unit row starts the chooser for a result, so the request is peeked before open
        // removes it.
        form.findViewById(R.id.release_recruitment_activity_unit_linear).performClick();
        Intent request = shadowOf(form).peekNextStartedActivityForResult().intent;
        SelectUnitActivity units = open(form, SelectUnitActivity.class);
        waitFor(() -> texts(root(units)).contains(unit));
        clickText(root(units), unit);
        // Tapping a unit must finish the chooser. Its result, handed back, fills the form's unit
        // text.
        assertTrue(units.isFinishing());
        shadowOf(form).receiveResult(request, shadowOf(units).getResultCode(), shadowOf(units).getResultIntent());
        assertEquals(unit, text(form, R.id.release_recruitment_activity_unit_text));
    }

    /**
     * Finds the visible view showing the text and walks up its parents to the first long-clickable
     * one, as a long press on that row would.
     */
    private static void longClickText(View root, String text) {
        View v = find(root, text);
        assertNotNull("no view shows " + text, v);
        while (!v.isLongClickable()) {
            v = (View) v.getParent();
        }
        v.performLongClick();
    }

    /** The activity the given one started last, its intent passed through a parcel as Android does. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Activity from, Class<T> cls) {
        // Takes, and so removes, the next intent started from the given activity, and fails unless
        // it targets the expected class.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Writing the intent to a parcel and reading it back serializes its extras as a real
        // launch would, so a bean that cannot cross a parcel fails here. The copy, with the target
        // class's loader set for its extras, is then started.
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        copy.setExtrasClassLoader(cls.getClassLoader());
        return start(cls, copy);
    }

    /** Turns the wheels of the picker dialog shown last as a finger would, then taps 确定. */
    private static void pick(int... indexes) {
        // Polls until the latest dialog is showing and holds at least one NumberPicker. The list
        // is cleared on each poll so a retry does not keep stale wheels.
        List<NumberPicker> wheels = new ArrayList<>();
        waitFor(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            wheels.clear();
            if (latest != null && latest.isShowing()) {
                collectWheels(latest.getWindow().getDecorView(), wheels);
            }
            return !wheels.isEmpty();
        });
        Dialog d = ShadowDialog.getLatestDialog();
        for (int i = 0; i < indexes.length; i++) {
            // setValueInternal is called with notify set to true, so the picker's value-change
            // listener fires as it would on a scroll; the public setValue does not notify. The
            // indexes go to the wheels in layout order, and there must be no more indexes than
            // wheels.
            ReflectionHelpers.callInstanceMethod(wheels.get(i), "setValueInternal",
                    ClassParameter.from(int.class, indexes[i]), ClassParameter.from(boolean.class, true));
        }
        // 确定 is clicked as a row would be tapped, and the dialog must then be dismissed.
        clickText(d.getWindow().getDecorView(), "确定");
        assertFalse(d.isShowing());
    }

    /**
     * Collects pickers depth-first in child order, so the first wheel in the layout gets the first
     * index. It does not descend into a NumberPicker's own children.
     */
    private static void collectWheels(View v, List<NumberPicker> out) {
        if (v instanceof NumberPicker) {
            out.add((NumberPicker) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectWheels(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static View latestPopup() {
        // Content view of the most recent popup window the application has shown, whichever screen
        // opened it.
        return shadowOf((Application) app()).getLatestPopupWindow().getContentView();
    }

    private static void clickFirst(View root, int id) {
        // findViewById returns the first view with the id in the tree, here the first banner
        // image.
        View v = root.findViewById(id);
        assertNotNull(v);
        v.performClick();
    }

    private static String text(Activity a, int id) {
        // Reads the text of the view with the given id; the view must be a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Map<String, Object> last(List<Map<String, Object>> rows) {
        // The newest row is the last in the list; an empty list throws.
        return rows.get(rows.size() - 1);
    }

    static View root(Activity activity) {
        // The decor view, so searches also cover the title area around the content.
        return activity.getWindow().getDecorView();
    }

    /** Clicks the nearest clickable view that holds the text, as a tap on that row would. */
    private static void clickText(View root, String text) {
        // Finds the text, walks up to the nearest ancestor with a click listener and clicks it.
        // Idling the main looper then runs whatever the click posted before the caller checks the
        // result.
        View v = find(root, text);
        assertNotNull("no view shows " + text, v);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the given one. Any view
     * that is not VISIBLE hides its whole subtree, so rows that are GONE or INVISIBLE never match.
     */
    static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
