/*
 * RecyclerView view holder that adds nothing beyond storing the item view passed to its
 * constructor.
 */
package com.cyderen.literaryEducationApp.openlive.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class VideoUserStatusHolder extends RecyclerView.ViewHolder {

    public VideoUserStatusHolder(View itemView) {
        super(itemView);
    }
}
