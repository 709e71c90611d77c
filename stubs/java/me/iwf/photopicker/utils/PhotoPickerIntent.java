/*
 * Stand-in for the PhotoPicker library (me.iwf.photopicker), which no registry here serves. Only
 * the members the app calls: the intent opens the stand-in's PhotoPickerActivity.
 */
package me.iwf.photopicker.utils;

import android.content.Context;
import android.content.Intent;

import me.iwf.photopicker.PhotoPickerActivity;

public class PhotoPickerIntent extends Intent {

    public PhotoPickerIntent(Context context) {
        super(context, PhotoPickerActivity.class);
    }

    public void setPhotoCount(int photoCount) {
        putExtra(PhotoPickerActivity.EXTRA_MAX_COUNT, photoCount);
    }

    /**
     * Kept for the callers; the stand-in has no camera, it lists the pictures the device holds.
     */
    public void setShowCamera(boolean showCamera) {
        putExtra(PhotoPickerActivity.EXTRA_SHOW_CAMERA, showCamera);
    }
}
