package com.cyderen.literaryEducationApp.adapter;

import android.content.Context;

import java.util.List;

/**
 * Picture grid of a goods comment; tapping a picture opens the pictures full screen.
 */
public class GoodsDetailsGridAdapter extends ForumDetailsGridAdapter {

    public GoodsDetailsGridAdapter(Context context, List<String> list) {
        super(context);
        addList(list, false);
    }
}
