/*
 * Drives the home screen. It shows which projection modes are activated, an error line built from
 * the SDK error code and activation state, and a connect label whose text and clickability follow
 * the connection state. getInstance hands out one shared instance. Its message handler is
 * registered from the constructor and from onCreateView, and unregistered in onDetach. Incoming
 * message codes call the same refresh methods that onResume calls. showLoading and hideLoading
 * swap the phone image for a loading bar and re-anchor the gap view beneath it. Two delayed
 * retries poll for values that may not be ready yet: the MFi UUID every 220 ms and the Bluetooth
 * local name every second.
 */
package com.cyveria.speedplay.fragment;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.cyveria.speedplay.R;
import com.cyveria.speedplay.message.QuatetecMsgBaseHandler;
import com.cyveria.speedplay.message.QuatetecMsgHandlerCenter;
import com.cyveria.speedplay.ui.BaseApplication;
import com.cyveria.speedplay.util.ReverseCustomUtils;
import com.cyveria.speedplay.view.LoadingProgressBar;

import org.cyveria.mirror.headunit.SolutionManager;
import org.cyveria.mirror.sdk.MirrorSDKManager;
import org.cyveria.mirror.support.tool.MirrorSystemProperties;
import org.cyveria.mirror.util.FileUtil;
import org.cyveria.mirror.util.LogUtil;
import org.cyveria.mirror.util.PhoneUtil;

public class MainFragment extends BaseFragment implements View.OnClickListener {

    private static MainFragment mMainFragment;

    private final static String TAG = "MainFragment";

    private TextView tv_errInfo, mConnectBtnTv;
    private ImageView iv_androidAuto, iv_carplay_wl, iv_settings, iv_help, iv_about, iv_carplay, iv_phone;
    private View viewGap2;
    private ConstraintLayout cl_function;
    private TextView tv_versionName;

    private LoadingProgressBar loadingProgressBar;

    /**
     * Creates the instance on the first call and returns that same object afterwards, so its
     * fields (views, loading flag, mHandler) carry over between showFragment calls.
     */
    public static MainFragment getInstance() {
        if (mMainFragment == null) {
            mMainFragment = new MainFragment();
        }
        return mMainFragment;
    }

    /**
     * mHandler is assigned by its field initializer before this body runs, so it can be registered
     * here. Messages can therefore arrive before onCreateView has created any views.
     */
    public MainFragment() {
        QuatetecMsgHandlerCenter.registerMessageHandler(mHandler);
    }

    /**
     * Read in onCreateView. mCustomer and mSubCustomer are only logged in this class.
     * mIsSdReverseProduct picks the branch of setConnectBtnTvTextCanClick that formats the connect
     * label.
     */
    private String mCustomer;
    private String mSubCustomer;
    private boolean mIsSdReverseProduct;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        QuatetecMsgHandlerCenter.registerMessageHandler(mHandler);
        mCustomer = SolutionManager.getInstance().getCustomerId();
        mSubCustomer = SolutionManager.getSubCustomer(getActivity());
        mIsSdReverseProduct = FileUtil.isSdReverseProduct();
        LogUtil.d("MainFragment", "onCreateView mCustomer=" + mCustomer + "  mSubCustomer=" + mSubCustomer);
        // Inflated with no parent, so the root's layout attributes are not resolved against a
        // container.
        mContentView = (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.fragment_main, null);

        iv_phone = mContentView.findViewById(R.id.iv_phone);
        viewGap2 = mContentView.findViewById(R.id.gap2);
        loadingProgressBar = mContentView.findViewById(R.id.loadingProgressBar);

        mContentView.findViewById(R.id.ll_setting).setOnClickListener(this);
        mContentView.findViewById(R.id.ll_about).setOnClickListener(this);
        mContentView.findViewById(R.id.ll_help).setOnClickListener(this);
        // INVISIBLE, unlike GONE, keeps the help entry's space in the layout, so the neighbouring
        // entries stay where they are for these three variants.
        if (ReverseCustomUtils.isDongcheng() || ReverseCustomUtils.isXsk() || ReverseCustomUtils.isNuode()) {
            mContentView.findViewById(R.id.ll_help).setVisibility(View.INVISIBLE);
        }
        mConnectBtnTv = (TextView) mContentView.findViewById(R.id.tv_connect);
        tv_errInfo = (TextView) mContentView.findViewById(R.id.tv_errInfo);

