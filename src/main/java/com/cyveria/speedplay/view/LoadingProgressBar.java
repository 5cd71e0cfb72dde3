/*
 * A vertical, centred pair of views built in code: a logo image above a spinner. resetLoadingView
 * makes the spinner indeterminate and visible again. loadFinished removes the spinner from the
 * layout, leaving the logo centred alone.
 */
package com.cyveria.speedplay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * The connecting view: the logo of the session that is starting above a spinner, which stops when
 * the loading has finished.
 */
public class LoadingProgressBar extends LinearLayout {

    private final ImageView mLogo;
    private final ProgressBar mProgress;

    public LoadingProgressBar(Context context) {
        this(context, null);
    }

    /**
     * Used by the one-argument constructor and by layout inflation. The logo is added first so it
     * sits above the spinner.
     */
    public LoadingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mLogo = new ImageView(context);
        mProgress = new ProgressBar(context);
        addView(mLogo);
        addView(mProgress);
    }

    public void setLogoImage(int resId) {
        mLogo.setImageResource(resId);
    }

    public void resetLoadingView() {
        mProgress.setIndeterminate(true);
        mProgress.setVisibility(VISIBLE);
    }

    /**
     * GONE rather than INVISIBLE frees the spinner's space; only resetLoadingView shows it again.
     */
    public void loadFinished() {
        mProgress.setVisibility(GONE);
    }
}
