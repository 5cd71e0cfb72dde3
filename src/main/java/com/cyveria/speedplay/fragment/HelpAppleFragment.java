package com.cyveria.speedplay.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyveria.speedplay.R;

/**
 * The help page for connecting an iPhone; back returns home.
 */
public class HelpAppleFragment extends BaseFragment implements View.OnClickListener {

    private static HelpAppleFragment mHelpAppleFragment;

    public static HelpAppleFragment getInstance() {
        if (mHelpAppleFragment == null) {
            mHelpAppleFragment = new HelpAppleFragment();
        }
        return mHelpAppleFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.fragment_help_apple, null);
        ((TextView) mContentView.findViewById(R.id.tv_title)).setText(getString(R.string.module_help));
        mContentView.findViewById(R.id.cl_back).setOnClickListener(this);
        return mContentView;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.cl_back) {
            onBackPressed();
        }
    }

    @Override
    public boolean onBackPressed() {
        if (mFragmentManager != null) {
            mFragmentManager.showFragment(MainFragment.getInstance());
        }
        return true;
    }
}
