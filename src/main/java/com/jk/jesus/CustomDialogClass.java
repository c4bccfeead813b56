/*
 * A title-less dialog on the dialog_share layout that turns a tap on either button into a numeric
 * choice for the listener given at construction, then dismisses itself.
 */
package com.jk.jesus;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * Offers to share the saved video: Share is choice 1, Cancel choice 2. Either closes the dialog.
 */
public class CustomDialogClass extends Dialog implements View.OnClickListener {

    public interface OnDialogClickListener {
        void onDialogImageRunClick(int position);
    }

    OnDialogClickListener listener;

    public CustomDialogClass(Activity activity, OnDialogClickListener listener) {
        super(activity);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView: Android throws if a window feature is requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_share);
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any view but btn_share yields 2; the listener runs before dismiss, so a null listener
        // throws and the dialog stays open.
        listener.onDialogImageRunClick(v.getId() == R.id.btn_share ? 1 : 2);
        dismiss();
    }
}
