package com.ixmenia.sdk.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

/**
 * Checks on the activity that hosts the editor.
 */
public class ActivityChecks {

    /**
     * True when the host app declares the editor customized: meta-data
     * ds_photo_editor_customized="true" on the activity's manifest entry. A customized editor
     * shows no SDK and apps buttons and takes its tool icons from ToolIconResources.
     */
    public static boolean isCustomized(Activity activity) {
        try {
            ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
            return info.metaData != null && info.metaData.getBoolean("ds_photo_editor_customized");
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
