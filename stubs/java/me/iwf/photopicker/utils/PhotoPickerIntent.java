/*
 * Stand-in for the PhotoPicker library (me.iwf.photopicker), which no registry here serves. Only
 * the members the app calls.
 */
package me.iwf.photopicker.utils;

import android.content.Context;
import android.content.Intent;

public class PhotoPickerIntent extends Intent {

    public PhotoPickerIntent(Context context) {
    }

    public void setPhotoCount(int photoCount) {
    }

    public void setShowCamera(boolean showCamera) {
    }
}
