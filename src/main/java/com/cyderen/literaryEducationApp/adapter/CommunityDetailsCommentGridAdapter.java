package com.cyderen.literaryEducationApp.adapter;

import android.content.Context;

import java.util.List;

/**
 * Picture grid of a community comment; tapping a picture opens the pictures full screen.
 */
public class CommunityDetailsCommentGridAdapter extends ForumDetailsGridAdapter {

    public CommunityDetailsCommentGridAdapter(Context context, List<String> list) {
        super(context);
        addList(list, false);
    }
}
