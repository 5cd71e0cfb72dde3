package com.cyveria.speedplay.fragment;

import android.app.FragmentTransaction;

import com.quatetec.speedplay.R;
import com.quatetec.speedplay.ui.MainActivity;

/**
 * Shows one page at a time in MainActivity's fragment container. Each page is added once and then
 * shown or hidden, so it stays attached and its message handler, registered for the page's life,
 * keeps working.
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
        FragmentTransaction transaction = mActivity.getFragmentManager().beginTransaction();
        if (mCurrentFragment != null && mCurrentFragment != fragment) {
            transaction.hide(mCurrentFragment);
        }
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.fragment_container, fragment);
        }
        mCurrentFragment = fragment;
        transaction.commitAllowingStateLoss();
    }

    public BaseFragment getCurrentFragment() {
        return mCurrentFragment;
    }
}
