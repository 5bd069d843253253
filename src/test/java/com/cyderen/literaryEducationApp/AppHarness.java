package com.cyderen.literaryEducationApp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import com.cyderen.literaryEducationApp.activity.StartGuideActivity;
import com.cyderen.literaryEducationApp.bean.UserBean;
import com.cyderen.literaryEducationApp.util.CallServer;
import com.cyderen.literaryEducationApp.util.NoticeObserver;
import com.cyderen.literaryEducationApp.util.UserInfoUtil;
import com.google.gson.Gson;
import com.yanzhenjie.nohttp.rest.RequestQueue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/** Shared by the job tests: the backend stand-in per test class, a logged-in user, and waiting for replies. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS serves the stand-in; Conscrypt's EC parameters break it
public abstract class AppHarness {
    protected static BackendServer server;

    @BeforeClass
    public static void startServer() {
        server = BackendServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The notices of this test; the bus is process-wide, so screens of earlier tests must not hear them. */
    protected final List<String> notices = new ArrayList<>();

    @Before
    public void freshNoticeBus() throws Exception {
        Field f = NoticeObserver.class.getDeclaredField("observers");
        f.setAccessible(true);
        ((List<?>) f.get(NoticeObserver.getInstance())).clear();
        NoticeObserver.getInstance().addObserver(new NoticeObserver.Observer() {
            @Override
            public <T> void update(String key, T value) {
                notices.add(key);
            }
        });
    }

    /** Lets the screens finish their pending frames, which would otherwise fall into the next test. */
    @After
    public void finishFrames() {
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds: replies come from worker threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
    }

    /**
     * Waits until no request of the app is in flight and the main looper stays idle a while (uploads and
     * compressions run on threads of their own). A reply left for the next test would be dropped with its looper.
     */
    protected static void settle() {
        long end = System.currentTimeMillis() + 15000;
        for (int quiet = 0; quiet < 10; ) {
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            looper.idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            quiet = looper.isIdle() && requestsInFlight().isEmpty() ? quiet + 1 : 0;
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not settle: requests in flight " + requestsInFlight());
            }
        }
    }

    private static Set<?> requestsInFlight() {
        try {
            Field queue = CallServer.class.getDeclaredField("requestQueue");
            queue.setAccessible(true);
            Field pending = RequestQueue.class.getDeclaredField("pending");
            pending.setAccessible(true);
            return (Set<?>) pending.get(queue.get(CallServer.getInstance()));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent == null ? new Intent(app(), cls) : intent);
        return c.setup().get();
    }

    /** The activity the given one started last, created and shown. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " but got " + intent);
        }
        return start(expected, intent);
    }

    /** Turns the first-run guide to its last page and returns the one 进入 button shown there. */
    protected static View guideGoButton(StartGuideActivity guide) {
        ViewPager pager = guide.findViewById(R.id.gviewpager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View go = pager.getChildAt(i).findViewById(R.id.go_btn);
            if (go.getVisibility() == View.VISIBLE) {
                return go;
            }
        }
        throw new AssertionError("the guide's last page shows no button");
    }

    /** A POST to the API stand-in, as the app sends it. */
    protected static JSONObject api(String path, String... keyValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.sample-host.example" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return new JSONObject(s.useDelimiter("\\A").next());
        }
    }

    /** Registers a user through the API and saves it as the app's logged-in user. */
    protected static UserBean login(String phone) throws Exception {
        api("/Index/sendPhoneCode", "phone", phone, "type", "register");
        JSONObject reply = api("/Index/reg", "phone", phone, "code", server.lastSmsCode(phone),
                "password", "abc123", "device_id", "");
        UserBean user = new Gson().fromJson(reply.getJSONObject("data").toString(), UserBean.class);
        UserInfoUtil.saveUserBean(app(), user);
        return user;
    }

    /** The rows the list's own adapter holds (without the pull header and the footer). */
    protected static int rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** Every text shown under the view, for assertions on what the user sees. */
    protected static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }
}
