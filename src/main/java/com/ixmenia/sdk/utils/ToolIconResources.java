/*
 * Supplies the drawable resource id of each editor tool icon, with one static getter per icon and
 * nineteen getters in all. Each getter returns a constant from R and holds no state, so the
 * getters can be called in any order and return the same value every time. The value is an id for
 * the caller to load, not a loaded drawable.
 */
package com.ixmenia.sdk.utils;

import com.ixmenia.sdk.R;

/**
 * The tool icons a customized editor shows (see ActivityChecks.isCustomized).
 */
public class ToolIconResources {

    /**
     * To change an icon, point its getter at a different R.drawable id. The drawable must exist in
     * the resources, or the reference to R will not compile.
     */
    public static int getFiltersIcon() {
        return R.drawable.ds_photo_editor_icon_filters;
    }

    public static int getFrameIcon() {
        return R.drawable.ds_photo_editor_icon_frame;
    }

    public static int getRoundCornerIcon() {
        return R.drawable.ds_photo_editor_icon_round_corner;
    }

    public static int getExposureIcon() {
        return R.drawable.ds_photo_editor_icon_exposure;
    }

    public static int getContrastIcon() {
        return R.drawable.ds_photo_editor_icon_contrast;
    }

    public static int getVignetteIcon() {
        return R.drawable.ds_photo_editor_icon_vignette;
    }

    public static int getCropIcon() {
        return R.drawable.ds_photo_editor_icon_crop;
    }

    public static int getOrientationIcon() {
        return R.drawable.ds_photo_editor_icon_orientation;
    }

    public static int getSaturationIcon() {
        return R.drawable.ds_photo_editor_icon_saturation;
    }

    public static int getSharpnessIcon() {
        return R.drawable.ds_photo_editor_icon_sharpness;
    }

    public static int getWarmthIcon() {
        return R.drawable.ds_photo_editor_icon_warmth;
    }

    public static int getPixelateIcon() {
        return R.drawable.ds_photo_editor_icon_pixelate;
    }

    public static int getDrawIcon() {
        return R.drawable.ds_photo_editor_icon_draw;
    }

    public static int getStickerIcon() {
        return R.drawable.ds_photo_editor_icon_sticker;
    }

    public static int getTextIcon() {
        return R.drawable.ds_photo_editor_icon_text;
    }

    /**
     * The rotate and flip icons below have drawables of their own, separate from
     * getOrientationIcon.
     */
    public static int getRotateLeftIcon() {
        return R.drawable.ds_photo_editor_icon_rotate_left;
    }

    public static int getRotateRightIcon() {
        return R.drawable.ds_photo_editor_icon_rotate_right;
    }

    public static int getFlipHorizontalIcon() {
        return R.drawable.ds_photo_editor_icon_flip_horizontal;
    }

    public static int getFlipVerticalIcon() {
        return R.drawable.ds_photo_editor_icon_flip_vertical;
    }
}
