/*
 * Shows the About screen: app version, channel, device id, screen size and platform, plus
 * activation state and the set of activated product modes read from MirrorSDKManager. onCreateView
 * builds the views and wires the clicks. onResume rereads activation state each time the screen
 * shows, and refreshActivateProductIcon maps three activation flags to one label. A long press on
 * the device id opens a password dialog whose confirm button requests activation undo, and the
 * success callback updates the button on the UI thread. Five taps on the version label within four
 * seconds show the vendor name. Navigation goes back to MainFragment or on to PurchaseFragment
 * through mFragmentManager.
 */
package com.cyveria.speedplay.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.cyveria.speedplay.R;
import com.cyveria.speedplay.message.QuatetecMsgBaseHandler;
import com.cyveria.speedplay.message.QuatetecMsgHandlerCenter;
import com.cyveria.speedplay.ui.BaseApplication;
import com.cyveria.speedplay.util.ReverseCustomUtils;
import com.cyveria.speedplay.view.CustomDialog;

import org.cyveria.mirror.sdk.MirrorSDKManager;
import org.cyveria.mirror.sdk.UndoActivationResultListener;
import org.cyveria.mirror.support.tool.MirrorSystemProperties;
import org.cyveria.mirror.util.LogUtil;
import org.cyveria.mirror.util.PhoneUtil;
import org.cyveria.mirror.util.ScreenUtil;

public class AboutFragment extends BaseFragment implements View.OnClickListener{
    private final static String TAG="AboutFragment";
    /**
     * Holds the undo-activation dialog while it is open, and is null otherwise; hideActivateDialog
     * dismisses it and clears it.
     */
    private CustomDialog undoActivationTipsDialog;

    private ConstraintLayout cl_back;
    private TextView mTitle;
    private TextView tv_apkVersionName;
    private TextView tv_apkVersionCode;
    private TextView tv_apkChannel;
    private TextView tv_deviceId;
    private TextView tv_hwScreen;
    private TextView tv_systemPlatform;

    private TextView tv_productMode;
    private Button btn_active;
    /**
     * Rebound each time the dialog is built; hideActivateDialog reads it to find the window token
     * for hiding the keyboard.
     */
    private EditText et_password;

    /**
     * Uptime stamps of the last five taps on the version label, oldest at index 0, all zero until
     * five taps have been made.
     */
    private long[] mHits=new long[5];
    private static AboutFragment mMainFragment=null;
    /**
     * Lazily creates one shared fragment without locking, and later calls return that same object.
     */
    public static AboutFragment getInstance() {
        if(mMainFragment==null){
            mMainFragment=new AboutFragment();
        }
        return  mMainFragment;
    }

