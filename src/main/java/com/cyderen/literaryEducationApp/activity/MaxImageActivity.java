/*
 * Shows the given pictures in a ViewPager whose pages are built on demand by an inner adapter,
 * each an ImageView loaded through GlideUtils that closes the screen when tapped. The intent's
 * list and start position are read and checked first, and a page-change listener keeps a
 * "current/total" label in step with the pager.
 */
package com.cyderen.literaryEducationApp.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.util.GlideUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen viewer of the pictures (URLs or local paths) in the "list" extra, opened at "pos";
 * swipe between them, tap to close.
 */
public class MaxImageActivity extends BaseActivity {

    /**
     * Starts empty, so a missing extra gives an empty pager instead of a null list.
     */
    private List<String> list = new ArrayList<>();
    private TextView indexText;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.max_image_activity);
        setImmerseLayout();
        int pos = 0;
        if (getIntent() != null) {
            // The extra must be a serializable List of strings, or this cast fails.
            List<String> extra = (List<String>) getIntent().getSerializableExtra("list");
            if (extra != null) {
                list = extra;
            }
            pos = getIntent().getIntExtra("pos", 0);
        }
        // An out-of-range start falls back to the first page; for example pos 5 with 3 pictures
        // becomes 0, and any pos with an empty list also becomes 0.
        if (pos < 0 || pos >= list.size()) {
            pos = 0;
        }
        indexText = (TextView) findViewById(R.id.max_image_activity_index);
        ViewPager viewPager = (ViewPager) findViewById(R.id.max_image_activity_pager);
        viewPager.setAdapter(new ImagePagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        viewPager.setCurrentItem(pos);
        // Called directly because moving to the page already shown, such as 0, raises no selection
        // event.
        showIndex(pos);
    }

    private void showIndex(int position) {
        if (list.size() > 1) {
            // For example the second of three pictures shows "2/3"; with one picture or none the
            // label stays empty.
            indexText.setText((position + 1) + "/" + list.size());
        } else {
            indexText.setText("");
        }
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The view returned by instantiateItem is itself the page key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are created fresh each time and removed again in destroyItem, so nothing is
            // cached.
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            GlideUtils.disPlayImage(context, list.get(position), imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
