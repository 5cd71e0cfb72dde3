package com.cyveria.speedplay.fragment;

import com.quatetec.speedplay.R;
import com.quatetec.speedplay.ui.MainActivity;

/**
 * Shows one page at a time in MainActivity's fragment container.
 */
public class SpeedPlayFragmentManager {

    private final MainActivity mActivity;
    private BaseFragment mCurrentFragment;

    public SpeedPlayFragmentManager(MainActivity activity) {
        mActivity = activity;
    }

    public void showFragment(BaseFragment fragment) {
        if (fragment == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
            return;
        }
        mCurrentFragment = fragment;
        mActivity.getFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commitAllowingStateLoss();
    }

    public BaseFragment getCurrentFragment() {
        return mCurrentFragment;
    }
}
