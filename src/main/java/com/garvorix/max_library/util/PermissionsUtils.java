/*
 * Checks runtime permissions for an Activity and turns the system's answer into a pass or forbid
 * callback, optionally steering the user to grant again or to open the app settings page.
 * chekPermissions stores the permissions and callback on the singleton and then either passes at
 * once or asks the system. The Activity must forward its permission result to
 * onRequestPermissionsResult, which reads that stored state again. A denial leads to a retry
 * dialog, a dialog that opens the app settings page, or a direct forbitPermissons call, depending
 * on showSystemSetting and the platform's rationale answer.
 */
package com.garvorix.max_library.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class PermissionsUtils {

    /**
     * Lazily created shared instance, so the fields below carry the latest request's permissions,
     * callback and settings flag from one call to the next.
     */
    private static PermissionsUtils permissionsUtils;
    private String[] permissions;
    private PermissionsUtils() {

    }

    public static PermissionsUtils getInstance() {
        if (null == permissionsUtils) {

            permissionsUtils = new PermissionsUtils();

        }

        return permissionsUtils;
    }

    /**
     * Both the request and the result check use this code; results that arrive with any other code
     * are ignored.
     */
    private final int mRequestCode = 100;//权限请求码

    private PermissionsUtils.IPermissionsResult mPermissionsResult;

    /**
     * Persists on the singleton: the four-argument chekPermissions changes it, and later
     * three-argument calls keep the last value set.
     */
    public boolean showSystemSetting = true;//是否显示跳转到 系统设置中选择权限

    public void chekPermissions(Activity context, boolean isShowSystemSetting, String[] permissions, @NonNull PermissionsUtils.IPermissionsResult permissionsResult) {
        showSystemSetting = isShowSystemSetting;
        chekPermissions(context, permissions, permissionsResult);
    }

    /**
     * 自定义 检测没有的权限
     *
     * @param context
     * @param permissions        所需要权限的
     * @param permissionsResult  回调接口
     */
    public void chekPermissions(Activity context, String[] permissions, @NonNull PermissionsUtils.IPermissionsResult permissionsResult) {
        this.mPermissionsResult = permissionsResult;
        this.permissions = permissions;
        // Below Android 6.0 permissions are granted at install time, so the callback passes
        // without asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {//6.0才用动态权限
            permissionsResult.passPermissons();
            return;
        }
        //创建一个mPermissionList，逐个判断哪些权限未授予，未授予的权限存储到mPerrrmissionList中
        List<String> mPermissionList = new ArrayList<String>();

        //逐个判断你要的权限是否已经通过
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(context, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);//添加还未授予的权限到mPermissionList中
            }
        }

        //申请权限
        if (mPermissionList.size() > 0) {//有权限没有通过，需要申请
            // Requests the full input array, not only mPermissionList, so grantResults later lists
            // every requested permission, including those already granted; the answer reaches the
            // Activity, which must pass it to onRequestPermissionsResult.
            ActivityCompat.requestPermissions(context, permissions, mRequestCode);
        } else {
            //说明权限都已经通过，可以做你想做的事情去
            permissionsResult.passPermissons();
        }
    }

    /**
     * 接收申请用户授权回调
     *
     * @param context
     * @param requestCode  申请码
     * @param permissions  所有的权限
     * @param grantResults 权限授予结果，和permissions顺序对应
     */
    public void onRequestPermissionsResult(Activity context, int requestCode, @NonNull String[] permissions
            , @NonNull int[] grantResults) {

        // An interrupted request returns empty arrays, which counts as not granted.
        boolean hasPermissionDismiss = grantResults.length == 0;//有权限没有通过
        String noPermissionName = "";

        // For example, grantResults {0, -1} for permissions {CAMERA, RECORD_AUDIO} sets the denial
        // flag and picks RECORD_AUDIO for the rationale check.
        if (mRequestCode == requestCode) {
            for (int i = 0; i < grantResults.length; ++i) {
                // Only the first denied permission is used for the rationale check.
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {//-1代表没有权限，0代表有权限
                    hasPermissionDismiss = true;
                    noPermissionName = permissions[i];

                    break;
                }
            }
            //如果有权限没有被允许
            if (hasPermissionDismiss) {
                // With the settings prompt turned off, the caller gets forbitPermissons straight
                // away; otherwise one of two dialogs is shown, and several of their buttons finish
                // the activity without any callback.
                if (showSystemSetting) {
                    //弹出第一次不同意框
                    if (ActivityCompat.shouldShowRequestPermissionRationale(context, noPermissionName)) {
                        new AlertDialog.Builder(context)
                                .setCancelable(false)
                                .setTitle("此权限为必须权限")
                                .setMessage("不同意会导致该该功能无法使用")
                                .setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Declining finishes the activity without calling either
                                        // result method.
                                        context.finish();
                                    }
                                })
                                .setPositiveButton("去同意", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //重新触发权限请求
                                        chekPermissions(context, permissions, mPermissionsResult);
                                    }
                                })
                                .show();
                    } else {
                        //弹出系统去打开权限设置页面的dialog
                        showSystemPermissionsSettingDialog(context);
                    }
                } else {
                    //如果 不想显示系统设置提示dialog，则回调给被请求方
                    mPermissionsResult.forbitPermissons();
                }

            } else {
                //权限都通过了
                mPermissionsResult.passPermissons();
            }
        }
    }

    /**
     * Held so that cancelPermissionDialog can close the settings dialog from its own buttons.
     */
    AlertDialog mPermissionDialog = null;

    /**
     * 权限转换汉字显示！！！
     * @return
     */
    private String switchPermissionsStr() {
        // Reads the field set by chekPermissions, which holds every requested permission and not
        // only the denied ones.
        if (permissions == null || permissions.length == 0) {
            return "";
        }
        // A set merges permissions from the same group, so READ_EXTERNAL_STORAGE and
        // WRITE_EXTERNAL_STORAGE give a single storage line; the set's iteration order is
        // unspecified, so the line order can vary.
        HashSet<String> setStr = new HashSet<>();
        for (String permission : permissions) {

            // Permissions outside these groups add nothing; if none of them match, the message is
            // empty.
            switch (permission) {
                case Manifest.permission.CAMERA:

                    setStr.add("相机权限");
                    break;
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    setStr.add("存储权限");
                    break;
                case Manifest.permission.ACCESS_FINE_LOCATION:
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                    setStr.add("位置权限");
                    break;
                case Manifest.permission.READ_CALENDAR:
                case Manifest.permission.WRITE_CALENDAR:
                    setStr.add("日历权限");
                    break;
                case Manifest.permission.SEND_SMS:
                case Manifest.permission.RECEIVE_SMS:
                case Manifest.permission.READ_SMS:
                case Manifest.permission.RECEIVE_WAP_PUSH:
                case Manifest.permission.RECEIVE_MMS:
                    setStr.add("短信权限");
                    break;
                case Manifest.permission.READ_PHONE_STATE:
                case Manifest.permission.CALL_PHONE:
                case Manifest.permission.READ_CALL_LOG:
                case Manifest.permission.WRITE_CALL_LOG:
                case "com.android.voicemail.permission.ADD_VOICEMAIL":
                case Manifest.permission.USE_SIP:
                case Manifest.permission.PROCESS_OUTGOING_CALLS:
                    setStr.add("手机电话权限");
                    break;
                case Manifest.permission.RECORD_AUDIO:
                    setStr.add("麦克风权限");
                    break;
                case Manifest.permission.READ_CONTACTS:
                case Manifest.permission.WRITE_CONTACTS:
                case Manifest.permission.GET_ACCOUNTS:
                    setStr.add("联系人权限");
                    break;
            }

        }
        String zongQX = "";
        for (String s : setStr) {
            zongQX += (s + "\n");
        }
        // trim removes the newline added after the last label.
        return zongQX.trim();
    }

    /**
     * 显示系统的用户手动打开授权界面
     * 界面 产生在当前应用
     */
    private void showSystemPermissionsSettingDialog(final Activity context) {

        final String mPackName = context.getPackageName();

        // Built with create and shown below only while the activity is not finishing.
        mPermissionDialog = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle("已禁用必须权限，请手动授予")
                .setMessage(switchPermissionsStr())
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens this app's details page in system settings and then finishes the
                        // activity; no result method is called on this path.
                        cancelPermissionDialog();

                        Uri packageURI = Uri.parse("package:" + mPackName);
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);

                        context.startActivity(intent);
                        context.finish();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelPermissionDialog();
                        //权限被禁止了，回调给被请求方
                        mPermissionsResult.forbitPermissons();
                    }
                }).create();

        if (null != context && !context.isFinishing()) {
            mPermissionDialog.show();
        }

    }

    private void cancelPermissionDialog() {
        // Clearing the field makes a second call do nothing.
        if (mPermissionDialog != null) {
            mPermissionDialog.cancel();
            mPermissionDialog = null;
        }
    }


    /**
     * 回调接口
     */
    public interface IPermissionsResult {
        //传递权限授权结果的回调接口
        void passPermissons();

        /**
         * Called when a denial ends the flow without finishing the activity: either the settings
         * prompt is turned off or the user cancels the settings dialog.
         */
        void forbitPermissons();
    }

}
