package com.cyderen.literaryEducationApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyderen.literaryEducationApp.activity.GoodsDetailsActivity;
import com.cyderen.literaryEducationApp.activity.MainActivity;
import com.cyderen.literaryEducationApp.activity.MallActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Jobs J74–J84: the mall, a product, the cart, ordering, paying and delivery addresses. */
public class MallJobsTest extends AppHarness {

    /** J74: the mall's category tabs list each category's products; a product opens its page. */
    @Test
    public void browseProductsByCategory() throws Exception {
        String seller = login("13900007401").token;
        String book = addGoods(seller, "1", "11", "红楼梦", "39.00", "5");
        addGoods(seller, "2", "21", "狼毫笔", "12.50", "9");
        MainActivity main = start(MainActivity.class, null);
        settle();
        main.findViewById(R.id.main_activity_linear5).performClick();
        popup().findViewById(R.id.function_pop_view_mall_linear).performClick();
        MallActivity mall = next(main, MallActivity.class);
        waitFor(() -> shown(mall).contains("红楼梦"));
        assertFalse(shown(mall).contains("狼毫笔"));
        ((ViewPager) mall.findViewById(R.id.mall_fragment_viewpager)).setCurrentItem(1);
        waitFor(() -> shown(mall).contains("狼毫笔"));
        clickUp(find(mall, "红楼梦"), R.id.mall_child_grid_item_linear);
        GoodsDetailsActivity details = next(mall, GoodsDetailsActivity.class);
        assertEquals(book, details.getIntent().getStringExtra("id"));
    }

    // ---- helpers ----

    /** Adds a product of the seller through the API; returns its id. */
    private static String addGoods(String token, String type, String subType, String name, String price, String stock)
            throws Exception {
        api("/Goods/addGoods", "token", token, "type", type, "sub_type", subType, "address", "北京市东城区",
                "name", name, "price", price, "rest_no", stock, "imgs", "http://files.example/seed/goods-" + name.hashCode() + ".png",
                "intro", name + "的介绍");
        for (Map<String, Object> g : server.rows("goods")) {
            if (name.equals(g.get("name"))) {
                return String.valueOf(g.get("id"));
            }
        }
        throw new AssertionError("goods not stored: " + name);
    }

    private static View popup() {
        PopupWindow p = shadowOf((android.app.Application) app()).getLatestPopupWindow();
        assertTrue(p != null && p.isShowing());
        return p.getContentView();
    }

    /** The texts shown on the activity, after a layout pass (lists make their rows then). */
    private static String shown(Activity a) {
        View decor = a.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        return texts(decor);
    }

    private static TextView find(Activity a, String text) {
        shown(a);
        TextView t = find(a.getWindow().getDecorView(), text);
        if (t == null) {
            throw new AssertionError("no view shows " + text);
        }
        return t;
    }

    private static TextView find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Clicks the nearest view with this id that holds v (v itself included). */
    private static void clickUp(View v, int id) {
        View p = v;
        while (p != null && p.getId() != id) {
            p = p.getParent() instanceof View ? (View) p.getParent() : null;
        }
        if (p == null) {
            throw new AssertionError("no parent with the id");
        }
        p.performClick();
    }
}
