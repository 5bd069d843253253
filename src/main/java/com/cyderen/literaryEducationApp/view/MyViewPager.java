/*
 * Decides, for each gesture, whether this pager or its scrolling parent owns a drag. On DOWN it
 * records the start point and blocks parent interception unless evTag is set. During MOVE it sums
 * absolute offsets from that start until one axis leads by more than 5 pixels. A horizontal drag
 * beyond the first or last page keeps the gesture in the pager, while a vertical drag applies
 * evTag again. Every event still passes on to ViewPager's own dispatch.
 */
package com.cyderen.literaryEducationApp.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

/**
 * 可以控制父控件是否拦截触摸事件的自定义ViewPager
 *
 *         <p/>
 *         使用方法:
 *         1.引用此控件;2.需要让父控件处理滑动时调用setOnInterceptTouchEvent(boolean)为true，否则为false
 */
public class MyViewPager extends ViewPager {

    /**
     * This is reset to 1 on every DOWN; once it is 0, MOVE stops rechecking direction for the rest
     * of the gesture.
     */
    private int gestureState = 1;     //1代表仍在判断滑动方向,0代表已交给ViewPager处理
    private float mLastMotionX;       //按下时的x
    private float mLastMotionY;       //按下时的y
    private float xDistance;          //x距离
    private float yDistance;          //y距离
    private boolean evTag = false;    //拦截事件标记，为true时允许父控件拦截事件

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xDistance = yDistance = 0f;
                //evTag为false时禁止父控件拦截，事件交给ViewPager
                getParent().requestDisallowInterceptTouchEvent(!evTag);
                gestureState = 1;
                mLastMotionX = x;
                mLastMotionY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                final float deltaX = x - mLastMotionX;
                final float deltaY = y - mLastMotionY;
                Log.i("Viewpager上下滑动===", "" + evTag);
                if (gestureState == 1) {
                    xDistance += Math.abs(deltaX);
                    yDistance += Math.abs(deltaY);
                    // For example, with DOWN at x=100,y=100, a move to x=110,y=102 adds 10 and 2,
                    // and since 10 > 7 the drag counts as horizontal.
                    if (xDistance > 5 + yDistance) {
                        //第一页继续向右拖
                        if (x - mLastMotionX > 2 && getCurrentItem() == 0) {
                            // This locks the direction, so later moves neither recheck it nor
                            // release the parent.
                            gestureState = 0;
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        //最后一页继续向左拖
                        if (x - mLastMotionX < -2 && getCurrentItem() == getAdapter().getCount() - 1) {
                            gestureState = 0;
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    } else if (yDistance > 5 + xDistance) {
                        //上下滑动时按evTag决定是否让父控件拦截
                        gestureState = 1;
                        Log.i("Viewpager上下滑动", "" + evTag);
                        getParent().requestDisallowInterceptTouchEvent(!evTag);
                    }

                }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * 设置是否允许父控件拦截事件
     *
     * @param evTag true时允许父控件拦截事件
     */
    public void setOnInterceptTouchEvent(boolean evTag) {
        Log.i("时间拦截标示", "" + evTag);
        // The new value is read on the next DOWN and on vertical MOVE checks, so a change during a
        // gesture only affects later vertical decisions.
        this.evTag = evTag;
    }
}
