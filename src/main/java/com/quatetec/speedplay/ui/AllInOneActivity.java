/*
 * Entry screen with two tabs that sends the user on to either the EasyConnect screen or this app's
 * SpeedPlay MainActivity. On every resume it jumps straight to whichever side is already
 * connected, preferring EasyConnect. Tapping the EasyConnect tab when intoEasyConnect returns
 * false opens a dialog offering to install EasyConnect; confirming copies an APK bundled in assets
 * to the external cache on a worker thread and launches its install. The worker reports back
 * through mActivityHandler messages, which switch the dialog to a loading state, show a toast if
 * the copy fails and finally dismiss the dialog.
 */
package com.quatetec.speedplay.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.quatetec.speedplay.R;
import com.cyveria.mirror.fennora.EasyConnectManager;
import com.cyveria.speedplay.util.ActivityUtils;
import com.cyveria.speedplay.view.CustomDialog;

import org.cyveria.mirror.headunit.SpeedPlayManager;
import org.cyveria.mirror.util.LogUtil;
import org.cyveria.mirror.util.PhoneUtil;
import org.cyveria.mirror.util.ScreenUtil;

/**
 * 项目内嵌easyconnect后所启动的主进入入口，根据easyconnect是否已集成进行界面的显示：easyconnect主界面，speedplay主界面
 */
public class AllInOneActivity extends Activity implements View.OnClickListener {
    private final String TAG = AllInOneActivity.class.getSimpleName();
    private View mTabSpeedplayView;
    private View mTabEasyconnectView;
    /**
     * Message codes for mActivityHandler; they must stay distinct since handleMessage switches on
     * them.
     */
    private final int WHAT_COPY_FILE_ERROR = 0;
    private final int WHAT_HIDE_INSTALL_EASYCONNN_DIALOG = 1;
    private final int WHAT_SHOW_COPYING_EASYCONNN = 2;

