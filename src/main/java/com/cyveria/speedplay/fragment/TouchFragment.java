package com.cyveria.speedplay.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Shown while a phone session is connected: an empty, transparent page that takes no touch, so
 * each touch falls through to the projection surface and its touch listeners.
 */
public class TouchFragment extends BaseFragment {

    private static TouchFragment mTouchFragment;

    public static TouchFragment getInstance() {
        if (mTouchFragment == null) {
            mTouchFragment = new TouchFragment();
        }
        return mTouchFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = new FrameLayout(mActivity);
        return mContentView;
    }
}
