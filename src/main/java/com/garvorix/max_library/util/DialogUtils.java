/*
 * Builds and shows three AlertDialogs from inflated layouts: an error dialog with an icon, two
 * titles, a close icon and one button, and two-button dialogs for a timeout and for an invalid
 * token. Each method fills the text views, shows the dialog, and then wires the buttons so that
 * every click dismisses the dialog first and then reports to an optional OnClickListener. Only the
 * token dialog finishes the host activity, from its left button, and only that dialog can hide its
 * right button.
 */
package com.garvorix.max_library.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvorix.max_library.R;

/**
 * 显示dialog 工具类 ，有需要自己添加
 */
public class DialogUtils {
    /**
     * 错误提示dialog
     *
     * @param context            上下文
     * @param errorImgResourceId 错误图片 可以为0
     * @param title1             提示1
     * @param title2             提示2
     * @param btnText            按钮名称
     * @return 返回dialog
     */
    public static AlertDialog showErrorDialog(Context context, int errorImgResourceId, String title1, String title2, String btnText, final OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_error, null, false);
        builder.setView(dialogView);
        ImageView iv_close;
        ImageView iv_error_img;
        Button btn_break;
        TextView tv_title1;
        TextView tv_title2;

        iv_close = dialogView.findViewById(R.id.iv_close);//关闭按钮
        iv_error_img = dialogView.findViewById(R.id.iv_error_img);//图标设置

        // An id of zero or less leaves the layout's own image in place.
        if (errorImgResourceId > 0) {
            iv_error_img.setImageResource(errorImgResourceId);
        }

        tv_title1 = dialogView.findViewById(R.id.tv_title1);//提示1
        // TextUtils.isEmpty also treats null as empty, so callers may pass null titles or button
        // text and get blank text instead.
        tv_title1.setText(TextUtils.isEmpty(title1) ? "" : title1);

        tv_title2 = dialogView.findViewById(R.id.tv_title2);//提示2
        tv_title2.setText(TextUtils.isEmpty(title2) ? "" : title2);

        btn_break = dialogView.findViewById(R.id.btn_break);// 按钮

        btn_break.setText(TextUtils.isEmpty(btnText) ? "" : btnText);


        // builder.show creates and displays the dialog in one step; the click handlers are
        // attached afterwards because they need this dialog in order to dismiss it.
        final AlertDialog dialog = builder.show();

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The listener is optional; the close icon reports through onClose and the button
                // through onLeftClick.
                if (onClickListener != null) {
                    onClickListener.onClose();
                }

            }
        });

        btn_break.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (onClickListener != null) {
                    onClickListener.onLeftClick();
                }
            }
        });

        return dialog;
    }


    /**
     * Two-button dialog: the left button maps to onLeftClick and the right to onGightClick. The
     * titles go to setText unchanged.
     */
    public static void showTimeOutDialog(Context context, String title1, String title2, final OnClickListener listener) {

        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_time_out, null, false);

        TextView tv_title1;
        TextView tv_title2;
        tv_title1 = dialogView.findViewById(R.id.tv_title1);
        tv_title2 = dialogView.findViewById(R.id.tv_title2);
        tv_title1.setText(title1);
        tv_title2.setText(title2);

        Button btn_left;
        Button btn_right;
        btn_left = dialogView.findViewById(R.id.btn_left);
        btn_right = dialogView.findViewById(R.id.btn_right);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);

        final AlertDialog dialog = builder.show();
        // Only touches outside the dialog are blocked; the back key can still cancel it, and that
        // path calls no listener method.
        dialog.setCanceledOnTouchOutside(false);

        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onLeftClick();
                }
            }
        });


        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onGightClick();
                }
            }
        });

    }


    /**
     * Shared by all three dialogs, but each dialog calls only some of these methods: the error
     * dialog uses onLeftClick and onClose, and the two-button dialogs use onLeftClick and
     * onGightClick.
     */
    public interface OnClickListener {
        void onLeftClick();
        void onClose();


        void onGightClick();


    }

    //------------------------token invalid ----------------------------


    public static void showTokenInvalid(final Context context, final String title2) {
        // The title2 argument is not passed on; with an empty second title and a null listener,
        // the four-argument overload hides the right button and its divider, leaving one left
        // button that finishes an Activity context.
        showTokenInvalid(context, "您当前无权使用该服务", "", null);
    }

    /**
     * 右侧按钮只在 title2 不为空且 listener 不为 null 时显示
     *
     * @param context
     * @param title1
     * @param title2
     * @param listener
     */

    public static void showTokenInvalid(final Context context, final String title1, String title2, final OnClickListener listener) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_time_out, null, false);
        TextView tv_title1;
        TextView tv_title2;
        View view_line_ver;
        tv_title1 = dialogView.findViewById(R.id.tv_title1);
        tv_title2 = dialogView.findViewById(R.id.tv_title2);
        view_line_ver = dialogView.findViewById(R.id.view_line_ver);

        tv_title1.setText(title1);
        Button btn_left = dialogView.findViewById(R.id.btn_left);
        Button btn_right = dialogView.findViewById(R.id.btn_right);
        // In the hidden case tv_title2 is never set and keeps whatever text the layout gives it.
        if (TextUtils.isEmpty(title2) || listener == null) {
            btn_right.setVisibility(View.GONE);
            view_line_ver.setVisibility(View.GONE);
        } else {
            tv_title2.setText(title2);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);

        final AlertDialog dialog = builder.show();
        // Not cancelable, so neither the back key nor an outside touch closes it; only the buttons
        // dismiss it.
        dialog.setCancelable(false);
        dialog.show();

        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Finishes the host only when context is an Activity, and does so before the
                // listener runs, so onLeftClick is called on an activity that is already
                // finishing.
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
                if (listener != null) {
                    listener.onLeftClick();
                }


            }
        });

        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onGightClick();
                }


            }
        });

    }


}
