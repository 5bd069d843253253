// Stand-in for PictureSelector 2.x (not served by any registry): the options of one gallery pick.
package com.luck.picture.lib;

import android.content.Intent;

import com.luck.picture.lib.config.PictureMimeType;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class PictureSelectionModel {
    private final PictureSelector selector;
    private final int mimeType;
    private int maxSelectNum = 9;
    private int minSelectNum;
    private int selectionMode = 2;

    PictureSelectionModel(PictureSelector selector, int mimeType) {
        this.selector = selector;
        this.mimeType = mimeType;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    public PictureSelectionModel minSelectNum(int minSelectNum) {
        this.minSelectNum = minSelectNum;
        return this;
    }

    /** 1: a single file, 2: several. */
    public PictureSelectionModel selectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
        return this;
    }

    // The following are the original's display, camera, crop and compress options; the plain list of
    // this stand-in has none of them, so they leave the pick unchanged.

    public PictureSelectionModel theme(int themeStyleId) {
        return this;
    }

    public PictureSelectionModel imageSpanCount(int imageSpanCount) {
        return this;
    }

    public PictureSelectionModel previewVideo(boolean enable) {
        return this;
    }

    public PictureSelectionModel isCamera(boolean isCamera) {
        return this;
    }

    public PictureSelectionModel isZoomAnim(boolean zoomAnim) {
        return this;
    }

    public PictureSelectionModel synOrAsy(boolean synOrAsy) {
        return this;
    }

    public PictureSelectionModel glideOverride(int width, int height) {
        return this;
    }

    public PictureSelectionModel freeStyleCropEnabled(boolean enabled) {
        return this;
    }

    public PictureSelectionModel minimumCompressSize(int sizeKb) {
        return this;
    }

    /** Opens PictureSelectorActivity; its result carries the picked files for obtainMultipleResult. */
    public void forResult(int requestCode) {
        Intent extras = new Intent();
        extras.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, maxSelectNum);
        extras.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE,
                selectionMode == 1 ? MultiImageSelectorActivity.MODE_SINGLE : MultiImageSelectorActivity.MODE_MULTI);
        extras.putExtra(MultiImageSelectorActivity.EXTRA_VIDEO, mimeType == PictureMimeType.ofVideo());
        extras.putExtra(PictureSelectorActivity.EXTRA_MIN_SELECT, minSelectNum);
        selector.start(PictureSelectorActivity.class, extras, requestCode);
    }
}
