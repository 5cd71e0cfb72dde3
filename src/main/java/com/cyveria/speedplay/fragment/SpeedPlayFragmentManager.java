package com.cyveria.speedplay.fragment;

import android.app.FragmentTransaction;

import com.quatetec.speedplay.R;
import com.quatetec.speedplay.ui.MainActivity;

/**
 * Shows one page at a time in MainActivity's fragment container. Each page is added once and then
 * shown or hidden, so it stays attached and its message handler, registered for the page's life,
 * keeps working. A page shown again gets its view made anew (detach and attach), so its own fill
 * code in onCreateView and onResume runs each time it is shown.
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
        boolean shownAgain = fragment.isAdded() && mCurrentFragment != fragment;
        if (shownAgain) {
            // on its own, so that the view is destroyed before the attach below makes it anew
            mActivity.getFragmentManager().beginTransaction().detach(fragment).commitNowAllowingStateLoss();
        }
        FragmentTransaction transaction = mActivity.getFragmentManager().beginTransaction();
        if (mCurrentFragment != null && mCurrentFragment != fragment) {
            transaction.hide(mCurrentFragment);
        }
        if (shownAgain) {
            transaction.attach(fragment).show(fragment);
        } else if (fragment.isAdded() || fragment.isDetached()) {
            // detached here means its attach and show are still pending: show it, don't add it again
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