    /**
     * Registered in the constructor and again in every onCreateView, and unregistered in onDetach.
     */
    private final MsgMainFragmentHandler mHandler=new MsgMainFragmentHandler();
    public AboutFragment(){
        QuatetecMsgHandlerCenter.registerMessageHandler(mHandler);
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtil.d(TAG,"onCreateView");
        QuatetecMsgHandlerCenter.registerMessageHandler(mHandler);
        // Inflated with a null parent, so the layout_ attributes on the XML root are not applied.
        mContentView = (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.fragment_about, null);
        tv_productMode = mContentView.findViewById(R.id.tv_productMode);
        mTitle = mContentView.findViewById(R.id.tv_title);
        mTitle.setText(getString(R.string.module_about));
        cl_back = mContentView.findViewById(R.id.cl_back);
        cl_back.setOnClickListener(this);
        btn_active = mContentView.findViewById(R.id.btn_active);
        // The click listener is only attached when the product is not activated, so tapping an
        // already-activated button does nothing here.
        if (MirrorSDKManager.getInstance().isProductActivated()) {
            btn_active.setBackgroundResource(R.mipmap.btn_active_already);
            btn_active.setTextColor(mActivity.getResources().getColor(R.color.txt_already_color));
        } else {
            btn_active.setBackgroundResource(R.drawable.btn_goto_activate_selector);
            btn_active.setTextColor(Color.parseColor("#FFFFFF"));
            btn_active.setOnClickListener(this);
        }

        tv_apkVersionName=mContentView.findViewById(R.id.tv_apkVersionName);
        tv_apkVersionName.setOnClickListener(this);
        tv_apkVersionCode=mContentView.findViewById(R.id.tv_apkVersionCode);
        tv_apkChannel=mContentView.findViewById(R.id.tv_apkChannel);
        tv_deviceId =mContentView.findViewById(R.id.tv_deviceId);
        tv_hwScreen =mContentView.findViewById(R.id.tv_hwScreen);
        tv_systemPlatform =mContentView.findViewById(R.id.tv_systemPlatform);
        tv_apkVersionCode.setText("VER-C:"+ BaseApplication.getAppVersionCode());
        tv_apkVersionName.setText("APK version:"+ BaseApplication.getAppVersionName());
        // The channel label shows the customer id. One id is shown as "auto", and another id hides
        // the screen-size line instead.
        String showName = MirrorSDKManager.getInstance().getCustomerId();
        if ("xiaoqiang".equals(showName)) {
            showName = "auto";
        } else if ("dingwei".equals(showName)) {
            tv_hwScreen.setVisibility(View.GONE);
        }
        // For this customer, a non-empty system property replaces the channel name and rewrites
        // the version prefix, e.g. "hct_1.2" becomes "V 1.2". An empty property keeps the
        // defaults.
        if ("hengchangtong".equals(MirrorSDKManager.getInstance().getCustomerId())) {
            String customName = MirrorSystemProperties.getSystemProperty("persist.sys.apk.channel", "");
            if (!TextUtils.isEmpty(customName)) {
                showName = customName;
                String versionName = BaseApplication.getAppVersionName();
                versionName = versionName.replace("hct_", "V ");
                tv_apkVersionName.setText("APK version:"+ versionName);
            }
        }
        tv_apkChannel.setText("Channel: "+ showName);
        tv_deviceId.setText("DevID:"+ MirrorSDKManager.getInstance().getMfiUuid());
        tv_hwScreen.setText("WH:"+ PhoneUtil.getInstance().getScreenWidth()+"*"+PhoneUtil.getInstance().getScreenHeight());
        tv_systemPlatform.setText("SYS-PLATF: "+ MirrorSDKManager.getInstance().getPlatformId());

        // Returning true consumes the long press so no ordinary click follows.
        tv_deviceId.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showActivateDialog();
                return true;
            }
        });

        if(ReverseCustomUtils.isDongcheng() || ReverseCustomUtils.isNuode()){
            ImageView speedplayLogo = mContentView.findViewById(R.id.iv_speedplaylogo);
            // INVISIBLE rather than GONE, so the logo's space stays and the layout does not shift.
            speedplayLogo.setVisibility(View.INVISIBLE);
        }
        return mContentView;
    }

    private void showActivateDialog() {
        // No dialog is offered when the device id is empty.
        if (TextUtils.isEmpty(MirrorSDKManager.getInstance().getMfiUuid())) {
            return;
        }

        View undoActivationTipsDialogView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_undo_warn, null);
        ConstraintLayout cl_dialog = undoActivationTipsDialogView.findViewById(R.id.cl_dialog);
        et_password = undoActivationTipsDialogView.findViewById(R.id.et_password);
        ((Button)undoActivationTipsDialogView.findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideActivateDialog();
            }
        });
        ((Button)undoActivationTipsDialogView.findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = et_password.getText().toString();
                // An empty password only shows a toast, and the dialog stays open for another try.
                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(mActivity,"密码不能为空",Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog and keyboard are closed before the request, so the result toasts
                // appear over the About screen.
                hideActivateDialog();
                requestUndoActivationCode(password);
            }
        });
        // The dialog takes 56.6% of screen width and 43.3% of height, or 23.3% in portrait. For
        // example, 1280×720 in landscape gives 724×311 after truncation.
        int width = (int)(ScreenUtil.getInstance().getWidthPixels()* 0.566);
        int height = (int)(ScreenUtil.getInstance().getHeightPixels()* 0.433);
        if (PhoneUtil.getInstance().isScreenOrientationPortrait(mActivity)) {
            width = (int)(ScreenUtil.getInstance().getWidthPixels()* 0.566);
            height = (int)(ScreenUtil.getInstance().getHeightPixels()* 0.233);
        }
        cl_dialog.setLayoutParams(new RelativeLayout.LayoutParams(width,height));
        undoActivationTipsDialog = new CustomDialog(mActivity, undoActivationTipsDialogView, true, false);
        undoActivationTipsDialog.show();
    }

    private void hideActivateDialog(){
        //收回键盘
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the input method is active and the password field has
        // been created.
        if (imm.isActive() && et_password != null) {
            imm.hideSoftInputFromWindow(et_password.getWindowToken(), 0);
        }

        if (undoActivationTipsDialog != null){
            undoActivationTipsDialog.dismiss();
            // Cleared after dismissal, so a second call skips the dismiss.
            undoActivationTipsDialog = null;
        }
    }

    private void showApkSetting() {
        // Shifts the stamps one place left, dropping the oldest, then stores the current tap last.
        System.arraycopy(mHits, 1, mHits, 0, mHits.length-1);
        mHits[mHits.length-1] = SystemClock.uptimeMillis();
        // Fires when the fifth-latest tap is within 4000 ms of this one. Taps at 1000, 1800, 2600,
        // 3400 and 4200 ms give 1000 ≥ 200, so the toast shows. With fewer than five taps the
        // leading zero fails once uptime passes four seconds.
        if (mHits[0] >= (mHits[mHits.length-1]-4*1000)) {

            String debugInfo = MirrorSDKManager.getInstance().getVendorName();
            if (TextUtils.isEmpty(debugInfo)) {
                debugInfo = "unknown vendor";
            }
            Toast.makeText(mActivity,debugInfo,Toast.LENGTH_SHORT).show();
        }
    }

    private void requestUndoActivationCode(String code) {
        MirrorSDKManager.getInstance().requestUndoActivation(code, new UndoActivationResultListener() {
            @Override
            public void onReallySuccess() {
                // The success callback posts its view updates to the UI thread before touching the
                // button.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mActivity,"激活码撤销成功",Toast.LENGTH_SHORT).show();
                        // Activation is read again instead of assuming the undo left the product
                        // inactive.
                        if (MirrorSDKManager.getInstance().isProductActivated()) {
                            btn_active.setBackgroundResource(R.mipmap.btn_active_already);
                            btn_active.setTextColor(mActivity.getResources().getColor(R.color.txt_already_color));
                            btn_active.setText(R.string.text_about_product_active_already);
                        } else {
                            btn_active.setBackgroundResource(R.drawable.btn_goto_activate_selector);
                            btn_active.setTextColor(Color.parseColor("#FFFFFF"));
                            // Passes the shared instance from getInstance as the listener, which
                            // is this fragment when it was obtained that way.
                            btn_active.setOnClickListener(getInstance());
                            btn_active.setText(R.string.text_about_product_active_tips);
                        }

                        // Runs after the button update so the mode label matches the new
                        // activation flags.
                        refreshActivateProductIcon();
                    }
                });

            }

            @Override
            public void onFailure(String msg) {
                Toast.makeText(mActivity,"激活码撤销失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCodeError(int code, String msg) {
                Toast.makeText(mActivity,"激活码撤销失败: " + msg,Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        //每次显示当前状态时，都判断一下是否获取到激活权限,设置两者的状态
        boolean isActivate = MirrorSDKManager.getInstance().isProductActivated();
        Log.d("about","是否激活: "+MirrorSDKManager.getInstance().isProductActivated());
        if(isActivate){
            btn_active.setBackgroundResource(R.mipmap.btn_active_already);
            btn_active.setTextColor(mActivity.getResources().getColor(R.color.txt_already_color));
            btn_active.setText(R.string.text_about_product_active_already);
        } else {
            btn_active.setBackgroundResource(R.drawable.btn_goto_activate_selector);
            btn_active.setTextColor(Color.parseColor("#FFFFFF"));
            btn_active.setOnClickListener(this);
            btn_active.setText(R.string.text_about_product_active_tips);
        }
        refreshActivateProductIcon();
    }

    /**
     * Returns early until onCreateView has created the label. Each combination of the wireless,
     * wired and auto flags selects exactly one of seven strings, and all three false hides the
     * label.
     */
    public void refreshActivateProductIcon() {
        if (tv_productMode == null) {
            return;
        }
        Log.d(TAG, "wireless: " + MirrorSDKManager.getInstance().isWirelessCarplayActivated());
        Log.d(TAG, "wired: " + MirrorSDKManager.getInstance().isWiredCarplayActivated());
        Log.d(TAG, "wired auto: " + MirrorSDKManager.getInstance().isWiredAutoActivated());
        boolean isWireless = MirrorSDKManager.getInstance().isWirelessCarplayActivated();
        boolean isWired = MirrorSDKManager.getInstance().isWiredCarplayActivated();
        boolean isAuto = MirrorSDKManager.getInstance().isWiredAutoActivated();
        if (!isWireless && !isWired && !isAuto) {
            tv_productMode.setVisibility(View.GONE);
        } else {
            tv_productMode.setVisibility(View.VISIBLE);
            // Cleared first. Every combination with at least one flag set reaches a setText below,
            // e.g. wired plus auto selects type_4.
            tv_productMode.setText("");
            // 同时激活
            if (isAuto && isWired && isWireless) {
                tv_productMode.setText(R.string.text_product_type_1);
            } else if(isWired && isWireless) {
                tv_productMode.setText(R.string.text_product_type_2);
            } else if (isWireless && isAuto) {
                tv_productMode.setText(R.string.text_product_type_3);
            } else if (isWired && isAuto) {
                tv_productMode.setText(R.string.text_product_type_4);
            } else {
                if (isWireless) {
                    tv_productMode.setText(R.string.text_product_type_5);
                } else if (isWired) {
                    tv_productMode.setText(R.string.text_product_type_6);
                } else if (isAuto) {
                    tv_productMode.setText(R.string.text_product_type_7);
                }
            }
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
        LogUtil.d(TAG,"onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil.d(TAG,"onDetach");
        // Unregistered on detach, not in onDestroyView, so the handler stays registered while the
        // view is torn down.
        QuatetecMsgHandlerCenter.unRegisterMessageHandler(mHandler);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cl_back:
                onBackPressed();
                break;
            case R.id.btn_active:
                // When this check passes, the purchase screen opens. Otherwise message 105 is
                // dispatched and the screen returns to the main fragment.
                if (MirrorSDKManager.getInstance().isFennoraApkActivated()) {
                    if(mFragmentManager!=null)
                        mFragmentManager.showFragment(PurchaseFragment.getInstance());
                } else {
                    QuatetecMsgHandlerCenter.dispatchMessage(105);
                    onBackPressed();
                }
                break;
            case R.id.tv_apkVersionName:
                showApkSetting();
                break;
        }
    }

    /**
     * 处理返回键
     */
    @Override
    public boolean onBackPressed() {
        // Reports the back press as handled even when no fragment manager is set.
        if(mFragmentManager!=null)
            mFragmentManager.showFragment(MainFragment.getInstance());
        return true;
    }

    @SuppressLint("HandlerLeak")
    private class MsgMainFragmentHandler extends QuatetecMsgBaseHandler {
        @Override
        public void careAbout() {
            // Subscribes this handler to codes 1002, 1001 and 1000.
            addMsg(1002);
            addMsg(1001);
            addMsg(1000);
        }
        @Override
        public void handleMessage(Message msg) {
        }
    }
}
