/*
 * Lets the user pick one of seven product tiers, shows a purchase QR code for the chosen tier,
 * accepts a typed activation code, and polls the SDK until the device reports it is activated.
 * onCreateView inflates one of two layouts and sizes the QR image from screen fractions. It then
 * creates the main-thread handler and picks an initial tier from a system property mapped through
 * the SDK's product map. selectedProduct asks the SDK for a QR code by the button's tag; the URL
 * comes back through mainHandler, which loads the image and starts the activation poll. onResume
 * hides tiers the device or SDK does not support, onStop cancels the poll, and back navigation
 * shows the about screen.
 */
package com.cyveria.speedplay.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.cyveria.speedplay.R;
import com.cyveria.speedplay.message.QuatetecMsgBaseHandler;
import com.cyveria.speedplay.message.QuatetecMsgHandlerCenter;

import java.util.Map;

import org.cyveria.mirror.sdk.ActivateResultListener;
import org.cyveria.mirror.sdk.MirrorSDKManager;
import org.cyveria.mirror.sdk.QRCodeResultListener;
import org.cyveria.mirror.support.tool.MirrorSystemProperties;
import org.cyveria.mirror.util.FileUtil;
import org.cyveria.mirror.util.LogUtil;
import org.cyveria.mirror.util.NetworkUtils;
import org.cyveria.mirror.util.ScreenUtil;

