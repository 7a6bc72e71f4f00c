/*
 * Shows a non-cancelable loading dialog with an optional message and a progress bar turned by a
 * repeating rotation animator. setMsg must run before the first show, since onCreate copies msg
 * into the text view only once. Show starts the rotation and dismiss ends it; each checks the
 * running state first, so repeated calls do not restart or end it twice.
 */
package com.garvorix.max_library.view.dialog;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvorix.max_library.R;

public class LoadingDialog2 extends Dialog {

    private final Context context;
    private TextView tvMsg;
    private ProgressBar pb;
    private ObjectAnimator rotation;
    private String msg;

    public LoadingDialog2(Context context) {
        super(context, R.style.Garvorix_LoadingDialogLight);
        this.context = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View inflate = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null, false);
        setContentView(inflate);

        tvMsg = inflate.findViewById(R.id.tv_msg);
        pb = inflate.findViewById(R.id.pb);
        // A null or empty msg keeps the text from the layout.
        if (! TextUtils.isEmpty(msg)){
            tvMsg.setText(msg);
        }
        setCancelable(false);
        //顺时针360度,pb动画
        rotation = ObjectAnimator.ofFloat(pb, "rotation", 0f, 360f);
        // One full turn every 2000 ms, repeated until dismiss ends it.
        rotation.setDuration(2000);
        rotation.setRepeatCount(ValueAnimator.INFINITE);
    }


    public void setMsg(String msg) {
        this.msg = msg;
    }


    @Override
    public void show() {
        super.show();
        // On the first show, super.show runs onCreate, so rotation already exists when this check
        // runs.
        if (rotation != null && !rotation.isRunning()) {
            rotation.start();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (rotation != null && rotation.isRunning()) {
            // Listeners are removed before end so that ending the animation notifies none of them.
            rotation.removeAllListeners();
            rotation.end();
        }
    }
}
