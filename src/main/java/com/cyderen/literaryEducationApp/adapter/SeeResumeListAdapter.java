package com.cyderen.literaryEducationApp.adapter;

import android.content.Context;

/**
 * Resumes that were viewed, shown as the sent ones are. Its screen never hands it rows, so it
 * stays empty.
 */
public class SeeResumeListAdapter extends ResumeSendListAdapter {

    public SeeResumeListAdapter(Context context) {
        super(context);
    }
}
