// Stand-in for appcompat-v7's ActionBar: the members JiaoZi's JZVideoPlayer calls (see AppCompatActivity here).
package android.support.v7.app;

public abstract class ActionBar {
    public abstract void show();

    public abstract void hide();

    public void setShowHideAnimationEnabled(boolean enabled) {
    }
}
