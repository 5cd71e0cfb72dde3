/*
 * A titled page with only its layout and title and no content code. The base class inflates it,
 * and both the back area and the back key return to the shared SettingFragment.
 */
package com.cyveria.speedplay.fragment;

import com.cyveria.speedplay.R;

/**
 * Where to get the phone-side app of the mirroring; back returns to the settings.
 */
public class DownloadMirrorLinkFragment extends TitledPageFragment {

    private static DownloadMirrorLinkFragment mDownloadMirrorLinkFragment;

    /**
     * Unsynchronized lazy creation: the first call builds the page and later calls return that
     * same instance.
     */
    public static DownloadMirrorLinkFragment getInstance() {
        if (mDownloadMirrorLinkFragment == null) {
            mDownloadMirrorLinkFragment = new DownloadMirrorLinkFragment();
        }
        return mDownloadMirrorLinkFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_download_mirrorlink;
    }

    @Override
    protected int getTitleId() {
        return R.string.module_download_mirrorlink;
    }

    @Override
    protected BaseFragment getBackPage() {
        return SettingFragment.getInstance();
    }
}
