// Stand-in for appcompat-v7's ContextThemeWrapper, which JiaoZi's JZUtils tests for (see android.support.v7.app.AppCompatActivity here).
package android.support.v7.view;

import android.content.Context;

public class ContextThemeWrapper extends android.view.ContextThemeWrapper {
    public ContextThemeWrapper(Context base, int themeResId) {
        super(base, themeResId);
    }
}
