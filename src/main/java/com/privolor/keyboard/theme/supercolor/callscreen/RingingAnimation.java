/*
 * Holds one inflated image view and adds it to the window manager as a full-screen overlay.
 * setAnimation loads the image, show adds the view once, and hide removes it. The shown flag keeps
 * addView and removeView paired.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.ImageView;

import com.privolor.keyboard.theme.diamondanimatedkeyboard.R;

import java.io.File;

/**
 * The call screen drawn over other apps while the phone rings. It shows the call-screen file of the
 * chosen id from the folder it is given.
 */
public class RingingAnimation {

    private final WindowManager windowManager;
    private final ImageView view;
    private final File folder;
    /**
     * Tracks whether the view is attached, so show never adds it twice and hide never removes a
     * view that is not there.
     */
    private boolean shown = false;

    public RingingAnimation(WindowManager windowManager, LayoutInflater inflater, File folder) {
        this.windowManager = windowManager;
        this.folder = folder;
        // Inflated with no parent because the window manager, not a layout, hosts it.
        view = (ImageView) inflater.inflate(R.layout.ringing_animation, null);
    }

    public void setAnimation(Resources resources, String id) {
        // The file at folder/id is decoded at once; if it is missing or unreadable, the drawable
        // has no bitmap and the overlay shows nothing.
        view.setImageDrawable(new BitmapDrawable(resources, new File(folder, id).getPath()));
    }

    /**
     * @return true when the overlay was added now, false when it is already showing
     */
    public boolean show() {
        if (shown) {
            return false;
        }
        // From Android O the application-overlay type is required for drawing over other apps;
        // older versions use the phone type.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                PixelFormat.TRANSLUCENT);
        windowManager.addView(view, params);
        shown = true;
        return true;
    }

    public void hide() {
        if (shown) {
            windowManager.removeView(view);
            shown = false;
        }
    }

    /**
     * Releasing only hides the overlay; the same instance can still be shown again.
     */
    public void release() {
        hide();
    }
}
