/*
 * Builds and runs a settings page for a mirroring head unit. onCreateView inflates the layout,
 * hides some rows depending on customer, product and system-property checks, and paints every
 * switch and selector from values held by MirrorSDKManager or by PreferenceUtil. Every click goes
 * through the single onClick switch. It flips or sets a value, writes it to preferences and/or the
 * SDK manager, and repaints the affected views. One static instance is handed out by getInstance
 * and cleared in onDestroy. The message handler is registered on construction and on view
 * creation, and unregistered on detach. The phone-mirror switch changes only through a
 * confirmation dialog, which restarts the app.
 */
package com.cyveria.speedplay.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.cyveria.speedplay.R;
import com.cyveria.speedplay.message.QuatetecMsgBaseHandler;
import com.cyveria.speedplay.message.QuatetecMsgHandlerCenter;
import com.cyveria.speedplay.view.CustomDialog;

import org.cyveria.mirror.headunit.SolutionManager;
import org.cyveria.mirror.sdk.MirrorSDKManager;
import org.cyveria.mirror.support.tool.MirrorSystemProperties;
import org.cyveria.mirror.util.FileUtil;
import org.cyveria.mirror.util.LogUtil;
import org.cyveria.mirror.util.PhoneUtil;
import org.cyveria.mirror.util.PreferenceUtil;
import org.cyveria.mirror.util.ScreenUtil;

