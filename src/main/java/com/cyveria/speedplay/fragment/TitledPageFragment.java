package com.cyveria.speedplay.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyveria.speedplay.R;

/**
 * A page under a title bar whose back area, like the back key, returns to the page it names.
 */
public abstract class TitledPageFragment extends BaseFragment implements View.OnClickListener {

    protected abstract int getLayoutId();

    protected abstract int getTitleId();

    protected abstract BaseFragment getBackPage();

    /** Fills the page's own views once it is inflated. */
    protected void onContentCreated() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = (ViewGroup) LayoutInflater.from(mActivity).inflate(getLayoutId(), null);
        ((TextView) mContentView.findViewById(R.id.tv_title)).setText(getString(getTitleId()));
        mContentView.findViewById(R.id.cl_back).setOnClickListener(this);
        onContentCreated();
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
            mFragmentManager.showFragment(getBackPage());
        }
        return true;
    }
}
