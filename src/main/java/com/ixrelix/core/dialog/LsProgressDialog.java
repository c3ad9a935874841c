/*
 * Dialog in the progressdialogStyle theme that uses the dialog_progress layout and runs the frame
 * animation in its progress_anim image. onStart starts the animation and onStop stops it, so it
 * runs only while the dialog is shown.
 */
package com.ixrelix.core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.ixrelix.core.R;

/**
 * 加载中的进度框
 */
public class LsProgressDialog extends Dialog {

    public LsProgressDialog(Context context) {
        super(context, R.style.progressdialogStyle);
        setContentView(R.layout.dialog_progress);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getAnimation().start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getAnimation().stop();
    }

    private AnimationDrawable getAnimation() {
        // The drawable of progress_anim must be an AnimationDrawable, or this cast throws.
        return (AnimationDrawable) ((ImageView) findViewById(R.id.progress_anim)).getDrawable();
    }
}