public class PurchaseFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "PurchaseFragment";
    /**
     * Shared instance handed out by getInstance; once created, every later caller gets this same
     * fragment object.
     */
    private static PurchaseFragment mMainFragment;

    private EditText et_activeCode;
    private TextView tv_OrderOne;
    private TextView tv_OrderTwo;
    private TextView tv_OrderThree;
    private TextView tv_Order4;
    private TextView tv_Order5;
    private TextView tv_Order6;
    private TextView tv_Order7;
    /**
     * Tier buttons in index order 0 to 6. onClick maps tv_1..tv_7 to these indices and
     * selectedProduct reads them, so this array must be built in onCreateView before any selection
     * runs.
     */
    private TextView[] tvs;

    private ImageView iv_qrcode;
    /**
     * Created in onCreateView. It receives QR code URLs from SDK callbacks and also schedules
     * activatedResultRunnable, so both uses share its message queue.
     */
    private Handler mainHandler = null;

    private ConstraintLayout cl_back;
    private TextView mTitle;

    /**
     * Active sizing fractions, overwritten in onCreateView by one of the two sets below. The width
     * and height values are fractions of the screen for the QR area, and the Img values scale that
     * area's smaller side down to the image size.
     */
    private float qrCodeWidth = 0.2822f;
    private float qrCodeHeight = 0.5583f;
    private float qrCodeImgWidth = 0.76f;
    private float qrCodeImgHeight = 0.659f;

    private float qrCodeWidthHct = 0.2822f;
    private float qrCodeHeightHct = 0.5583f;
    private float qrCodeWidthCommon = 0.277f;
    private float qrCodeHeightCommon = 0.587f;
    private float qrCodeImgWidthHct = 0.76f;
    private float qrCodeImgHeightHct = 0.659f;

    private float qrCodeImgWidthCommon = 0.813f;
    private float qrCodeImgHeightCommon = 0.656f;

    /**
     * Row containers holding tier buttons; refreshSelectableProduct hides a row when none of its
     * buttons should be shown.
     */
    private LinearLayout ll_one,ll_onep, ll_two,ll_three;


    /**
     * Creates the instance on first call; the constructor registers its message handler at that
     * moment.
     */
    public static PurchaseFragment getInstance() {
        if (mMainFragment == null) {
            mMainFragment = new PurchaseFragment();
        }
        return mMainFragment;
    }


    /**
     * 1-based number of the selected tier, set to index + 1 in selectedProduct, so the first
     * button gives 1.
     */
    private int mProductType = 1;
    private final MsgMainFragmentHandler mHandler;

    /**
     * Registration happens at construction rather than attach and is undone in onDetach.
     */
    public PurchaseFragment() {
        mHandler = new MsgMainFragmentHandler();
        QuatetecMsgHandlerCenter.registerMessageHandler(mHandler);
    }

    @SuppressLint("HandlerLeak")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtil.d(TAG, "onCreateView");
        mContentView = (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.fragment_purchase, null);
        // Only the exact value "false" switches to the wireless layout; any other value, including
        // the empty default when the property is unset, keeps the first layout. Both layouts must
        // contain every id looked up below.
        String mirrorLinkCarbit = MirrorSystemProperties.getSystemProperty("rw.support.wired.carplay","");
        if ("false".equals(mirrorLinkCarbit)) {
            mContentView = (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.fragment_purchase_wireless, null);
        }
        mTitle = mContentView.findViewById(R.id.tv_title);
        mTitle.setText(getString(R.string.module_purchase));
        cl_back = mContentView.findViewById(R.id.cl_back);
        cl_back.setOnClickListener(this);

        mContentView.findViewById(R.id.btn_active).setOnClickListener(this);
        et_activeCode = mContentView.findViewById(R.id.et_activeCode);

        tv_OrderOne = mContentView.findViewById(R.id.tv_1);
        tv_OrderTwo = mContentView.findViewById(R.id.tv_2);
        tv_OrderThree = mContentView.findViewById(R.id.tv_3);
        tv_Order4 = mContentView.findViewById(R.id.tv_4);
        tv_Order5 = mContentView.findViewById(R.id.tv_5);
        tv_Order6 = mContentView.findViewById(R.id.tv_6);
        tv_Order7 = mContentView.findViewById(R.id.tv_7);

        ll_one=mContentView.findViewById(R.id.ll_one);
        ll_onep=mContentView.findViewById(R.id.ll_onep);
        ll_two=mContentView.findViewById(R.id.ll_two);
        ll_three=mContentView.findViewById(R.id.ll_three);

        iv_qrcode = mContentView.findViewById(R.id.iv_qrcode);

        tv_OrderOne.setOnClickListener(this);
        tv_OrderTwo.setOnClickListener(this);
        tv_OrderThree.setOnClickListener(this);
        tv_Order4.setOnClickListener(this);
        tv_Order5.setOnClickListener(this);
        tv_Order6.setOnClickListener(this);
        tv_Order7.setOnClickListener(this);

        tvs = new TextView[]{tv_OrderOne, tv_OrderTwo, tv_OrderThree, tv_Order4, tv_Order5, tv_Order6, tv_Order7};

        // One specific customer id selects the first fraction set; every other id uses the common
        // set.
        if ("hengchangtong".equals(MirrorSDKManager.getInstance().getCustomerId())) {
            qrCodeWidth = qrCodeWidthHct;
            qrCodeHeight = qrCodeHeightHct;
            qrCodeImgWidth = qrCodeImgWidthHct;
            qrCodeImgHeight = qrCodeImgHeightHct;
        } else {
            qrCodeWidth = qrCodeWidthCommon;
            qrCodeHeight = qrCodeHeightCommon;
            qrCodeImgWidth = qrCodeImgWidthCommon;
            qrCodeImgHeight = qrCodeImgHeightCommon;
        }

        // Example with a 1920x720 screen and the common set: area width 1920*0.277 = 531.84, area
        // height 720*0.587 = 422.64. Height is smaller, so the square image side is
        // (int)(422.64*0.656) = 277 pixels.
        int screenWidth = ScreenUtil.getInstance().getWidthPixels();
        int screenHeight = ScreenUtil.getInstance().getHeightPixels();
        float qrCodeRLWidth = screenWidth * qrCodeWidth;
        float qrCodeRLHeight = screenHeight * qrCodeHeight;
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) iv_qrcode.getLayoutParams();
        // Width and height get the same value, so the QR image is always square, sized from
        // whichever area dimension is smaller.
        if (qrCodeRLWidth < qrCodeRLHeight) {
            layoutParams.width = layoutParams.height = (int) (qrCodeRLWidth * qrCodeImgWidth);
        } else {
            layoutParams.width = layoutParams.height = (int) (qrCodeRLHeight * qrCodeImgHeight);
        }
        iv_qrcode.setLayoutParams(layoutParams);
        // The no-argument Handler binds to the thread running onCreateView, the main thread, so
        // SDK callbacks from other threads can post here and views are touched on the UI thread.
        mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String qrCodeUrl = (String) msg.obj;
                // In the compatible mode the SDK builds the bitmap itself and the delivered URL is
                // ignored; a null bitmap leaves the previous image in place.
                if (MirrorSDKManager.getInstance().isUseCarbitCompatible()) {
                    Bitmap bitmap = MirrorSDKManager.getInstance().createQRCodeBitmap();
                    if (bitmap != null) {
                        Glide.with(mActivity).load(bitmap).into(iv_qrcode);
                    }
                } else {
                    Glide.with(mActivity).load(qrCodeUrl).into(iv_qrcode);
                }
                // Every delivered QR code restarts the activation poll with no delay.
                startLoopCheck(0);
            }
        };
        // Reset before the initial selection; selectedProduct overwrites it with the chosen index
        // + 1.
        mProductType = 1;
        // The property holds a tier code, "wla" when unset, which the SDK's product map turns into
        // a button index. A null or empty map, or a code absent from it, falls back to index 0.
        String productSelected = MirrorSystemProperties.getSystemProperty("persist.sys.speedplay.mode.selected", "wla");
        Map<String, Integer> productMaps = MirrorSDKManager.getInstance().getProductMaps();
        if (productMaps != null && productMaps.size() > 0) {
            Integer index = productMaps.get(productSelected);
            if (index != null) {
                selectedProduct(index);
            } else {
                selectedProduct(0);
            }
        } else {
            selectedProduct(0);
        }
        return mContentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Visibility is recomputed on every resume rather than once in onCreateView.
        refreshSelectableProduct();
    }

    /**
     * Checks run in order: one customer without the easy-service jar returns at once and keeps the
     * layout defaults; another customer on a non-reverse build gets a device-specific single tier;
     * a reverse product shows only the third tier; otherwise each tier follows the SDK's support
     * check for its code.
     */
    private void refreshSelectableProduct() {
        if (!MirrorSDKManager.getInstance().isUseEasyServiceJar() && "hengchangtong".equals(MirrorSDKManager.getInstance().getCustomerId())) {
            //隐藏版本选择
            return;
        }
        if (!FileUtil.isReverseProduct() && "dingwei".equals(MirrorSDKManager.getInstance().getCustomerId())) {
            String modelName = MirrorSystemProperties.getSystemProperty("ro.product.model", "");
            String boardModel = MirrorSystemProperties.getSystemProperty("ro.board.platform", "");
            // Any model containing "ums" matches, so the first alternative is already covered by
            // the second. A match shows only the third tier and its row.
            if (modelName.contains("ums512_1h10_Natv") || modelName.contains("ums") || boardModel.contains("ums512")) {
                //专属定制
                ll_one.setVisibility(View.VISIBLE);
                tv_OrderThree.setVisibility(View.VISIBLE);
                ll_onep.setVisibility(View.GONE);
                tv_OrderOne.setVisibility(View.GONE);
                ll_two.setVisibility(View.GONE);
                tv_OrderTwo.setVisibility(View.GONE);
                ll_three.setVisibility(View.GONE);
                tv_Order4.setVisibility(View.GONE);
                tv_Order5.setVisibility(View.GONE);
                tv_Order6.setVisibility(View.GONE);
                tv_Order7.setVisibility(View.GONE);
                return;
            } else if (modelName.contains("QUAD-CORE T507") || modelName.contains("T5") || boardModel.contains("mercury") || boardModel.contains("sp9863a")) {
                //专属定制
                tv_OrderOne.setVisibility(View.VISIBLE);
                ll_one.setVisibility(View.GONE);
                tv_OrderThree.setVisibility(View.GONE);
                ll_onep.setVisibility(View.GONE);
                ll_two.setVisibility(View.GONE);
                tv_OrderTwo.setVisibility(View.GONE);
                ll_three.setVisibility(View.GONE);
                tv_Order4.setVisibility(View.GONE);
                tv_Order5.setVisibility(View.GONE);
                tv_Order6.setVisibility(View.GONE);
                tv_Order7.setVisibility(View.GONE);
                return;
            }
        }

        // 逆向定制可以选择WA版本
        if (FileUtil.isReverseProduct()) {
            tv_OrderOne.setVisibility(View.GONE);
            tv_OrderTwo.setVisibility(View.GONE);
            ll_one.setVisibility(View.VISIBLE);
            tv_OrderThree.setVisibility(View.VISIBLE);

            ll_onep.setVisibility(View.GONE);
            tv_Order4.setVisibility(View.GONE);
            tv_Order5.setVisibility(View.GONE);
            ll_two.setVisibility(View.GONE);
            tv_Order6.setVisibility(View.GONE);
            ll_two.setVisibility(View.GONE);
            ll_three.setVisibility(View.GONE);
            tv_Order7.setVisibility(View.GONE);
        } else {
            if (MirrorSDKManager.getInstance().isProductTypeSupport("wla")) {
                tv_OrderOne.setVisibility(View.VISIBLE);
            } else {
                tv_OrderOne.setVisibility(View.GONE);
            }
            if (MirrorSDKManager.getInstance().isProductTypeSupport("wl")) {
                tv_OrderTwo.setVisibility(View.VISIBLE);
            } else {
                tv_OrderTwo.setVisibility(View.GONE);
            }
            if (MirrorSDKManager.getInstance().isProductTypeSupport("wa")) {
                ll_one.setVisibility(View.VISIBLE);
                tv_OrderThree.setVisibility(View.VISIBLE);
            } else {
                ll_one.setVisibility(View.GONE);
                tv_OrderThree.setVisibility(View.GONE);
            }
            if (MirrorSDKManager.getInstance().isProductTypeSupport("la")) {
                ll_onep.setVisibility(View.VISIBLE);
                tv_Order4.setVisibility(View.VISIBLE);
            } else {
                ll_onep.setVisibility(View.GONE);
                tv_Order4.setVisibility(View.GONE);
            }
            // ll_two holds both the "w" and "l" buttons, so it is hidden only when both are
            // unsupported. Example: "w" unsupported and "l" supported hides tv_Order5 and keeps
            // the row in the first block, then the second block shows the row and tv_Order6.
            if (MirrorSDKManager.getInstance().isProductTypeSupport("w")) {
                ll_two.setVisibility(View.VISIBLE);
                tv_Order5.setVisibility(View.VISIBLE);
            } else {
                tv_Order5.setVisibility(View.GONE);
                if (!MirrorSDKManager.getInstance().isProductTypeSupport("l")) {
                    ll_two.setVisibility(View.GONE);
                }
            }
            if (MirrorSDKManager.getInstance().isProductTypeSupport("l")) {
                ll_two.setVisibility(View.VISIBLE);
                tv_Order6.setVisibility(View.VISIBLE);
            } else {
                tv_Order6.setVisibility(View.GONE);
                if (!MirrorSDKManager.getInstance().isProductTypeSupport("w")) {
                    ll_two.setVisibility(View.GONE);
                }
            }
            if (MirrorSDKManager.getInstance().isProductTypeSupport("a")) {
                ll_three.setVisibility(View.VISIBLE);
                tv_Order7.setVisibility(View.VISIBLE);
            } else {
                ll_three.setVisibility(View.GONE);
                tv_Order7.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 开启激活检测循环
     *
     * @param delay 开始延时
     */
    private void startLoopCheck(int delay) {
        // Removing any pending run first keeps at most one check queued. If the SDK already
        // reports activation, nothing is posted and polling ends.
        mainHandler.removeCallbacks(activatedResultRunnable);
        boolean productActivated = MirrorSDKManager.getInstance().isProductActivated();
        if (!productActivated) {
            mainHandler.postDelayed(activatedResultRunnable, delay);
        }
    }

    /**
     * 停止激活检测
     */
    private void stopLoopCheck() {
        mainHandler.removeCallbacks(activatedResultRunnable);
    }

    /**
     * Each run reschedules itself first, 60 * 20 = 1200 ms later, so polling continues even if the
     * callback never arrives or reports an error. Only decodeState 1 stops it; the empty error
     * callbacks simply wait for the next tick.
     */
    private Runnable activatedResultRunnable = new Runnable() {
        @Override
        public void run() {
            startLoopCheck(60 * 20);
            MirrorSDKManager.getInstance().requestCheckDeviceActivatedState(new ActivateResultListener() {
                @Override
                public void onCodeError(int code, String msg) {

                }

                @Override
                public void onFailure(String msg) {

                }

                @Override
                public void onReallySuccess(int decodeState) {
                    if (decodeState == 1) {
                        stopLoopCheck();
                        // The toast and navigation run on the UI thread because the callback's
                        // thread is not assumed to be the main one.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mActivity, R.string.text_activate_code_success, Toast.LENGTH_SHORT).show();
                                onBackPressed();
                            }
                        });
                    }
                }
            });
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.d(TAG, "onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil.d(TAG, "onDetach");
        // Pairs with the registration in the constructor.
        QuatetecMsgHandlerCenter.unRegisterMessageHandler(mHandler);
    }

    @Override
    public void onClick(View v) {
        // Buttons tv_1..tv_7 map to indices 0..6, matching the order of tvs.
        switch (v.getId()) {
            case R.id.cl_back:
                onBackPressed();
                break;
            case R.id.tv_1:
                selectedProduct(0);
                break;
            case R.id.tv_2:
                selectedProduct(1);
                break;
            case R.id.tv_3:
                selectedProduct(2);
                break;
            case R.id.tv_4:
                selectedProduct(3);
                break;
            case R.id.tv_5:
                selectedProduct(4);
                break;
            case R.id.tv_6:
                selectedProduct(5);
                break;
            case R.id.tv_7:
                selectedProduct(6);
                break;
            case R.id.btn_active:
                // An empty code or one longer than 16 characters gets the same error toast;
                // exactly 16 characters is accepted. Network availability is checked before any
                // request is sent.
                String activeCode = et_activeCode.getText().toString();
                if (TextUtils.isEmpty(activeCode)) {
                    Toast.makeText(mActivity, R.string.text_activate_code_err, Toast.LENGTH_LONG).show();
                } else if (activeCode.length() > 16) {
                    Toast.makeText(mActivity, R.string.text_activate_code_err, Toast.LENGTH_LONG).show();
                } else {
                    if (NetworkUtils.isNetworkAvailable()) {
                        // This listener does nothing on success; the success toast and return come
                        // from activatedResultRunnable when a later poll sees state 1.
                        MirrorSDKManager.getInstance().requestActivateProduct(activeCode, new ActivateResultListener() {
                            @Override
                            public void onReallySuccess(int decodeState) {

                            }

                            @Override
                            public void onCodeError(int code, String msg) {
                                Log.d(TAG, "onCodeError: " + code + " msg: " + msg);
                            }

                            @Override
                            public void onFailure(String msg) {

                            }
                        });
                    } else {
                        Toast.makeText(mActivity, R.string.text_network_unavailable, Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    /**
     * Expects an index from 0 to 6: the matching button gets the filled background and all others
     * the empty one. That button's tag holds the product code sent to the SDK.
     */
    private void selectedProduct(int productIndex) {
        TextView selectedTv = null;
        for (int index = 0; index < tvs.length; index++) {
            if (index == productIndex) {
                selectedTv = tvs[index];
                tvs[index].setBackgroundResource(R.drawable.com_bg_purchase_full);
            } else {
                tvs[index].setBackgroundResource(R.drawable.com_bg_purchase_full_empty);
            }
        }
        mProductType = productIndex + 1;
        String productCode = (String) selectedTv.getTag();
        Log.d(TAG, "productCode: " + productCode);
        // On success the URL is posted to mainHandler as message 0, which loads the image there.
        // Failures are only logged, so the previous QR code stays on screen and no poll is
        // started.
        MirrorSDKManager.getInstance().requestDisplayQRCodeByProduct(productCode, new QRCodeResultListener() {
            @Override
            public void onReallySuccess(String qrCodeUrl) {
                Log.d(TAG, "获取到QRCode url: " + qrCodeUrl);
                Message obtainMessage = mainHandler.obtainMessage(0);
                obtainMessage.obj = qrCodeUrl;
                obtainMessage.sendToTarget();
            }

            @Override
            public void onFailure(String msg) {
                Log.d(TAG, "获取到QRCode onFailure: " + msg);
            }

            @Override
            public void onCodeError(int code, String msg) {
                Log.d(TAG, "获取到QRCode onCodeError,code: " + code + " ,msg: " + msg);
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Always returns true, consuming the back event even when no fragment manager is set.
        if (mFragmentManager != null) {
            mFragmentManager.showFragment(AboutFragment.getInstance());
        }
        return true;
    }


    @SuppressLint("HandlerLeak")
    private class MsgMainFragmentHandler extends QuatetecMsgBaseHandler {

        /**
         * Subscribes to message ids 1002, 1001 and 1000; handleMessage is empty, so these messages
         * are received and dropped.
         */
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

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
        // Stops polling while the fragment is not visible. onResume does not restart it; polling
        // resumes only after the next QR code is delivered to mainHandler.
        stopLoopCheck();
    }
}