        iv_carplay_wl = (ImageView) mContentView.findViewById(R.id.iv_carplay_wl);
        iv_carplay = (ImageView) mContentView.findViewById(R.id.iv_carplay);
        iv_androidAuto = (ImageView) mContentView.findViewById(R.id.iv_androidAuto);
        iv_settings = (ImageView) mContentView.findViewById(R.id.iv_settings);
        iv_help = (ImageView) mContentView.findViewById(R.id.iv_help);
        iv_about = (ImageView) mContentView.findViewById(R.id.iv_about);
        cl_function = (ConstraintLayout) mContentView.findViewById(R.id.cl_function);
        cl_function.setOnClickListener(this);

        // refreshActivateProductIcon applies the same isNuode rule again on every refresh.
        if (ReverseCustomUtils.isNuode()) {
            cl_function.setVisibility(View.GONE);
        }
        tv_versionName = (TextView) mContentView.findViewById(R.id.tv_versionName);
        tv_versionName.setText(BaseApplication.getAppVersionName());

        return mContentView;
    }

    /**
     * Builds the error text line by line. Codes 1, 2 and 3 each add one message, and any other
     * code adds nothing. When the product is not activated and no MFi UUID is known yet, it
     * re-posts checkErrorRunnable after 220 ms instead of adding the not-activated line, removing
     * any pending copy first so only one retry is queued. Example: code 2, not activated and a
     * UUID present gives two lines and a visible view.
     */
    private void checkErrorInfo() {
        int errorCode = MirrorSDKManager.getInstance().getErrorCode();
        StringBuilder sb = new StringBuilder();
        Log.d("auth", "the error code: " + errorCode);

        // Messages can call this before onCreateView has assigned the views, so it stops here in
        // that case.
        if (tv_errInfo == null) {
            return;
        }

        if (errorCode == 1) {
            tv_errInfo.setVisibility(View.VISIBLE);
            sb.append(mResources.getString(R.string.text_err_no_mfi_chip));
            sb.append("\n");
        } else if (errorCode == 2) {
            tv_errInfo.setVisibility(View.VISIBLE);
            sb.append(mResources.getString(R.string.text_err_sdcarplay_no_run));
            sb.append("\n");
        } else if (errorCode == 3) {
            tv_errInfo.setVisibility(View.VISIBLE);
            sb.append(mResources.getString(R.string.text_err_no_mfi_uuid));
            sb.append("\n");
        }


        if (!MirrorSDKManager.getInstance().isProductActivated()) {
            if (TextUtils.isEmpty(MirrorSDKManager.getInstance().getMfiUuid())) {
                // MFi UUID not available yet, check again shortly
                mHandler.removeCallbacks(checkErrorRunnable);
                mHandler.postDelayed(checkErrorRunnable, 220);

            } else {
                tv_errInfo.setVisibility(View.VISIBLE);
                Log.d("auth", "the error code: " + "product not auth");
                sb.append(mResources.getString(R.string.text_err_no_activated));
                sb.append("\n");
            }
        } else {
            // The view is hidden only when the product is activated and the code is 0. With
            // activation and a code such as 4, no line is added and the visibility stays as it
            // was.
            if (errorCode == 0) {
                tv_errInfo.setVisibility(View.GONE);
            }
        }
        tv_errInfo.setText(sb);
    }

    /**
     * A single Runnable instance lets removeCallbacks cancel an earlier pending retry before a new
     * one is posted on mHandler.
     */
    private Runnable checkErrorRunnable = new Runnable() {
        @Override
        public void run() {
            checkErrorInfo();
        }
    };

    /**
     * Brings the icons, error text and connect label up to date whenever the fragment resumes, not
     * only when messages arrive.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d("auth", "onResume");
        refreshActivateProductIcon();
        checkErrorInfo();

        refreshConnectBtnText();

    }

    /**
     * Connect states 1001 and 1002 make the label non-clickable. Every other value, including
     * unknown ones, makes it clickable.
     */
    private void refreshConnectBtnText() {
        int connectState = MirrorSDKManager.getInstance().getConnectState();
        if (connectState == 1002
                || connectState == 1001) {
            setConnectBtnTvTextCanClick(false);
        } else {
            setConnectBtnTvTextCanClick(true);
        }
    }

    /**
     * Shows each mode icon only when the SDK reports that mode as activated. The wired CarPlay
     * icon is also hidden when the property rw.support.wired.carplay is exactly "false"; an empty
     * default or any other value leaves it shown. The null check on iv_carplay_wl stands in for
     * all the views, since onCreateView assigns them together.
     */
    public void refreshActivateProductIcon() {
        if (iv_carplay_wl == null) {
            return;
        }
        Log.d("MainFragment", "wireless: "+MirrorSDKManager.getInstance().isWirelessCarplayActivated());
        Log.d("MainFragment", "wired: "+MirrorSDKManager.getInstance().isWiredCarplayActivated());
        Log.d("MainFragment", "wired auto: "+MirrorSDKManager.getInstance().isWiredAutoActivated());

        if (MirrorSDKManager.getInstance().isWirelessCarplayActivated()) {
            iv_carplay_wl.setVisibility(View.VISIBLE);
        } else {
            iv_carplay_wl.setVisibility(View.GONE);
        }
        // requestLayout asks for a re-measure after the visibility change. postInvalidate queues a
        // redraw and may be called from any thread.
        iv_carplay_wl.requestLayout();
        iv_carplay_wl.postInvalidate();

        if (MirrorSDKManager.getInstance().isWiredCarplayActivated()) {
            if ("false".equals(MirrorSystemProperties.getSystemProperty("rw.support.wired.carplay", "")))
            {
                iv_carplay.setVisibility(View.GONE);
            } else {
                iv_carplay.setVisibility(View.VISIBLE);
            }
        } else {
            iv_carplay.setVisibility(View.GONE);
        }
        iv_carplay.requestLayout();
        iv_carplay.postInvalidate();

        if (MirrorSDKManager.getInstance().isWiredAutoActivated()) {
            iv_androidAuto.setVisibility(View.VISIBLE);
        } else {
            iv_androidAuto.setVisibility(View.GONE);
        }
        iv_androidAuto.requestLayout();
        iv_androidAuto.postInvalidate();

        // For every other variant the function area ends up VISIBLE.
        if (ReverseCustomUtils.isNuode()) {
            cl_function.setVisibility(View.GONE);
        }
        else {
            cl_function.setVisibility(View.GONE);
            cl_function.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Removes any pending Bluetooth-name retry so it does not touch the label after the view is
     * destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.d(TAG, "onDestroyView");
        mGetBtNameHandler.removeMessages(0);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil.d(TAG, "onDetach");
        // Pairs with the registration in the constructor or in onCreateView.
        QuatetecMsgHandlerCenter.unRegisterMessageHandler(mHandler);
    }

    /**
     * tv_connect gets this listener only in the clickable SD-reverse state (see
     * setConnectBtnTvTextCanClick). cl_function and ll_about both open AboutFragment.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.tv_connect:
                // Starts an external Bluetooth app's activity by explicit component with the extra
                // open=btpair. FLAG_ACTIVITY_NEW_TASK lets the start succeed from a non-activity
                // context. Any failure, such as the component not being installed, is only logged.
                try {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ComponentName componentName = new ComponentName("com.carsyso.bluetooth", "com.carsyso.bluetoothcall.MainActivity");
                    intent.setComponent(componentName);
                    intent.putExtra("open", "btpair");
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    LogUtil.d(TAG, "onBluetoothSettingOpen: error=" + e.toString());
                }
                break;
            case R.id.cl_function:
            case R.id.ll_about:
                mFragmentManager.showFragment(AboutFragment.getInstance());
                break;
            case R.id.ll_help:
                mFragmentManager.showFragment(HelpAppleFragment.getInstance());
                break;
            case R.id.ll_setting:
                mFragmentManager.showFragment(SettingFragment.getInstance());
                break;
            default:
                break;

        }
    }

    /**
     * Retry timer for the Bluetooth name. Message 0 re-enters the clickable-label path, which
     * schedules another message while the property is still empty. Polling therefore repeats every
     * second until a name appears, or until the non-clickable branch or onDestroyView removes the
     * message.
     */
    Handler mGetBtNameHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            Log.d(TAG, "-=-=-=-=-mGetBtNameHandler -=-=-=-=-=");
            setConnectBtnTvTextCanClick(true);
        }
    };

    /**
     * For SD-reverse products the label is set to 22 sp. When clickable, it shows the
     * please-connect prompt plus the Bluetooth local name (or a fixed text when isNuode) and opens
     * the Bluetooth app on click. When not clickable, it shows the connecting text and drops the
     * listener. Other products only switch between the waiting and connecting texts.
     */
    private void setConnectBtnTvTextCanClick(boolean canClick) {
        if (mConnectBtnTv == null) {
            return;
        }

        if (mIsSdReverseProduct) {
            mConnectBtnTv.setTextSize(22);
            if (canClick) {
                String btMacAddress = MirrorSystemProperties.getSystemProperty("persist.bluetooth.local.name", "");
                if (TextUtils.isEmpty(btMacAddress)) {
                    // Bluetooth name not set yet, retry later
                    mGetBtNameHandler.removeMessages(0);
                    mGetBtNameHandler.sendEmptyMessageDelayed(0, 1000);
                }
                // With an empty name the prompt is shown with nothing appended until a retry fills
                // it in.
                String bluetooth = getResources().getString(R.string.please_connect_bt) + btMacAddress;
                String btText = ReverseCustomUtils.isNuode()
                        ? getResources().getString(R.string.please_connect_bt_nuode) : bluetooth;
                mConnectBtnTv.setText(btText);
                mConnectBtnTv.setOnClickListener(this);
            } else {
                mGetBtNameHandler.removeMessages(0);
                mConnectBtnTv.setText(R.string.text_connect_status_connecting);
                mConnectBtnTv.setOnClickListener(null);
            }
        } else {
            if (canClick) {
                mConnectBtnTv.setText(R.string.text_connect_status_waiting);
            } else {
                mConnectBtnTv.setText(R.string.text_connect_status_connecting);
            }
        }
    }

    /**
     * Chooses the progress logo from the SDK phone mode. The mirrorlink wired and wireless modes,
     * auto_wired, auto_wireless and carplay_wireless have their own logos; any other value,
     * including null, falls back to the USB CarPlay logo. This method does not check loadingShow,
     * so each call resets the bar again.
     */
    public void showLoading() {
        if (mConnectBtnTv == null) {
            return;
        }
        setConnectBtnTvTextCanClick(false);
        String phoneMode = MirrorSDKManager.getInstance().getPhoneMode();
        if ("mirrorlink_wired".equals(phoneMode)
                || "mirrorlink_wireless".equals(phoneMode)) {
            loadingProgressBar.setLogoImage(R.mipmap.logo_mirrorlink);
        } else {
            if ("auto_wired".equals(phoneMode)) {
                loadingProgressBar.setLogoImage(R.mipmap.logo_androidauto);
            } else if ("auto_wireless".equals(phoneMode)) {
                loadingProgressBar.setLogoImage(R.mipmap.logo_androidauto_wl);
            } else {
                if ("carplay_wireless".equals(phoneMode)) {
                    loadingProgressBar.setLogoImage(R.mipmap.logo_wlcarplay);
                } else {
                    loadingProgressBar.setLogoImage(R.mipmap.logo_usbcarplay);
                }
            }
        }
        loadingProgressBar.setVisibility(View.VISIBLE);
        // A height of 0 means match-constraint in ConstraintLayout. That lets
        // matchConstraintPercentHeight size the gap as a fraction of the parent: 3.9% in portrait,
        // 6.7% in landscape.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0);
        if (PhoneUtil.getInstance().isScreenOrientationPortrait(mActivity)) {
            layoutParams.matchConstraintPercentHeight = 0.039f;
        } else {
            layoutParams.matchConstraintPercentHeight = 0.067f;
        }
        layoutParams.topToBottom = R.id.loadingProgressBar;
        viewGap2.setLayoutParams(layoutParams);

        iv_phone.setVisibility(View.GONE);
        loadingProgressBar.resetLoadingView();
        setLoadingShow(true);
    }

    /**
     * Undoes showLoading only while loading is shown. It re-anchors the gap below the phone image
     * at 6.7% height in either orientation and makes the label clickable again.
     */
    public void hideLoading() {
        if (!isLoadingShow()) {
            return;
        }
        if (mConnectBtnTv == null) {
            return;
        }
        setConnectBtnTvTextCanClick(true);
        iv_phone.setVisibility(View.VISIBLE);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0);
        layoutParams.matchConstraintPercentHeight = 0.067f;
        layoutParams.topToBottom = R.id.iv_phone;
        viewGap2.setLayoutParams(layoutParams);
        loadingProgressBar.setVisibility(View.GONE);
        loadingProgressBar.loadFinished();
        setLoadingShow(false);
    }

    /**
     * Set true at the end of a showLoading that gets past its null check and false by hideLoading.
     * hideLoading uses it to skip work when nothing is shown.
     */
    private boolean loadingShow;

    public boolean isLoadingShow() {
        return loadingShow;
    }

    private void setLoadingShow(boolean loadingShow) {
        this.loadingShow = loadingShow;
    }

    /**
     * Asks the activity for its exit dialog and reports the press as handled, even when mActivity
     * is null.
     */
    @Override
    public boolean onBackPressed() {

        if (mActivity != null) {
            mActivity.openExitAppDialog();
        }
        return true;
    }

    /**
     * Maps the message codes listed in careAbout onto the refresh and loading methods above.
     */
    @SuppressLint("HandlerLeak")
    private class MsgMainFragmentHandler extends QuatetecMsgBaseHandler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 102:
                case 103:
                    checkErrorInfo();
                    refreshActivateProductIcon();
                    break;
                case 104:
                    break;
                case 1000:
                    hideLoading();
                    break;
                case 1001:
                    setConnectBtnTvTextCanClick(false);
                    showLoading();
                    break;
                case 1002:
                case 1011:
                    setConnectBtnTvTextCanClick(true);
                    hideLoading();
                    break;
                case 106:
                    // msg.obj must be a non-null Integer here, otherwise the cast or unboxing
                    // throws.
                    int requestCode = (int) msg.obj;
                    // request to open the video resolution help page
                    if (requestCode == 24) {
                        mFragmentManager.showFragment(OpenDevelopHelpFragment.getInstance());
                    }
                    break;
                // Rebuilds the error text from activation state only, without the SDK error code,
                // then refreshes the icons.
                case 4523:
                    if (tv_errInfo == null) {
                        break;
                    }
                    StringBuilder sb = new StringBuilder();
                    if (!MirrorSDKManager.getInstance().isProductActivated()) {
                        tv_errInfo.setVisibility(View.VISIBLE);
                        sb.append(mResources.getString(R.string.text_err_no_activated));
                        sb.append("\n");
                    }
                    tv_errInfo.setText(sb);
                    refreshActivateProductIcon();
                    break;
                // Shows a message only for codes 1 and 2. Any other code, including 3, clears and
                // hides the error line.
                case 7000:
                    if (tv_errInfo == null) {
                        break;
                    }
                    int errorCode = MirrorSDKManager.getInstance().getErrorCode();
                    if (errorCode == 1) {
                        tv_errInfo.setVisibility(View.VISIBLE);
                        tv_errInfo.setText(R.string.text_err_no_mfi_chip);
                    } else if (errorCode == 2) {
                        tv_errInfo.setVisibility(View.VISIBLE);
                        tv_errInfo.setText(R.string.text_err_sdcarplay_no_run);
                    } else {
                        tv_errInfo.setText("");
                        tv_errInfo.setVisibility(View.GONE);
                    }
                    break;
                case 4521:
                    if (tv_errInfo == null) {
                        break;
                    }
                    tv_errInfo.setVisibility(View.GONE);
                    tv_errInfo.setText("");
                    refreshActivateProductIcon();
                    break;
                default:
                    break;

            }
        }

        @Override
        public void careAbout() {
            addMsg(1002);
            addMsg(1001);
            addMsg(1000);
            addMsg(1011);
            addMsg(7000);
            addMsg(4522);
            addMsg(4521);
            addMsg(4523);
            addMsg(102);
            addMsg(103);
            addMsg(104);
            addMsg(106);
        }
    }

    /**
     * Created during field initialization, before the constructor body registers it. The same
     * object is passed to every register and unregister call, so onDetach removes what was added.
     */
    private final MsgMainFragmentHandler mHandler = new MsgMainFragmentHandler();

}
