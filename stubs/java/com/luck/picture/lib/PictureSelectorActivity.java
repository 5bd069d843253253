// Stand-in for PictureSelector 2.x (not served by any registry): the gallery list (shared with the multi-image-selector stand-in), returning LocalMedia.
package com.luck.picture.lib;

import android.content.Intent;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class PictureSelectorActivity extends MultiImageSelectorActivity {
    static final String EXTRA_MIN_SELECT = "min_select_num";

    @Override
    protected int minCount() {
        return getIntent().getIntExtra(EXTRA_MIN_SELECT, 0);
    }

    @Override
    protected void deliver(ArrayList<String> chosen) {
        ArrayList<LocalMedia> media = new ArrayList<>();
        for (String path : chosen) {
            media.add(new LocalMedia(path));
        }
        Intent data = new Intent();
        data.putExtra(PictureSelector.EXTRA_RESULT_MEDIA, media);
        setResult(RESULT_OK, data);
        finish();
    }
}
