/*
 * Shows the MirrorLink home layout as its content view and logs view creation and destruction.
 * getInstance creates one shared instance on its first call. A back press is reported as handled
 * without any navigation.
 */
package com.cyveria.speedplay.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyveria.speedplay.R;

import org.cyveria.mirror.util.LogUtil;

public class MirrorLinkHomeFragment extends BaseFragment {

    private static MirrorLinkHomeFragment mMirrorLinkHomeFragment;

    private final static String TAG = "MirrorLinkHomeFragment";

    public static MirrorLinkHomeFragment getInstance() {
        if (mMirrorLinkHomeFragment == null) {
            mMirrorLinkHomeFragment = new MirrorLinkHomeFragment();
        }
        return mMirrorLinkHomeFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        LogUtil.d(TAG, "onCreateView");

        // Inflated with no parent, so the root's layout attributes are not resolved against a
        // container.
        mContentView = (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.fragment_mirrorlink_home, null);

        return mContentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.d(TAG, "onDestroyView");
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

}
