/*
 * Static helpers that start other screens and the system package installer. The next and back
 * overloads each build an explicit Intent for a target Activity class, add a Bundle, a
 * caller-built Intent, a request code or transition animations as the overload allows, and start
 * it from the given Activity. copyApkFromAssets and installByPath work as a pair: an APK packed in
 * assets is first copied to a file path, and that same path is then handed to the installer.
 */
package com.cyveria.speedplay.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 工具类  Activity跳转等
 */


public class ActivityUtils {




    /**
     * Opens the system install screen for the APK at apkPath. Every failure, including a path that
     * FileProvider cannot map, is only logged, so the caller gets no signal that nothing was
     * shown.
     */
    public static void installByPath(Context context,String apkPath){
        try{
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is needed because context may be an Application or Service rather than an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);  //设置临时读权限
            File apkFile = new File(apkPath);
            Log.d(ActivityUtils.class.getSimpleName(), "installApkByPath start path=" + apkPath);
            if (android.os.Build.VERSION.SDK_INT >= 24) { //判读版本是否在7.0以上
                String authority = context.getApplicationContext().getPackageName()+".fileProvider";
                Uri apkFileuri = FileProvider.getUriForFile(context, authority, apkFile);
                //通过FileProvider创建一个content类型的Uri
                intent.setDataAndType(apkFileuri , "application/vnd.android.package-archive");
            }else {
                intent.setDataAndType (Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            }
            context.startActivity(intent);
            Log.d(ActivityUtils.class.getSimpleName(), "installApkByPath end");
        }catch(Exception e){
            e.printStackTrace();
            Log.e(ActivityUtils.class.getSimpleName(), "installApkByPath error=" + e.toString());
        }
    }

    /**
     * Copies the asset fileName byte for byte to path and returns true only if the whole copy and
     * the sync succeeded. Any IOException gives false and may leave a partly written file behind.
     */
    public static boolean copyApkFromAssets(Context context, String fileName, String path) {
        Log.d(ActivityUtils.class.getSimpleName(), "copyApkFromAssets start " + fileName + " -> " + path);
        boolean copyIsFinish = false;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = context.getAssets().open(fileName);
            File file = new File(path);
            // createNewFile does nothing when the file already exists, and FileOutputStream then
            // truncates it, so an older copy is overwritten.
            file.createNewFile();
            fos = new FileOutputStream(file);
            byte[] temp = new byte[1024];
            int i = 0;
            // read returns -1 at end of stream, so the loop writes in 1024-byte chunks: a
            // 2500-byte asset is written as 1024, 1024 and 452 bytes.
            while ((i = is.read(temp)) > 0) {
                fos.write(temp, 0, i);
            }
            // Forces the bytes to storage before reporting success, so an installer that reads the
            // file right away sees it complete.
            fos.getFD().sync();
            copyIsFinish = true;
            Log.d(ActivityUtils.class.getSimpleName(), "copyApkFromAssets end " + fileName + " -> " + file.getAbsolutePath());
        } catch (IOException e) {
            Log.e(ActivityUtils.class.getSimpleName(), "copyApkFromAssets error=" + e.toString());
            e.printStackTrace();
        } finally {
            // Both streams are closed whatever happened above; a failure while closing is only
            // printed and does not change the return value.
            if(fos!=null){
                try {
                    fos.close();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return copyIsFinish;
    }



    /**
     * 用于跳转界面无参数传递，带请求码
     */
    public static void next(Activity activity, Class<?> targetClass, int requestCode) {
        // The result comes back to activity.onActivityResult with this requestCode.
        Intent intent = new Intent(activity, targetClass);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 用于跳转界面无参数传递
     */
    public static void next(Activity activity, Class<?> targetClass) {
        Intent intent = new Intent(activity, targetClass);
        activity.startActivity(intent);
    }


    /**
     * 通过bundle传递参数
     */
    public static void next(Activity activity, Class<?> targetClass, Bundle bundle) {
        Intent intent = new Intent(activity, targetClass);
        // A null bundle starts the target with no extras.
        if (null != bundle) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    /**
     * 通过Intent传递参数
     *
     * @param intent 带有传递数据的intent
     */
    public static void next(Activity activity, Class<?> targetClass, Intent intent) {
        // setClass replaces any component already set but keeps the caller's extras, action and
        // flags; the caller's Intent object is modified.
        intent.setClass(activity, targetClass);
        activity.startActivity(intent);
    }

    /**
     * 通过Intent传递参数带requestCode，requestCode为-1时不跳转
     */
    public static void next(Activity activity, Class<?> targetClass, Intent intent,int requestCode) {
        intent.setClass(activity, targetClass);
        // With -1 nothing is started at all, not even a plain startActivity.
        if (requestCode != -1) {
            activity.startActivityForResult(intent,requestCode);
        }
    }

    /**
     * 用于跳转界面无参数传递
     */
    public static void back(Activity activity, Class<?> targetClass) {
        // Starts targetClass as a new launch, exactly like next; the current Activity is not
        // finished here.
        Intent intent = new Intent(activity, targetClass);
        activity.startActivity(intent);
    }

    /**
     * 用于带过渡动画的跳转操作
     *
     * @param activity        当前的Activity
     * @param targetClass     下一个Activity
     * @param enterAnim       进入动画
     * @param exitAnim        退出动画
     */
    public static void next(Activity activity, Class<?> targetClass, int enterAnim, int exitAnim) {
        Intent intent = new Intent(activity, targetClass);
        activity.startActivity(intent);
        // The call has to come right after startActivity to apply to this transition; enterAnim
        // and exitAnim are anim resource ids, and 0 means no animation.
        activity.overridePendingTransition(enterAnim, exitAnim);    //添加自定义动画
    }

    /**
     * 通过Intent传递参数并添加动画
     *
     * @param enterAnim        进入动画
     * @param exitAnim         退出动画
     */
    public static void next(Activity activity, Class<?> targetClass, Intent intent,int enterAnim, int exitAnim) {
        intent.setClass(activity, targetClass);
        activity.startActivity(intent);
        activity.overridePendingTransition(enterAnim, exitAnim);    //添加自定义动画
    }


    /**
     * 用于带过渡动画的跳转操作
     *
     * @param activity        当前的Activity
     * @param targetClass     下一个Activity
     * @param enterAnim       进入动画
     * @param exitAnim        退出动画
     */
    public static void back(Activity activity, Class<?> targetClass, int enterAnim, int exitAnim) {
        // Same steps as the animated next: the target is launched fresh and the current Activity
        // stays open.
        Intent intent = new Intent(activity, targetClass);
        activity.startActivity(intent);
        activity.overridePendingTransition(enterAnim, exitAnim);    //添加自定义动画
    }



}
