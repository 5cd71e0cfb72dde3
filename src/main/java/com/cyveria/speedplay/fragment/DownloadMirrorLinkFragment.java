package com.cyveria.speedplay.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyveria.speedplay.R;

/**
 * Where to get the phone-side app of the mirroring; back returns to the settings.
 */
public class DownloadMirrorLinkFragment extends BaseFragment implements View.OnClickListener {

    private static DownloadMirrorLinkFragment mDownloadMirrorLinkFragment;

    public static DownloadMirrorLinkFragment getInstance() {
        if (mDownloadMirrorLinkFragment == null) {
            mDownloadMirrorLinkFragment = new DownloadMirrorLinkFragment();
        }
        return mDownloadMirrorLinkFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.fragment_download_mirrorlink, null);
        ((TextView) mContentView.findViewById(R.id.tv_title)).setText(getString(R.string.module_download_mirrorlink));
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
            mFragmentManager.showFragment(SettingFragment.getInstance());
        }
        return true;
    }
}
