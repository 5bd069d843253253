/*
 * Reuses the picture grid of ForumDetailsGridAdapter for a thread's thumbnails, but a tap opens
 * CommunityDetailsActivity for the constructor's thread id.
 */
package com.cyderen.literaryEducationApp.adapter;

import android.content.Context;
import android.content.Intent;

import com.cyderen.literaryEducationApp.activity.CommunityDetailsActivity;

import java.util.List;

/**
 * Thumbnails of a thread in the community list; tapping one opens the thread itself.
 */
public class CommunityListGridAdapter extends ForumDetailsGridAdapter {
    private String id;

    public CommunityListGridAdapter(Context context, List<String> list, String id) {
        super(context);
        this.id = id;
        addList(list, false);
    }

    @Override
    protected void onImageClick(int position) {
        // The tapped position is ignored: every thumbnail leads to the same thread, passed as the
        // "id" extra.
        Intent intent = new Intent(context, CommunityDetailsActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }
}
