/*
 * A titled help page with no content code. Back, from the title bar or the key, goes to
 * MainFragment rather than to the settings page.
 */
package com.cyveria.speedplay.fragment;

import com.cyveria.speedplay.R;

/**
 * The help page for connecting an iPhone; back returns home.
 */
public class HelpAppleFragment extends TitledPageFragment {

    private static HelpAppleFragment mHelpAppleFragment;

    public static HelpAppleFragment getInstance() {
        if (mHelpAppleFragment == null) {
            mHelpAppleFragment = new HelpAppleFragment();
        }
        return mHelpAppleFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_help_apple;
    }

    @Override
    protected int getTitleId() {
        return R.string.module_help;
    }

    @Override
    protected BaseFragment getBackPage() {
        return MainFragment.getInstance();
    }
}