    /**
     * Built on first need and reused until hideInstallFennoraDialog dismisses it and clears the
     * field.
     */
    private CustomDialog mInstallFennoraDialog;
    /**
     * These four views belong to the current dialog and are replaced each time a new dialog is
     * built.
     */
    private View mInstallFennoraDialogTitle;
    private View mInstallFennoraDialogCenterTitle;
    private View mInstallFennoraDialogOkBtn;
    private View mInstallFennoraDialogCancelBtn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_in_one);
        mTabSpeedplayView = findViewById(R.id.speedplay_activity);
        mTabSpeedplayView.setOnClickListener(this);
        mTabEasyconnectView = findViewById(R.id.easyconnect_activity);
        mTabEasyconnectView.setOnClickListener(this);

        // Must run before showInstallFennoraDialog, which sizes the dialog from ScreenUtil's
        // pixel sizes.
        ScreenUtil.getInstance().init(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean isEasyConnected = EasyConnectManager.getInstance().isEasyConnected();
        boolean isSpeedPlayConnected = SpeedPlayManager.getInstance().isConnected();
        boolean isSpeedPlayConnecting = SpeedPlayManager.getInstance().isConnecting();
        Log.d(TAG, "setTabSelect isEasyConnectedNew=" + isEasyConnected + "  isSpeedPlayConnected=" + isSpeedPlayConnected + "  isSpeedPlayConnecting=" + isSpeedPlayConnecting);
        // EasyConnect wins when both sides report a connection; with neither connected the tabs
        // stay on screen for the user to pick.
        if (isEasyConnected) {
            EasyConnectManager.getInstance().intoEasyConnect(this);
        } else if (isSpeedPlayConnected || isSpeedPlayConnecting) {
            intoSpeedPlayMainActivity();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.speedplay_activity: {
                intoSpeedPlayMainActivity();
                break;
            }
            case R.id.easyconnect_activity: {
                // intoEasyConnect both tries the switch and reports the outcome; only a false
                // answer leads to the install offer.
                if (!EasyConnectManager.getInstance().intoEasyConnect(this)) {
                    showInstallFennoraDialog();
                }
                break;
            }
        }
    }

    private void showInstallFennoraDialog() {
        // A dialog still held here is shown again as it is, without re-inflating or resizing it.
        if (mInstallFennoraDialog != null) {
            mInstallFennoraDialog.show();
            return;
        }

        Log.d(TAG, "showInstallFennoraDialog");

        View dialog = LayoutInflater.from(this).inflate(R.layout.dialog_install_fennora, null);
        ConstraintLayout mContainer_Dialog = (ConstraintLayout) dialog.findViewById(R.id.cl_dialog);
        mInstallFennoraDialogTitle = dialog.findViewById(R.id.tv_warnContent);
        mInstallFennoraDialogCenterTitle = dialog.findViewById(R.id.tv_loading);
        mInstallFennoraDialogOkBtn = dialog.findViewById(R.id.btn_confirm);
        mInstallFennoraDialogOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击确认按钮后，先复制easyconnect安装包到外部缓存目录，然后进行安装
                installEasyConnn();
            }
        });
        mInstallFennoraDialogCancelBtn = dialog.findViewById(R.id.btn_cancel);
        mInstallFennoraDialogCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInstallFennoraDialog();
            }
        });

        // Landscape size is 56.6% of the screen width by 40% of its height; on a 1920x720 screen
        // that is (int) 1086.72 = 1086 by 288 pixels.
        int dialogWidth = (int) (ScreenUtil.getInstance().getWidthPixels() * 0.566);
        int dialogHeigth = (int) (ScreenUtil.getInstance().getHeightPixels() * 0.4);
        // Portrait keeps the width factor and lowers the height to 23.3%; on a 1080x1920 screen
        // that gives 611 by 447 pixels.
        if (PhoneUtil.getInstance().isScreenOrientationPortrait(this)) {
            dialogWidth = (int) (ScreenUtil.getInstance().getWidthPixels() * 0.566);
            dialogHeigth = (int) (ScreenUtil.getInstance().getHeightPixels() * 0.233);
        }
        mContainer_Dialog.setLayoutParams(new RelativeLayout.LayoutParams(dialogWidth, dialogHeigth));
        mInstallFennoraDialog = new CustomDialog(this, dialog, true, true);
        mInstallFennoraDialog.show();
    }

    // 当复制easyconnect文件到目标路径时，隐藏掉原有的警告消息，手动连接的操作按钮，仅显示loading图标
    private void showInstallEasyConnnDialogCopying() {
        // Each view is checked because these fields are set only once showInstallFennoraDialog has
        // inflated a dialog.
        if (mInstallFennoraDialog != null) {
            if (mInstallFennoraDialogTitle != null) {
                mInstallFennoraDialogTitle.setVisibility(View.GONE);
            }
            if (mInstallFennoraDialogOkBtn != null) {
                mInstallFennoraDialogOkBtn.setVisibility(View.GONE);
            }
            if (mInstallFennoraDialogCancelBtn != null) {
                mInstallFennoraDialogCancelBtn.setVisibility(View.GONE);
            }
            if (mInstallFennoraDialogCenterTitle != null) {
                mInstallFennoraDialogCenterTitle.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideInstallFennoraDialog() {
        if (mInstallFennoraDialog != null) {
            Log.d(TAG, "hideInstallFennoraDialog");
            mInstallFennoraDialog.dismiss();
            // Clearing the field makes the next showInstallFennoraDialog build a new dialog.
            mInstallFennoraDialog = null;
        }
    }

    // 先复制easyconnect安装包到目标文件路径，然后进行安装
    private void installEasyConnn() {
        // The copy runs off the main thread, so every dialog or toast change goes through
        // mActivityHandler, since views may only be touched on the main thread.
        Thread threadInstall = new Thread(new Runnable() {
            @Override
            public void run() {
                mActivityHandler.sendEmptyMessage(WHAT_SHOW_COPYING_EASYCONNN); // 先将警告内容用复制loading图标替代
                // The asset and the target file share the name WWEasyConnect.apk, placed directly
                // in the app's external cache directory.
                String fileFullPath = getExternalCacheDir().getAbsolutePath() + "/WWEasyConnect.apk";
                boolean bCopy = ActivityUtils.copyApkFromAssets(AllInOneActivity.this, "WWEasyConnect.apk", fileFullPath);
                LogUtil.d(TAG, "copyResult=" + bCopy);
                if (bCopy) {
                    // Install is launched only after a successful copy; on failure a toast message
                    // is queued instead.
                    ActivityUtils.installByPath(AllInOneActivity.this, fileFullPath);
                } else {
                    mActivityHandler.sendEmptyMessage(WHAT_COPY_FILE_ERROR);
                }
                // Sent after either outcome, so the dialog closes and the next tap on the tab
                // builds a fresh one.
                mActivityHandler.sendEmptyMessage(WHAT_HIDE_INSTALL_EASYCONNN_DIALOG);

            }
        });
        threadInstall.start();
    }

    /**
     * The no-argument Handler binds to the looper of the thread constructing the activity, which
     * is the main thread, so handleMessage runs there and handles messages in the order the worker
     * sent them.
     */
    Handler mActivityHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_COPY_FILE_ERROR:
                    Toast.makeText(AllInOneActivity.this, R.string.copy_file_error, Toast.LENGTH_SHORT).show();
                    break;
                case WHAT_HIDE_INSTALL_EASYCONNN_DIALOG:
                    hideInstallFennoraDialog();
                    break;
                case WHAT_SHOW_COPYING_EASYCONNN:
                    showInstallEasyConnnDialogCopying();
                    break;
            }
        }
    };

    private void intoSpeedPlayMainActivity() {
        Intent intentMainSpeedPlay = new Intent();
        // NEW_TASK plus an explicit class name in this app's own package opens the SpeedPlay
        // screen directly.
        intentMainSpeedPlay.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentMainSpeedPlay.setPackage(getPackageName());
        intentMainSpeedPlay.setClassName(getPackageName(), "com.quatetec.speedplay.ui.MainActivity");
        startActivity(intentMainSpeedPlay);
    }
}
