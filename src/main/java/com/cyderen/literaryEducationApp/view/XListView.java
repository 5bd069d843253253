/*
 * Adds a pull-to-refresh header and a load-more footer to a ListView. The header is a container of
 * zero height whose height follows vertical finger movement while the list shows its first
 * position. Releasing it above mHeaderHeight starts a refresh, and a Scroller then animates the
 * height through computeScroll. The footer is added on the first setAdapter and calls
 * startLoadMore when tapped or when a user scroll reaches the end. mPullRefreshing and
 * mPullLoading stay set until the caller calls stopRefresh or stopLoadMore after its
 * IXListViewListener callback, and a load is refused while a refresh runs.
 */
package com.cyderen.literaryEducationApp.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * ListView with a pull-down refresh header and a "load more" footer. The footer loads when tapped
 * or when the user scrolls to the end of the list, and only while pull-load is enabled.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Header states, each with its own hint text: pulling, pulled past the threshold, and
     * refreshing.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_REFRESHING = 2;
    /**
     * Divides the finger's movement, so the header grows more slowly than the finger: a move of 90
     * px adds 50 px.
     */
    private static final float OFFSET_RADIO = 1.8f;

    private IXListViewListener mListViewListener;
    private OnScrollListener mScrollListener;
    private Scroller mScroller;
    /**
     * -1 marks that no touch is being tracked; onTouchEvent then takes the current raw y as the
     * starting point.
     */
    private float mLastY = -1;
    /**
     * The last state reported to onScrollStateChanged; onScroll reads it to tell user scrolls from
     * layout passes.
     */
    private int mScrollState = SCROLL_STATE_IDLE;

    private LinearLayout mHeaderContainer;
    private LinearLayout mHeaderContent;
    private ProgressBar mHeaderProgress;
    private TextView mHeaderHint;
    /**
     * 56 dp in pixels: the pull distance that arms a refresh, and the height the header rests at
     * while refreshing.
     */
    private int mHeaderHeight;
    private int mHeaderState = STATE_NORMAL;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;

    private LinearLayout mFooterView;
    private LinearLayout mFooterContent;
    private ProgressBar mFooterProgress;
    private TextView mFooterHint;
    private boolean mEnablePullLoad = false;
    private boolean mPullLoading = false;
    /**
     * Guards setAdapter so the footer view is added only once, however often the adapter is
     * replaced.
     */
    private boolean mFooterAdded = false;

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private void initWithContext(Context context) {
        mScroller = new Scroller(context);
        // setOnScrollListener is overridden to store the caller's listener, so the list registers
        // itself through super; without this call, neither onScroll nor the load-on-scroll would
        // run.
        super.setOnScrollListener(this);
        mHeaderHeight = dp(56);

        // Header: an outer row whose height follows the finger, holding the hint at its bottom.
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        mHeaderContainer = new LinearLayout(context);
        mHeaderContainer.setGravity(Gravity.BOTTOM);
        // The container starts at height 0, so the header takes no space until it is pulled;
        // setVisibleHeight changes this height.
        header.addView(mHeaderContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        mHeaderContent = new LinearLayout(context);
        mHeaderContent.setGravity(Gravity.CENTER);
        mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mHeaderProgress.setVisibility(View.GONE);
        mHeaderContent.addView(mHeaderProgress, new LinearLayout.LayoutParams(dp(20), dp(20)));
        mHeaderHint = new TextView(context);
        mHeaderHint.setTextColor(Color.parseColor("#999999"));
        mHeaderHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mHeaderHint.setPadding(dp(8), 0, 0, 0);
        mHeaderHint.setText("下拉刷新");
        mHeaderContent.addView(mHeaderHint);
        mHeaderContainer.addView(mHeaderContent,
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
        // The header is added before any adapter exists and is not selectable, so it is always
        // position 0, which onTouchEvent and updateHeaderHeight rely on.
        addHeaderView(header, null, false);

        // Footer: a clickable "加载更多" row, hidden while pull-load is disabled.
        mFooterView = new LinearLayout(context);
        mFooterView.setOrientation(LinearLayout.VERTICAL);
        mFooterContent = new LinearLayout(context);
        mFooterContent.setGravity(Gravity.CENTER);
        mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mFooterProgress.setVisibility(View.GONE);
        mFooterContent.addView(mFooterProgress, new LinearLayout.LayoutParams(dp(20), dp(20)));
        mFooterHint = new TextView(context);
        mFooterHint.setTextColor(Color.parseColor("#999999"));
        mFooterHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mFooterHint.setPadding(dp(8), 0, 0, 0);
        mFooterHint.setText("加载更多");
        mFooterContent.addView(mFooterHint);
        mFooterView.addView(mFooterContent,
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(48)));
        // Only the content is hidden; the footer view itself is added in setAdapter and stays in
        // the list.
        mFooterContent.setVisibility(View.GONE);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer goes in once, after any header views the caller added.
        if (!mFooterAdded) {
            mFooterAdded = true;
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // INVISIBLE hides the hint but keeps its layout; with refresh disabled, onTouchEvent no
        // longer grows the header.
        mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        // Disabling removes the click listener, and startLoadMore also checks mEnablePullLoad, so
        // neither a tap nor a scroll can load.
        if (!enable) {
            mFooterContent.setVisibility(View.GONE);
            mFooterContent.setOnClickListener(null);
            mFooterContent.setClickable(false);
        } else {
            // Enabling clears any load still marked as running and resets the footer text, so the
            // next tap or scroll can start a load.
            mPullLoading = false;
            setFooterLoading(false);
            mFooterContent.setVisibility(View.VISIBLE);
            mFooterContent.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }

    public void stopRefresh() {
        // Clearing mPullRefreshing before resetHeaderHeight makes it choose 0 as the target, so
        // the header collapses fully.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            setHeaderState(STATE_NORMAL);
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            setFooterLoading(false);
        }
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // The list keeps listening itself and passes every event on.
        mScrollListener = l;
    }

    private void setFooterLoading(boolean loading) {
        mFooterProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        mFooterHint.setText(loading ? "正在加载..." : "加载更多");
    }

    private void startLoadMore() {
        // One load at a time, none while disabled, and none while a refresh is running.
        if (!mEnablePullLoad || mPullLoading || mPullRefreshing) {
            return;
        }
        mPullLoading = true;
        setFooterLoading(true);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    private void setHeaderState(int state) {
        // Move events call this repeatedly with the same state; returning early avoids resetting
        // the text and progress each time.
        if (state == mHeaderState) {
            return;
        }
        mHeaderProgress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
        if (state == STATE_READY) {
            mHeaderHint.setText("松开刷新数据");
        } else if (state == STATE_REFRESHING) {
            mHeaderHint.setText("正在加载...");
        } else {
            mHeaderHint.setText("下拉刷新");
        }
        mHeaderState = state;
    }

    private int getVisibleHeight() {
        return mHeaderContainer.getLayoutParams().height;
    }

    private void setVisibleHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
        // The height never goes below 0; an upward move on a closed header is absorbed here.
        lp.height = Math.max(0, height);
        mHeaderContainer.setLayoutParams(lp);
    }

    private void updateHeaderHeight(float delta) {
        // For example, at density 3 mHeaderHeight is 168; a height of 150 plus a move of 36 px
        // gives 150 + 20 = 170 > 168, so the state becomes READY.
        setVisibleHeight((int) delta + getVisibleHeight());
        // While a refresh runs, the header keeps its REFRESHING text however far it is pulled.
        if (mEnablePullRefresh && !mPullRefreshing) {
            setHeaderState(getVisibleHeight() > mHeaderHeight ? STATE_READY : STATE_NORMAL);
        }
        // Keeps the header at the top so the list does not scroll while the header grows.
        setSelection(0);
    }

    private void resetHeaderHeight() {
        int height = getVisibleHeight();
        // A closed header needs no animation.
        if (height == 0) {
            return;
        }
        // While refreshing, a header pulled past its height settles at its full height.
        if (mPullRefreshing && height <= mHeaderHeight) {
            // A refreshing header pulled less than its full height stays at that height until
            // stopRefresh.
            return;
        }
        int finalHeight = (mPullRefreshing && height > mHeaderHeight) ? mHeaderHeight : 0;
        // Animates from the current height to the target over 300 ms; computeScroll applies each
        // step as the container height.
        mScroller.startScroll(0, height, 0, finalHeight - height, 300);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Covers a gesture whose DOWN was not delivered here, so the first MOVE does not measure
        // from a stale or -1 position.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header takes the move only when the list is at its top and the header is
                // already open or the finger moves down; returning true keeps the list from
                // scrolling by the same move.
                if (mEnablePullRefresh && getFirstVisiblePosition() == 0
                        && (getVisibleHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    // A refresh starts only on a release above the threshold and never while one
                    // is already running.
                    if (mEnablePullRefresh && !mPullRefreshing && getVisibleHeight() > mHeaderHeight) {
                        mPullRefreshing = true;
                        setHeaderState(STATE_REFRESHING);
                        if (mListViewListener != null) {
                            mListViewListener.onRefresh();
                        }
                    }
                    // Runs after any release at the top: it collapses the header, or settles it at
                    // full height when a refresh has just started.
                    resetHeaderHeight();
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // While the Scroller is running, each frame sets the next height and posts another redraw,
        // until the animation ends.
        if (mScroller.computeScrollOffset()) {
            setVisibleHeight(mScroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollState = scrollState;
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only a scroll the user made reaches the footer and loads the next page.
        if (mScrollState != SCROLL_STATE_IDLE && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            // startLoadMore ignores repeat calls while a load runs, so successive scroll events at
            // the end start only one load.
            startLoadMore();
        }
        if (mScrollListener != null) {
            // Every event is still forwarded to the caller's listener, after this list's own
            // handling.
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * Callbacks for the caller; the list stays in the refreshing or loading state until
     * stopRefresh or stopLoadMore is called.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