/**
 * The fragment is its own click listener, so every clickable view wired in onCreateView is routed
 * to onClick and told apart there by view id.
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "SettingFragment";
    private ConstraintLayout cl_back;
    private TextView mTitle;
    private RelativeLayout cl_carPlayIcon;
    private RelativeLayout cl_download;
    private ImageButton ib_autoConnect;
    private ImageButton ib_usePhoneMirror;
    private ImageButton ib_autoHideOnDisconnect;
    private ImageButton ib_autoLinkWlCarplay;
    private ImageButton ib_hyperPixel;
    private ImageView iv_carLogo;

    private TextView tv_driverLeft;
    private TextView tv_driverRight;
    private TextView tv_gainOne;
    private TextView tv_gainTwo;
    private TextView tv_gainThree;
    private TextView tv_gainFour;
    private TextView tv_gainFive;
    /**
     * Action string for the restart broadcast sent from the phone-mirror dialog. It goes only to
     * this app's own package.
     */
    private static final String DAEMON_ACTION_RESTART_APP = "daemon_action_restart_app";
    /**
     * Shared instance returned by getInstance. onDestroy resets it to null so that a destroyed
     * fragment is not handed out again.
     */
    private static SettingFragment mSettingFragment = null;
    private RelativeLayout mAutoConnectLayout;
    /**
     * Created once per fragment object, so the same handler instance is passed to every register
     * and unregister call.
     */
    private final MsgMainFragmentHandler mHandler = new MsgMainFragmentHandler();
    /**
     * Holds the open phone-mirror dialog. It is null when no dialog is showing, and
     * hideMirrorLinkDialog relies on that.
     */
    private CustomDialog mirrorLinkDialog;

    /**
     * Registration happens here and again in onCreateView, for a page added anew after onDetach
     * undid it.
     */
    public SettingFragment() {
        QuatetecMsgHandlerCenter.registerMessageHandler(mHandler);
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call
     * until onDestroy clears the field. After that, the next call builds a new fragment, which
     * registers its handler again in its constructor.
     */
    public static SettingFragment getInstance(){
        if(mSettingFragment == null){
            mSettingFragment = new SettingFragment();
        }
        return mSettingFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        QuatetecMsgHandlerCenter.registerMessageHandler(mHandler);

        String subCustomer = SolutionManager.getSubCustomer(getActivity());
        LogUtil.d(TAG, "onCreateView subCustomer=" + subCustomer);
        // The layout is inflated with no parent, and the root is returned to the fragment manager,
        // which attaches it.
        mContentView = (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.fragment_setting, null);
        mTitle = mContentView.findViewById(R.id.tv_title);
        mTitle.setText(getString(R.string.module_setting));
        cl_back = mContentView.findViewById(R.id.cl_back);
        cl_back.setOnClickListener(this);
        ib_usePhoneMirror = mContentView.findViewById(R.id.ib_usePhoneMirror);
        ib_usePhoneMirror.setOnClickListener(this);
        cl_carPlayIcon = mContentView.findViewById(R.id.cl_carPlayIcon);
        // The car-logo row is hidden when the OEM option asks for it or the sub-customer is
        // "anchangxing". A hidden row gets no click listener, so the logo chooser cannot be opened
        // from here.
        if(MirrorSDKManager.getInstance().isOemHideCarLogoOption() || subCustomer.equals("anchangxing")){
            cl_carPlayIcon.setVisibility(View.GONE);
        } else {
            cl_carPlayIcon.setOnClickListener(this);
        }

        mAutoConnectLayout = mContentView.findViewById(R.id.cl_autoConnect);
        // For customer "hengchangtong", the auto-connect row is hidden only when the property
        // reads exactly "false". An unset or empty property, or any other value, leaves the row
        // visible.
        if ("hengchangtong".equals(MirrorSDKManager.getInstance().getCustomerId())) {
            String androidAutoEnable = MirrorSystemProperties.getSystemProperty("rw.support.wired.androidauto", "");
            LogUtil.d(TAG, "rw.support.wired.androidauto=" + androidAutoEnable);
            if (!TextUtils.isEmpty(androidAutoEnable) && androidAutoEnable.equals("false")) {
                mAutoConnectLayout.setVisibility(View.GONE);
            }
        }
        // This product-name check runs for every customer and can hide the row even when the check
        // above kept it. The switch inside still gets its listener below either way.
        if (MirrorSystemProperties.getSystemProperty("ro.product.name", "").equals("qcm6125_kld_Vito")) {
            mAutoConnectLayout.setVisibility(View.GONE);
        }

        ib_autoConnect = mContentView.findViewById(R.id.ib_autoConnect);
        ib_autoConnect.setOnClickListener(this);
        ib_autoLinkWlCarplay = mContentView.findViewById(R.id.ib_autoLinkWlCarplay);
        ib_autoLinkWlCarplay.setOnClickListener(this);
        iv_carLogo = mContentView.findViewById(R.id.iv_carLogo);
        ib_autoHideOnDisconnect = mContentView.findViewById(R.id.ib_autoHideOnDisconnect);
        ib_autoHideOnDisconnect.setOnClickListener(this);
        ib_hyperPixel = mContentView.findViewById(R.id.ib_hyperPixel);
        ib_hyperPixel.setOnClickListener(this);
        tv_driverLeft = mContentView.findViewById(R.id.tv_driverLeft);
        tv_driverLeft.setOnClickListener(this);
        tv_driverRight = mContentView.findViewById(R.id.tv_driverRight);
        tv_driverRight.setOnClickListener(this);
        // Hiding the driver row does not remove the click listeners already set on its two
        // buttons.
        if (FileUtil.isReverseProduct()) {
            View driverView = mContentView.findViewById(R.id.cl_driver);
            driverView.setVisibility(View.GONE);
        }

        tv_gainOne = mContentView.findViewById(R.id.tv_gainOne);
        tv_gainOne.setOnClickListener(this);
        tv_gainTwo = mContentView.findViewById(R.id.tv_gainTwo);
        tv_gainTwo.setOnClickListener(this);
        tv_gainThree = mContentView.findViewById(R.id.tv_gainThree);
        tv_gainThree.setOnClickListener(this);
        tv_gainFour = mContentView.findViewById(R.id.tv_gainFour);
        tv_gainFour.setOnClickListener(this);
        tv_gainFive = mContentView.findViewById(R.id.tv_gainFive);
        tv_gainFive.setOnClickListener(this);
        cl_download = mContentView.findViewById(R.id.cl_download);
        cl_download.setOnClickListener(this);

        // Wired and wireless auto-connect and the gain level come from the SDK manager. Auto-hide,
        // high pixel, driver position and phone mirror come from preferences. Those preferences
        // default to -1, which paints as off because only 1 paints as on.
        boolean isWiredAutoConnect = MirrorSDKManager.getInstance().isWiredAutoConnect();
        boolean isWirelessAutoConnect = MirrorSDKManager.getInstance().isWirelessAutoConnect();
        int autoHideOnDisconnect = PreferenceUtil.getInstance().getInt("settings_auto_hide_on_disconnect", -1);
        int highPixel = PreferenceUtil.getInstance().getInt("settings_high_pixel", -1);
        // The default driver position comes from a system property that falls back to "0". A
        // non-numeric property value makes Integer.parseInt throw and aborts view creation.
        // Example: property unset and no stored preference gives def 0, so driverPosition is 0 and
        // the left button is highlighted.
        int def = Integer.parseInt(MirrorSystemProperties.getSystemProperty("persist.speedplay.driver.position_def", "0"));
        int driverPosition = PreferenceUtil.getInstance().getInt("settings_driver_position", def);
        int gainLevel = MirrorSDKManager.getInstance().getMicrophoneGainLevel();

        int usePhoneMirror = PreferenceUtil.getInstance().getInt("settings_use_phone_mirror", -1);

        if (isWiredAutoConnect) {
            ib_autoConnect.setImageResource(R.mipmap.btn_switcher_on);
        } else {
            ib_autoConnect.setImageResource(R.mipmap.btn_switcher_off);
        }

        if (isWirelessAutoConnect) {
            ib_autoLinkWlCarplay.setImageResource(R.mipmap.btn_switcher_on);
        } else {
            ib_autoLinkWlCarplay.setImageResource(R.mipmap.btn_switcher_off);
        }

        if (autoHideOnDisconnect == 1) {
            ib_autoHideOnDisconnect.setImageResource(R.mipmap.btn_switcher_on);
        } else {
            ib_autoHideOnDisconnect.setImageResource(R.mipmap.btn_switcher_off);
        }

        if (usePhoneMirror == 1) {
            ib_usePhoneMirror.setImageResource(R.mipmap.btn_switcher_on);
        } else {
            ib_usePhoneMirror.setImageResource(R.mipmap.btn_switcher_off);
        }

        if (highPixel == 1) {
            ib_hyperPixel.setImageResource(R.mipmap.btn_switcher_on);
        } else {
            ib_hyperPixel.setImageResource(R.mipmap.btn_switcher_off);
        }
        
        // A driver position of 1 highlights the right button, and any other value (0, or any other
        // stored number) highlights the left one. This is the same rule refreshDriverPosition
        // applies after a click.
        Drawable bgDrawable = mResources.getDrawable(R.drawable.com_bg_settings_driver);
        if (driverPosition == 1) {
            tv_driverRight.setBackground(bgDrawable);
            tv_driverLeft.setBackground(null);
        } else {
            tv_driverRight.setBackground(null);
            tv_driverLeft.setBackground(bgDrawable);
        }

        // The drawable is fetched again here instead of reusing the one set on a driver button.
        bgDrawable = mResources.getDrawable(R.drawable.com_bg_settings_driver);
        // Only levels 1 to 5 are handled. Any other value returned by the SDK, such as 0, leaves
        // all five buttons with their layout backgrounds and none highlighted. Clicks also write
        // "settings_microphone_gain" to preferences, but this method reads the level from the SDK
        // manager, not from that key.
        if (gainLevel == 1) {
            tv_gainOne.setBackground(bgDrawable);
            tv_gainTwo.setBackground(null);
            tv_gainThree.setBackground(null);
            tv_gainFour.setBackground(null);
            tv_gainFive.setBackground(null);
        } else if (gainLevel == 2) {
            tv_gainOne.setBackground(null);
            tv_gainTwo.setBackground(bgDrawable);
            tv_gainThree.setBackground(null);
            tv_gainFour.setBackground(null);
            tv_gainFive.setBackground(null);
        } else if (gainLevel == 3) {
            tv_gainOne.setBackground(null);
            tv_gainTwo.setBackground(null);
            tv_gainThree.setBackground(bgDrawable);
            tv_gainFour.setBackground(null);
            tv_gainFive.setBackground(null);
        } else if (gainLevel == 4) {
            tv_gainOne.setBackground(null);
            tv_gainTwo.setBackground(null);
            tv_gainThree.setBackground(null);
            tv_gainFour.setBackground(bgDrawable);
            tv_gainFive.setBackground(null);
        } else if (gainLevel == 5) {
            tv_gainOne.setBackground(null);
            tv_gainTwo.setBackground(null);
            tv_gainThree.setBackground(null);
            tv_gainFour.setBackground(null);
            tv_gainFive.setBackground(bgDrawable);
        }

        return mContentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The logo is reloaded on every resume rather than once in onCreateView. A file written to
        // the persist path while this page was in the background therefore shows up when the page
        // resumes.
        refreshCarLogo();
    }

    private void refreshCarLogo() {
        String filePath = MirrorSDKManager.getInstance().getCarLogoPersistPath();
        // decodeFile gives null when the file is missing or cannot be decoded. In that case the
        // image view keeps whatever it showed before, either the layout default or an earlier
        // bitmap.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);

        if (bitmap != null) {
            iv_carLogo.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.d(TAG, "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static field makes the next getInstance build a fresh fragment instead of
        // returning this destroyed one.
        mSettingFragment = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil.d(TAG, "onDetach");
        // Undoes the registrations made in the constructor and in onCreateView. A fragment that is
        // reattached gets registered again when its view is recreated.
        QuatetecMsgHandlerCenter.unRegisterMessageHandler(mHandler);
    }

    /**
     * Reads the position back from preferences rather than taking it as an argument. The click
     * cases must therefore store the new value before calling this, or the old selection would be
     * repainted.
     */
    private void refreshDriverPosition() {
        Drawable bgDrawable = mResources.getDrawable(R.drawable.com_bg_settings_driver);
        int def = Integer.parseInt(MirrorSystemProperties.getSystemProperty("persist.speedplay.driver.position_def", "0"));
        int driverPosition = PreferenceUtil.getInstance().getInt("settings_driver_position", def);
        if (driverPosition == 1) {
            tv_driverRight.setBackground(bgDrawable);
            tv_driverLeft.setBackground(null);
        } else {
            tv_driverRight.setBackground(null);
            tv_driverLeft.setBackground(bgDrawable);
        }
    }

    /**
     * Takes the level as an argument, unlike refreshDriverPosition. Values outside 1 to 5 change
     * nothing, so the previous highlight stays.
     */
    private void refreshGainLevel(int gainLevel) {
        Drawable bgDrawable = mResources.getDrawable(R.drawable.com_bg_settings_driver);
        if (gainLevel == 1) {
            tv_gainOne.setBackground(bgDrawable);
            tv_gainTwo.setBackground(null);
            tv_gainThree.setBackground(null);
            tv_gainFour.setBackground(null);
            tv_gainFive.setBackground(null);
        } else if (gainLevel == 2) {
            tv_gainOne.setBackground(null);
            tv_gainTwo.setBackground(bgDrawable);
            tv_gainThree.setBackground(null);
            tv_gainFour.setBackground(null);
            tv_gainFive.setBackground(null);
        } else if (gainLevel == 3) {
            tv_gainOne.setBackground(null);
            tv_gainTwo.setBackground(null);
            tv_gainThree.setBackground(bgDrawable);
            tv_gainFour.setBackground(null);
            tv_gainFive.setBackground(null);
        } else if(gainLevel == 4){
            tv_gainOne.setBackground(null);
            tv_gainTwo.setBackground(null);
            tv_gainThree.setBackground(null);
            tv_gainFour.setBackground(bgDrawable);
            tv_gainFive.setBackground(null);
        } else if(gainLevel == 5){
            tv_gainOne.setBackground(null);
            tv_gainTwo.setBackground(null);
            tv_gainThree.setBackground(null);
            tv_gainFour.setBackground(null);
            tv_gainFive.setBackground(bgDrawable);
        }
    }

    private void showMirrorLinkDialog() {
        // Without an MFi UUID, the method returns before building anything. Tapping the
        // phone-mirror switch then has no effect, and the stored setting stays as it was.
        String mfiUuid = MirrorSDKManager.getInstance().getMfiUuid();
        if (TextUtils.isEmpty(mfiUuid))
            return;

        View dialogViewGroup = LayoutInflater.from(mActivity).inflate(R.layout.dialog_mirror_warn, null);
        ConstraintLayout clDialog = dialogViewGroup.findViewById(R.id.cl_dialog);
        Button btLeft = dialogViewGroup.findViewById(R.id.left);
        btLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMirrorLinkDialog();
            }
        });

        Button btRight = dialogViewGroup.findViewById(R.id.right);
        btRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles the stored value. A stored 1 becomes 0 and is sent to the SDK as false.
                // Anything else, including the -1 default when the key was never written, becomes
                // 1 and true. ret records the new state so the switch image matches it.
                int isUsePhoneMirror = PreferenceUtil.getInstance().getInt("settings_use_phone_mirror", -1);
                int ret = 0;

                if (isUsePhoneMirror == 1) {
                    PreferenceUtil.getInstance().putInt("settings_use_phone_mirror", 0);
                    MirrorSDKManager.getInstance().setUsePhoneMirror(false);
                } else {
                    PreferenceUtil.getInstance().putInt("settings_use_phone_mirror", 1);
                    MirrorSDKManager.getInstance().setUsePhoneMirror(true);
                    ret = 1;
                }
                if (ret == 1) {
                    ib_usePhoneMirror.setImageResource(R.mipmap.btn_switcher_on);
                } else {
                    ib_usePhoneMirror.setImageResource(R.mipmap.btn_switcher_off);
                }

                // The restart broadcast is sent before the activity is finished and the process is
                // killed. Once the process is gone, nothing in this app can send it.
                Intent intentRestartApp = new Intent(DAEMON_ACTION_RESTART_APP);
                // 设置接收广播的包名，使广播只发给自己的应用
                intentRestartApp.setPackage(mActivity.getPackageName());
                // 发送广播告知daemon让其重新拉起app
                mActivity.sendBroadcast(intentRestartApp);
                hideMirrorLinkDialog();
                // finish the hosting activity
                mActivity.finish();
                // kill self, to realize restart app.
                Log.d(TAG, "kill self and restart ");
                // Killing the process right after finish means nothing after this line runs, so
                // the new preference and SDK values must already be written above.
                android.os.Process.killProcess(android.os.Process.myPid());

            }
        });

        // In landscape the dialog panel is sized to 56.6% of screen width and 43.3% of height. In
        // portrait only the height changes, to 23.3%. The casts truncate: a 1920x720 screen gives
        // 1086x311, and a 1080x1920 portrait screen gives 611x447.
        int width = (int) (ScreenUtil.getInstance().getWidthPixels() * 0.566);
        int height = (int) (ScreenUtil.getInstance().getHeightPixels() * 0.433);
        if (PhoneUtil.getInstance().isScreenOrientationPortrait(mActivity)) {
            width = (int) (ScreenUtil.getInstance().getWidthPixels() * 0.566);
            height = (int) (ScreenUtil.getInstance().getHeightPixels() * 0.233);
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        clDialog.setLayoutParams(layoutParams);

        // The new dialog replaces any reference already held in mirrorLinkDialog.
        mirrorLinkDialog = new CustomDialog(mActivity, dialogViewGroup, true, false);
        mirrorLinkDialog.show();
    }

    /**
     * The null check makes repeated calls harmless, for example from the Cancel button and then
     * the confirm path. Resetting the field to null keeps later calls from dismissing a dialog
     * that is already gone.
     */
    private void hideMirrorLinkDialog() {
        if (mirrorLinkDialog == null)
            return;
        mirrorLinkDialog.dismiss();
        mirrorLinkDialog = null;
    }
    @Override
    public void onClick(View v) {
        // Local flag reused by the auto-hide and high-pixel cases to mean that the value was just
        // switched on. It starts at 0 on every click, so one case cannot affect another.
        int isAutoConnect = 0;
        switch (v.getId()) {
            case R.id.cl_back:
                onBackPressed();
                break;
            case R.id.cl_carPlayIcon:
                if (mFragmentManager != null) {
                    mFragmentManager.showFragment(ChooseCarLogoFragment.getInstance());
                }
                break;
            case R.id.cl_download:
                if (mFragmentManager != null) {
                    mFragmentManager.showFragment(DownloadMirrorLinkFragment.getInstance());
                }
                break;
            case R.id.ib_autoConnect:
                // Wired auto-connect state lives only in the SDK manager. The current value is
                // read there and the opposite is written back, with no preference key involved.
                if (MirrorSDKManager.getInstance().isWiredAutoConnect()) {
                    ib_autoConnect.setImageResource(R.mipmap.btn_switcher_off);
                    MirrorSDKManager.getInstance().setWiredAutoConnect(false);
                } else {
                    ib_autoConnect.setImageResource(R.mipmap.btn_switcher_on);
                    MirrorSDKManager.getInstance().setWiredAutoConnect(true);
                }
                break;
            case R.id.ib_autoHideOnDisconnect:
                // Auto-hide is kept in two places. The preference drives the switch image in
                // onCreateView, and the SDK manager receives the same value on each toggle. An
                // unset preference (-1) counts as off, so the first tap turns it on.
                int isAutoHideOnDisconnect = PreferenceUtil.getInstance().getInt("settings_auto_hide_on_disconnect", -1);
                if (isAutoHideOnDisconnect == 1) {
                    PreferenceUtil.getInstance().putInt("settings_auto_hide_on_disconnect", 0);
                    MirrorSDKManager.getInstance().setAutoHideOnDisconnected(false);
                } else {
                    PreferenceUtil.getInstance().putInt("settings_auto_hide_on_disconnect", 1);
                    MirrorSDKManager.getInstance().setAutoHideOnDisconnected(true);
                    isAutoConnect = 1;
                }
                if (isAutoConnect == 1) {
                    ib_autoHideOnDisconnect.setImageResource(R.mipmap.btn_switcher_on);
                } else {
                    ib_autoHideOnDisconnect.setImageResource(R.mipmap.btn_switcher_off);
                }
                break;
            case R.id.ib_usePhoneMirror:
                // The phone-mirror value is not toggled here. It changes only when the dialog's
                // confirm button is pressed, and nothing happens at all if the MFi UUID is empty.
                showMirrorLinkDialog();
                break;
            case R.id.ib_autoLinkWlCarplay:
                // Works like the wired case, using the SDK manager's wireless flag as the only
                // state.
                if (MirrorSDKManager.getInstance().isWirelessAutoConnect()) {
                    ib_autoLinkWlCarplay.setImageResource(R.mipmap.btn_switcher_off);
                    MirrorSDKManager.getInstance().setWirelessAutoConnect(false);
                } else {
                    ib_autoLinkWlCarplay.setImageResource(R.mipmap.btn_switcher_on);
                    MirrorSDKManager.getInstance().setWirelessAutoConnect(true);
                }
                break;
            case R.id.ib_hyperPixel:
                // Same pattern as auto-hide. The preference is flipped with -1 counted as off, the
                // SDK receives the new value, and the image follows the shared flag.
                int isHighPixel = PreferenceUtil.getInstance().getInt("settings_high_pixel", -1);
                if (isHighPixel == 1) {
                    PreferenceUtil.getInstance().putInt("settings_high_pixel", 0);
                    MirrorSDKManager.getInstance().setHighDefinition(false);
                } else {
                    PreferenceUtil.getInstance().putInt("settings_high_pixel", 1);
                    MirrorSDKManager.getInstance().setHighDefinition(true);
                    isAutoConnect = 1;
                }
                if (isAutoConnect == 1) {
                    ib_hyperPixel.setImageResource(R.mipmap.btn_switcher_on);
                } else {
                    ib_hyperPixel.setImageResource(R.mipmap.btn_switcher_off);
                }
                break;
            case R.id.tv_driverLeft:
                // The preference is written before refreshDriverPosition, which reads it back. The
                // SDK is told after the view has been repainted.
                PreferenceUtil.getInstance().putInt("settings_driver_position", 0);
                refreshDriverPosition();
                MirrorSDKManager.getInstance().setDriverPostion(MirrorSDKManager.DriverPosition.POSITION_LEFT);
                break;
            case R.id.tv_driverRight:
                PreferenceUtil.getInstance().putInt("settings_driver_position", 1);
                refreshDriverPosition();
                MirrorSDKManager.getInstance().setDriverPostion(MirrorSDKManager.DriverPosition.POSITION_RIGHT);
                break;
            // Each gain button stores its level, repaints the five buttons with that same level,
            // and then passes it to the SDK. The five cases differ only in the number used.
            case R.id.tv_gainOne:
                PreferenceUtil.getInstance().putInt("settings_microphone_gain", 1);
                refreshGainLevel(1);
                MirrorSDKManager.getInstance().setMicrophoneGainLevel(1);
                break;
            case R.id.tv_gainTwo:
                PreferenceUtil.getInstance().putInt("settings_microphone_gain", 2);
                refreshGainLevel(2);
                MirrorSDKManager.getInstance().setMicrophoneGainLevel(2);
                break;
            case R.id.tv_gainThree:
                PreferenceUtil.getInstance().putInt("settings_microphone_gain", 3);
                refreshGainLevel(3);
                MirrorSDKManager.getInstance().setMicrophoneGainLevel(3);
                break;
            case R.id.tv_gainFour:
                PreferenceUtil.getInstance().putInt("settings_microphone_gain", 4);
                refreshGainLevel(4);
                MirrorSDKManager.getInstance().setMicrophoneGainLevel(4);
                break;
            case R.id.tv_gainFive:
                PreferenceUtil.getInstance().putInt("settings_microphone_gain", 5);
                refreshGainLevel(5);
                MirrorSDKManager.getInstance().setMicrophoneGainLevel(5);
                break;
        }

    }

    /**
     * Always switches to the main fragment when a fragment manager is present. It returns true
     * even when the manager is null, so the back press is reported as handled either way.
     */
    @Override
    public boolean onBackPressed() {
        if (mFragmentManager != null) {
            mFragmentManager.showFragment(MainFragment.getInstance());
        }
        return true;
    }

    /**
     * careAbout calls addMsg with three codes, and handleMessage is empty. Messages delivered to
     * this handler are therefore ignored, and the handler is used here only for registration with
     * the message center.
     */
    @SuppressLint("HandlerLeak")
    private class MsgMainFragmentHandler extends QuatetecMsgBaseHandler {

        @Override
        public void careAbout() {
            addMsg(1002);
            addMsg(1001);
            addMsg(1000);
        }

        @Override
        public void handleMessage(Message msg) {

        }
    }
}
