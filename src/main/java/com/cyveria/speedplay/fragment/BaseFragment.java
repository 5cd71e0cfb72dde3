package com.cyveria.speedplay.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quatetec.speedplay.ui.MainActivity;

/**
 * The pages of MainActivity. initBeforeAll gives every page the activity, its page manager and
 * resources; each page inflates its own mContentView in onCreateView.
 */
public class BaseFragment extends Fragment {

    protected static MainActivity mActivity;
    protected static Context mContext;
    protected static Resources mResources;
    protected static SpeedPlayFragmentManager mFragmentManager;

    protected ViewGroup mContentView;

    public static void initBeforeAll(MainActivity activity) {
        mActivity = activity;
        mContext = activity;
        mResources = activity.getResources();
        mFragmentManager = activity.getSpeedPlayFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mContentView;
    }

    /** True when the page handled the back key. */
    public boolean onBackPressed() {
        return false;
    }
}
