/*
 * Shows a list of image URLs as a grid, loads each through GlideUtils, and opens MaxImageActivity
 * at the tapped picture. Subclasses fill the list with addList and may override onImageClick to
 * send the tap elsewhere, which is why the list and context are protected. addList does not call
 * notifyDataSetChanged, so the grid redraws only after the adapter is notified.
 */
package com.cyderen.literaryEducationApp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cyderen.literaryEducationApp.R;
import com.cyderen.literaryEducationApp.activity.MaxImageActivity;
import com.cyderen.literaryEducationApp.util.GlideUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Picture grid of a post, order message or comment; tapping a picture opens all of them full
 * screen at that picture.
 */
public class ForumDetailsGridAdapter extends BaseAdapter {
    protected List<String> list = new ArrayList<String>();
    protected Context context;
    private LayoutInflater inflater;

    public ForumDetailsGridAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void addList(List<String> list, boolean isLoad) {
        if (isLoad) {
            if (list != null) {
                this.list.addAll(list);
            }
        } else {
            // Replacing keeps the caller's list object itself, so later appends also change that
            // list; null becomes an empty list so getCount returns 0.
            this.list = list == null ? new ArrayList<String>() : list;
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.forum_details_grid_item, parent, false);
        }
        ImageView img = (ImageView) convertView.findViewById(R.id.forum_details_grid_item_img);
        GlideUtils.disPlayImage(context, list.get(position), img);
        // The listener is set on every bind, so a recycled cell opens its current position, not
        // the one it was first made for.
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onImageClick(position);
            }
        });
        return convertView;
    }

    protected void onImageClick(int position) {
        Intent intent = new Intent(context, MaxImageActivity.class);
        // The copy is an ArrayList, which is Serializable whatever List type the field holds, and
        // the viewer gets a snapshot that later addList calls don't change.
        intent.putExtra("list", (Serializable) new ArrayList<String>(list));
        intent.putExtra("pos", position);
        context.startActivity(intent);
    }
}
