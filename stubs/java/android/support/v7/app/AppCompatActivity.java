// Stand-in for appcompat-v7's AppCompatActivity (not in the build), only so that JiaoZi's JZUtils/JZVideoPlayer, which test for it, can load; none of the app's screens extends it.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
    public ActionBar getSupportActionBar() {
        return null;
    }
}
