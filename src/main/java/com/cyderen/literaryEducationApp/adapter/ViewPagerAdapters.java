package com.cyderen.literaryEducationApp.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pager over a list of ready-made page views (banners). With three views or more the pages loop
 * endlessly, page n showing view n % size, so a banner timer can keep moving to the next page;
 * callers duplicate the views of a two-image banner to reach that count.
 */
public class ViewPagerAdapters extends PagerAdapter {
    private ArrayList<View> views;

    public ViewPagerAdapters(ArrayList<View> views, Context context) {
        this.views = views == null ? new ArrayList<View>() : views;
    }

    private boolean isLooping() {
        return views.size() >= 3;
    }

    @Override
    public int getCount() {
        return isLooping() ? Integer.MAX_VALUE : views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position % views.size());
        // In a loop a view comes back for a later page, so it is detached from its old slot first.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        // A looping view may already sit in a newer page; only a view no page uses is removed.
        if (!isLooping() && view.getParent() == container) {
            container.removeView(view);
        }
    }
}
