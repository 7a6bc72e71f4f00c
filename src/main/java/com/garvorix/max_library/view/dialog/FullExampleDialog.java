/*
 * Shows a drawable full-screen in a dialog that closes only through its close image, because the
 * back key and outside taps cannot cancel it. The caller stores the image with setImg before the
 * first show, since onCreate reads that id once when it builds the content view.
 */
package com.garvorix.max_library.view.dialog;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.garvorix.max_library.R;

public class FullExampleDialog extends Dialog {
    private final Context context;
    private ImageView iv_close;
    private ImageView iv_full_img;
    private int imgid;

    public FullExampleDialog(Context context) {
        super(context, R.style.Garvorix_LoadingDialogLight);
        this.context = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or the window throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_full_example, null, false);
        setContentView(inflate);

        iv_close = inflate.findViewById(R.id.iv_close);
        iv_full_img = inflate.findViewById(R.id.iv_full_img);

        setCancelable(false);
        // If setImg has not run before the first show, imgid is still 0 here.
        iv_full_img.setImageResource(imgid);
        // This comes after setContentView so the window stretches to the full screen instead of
        // wrapping its content.
        getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    /**
     * Returns this so calls can be chained, as in new FullExampleDialog(ctx).setImg(id).show(). A
     * call after the dialog has been created does not change the shown image.
     */
    public FullExampleDialog setImg(@DrawableRes int imgid) {
        this.imgid = imgid;
        return this;
    }


    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
